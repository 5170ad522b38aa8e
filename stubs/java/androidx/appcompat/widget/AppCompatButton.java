/*
 * Stand-in for AndroidX AppCompat's AppCompatButton (AndroidX is not served by the reachable
 * registries): a plain Button.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AppCompatButton extends Button {

	/**
	 * Only this constructor exists; AppCompat also has one- and two-argument ones.
	 */
	public AppCompatButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
