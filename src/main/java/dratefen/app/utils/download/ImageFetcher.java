package dratefen.app.utils.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import dratefen.app.utils.CommonUtil;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;

import dratefen.app.AppConfig;
import dratefen.app.DratefenApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Caches each image as a file named by CommonUtil.md5 of its URL, reports progress to the handler of the
 * load on the current thread, then decodes the file at reqWidth x reqHeight.
 */
public final class ImageFetcher extends ResourceImageWorker {

    /**
     * Having no network is only logged; construction goes on and later downloads end in the
     * exception branch of downloadImage.
     */
    public ImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
            Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
            Log.e("ImageFetcher", "checkConnection - no connection found");
        }
    }

    /**
     * Returns -2 when the file does not exist, -1 when reading it throws, and otherwise the count
     * from available().
     */
    private static long getFileSize(File file) {
        long fileSize = -2;
        try {
            if (file.exists()) {
                FileInputStream inputStream = new FileInputStream(file);
                fileSize = inputStream.available();
            }
        } catch (Exception e) {
            BugSenseHandler.sendException(e);
            fileSize = -1;
        }
        return fileSize;
    }

    /**
     * Gives the same path downloadImage writes to, in the app's cache directory when CommonUtil.getExternalCacheDir(context)
     * gives no directory.
     */
    public static String buildCachePath(Context context, String imageUrl) {
        String md5 = CommonUtil.md5(imageUrl);
        return getCacheFilePath(context, md5);
    }

    private File downloadImage(String imageUrl) {
        Handler handler = this.handler.get();
        String md5 = CommonUtil.md5(imageUrl);
        String cachePath = getCacheFilePath(context, md5);
        // getCacheFilePath falls back to the app's cache directory, so this name is a last resort.
        if (cachePath == null) cachePath = "funnycocounknownfile";
        File file = new File(cachePath);

        if (file.exists()) {
            // Check if real size equal to size from store
            if (DratefenApp.fileSizes.containsKey(md5) && handler != null) {
                String size = DratefenApp.fileSizes.get(md5);
                long fileSize = getFileSize(file);

                // The file counts as bad when both sizes are known and differ (stored "2048", real
                // 1024), or when the stored size is "0". An empty stored size reaches parseInt and
                // throws NumberFormatException to the caller.
                if ((size.length() > 0 && fileSize > 0 && !size.equals(String.valueOf(fileSize))) ||
                    (Integer.parseInt(size) == 0))
                {
                    CommonUtil.logDebug("ImageFetcher", "+++++++load image failed store:" + size + " real:" + fileSize);
                    Message msg = new Message();
                    msg.what = AppConfig.msgDownloadFailed;
                    Bundle b = new Bundle();
                    b.putString("md5key", md5);
                    msg.setData(b);
                    handler.sendMessage(msg);
                    // The bad file is deleted, so the next request downloads it again.
                    file.delete();
                    return null;
                }
            }

            CommonUtil.logDebug("ImageFetcher", "---exist url:" + imageUrl);
            if (handler != null) {
                Message msg = new Message();
                msg.what = AppConfig.msgDownloadDone;
                Bundle b = new Bundle();
                b.putString("md5key", md5);
                msg.setData(b);
                handler.sendMessage(msg);
            }
        } else {
            // Runs only when no cached file exists for this key.
            HttpClient client = CommonUtil.getHttpClient();
            try {
                HttpGet getRequest = new HttpGet(imageUrl);
                BasicHttpParams httpParameters = new BasicHttpParams();
                // Sets only an 8-second read timeout; no connect timeout is set here.
                HttpConnectionParams.setSoTimeout(httpParameters, 8 * 1000);
                getRequest.setParams(httpParameters);
                HttpResponse response = client.execute(getRequest);
                final int statusCode = response.getStatusLine().getStatusCode();
                CommonUtil.logDebugCaller("---------statusCode:" + statusCode);
                // Any status other than 200 counts as a failure; its body is not written to the
                // cache file.
                if (statusCode != 200) {
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = AppConfig.msgDownloadFailed;
                        Bundle b = new Bundle();
                        b.putInt("loaded", 100);
                        b.putString("md5key", md5);
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }
                    // Gives the connection back to the shared client's pool.
                    getRequest.abort();
                    return null;
                }
                // File's total length
                final long totalSize = response.getEntity().getContentLength();
                // Input stream to read file
                InputStream inputStream = response.getEntity().getContent();
                // An unknown length (-1) or a missing body returns null without sending a message,
                // unlike the 404 and exception paths; the connection goes back to the pool.
                if ((totalSize < 1) || (inputStream == null)) {
                    getRequest.abort();
                    return null;
                }
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle b = new Bundle();
                    // This what=0 message carries the total before any progress. The cast
                    // truncates lengths above Integer.MAX_VALUE.
                    b.putInt("size", (int) totalSize);
                    b.putString("md5key", md5);
                    msg.setData(b);
                    handler.sendMessage(msg);
                }

                // Open output stream to save file
                FileOutputStream outputStream = new FileOutputStream(cachePath);
                // Buffer for process data on each read
                byte data[] = new byte[1024];
                // Size of the last read and total loaded size
                int count;
                int loadedSize = 0;
                // Sends one progress message per read of up to 1024 bytes, so a 10 KB body gives
                // at least 10 messages, each with the running total.
                while ((count = inputStream.read(data)) != -1) {
                    // write data to file
                    outputStream.write(data, 0, count);
                    loadedSize += count;
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = AppConfig.msgDownloadProgress;
                        Bundle b = new Bundle();
                        b.putInt("loaded", loadedSize);
                        b.putString("md5key", md5);
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }
                }
                // close streams
                inputStream.close();
                outputStream.close();
                // give a mark : download complete
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = AppConfig.msgDownloadDone;
                    Bundle b = new Bundle();
                    // The completion message repeats totalSize as "loaded", so it matches the
                    // "size" sent earlier.
                    b.putInt("loaded", (int) totalSize);
                    b.putString("md5key", md5);
                    msg.setData(b);
                    handler.sendMessage(msg);
                }
                file = new File(cachePath);
            } catch (Exception e) {
                BugSenseHandler.sendException(e);
                file = null;
                // A partly written file would later count as cached.
                new File(cachePath).delete();
                e.printStackTrace();
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = AppConfig.msgDownloadFailed;
                    Bundle b = new Bundle();
                    b.putInt("loaded", 100);
                    b.putString("md5key", md5);
                    msg.setData(b);
                    handler.sendMessage(msg);
                }
            }
        }
        return file;
    }

    private Bitmap loadBitmap(String imageUrl) {
        Bitmap bitmap = null;
        // While paused, nothing is downloaded or decoded and null is returned.
        if (pauseWork) return bitmap;
        File file;
        try {
            file = this.downloadImage(imageUrl);
        } catch (Exception e) {
            BugSenseHandler.sendException(e);
            file = null;
            e.printStackTrace();
        }

        // If the file was downloaded, decode it to a bitmap
        if (file != null) {
            bitmap = decodeSampledBitmap(file.toString(), reqWidth, reqHeight);
        }
        return bitmap;
    }

    @Override
    protected final Bitmap processBitmap(Object data) {
        // The data is the URL; a null becomes the string "null".
        return loadBitmap(String.valueOf(data));

    }

    /**
     * Downloads on the calling thread, reporting to the given handler.
     */
    public final File fetchFile(Context context, String imageUrl, Handler handler) {
        this.handler.set(handler);
        return downloadImage(imageUrl);
    }
}
