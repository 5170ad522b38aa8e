package com.torleno.commonandroid.widget;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class ShowHideViewAnimationHelper {
    
    public void startShowFromCenter(final View view) {
        startShowHide(view, true, 1.0f, 1.0f, 0.1f, 1.0f, 0.5f, 0.5f);
    }
    
    public void startHideToCenter(final View view) {
        startShowHide(view, false, 1.0f, 1.0f, 0.1f, 1.0f, 0.5f, 0.5f);
    }
    
    public void startShowSlideLeft(final View view) {
        startShowHide(view, true, 0.1f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
    }
    
    public void startHideSlideRight(final View view) {
        startShowHide(view, false, 0.1f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
    }
    
    public void resetShowHide(final View view) {
        view.clearAnimation();
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
    }
    
    /**
     * Start an animation to show/hide 'view'
     * 
     * @param view
     *            view to hide/show
     * @param show
     *            - if true, animate showing view; if false animate hiding
     */
    public void startShowHide(final View view,
            final boolean show,
            final float preScaleX, final float postScaleX, 
            final float preScaleY, final float postScaleY,
            final float preScrollX, final float preScrollY) {
        // Any running animation and leftover scale are cleared first, so each call starts from
        // scale 1.
        resetShowHide(view);

        // Hiding an already GONE view does nothing, and no end callback runs.
        if (show == false && view.getVisibility() == View.GONE)
            return;

        // Hiding plays the show animation backwards by swapping the pre and post values.
        final float scaledPostScaleX = (show) ? postScaleX : preScaleX;
        final float scaledPreScaleX = (show) ? preScaleX: postScaleX;
        final float scaledPostScaleY = (show) ? postScaleY : preScaleY;
        final float scaledPreScaleY = (show) ? preScaleY: postScaleY;

        // ScaleAnimation(float fromX, float toX, float fromY, float toY, int
        // pivotXType, float pivotXValue, int pivotYType, float pivotYValue)
        Animation anim = new ScaleAnimation(scaledPreScaleX, scaledPostScaleX,
                scaledPreScaleY, scaledPostScaleY,
                Animation.RELATIVE_TO_SELF, preScrollX, Animation.RELATIVE_TO_SELF, preScrollY);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(200);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setFillBefore(true);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                // hold the post scale values set for the view
                view.setScaleX(scaledPostScaleX);
                view.setScaleY(scaledPostScaleY);

                // hide with View.GONE so the view no longer takes up
                // space in the parent's layout
                if (!show) {
                    view.clearAnimation();
                    view.setVisibility(View.GONE);
                } else {
                    view.clearAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });

        // A view that an earlier hide left GONE is made visible again before it is shown.
        if (show) {
            view.setVisibility(View.VISIBLE);
        }
        view.startAnimation(anim);
    }

    /**
     * Fade the view out, run the given action, then fade the view back in
     * 
     * @param runAfterFadeOutFinishes
     *            Runnable to run before the view animates back into view (after
     *            the fade-out finishes)
     */
    public void startFadeOutThenInAnimation(final View view, final Runnable runAfterFadeOutFinishes) {
        // A fade already running is cancelled; its end callback and runnable may then not run.
        view.clearAnimation();
        
        Animation fadeOutElement = new AlphaAnimation(1, 0);
        fadeOutElement.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeOutElement.setDuration(150);
        // Filling after keeps the view transparent until the runnable has run and the fade-in
        // starts.
        fadeOutElement.setFillAfter(true);
        fadeOutElement.setFillEnabled(true);
        fadeOutElement.setFillBefore(false);

        fadeOutElement.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The runnable runs on the animation callback while the view is fully transparent.
                runAfterFadeOutFinishes.run();

                // fade the view back in once the fade out has been done
                Animation fadeInElement = new AlphaAnimation(0, 1);
                fadeInElement.setInterpolator(new AccelerateDecelerateInterpolator());
                fadeInElement.setDuration(150);
                fadeInElement.setFillAfter(false);
                fadeInElement.setFillEnabled(true);
                fadeInElement.setFillBefore(false);

                fadeInElement.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setAlpha(1f);
                    }
                });

                view.startAnimation(fadeInElement);
            }
        });

        view.startAnimation(fadeOutElement);
    }

}
