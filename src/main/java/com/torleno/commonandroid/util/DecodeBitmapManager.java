/*
 * Caches decoded drawable-resource bitmaps in memory, keyed by the resource id as a decimal
 * string, and puts them into image views. loadBitmap serves a cache hit at once. On a miss it
 * starts a BitmapWorkerTask that reads the resource's bounds and decodes it downsampled toward the
 * screen size in RGB_565. The task stores the result in the same cache from the background thread,
 * then sets it on the view on the UI thread if the view still exists. initCache or setmMemoryCache
 * must run before any other method, because each cache access goes through mMemoryCache, which
 * starts out null.
 */
package com.torleno.commonandroid.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class DecodeBitmapManager {


    /**
     * Evicts least recently used entries once the summed sizeOf values, in KB, pass the limit set
     * in initCache.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    public void initCache() {
        // The cache is sized in KB, a tenth of the heap, and sizeOf counts each bitmap in KB, e.g.
        // a 256 MB heap gives 262144 KB and a limit of 26214 KB of bitmaps.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 10;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Keeps an existing entry for the key rather than replacing it; the lookup also marks that
     * entry as recently used.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public void setmMemoryCache(LruCache<String, Bitmap> mMemoryCache) {
        this.mMemoryCache = mMemoryCache;
    }

    public LruCache<String, Bitmap> getmMemoryCache() {
        return mMemoryCache;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Builds the key the same way doInBackground does when it stores the result, so a finished
     * decode is found here later.
     */
    public void loadBitmap(Context context, int resId, ImageView imageView) {
        final String imageKey = String.valueOf(resId);
        final Bitmap bitmap = getBitmapFromMemCache(imageKey);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // The display size in pixels is the target that calculateInSampleSize shrinks toward.
            // Each miss starts its own task, even for an id already being decoded, and the later
            // put is then skipped by addBitmapToMemoryCache.
            DeviceUtil deviceUtil = new DeviceUtil();
            int reqWidth = deviceUtil.getDisplayWidth(context);
            int reqHeight = deviceUtil.getDisplayHeight(context);
            BitmapWorkerTask task = new BitmapWorkerTask(context, imageView, reqWidth, reqHeight);
            task.execute(resId);
        }
    }

    /**
     * Being an inner class, it reaches the outer cache through addBitmapToMemoryCache. The view is
     * held weakly so a pending decode does not keep a discarded view in memory.
     */
    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private  WeakReference<ImageView> imageViewWeakReference;
        private int reqWight, reqHeight;
        private Context context;
        public BitmapWorkerTask(Context context, ImageView imageView, int reqWight, int reqHeight) {
            imageViewWeakReference = new WeakReference<ImageView>(imageView);
            this.reqWight = reqWight;
            this.reqHeight = reqHeight;
            this.context = context;
        }
        @Override
        protected Bitmap doInBackground(Integer... resIds) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = null;
            // When the view is already gone, nothing is decoded or cached and null is returned.
            if (imageViewWeakReference.get() != null) {
                // The first pass only fills outWidth and outHeight, with no pixel memory, so the
                // sample size can be chosen before the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(context.getResources(), resIds[0],
                        options);
                options.inSampleSize = calculateInSampleSize(options, reqWight,
                        reqHeight);//default inSampleSize is 1
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;// RGB_565 takes 2 bytes per pixel
                Log.i(getClass().getSimpleName(), "bitmap decoding started");
                logMemory();
                bitmap = BitmapFactory.decodeResource(context.getResources(), resIds[0], options);
                // A resource that BitmapFactory cannot decode, such as a vector drawable, gives null.
                if (bitmap == null) {
                    return null;
                }

                // Size in KB, the same unit sizeOf uses for the cache.
                int bytesCount = bitmap.getByteCount() / 1024;
                Log.d("log", String.format("bitmap size = %sx%s, byteCount = %s",
                        bitmap.getWidth(), bitmap.getHeight(), bytesCount));
                logMemory();
                Log.i(getClass().getSimpleName(), "bitmap decoding completed");
                // Cached here on the background thread, before onPostExecute, so a later
                // loadBitmap for this id hits even if the view has gone since decoding began.
                addBitmapToMemoryCache(String.valueOf(resIds[0]), bitmap);

            }
            return bitmap;
        }
        private void logMemory(){
            int totalMemory = (int) (Runtime.getRuntime().totalMemory() / 1024);
            Log.i(getClass().getSimpleName(),String.format("Total memory = %s", totalMemory));
        }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            ImageView imageView = imageViewWeakReference.get();
            if ((imageView != null) && (bitmap != null)) {
                Log.i(getClass().getSimpleName(), "setting image bitmap after decoding");
                imageView.setImageBitmap(bitmap);
            }
        }

        /**
         * width is set from outHeight and height from outWidth, and each is compared with the
         * matching target: width with reqHeight, height with reqWidth. Example: a 6000x8000 image
         * (outWidth 6000, outHeight 8000) for a 1080x1920 target gives halves 4000 and 3000. Since
         * 4000>1920 and 3000>1080, the size doubles to 2; 2000>1920 and 1500>1080 take it to 4;
         * then 1000 fails, so the result is 4.
         */
        public int calculateInSampleSize(BitmapFactory.Options options,
                                         int reqWidth, int reqHeight) {

            final int width = options.outHeight;
            final int height = options.outWidth;
            int inSampleSize = 1;

            // An image within the target on both sides keeps inSampleSize 1, full resolution.
            if (width > reqHeight || height > reqWidth) {

                final int halfHeight = width / 2;
                final int halfWidth = height / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *=  2;
                }
            }
            return inSampleSize;
        }
    }


}
