/*
 * The work is split over AsyncTask's three steps: onPreExecute on the main thread fixes the target
 * size, doInBackground reads the asset twice, once for its bounds and once for its pixels at a
 * power-of-two sample size, and onPostExecute caches the result and fills the view. The view's tag
 * is the handshake with PhotoViewerFragment, which sets it to the asset path before the task
 * starts, so a view whose tag has since changed or been cleared is left alone.
 */
package com.MeltaRen.Update.NextDesignGeneration;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes an asset off the main thread, sampled down to the size of its view, caches it in the
 * {@link ImageLoader} and shows it in the view if the view's tag still names the asset.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    /**
     * Held weakly, so a pending decode does not keep the view alive; get may return null in any
     * later step.
     */
    private final WeakReference<ImageView> viewReference;
    private final String assetPath;
    /**
     * The application context, taken once on the calling thread, serves assets, resources and the
     * cache even after the view is gone.
     */
    private final Context context;
    /**
     * Target size in pixels, written in onPreExecute and read in doInBackground, which AsyncTask
     * runs after it.
     */
    private int width;
    private int height;

    public ImageLoadTask(ImageView view, String assetPath) {
        this.viewReference = new WeakReference<>(view);
        this.assetPath = assetPath;
        this.context = view.getContext().getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        // The laid-out size, else the size the layout asks for, else the screen's.
        ImageView view = viewReference.get();
        ViewGroup.LayoutParams params = view != null ? view.getLayoutParams() : null;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = targetSize(view != null ? view.getWidth() : 0, params != null ? params.width : 0, metrics.widthPixels);
        height = targetSize(view != null ? view.getHeight() : 0, params != null ? params.height : 0, metrics.heightPixels);
    }

    private static int targetSize(int laidOut, int requested, int screen) {
        // Only a positive value is used; MATCH_PARENT and WRAP_CONTENT are negative, so a view
        // that is not laid out yet and has a WRAP_CONTENT width falls back to the screen width.
        return laidOut > 0 ? laidOut : requested > 0 ? requested : screen;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight; decodeStream returns no bitmap
            // while inJustDecodeBounds is set.
            options.inJustDecodeBounds = true;
            decode(options);

            // The largest power of two that keeps both sides at or above the target size.
            options.inSampleSize = 1;
            // Example: a 4000x3000 image for a 900x700 target gives 2000x1500 at 2 and 1000x750 at
            // 4, both large enough, but 500x375 at 8 is too small, so inSampleSize ends at 4.
            while (options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            // Cleared so the second pass returns pixels; each pass opens a fresh stream because
            // decode closes the one it used.
            options.inJustDecodeBounds = false;

            Bitmap bitmap = decode(options);
            // A null bitmap, such as from an asset that cannot be decoded, ends as a null result
            // just like an IOException.
            return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Opens the asset by path and closes the stream whether or not decoding throws; a missing
     * asset throws IOException up to doInBackground.
     */
    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        InputStream stream = context.getAssets().open(assetPath);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // A failed load is neither cached nor shown, so the next request for the same path starts
        // a new task.
        if (drawable == null) {
            return;
        }

        // Cached even when the view is gone, so a later request for the same asset is answered
        // from memory.
        ImageLoader.getInstance(context).put(assetPath, drawable);

        ImageView view = viewReference.get();
        if (view != null && assetPath.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // Clearing the tag marks the view as filled, the same end state PhotoViewerFragment
            // leaves when the cache already had the image.
            view.setTag(null);
        }
    }
}
