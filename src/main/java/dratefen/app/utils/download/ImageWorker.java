package dratefen.app.utils.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import dratefen.app.utils.CommonUtil;
import android.view.View;
import android.widget.ImageView;

import com.bugsense.trace.BugSenseHandler;

import dratefen.app.AppConfig;
import dratefen.app.R;
import dratefen.app.cache.BitmapMemoryCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads bitmaps into ImageViews: it first checks BitmapMemoryCache under the CommonUtil.md5 key, and
 * otherwise runs processBitmap on its own pool and caches the result.
 */
public abstract class ImageWorker {
    protected int reqHeight;
    protected int reqWidth;
    protected boolean pauseWork;
    /** The handler of the load running on the current thread. */
    protected final ThreadLocal<Handler> handler = new ThreadLocal<Handler>();
    private BlockingQueue<Runnable> workQueue;
    private Executor executor;
    private int corePoolSize;
    private int maximumPoolSize;
    private int keepAliveTime;
    private BitmapMemoryCache imageCache;
    protected Context context;
    private Bitmap loadingBitmap;

    protected ImageWorker(Context context) {
        pauseWork = false;
        corePoolSize = 2;
        maximumPoolSize = 6;
        keepAliveTime = 10;
        // The queue holds 6, and threads grow from 2 to 6 only once it is full. At most 12 tasks
        // can be queued or running; beyond that the oldest queued load is dropped for the new one.
        workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue,
            new ThreadPoolExecutor.DiscardOldestPolicy());
        this.context = context;
        imageCache = BitmapMemoryCache.getInstance();
    }

    /**
     * Find the optimal scaling of the image when decoding.
     *
     * @param options Raw image options
     * @param reqWidth The requested width
     * @param reqHeight The requested height
     * @return The calculated scaling factor
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 1000x500 image with a 100x100 request takes the shorter side,
        // round(500/100)=5. Then 500000/25 = 20000 is not above 2*100*100, so 5 stays.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory, so this ensures
            // the sample size is large enough.
            final float totalPixels = width * height;
            final float totalReqPixels = reqWidth * reqHeight * 2;

            // Grows the factor until the decoded pixel count is at most twice the requested area.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixels) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Decode a bitmap from a file for the requested width and height.
     *
     * @param path        The path of the image file
     * @param reqWidth    The requested width of the resulting bitmap
     * @param reqHeight   The requested height of the resulting bitmap
     * @return The decoded bitmap, or null if decoding failed
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // decode with in sample size
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // get sample size
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            // Any decode failure is reported, and null is returned.
            BugSenseHandler.sendException(e);
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Gives the task bound to the view through its AsyncDrawable. Returns null when the view shows
     * another drawable or the task was collected.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    protected abstract Bitmap processBitmap(Object data);


    public static String getCacheFilePath(Context context, String uniqueName) {
        File cacheDir = CommonUtil.getExternalCacheDir(context);
        if (cacheDir == null)
            cacheDir = context.getCacheDir();
        return cacheDir.toString() + File.separator + uniqueName;
    }

    public final Bitmap getBitmapFromCache(String data) {
        if (imageCache == null)
            imageCache = BitmapMemoryCache.getInstance();
        // The key must be CommonUtil.md5 of the same string that loadImage and onPostExecute use.
        return imageCache.get(CommonUtil.md5(String.valueOf(data)));
    }

    public final void setLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Asynchronous Load the specified image to the given ImageView.
     *
     * @param data A unique identifier for the image requested.
     * @param imageView The ImageView used to display the bitmap.
     */
    public final void loadImage(String data, ImageView imageView, Handler handler, int size) {
        String md5Key = CommonUtil.md5(String.valueOf(data));
        Bitmap bitmap = imageCache.get(md5Key);
        // On a memory hit the image is shown at once, and msgDownloadDone is sent with an empty bundle
        // that has no md5key.
        if (bitmap != null) {
            // bitmap found in memory cache
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
            if (handler != null) {
                Message msg = new Message();
                msg.what = AppConfig.msgDownloadDone;
                Bundle b = new Bundle();
                msg.setData(b);
                handler.sendMessage(msg);
                CommonUtil.logDebug("ImageWorker", "------------img from local:" + md5Key);
            }
            return;
        }
        final BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        boolean loadNewTask = false;
        // If this view is already loading the same data, that task is kept and the else branch
        // runs; a task for different data is cancelled.
        if (task != null) {
            final Object bitmapData = task.data;
            if (bitmapData == null || !bitmapData.equals(data)) {
                task.cancel(true);
                loadNewTask = true;
            }
        } else {
            loadNewTask = true;
        }

        if (loadNewTask) {
            // The task carries the handler; its worker thread reports to it in ImageFetcher.downloadImage.
            final BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(imageView, handler);

            final Resources res = context.getResources();
            // The placeholder ties the view to its task through a weak reference, so
            // getBitmapWorkerTask can find the task later.
            final AsyncDrawable asyncDrawable = new AsyncDrawable(loadingBitmap, bitmapWorkerTask);
            imageView.setImageDrawable(asyncDrawable);
            // From API 11 AsyncTask.execute runs tasks serially, so this pool is passed to let
            // several images load at once.
            if (Build.VERSION.SDK_INT >= 11) {
                bitmapWorkerTask.executeOnExecutor(executor, data);
            } else {
                bitmapWorkerTask.execute(data);
            }
        } else {
            // While the same request is still running, a file already on disk is shown right away.
            String cachePath = getCacheFilePath(context, md5Key);
            File f = new File(cachePath);
            if (f.exists()) {
                bitmap = decodeSampledBitmap(cachePath, reqWidth, reqHeight);
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = AppConfig.msgDownloadDone;
                    Bundle b = new Bundle();
                    msg.setData(b);
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Checked only when a load starts; downloads already running are not stopped.
     */
    public final void setPauseWork(boolean pauseWork) {
        this.pauseWork = pauseWork;
    }

    @SuppressLint("NewApi")
    final class BitmapWorkerTask extends AsyncTask {

        private final WeakReference<ImageView> imageViewReference;
        private Object data;
        private ImageWorker imageWorker;
        private final Handler handler;

        public BitmapWorkerTask(ImageView imageView, Handler handler) {
            imageWorker = ImageWorker.this;
            this.handler = handler;
            imageViewReference = new WeakReference<ImageView>(imageView);
        }


        @Override
        protected final void onPreExecute() {
        }

        private Bitmap loadInBackground(Object[] p) {
            CommonUtil.logDebugCaller("-----------BitmapWorkerTask doInBackground");
            // The data is set on the worker thread and later read by onPostExecute and by
            // loadImage's same-request check.
            data = p[0];
            imageWorker.handler.set(handler);
            Bitmap bitmap = null;
            String dataString = String.valueOf(data);
            try {
                Thread.currentThread().setName(String.format("dratefen-AT-ImgWk-%s", dataString));
                if ((imageCache != null) && !isCancelled())
                    bitmap = imageWorker.getBitmapFromCache(dataString);

                // If the bitmap was not found in the cache and the
                // background thread hasn't been cancelled,
                // load the bitmap from the processBitmap method
                if ((bitmap == null) && !isCancelled() && !pauseWork) {
                    bitmap = imageWorker.processBitmap(data);
                } else {
                    CommonUtil.logDebugCaller("BitmapWorkerTask skipped--------------------");
                }
            } catch (SecurityException e) {
                BugSenseHandler.sendException(e);
                e.printStackTrace();
                // On SecurityException the placeholder bitmap is returned, and onPostExecute then
                // caches it under this key.
                bitmap = imageWorker.loadingBitmap;
            }
            return bitmap;
        }

        @Override
        protected final Object doInBackground(Object[] p) {
            return loadInBackground(p);
        }

        @Override
        protected final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            // A cancelled result is neither shown nor cached.
            if (isCancelled()) {
                bitmap = null;
            }

            if ((bitmap != null) && (imageViewReference != null)) {
                ImageView imageView = imageViewReference.get();
                BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                // The image is set only if the view still points to this task, since a reused view
                // may now belong to another request. The cache is filled either way.
                if ((this == bitmapWorkerTask) && (imageView != null)) {
                    imageView.setImageBitmap(bitmap);
                }
                imageCache.put(bitmap, CommonUtil.md5(String.valueOf(data)));
            }
            super.onPostExecute(bitmap);
        }
    }

    static final class AsyncDrawable extends BitmapDrawable {
        /**
         * A weak reference, so the drawable does not keep a finished task alive.
         */
        private final WeakReference <ImageWorker.BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Bitmap bitmap, ImageWorker.BitmapWorkerTask bitmapWorkerTask) {
            super(bitmap);
            bitmapWorkerTaskReference = new WeakReference<ImageWorker.BitmapWorkerTask>(bitmapWorkerTask);
        }

        public final BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
}
