package draravex.running.buddies;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads a bitmap off the UI thread for an ImageView. Subclasses supply the cache key and the
 * decoding. Only the task currently bound to the view may set its result.
 */
public abstract class BitmapTask extends AsyncTask<Object, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewReference;
    private Object data = null;
    private long fadeInTime;
    /**
     * Default fade-in duration in milliseconds.
     */
    private static final long IMAGE_FADE_IN_TIME = 700;
    private boolean rounded = false;
    private String saveFileLocation = null;

    public BitmapTask(ImageView imageView) {
        this(imageView, IMAGE_FADE_IN_TIME, false);
    }

    public BitmapTask(ImageView imageView, long fadetime) {
        this(imageView, fadetime, false);
    }

    public BitmapTask(ImageView imageView, long fadetime, boolean isRounded) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<ImageView>(imageView);
        fadeInTime = fadetime;
        rounded = isRounded;
    }


    // Decode image in background.
    @Override
    protected Bitmap doInBackground(Object... dataArray) {
        // Only the first parameter is used. It is kept so cancelPotentialWork can compare it with
        // new requests.
        this.data = dataArray[0];
        Bitmap bitmap = null;
        if (this.data == null) {
            return null;
        }

        // get the cache key for the data
        String key = getDataKey(data);

        // No empty or null keys!
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // A cache hit skips decoding and saving. The cache holds the unrounded bitmap, and
        // rounding is applied on each run.
        bitmap = BitmapCache.getInstance().getBitmapFromMemCache(key);
        if (bitmap == null) {
            bitmap = prepareBitmap(data);
            if (bitmap != null) {
                BitmapCache.getInstance().addBitmapToMemoryCache(key, bitmap);

                //save bitmap if file location is set
                if (!TextUtils.isEmpty(saveFileLocation)) {
                    // Only freshly decoded bitmaps are written to saveFileLocation.
                    ImageUtil.saveBitmapToInternalStorage(saveFileLocation, bitmap);
                }
            }else{
                return null;
            }
        }

        if (bitmap != null && rounded == true) {
            bitmap = ImageUtil.getRoundedCornerBitmap(bitmap);
        }
        return bitmap;
    }

    /**
     * Once complete, see if ImageView is still around and set bitmap.
     *
     * @param bitmap
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {

        Bitmap value = bitmap;
        // A cancelled task never touches the view.
        if (isCancelled()) {
            value = null;
        }

        if (imageViewReference != null && value != null) {
            final ImageView imageView = imageViewReference.get();
            final BitmapTask bitmapWorkerTask = getWorker(imageView);
            // A later executeTask on the same view replaces its AsyncDrawable, so a stale task's
            // result is dropped here.
            if (this == bitmapWorkerTask && imageView != null) {
                imageView.setImageBitmap(value);
                AlphaAnimation anim = new AlphaAnimation(0, 1);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setDuration(fadeInTime);
                imageView.setAnimation(anim);
            }
        }
    }

    /**
     * Skips execution if the same data is already loading into this view. Otherwise a placeholder
     * AsyncDrawable binds the view to this task before it starts. Without a view the task still
     * runs and caches, but sets nothing.
     */
    public void executeTask(Object... params) {
        Object dataObj = params[0];

        final ImageView imageView = imageViewReference.get();
        if (imageView != null) {
            if (cancelPotentialWork(dataObj, imageView)) {
                final AsyncDrawable asyncDrawable = new AsyncDrawable(MyApplication.getInstance().getResources(), null, BitmapTask.this);
                imageView.setImageDrawable(asyncDrawable);
                this.execute(params);
            }
        } else {
            // imageview not set
            this.execute(params);
        }
    }


    /**
     * Returns true if the current download has been canceled or if there was no
     * download in progress on this image view. Returns false if the download in
     * progress deals with the same data. The download is not stopped in that
     * case.
     */
    public boolean cancelPotentialWork(Object dataObj, ImageView imageView) {
        final BitmapTask bitmapWorkerTask = getWorker(imageView);

        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.data;
            // Compared by identity, so equal but distinct data objects cancel the old task and
            // restart.
            if (bitmapData == null || bitmapData != dataObj) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress.
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled.
        return true;
    }

    private BitmapTask getWorker(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapTask();
            }
        }

        return null;
    }

    protected abstract Bitmap prepareBitmap(Object data);

    protected abstract String getDataKey(Object data);

    /**
     * A custom Drawable that will be attached to the imageView while the work is in progress.
     * Contains a reference to the actual worker task, so that it can be stopped if a new binding is
     * required, and makes sure that only the last started worker task can bind its result.
     */
    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable does not keep a finished task alive.
         */
        private final WeakReference<BitmapTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<BitmapTask>(bitmapWorkerTask);
        }

        public BitmapTask getBitmapTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    public String getSaveFileLocation() {
        return saveFileLocation;
    }

    public void setSaveFileLocation(String saveFileLocation) {
        this.saveFileLocation = saveFileLocation;
    }
}
