/*
 * Static helpers shared across the app. The file-size methods walk a tree recursively and round
 * the total by unit, the logging methods gate on AppConfig and name the class found at a fixed
 * stack depth, and the network checks read the active network. md5 builds hex names, and
 * getHttpClient lazily builds one client for all threads. The shared state is the screen widths
 * set by initScreenWidth and the cached client, and both must be set up before first use.
 */
package dratefen.app.utils;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import dratefen.app.AppConfig;
import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.utils.PreferenceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 *         这个类主要将一些方法简单包装，提供全局访问接口。
 */
public class CommonUtil {
	/**
	 * Built once by getHttpClient and reused afterwards, and only written while that method holds
	 * the class lock.
	 */
	private static HttpClient httpClient;

	public static int halfScreenWidth;

	public static int screenWidth;

	/**
	 * 创建 Parcelable.Creator
	 * 
	 * @param reader
	 * @param <T>
	 * @return
	 */
	public static <T> Parcelable.Creator<T> createParcelableCreator(
			final ParcelableReader<T> reader) {
		if (Build.VERSION.SDK_INT >= 13) {
			new LoaderParcelableCreator<T>(reader);
		}
		return new PlainParcelableCreator<T>(reader);
	}

	/**
	 * 获取文件大小
	 * 
	 * @param f
	 *            文件或目录
	 * @param sizeType
	 *            获取大小的类型1为B、2为KB、3为MB、4为GB
	 * @param list
	 *            将符合条件的文件存放到该表中
	 * @return double值的大小
	 */
	public static double getFileSize(File f, int sizeType, List<File> list) {
		// size stays 0 if the walk throws, so a failure and an empty file give the same result.
		long size = 0;
		try {
			if (f.isDirectory()) {
				// list may be null. When it is given, every regular file reached is appended, but
				// directories are not.
				size = getDirectorySize(f, list);
			} else {
				size = getSingleFileSize(f, list);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("获取文件大小", "获取失败!");
		}
		// "#.00" keeps two decimals, and Double.valueOf parses the formatted text back into a
		// number.
		DecimalFormat df = new DecimalFormat("#.00");
		double fileSize = 0;
		// The result is rounded to two decimals, e.g. 1536 bytes with sizeType 2 gives 1.5. Any
		// sizeType outside 1 to 4 returns 0, as does a failed size lookup.
		switch (sizeType) {
		case 1:
			fileSize = Double.valueOf(df.format((double) size));
			break;
		case 2:
			fileSize = Double.valueOf(df.format((double) size / 1024));
			break;
		case 3:
			fileSize = Double.valueOf(df.format((double) size / 1048576));
			break;
		case 4:
			fileSize = Double.valueOf(df.format((double) size / 1073741824));
			break;
		default:
			break;
		}
		return fileSize;
	}

	/**
	 * 获取列表项的布局，具体是什么布局需要根据Android的版本而定。
	 * 
	 * @return
	 */
	public static int getListItemLayout() {
		return (isBelowHoneycomb() ? 1 : android.R.layout.simple_list_item_1);
	}

	/**
	 * 以int型返回int的第二个字节(正数编码中第二字节对应的10进制数值)
	 * 
	 * @param value
	 * @return
	 */
	public static int secondByte(int value) {
		// Both branches compute the same thing, e.g. 0x1234 gives 0x12, which is 18.
		return (Build.VERSION.SDK_INT >= 11 ? value >> 8 & 0xff : value >> 8 & 0xff);
	}

	private static long getSingleFileSize(File f, List<File> list) throws Exception {
		long size = 0;
		if (f.exists()) {
			// The stream is closed in finally even when available throws, and that exception then
			// propagates up to getFileSize.
			FileInputStream fis = new FileInputStream(f);
			try {
				// available() is taken as the file size here.
				size = fis.available();
			} finally {
				fis.close();
			}
			if (list!=null){
				list.add(f);
			}
		} else {
			// A missing file is created empty, counts as 0 bytes and is not added to list.
			f.createNewFile();
			Log.e("获取文件大小", "文件不存在!");
		}
		return size;
	}

	/**
	 * 
	 * @param f
	 *            指定文件夹
	 * @return
	 */
	private static long getDirectorySize(File f, List<File> list) throws Exception {
		// Sums depth-first, and a single exception from any file or subfolder aborts the whole
		// total.
		long size = 0;
		// listFiles can return null on an I/O error. The exception that follows ends the whole
		// walk, and getFileSize then reports 0.
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getDirectorySize(flist[i], list);
			} else {
				size = size + getSingleFileSize(flist[i], list);
			}
		}
		return size;
	}

	/**
	 * Get the external app cache directory.
	 *
	 * @param context The context to use
	 * @return The external cache dir
	 */
	@SuppressLint("NewApi")
	public static File getExternalCacheDir(Context context) {
		// FROYO is API 8. From that level the platform's path is used, which is null when external
		// storage is unavailable, and DiskCache.getDiskCacheDir then falls back to internal
		// storage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			return context.getExternalCacheDir();
		} else {
			// Before API 8 the path is built by hand as <external
			// storage>/Android/data/<package>/cache/.
			final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
			String path = Environment.getExternalStorageDirectory().getPath();
			// This prints only in the debug configuration, because logDebugCaller checks AppConfig
			// first.
			CommonUtil.logDebugCaller("+++++getexternalcachedir:"+path);
			return new File(path + cacheDir);
		}
	}

    /**
    * 返回调用栈第 4 层的类名（参数未使用）
    *
    * @return
    */
    public static String getCallerClassName(int index)
    {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // The fixed depth 4 ignores index. It names the intended caller only when reached through
        // exactly one wrapper such as logDebugCaller or logErrorCaller; any other call path shifts
        // the reported class.
        return stackTraceElements[4].getClassName();
    }

    public static void appendObjectInfo(Object obj, StringBuilder info) {
        // A null object appends the literal text null with no brace or hash.
        if (obj == null)
            info.append("null");
        else {
            String name = obj.getClass().getSimpleName();

            // getSimpleName is empty for anonymous classes, so the name after the last dot of the
            // full name is used, e.g. "com.x.Foo$1" gives "Foo$1".
            if (name == null || name.length() <= 0) {
                name = obj.getClass().getName();
                int end = name.lastIndexOf('.');
                if (end > 0)
                    name = name.substring(end + 1);
            }

            // Output looks like "Foo{1a2b3c", with the brace left open.
            info.append(name).append('{')
                    .append(Integer.toHexString(System.identityHashCode(obj)));
        }
    }

    public static void logDebugCaller(String msg)
    {
        // Debug output appears only while AppConfig.installedVersionCode equals AppConfig.debugBuild.
        if(AppConfig.installedVersionCode == AppConfig.debugBuild)
        {
            android.util.Log.d(getCallerClassName(4), msg);
        }
    }

    public static void logDebug(String TAG, String msg)
    {
        // Uses the same gate as logDebugCaller, but takes the caller's own tag instead of looking
        // one up on the stack.
        if(AppConfig.installedVersionCode == AppConfig.debugBuild)
        {
            android.util.Log.d(TAG, msg);
        }
    }
    public static void logError(String log){
        // Always logs, under one fixed tag, whatever the build.
        android.util.Log.e("DebugUtil",log);
    }

    public static void logErrorCaller(String error)
    {
        // Unlike logDebugCaller this is not gated, so errors print in every build.
        android.util.Log.e(getCallerClassName(4), error);
    }

    /**
     * 检测网络连接
     */
    public static boolean isNetworkConnected() {
        // Uses the application context, so it can be called from places that have no Context of
        // their own.
        ConnectivityManager cm = (ConnectivityManager) DratefenApp.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, e.g. in airplane mode, this is null and the result is false.
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null) {
            return info.isConnected();
        }

        return false;
    }

	/** The colour state list of a colour resource. */
	public static ColorStateList getColorStateList(Context context, int id) {
		return context.getResources().getColorStateList(id);
	}

	/* 检测网络状态 */
	public static boolean isNetworkAvailable(Context cx) {
		ConnectivityManager cm = (ConnectivityManager) cx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			// isAvailable can be true while no connection is established yet, so this check is
			// looser than isNetworkConnected.
			return info.isAvailable();
		}
		return false;
	}

	/**
	 * 初始化屏幕宽度
	 * 
	 * @param activity
	 *            函数调用上下文
	 */
	public static void initScreenWidth(FragmentActivity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// The metrics reflect the orientation at call time, and rotating does not update the
		// fields until this runs again.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		CommonUtil.screenWidth = dm.widthPixels;
		// Integer division, e.g. 1081 gives 540. Both fields stay 0 until this runs.
		CommonUtil.halfScreenWidth = CommonUtil.screenWidth / 2;
	}

	/**
	 * 检测是否是夜间模式
	 * 
	 * @return true or false
	 */
	public static boolean isNightMode() {
		// A null or empty theme id counts as day mode, via TextUtils.isEmpty.
		if (TextUtils.isEmpty(PreferenceHelper.getString("themeid"))) {
			return false;
		}
		// Any non-empty theme other than "day" counts as night mode.
		return !PreferenceHelper.getString("themeid").equals("day");
	}

	/**
	 * 此方法将对指定字段进行md5的计算,并返回转换后的字符串
	 * 
	 * @param param
	 * @return
	 */
	public static String md5(String param) {
		try {
			// A null param or a missing algorithm ends in the catch below.
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			// Hashing the UTF-8 bytes means the same text gives the same name on every device and
			// locale.
			byte[] digest = algorithm.digest(param.getBytes("UTF-8"));
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				int number = digest[i] & 0xff;
				// Bytes below 16 get a leading zero, e.g. 0x0a becomes "0a", so the digest is
				// always 32 lowercase hex chars. On failure the result is "".
				if (number < 16) {
					hexString.append("0");
				}
				hexString.append(Integer.toHexString(number));
			}
			return hexString.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}

	public static Toast makeToast(Context context, String message, Integer dura) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent because a toast supplies its own window.
		View mask = inflater.inflate(R.layout.my_toast, null);
		Toast toast = new Toast(context);
		// dura is unboxed here, so a null value throws.
		toast.setDuration(dura);
		toast.setView(mask);
		((TextView) mask.findViewById(R.id.TextViewInfo)).setText(message);
		return toast;
	}

	/**
     *
     * @return Android 版本是否低于 3.0 (API 11)
     */
    @SuppressLint("NewApi")
    public static boolean isBelowHoneycomb() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Check if external storage is built-in or removable.
     *
     * @return True if external storage is removable (like an SD card), false
     *         otherwise.
     */
    @SuppressLint("NewApi")
    public static boolean isExternalStorageRemovable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        // Before API 9 this cannot be queried, so storage is treated as removable.
        return true;
    }

    /**
     * Installed http client
     *
     * @return http client
     */
    public static synchronized HttpClient getHttpClient() {
        // Synchronized lazy init: every caller shares one client, built on the first call.
        if (httpClient != null)
            return httpClient;

        // Create and initialize HTTP parameters
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // The content charset applies to request entities that do not name their own charset.
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        // With Expect: 100-continue, a request that has a body waits for the server's go-ahead
        // before sending it.
        HttpProtocolParams.setUseExpectContinue(params, true);
        // Timeouts are in ms: 3 s to get a pooled connection, 5 s to connect and 7 s per socket
        // read.
        ConnManagerParams.setTimeout(params, 3000);
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 7000);

        // Create and initialize scheme registry
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Registers plain sockets on port 80 and TLS on port 443 as the default ports for each
        // scheme.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));

        // Create an HttpClient with the ThreadSafeClientConnManager.
        // This connection manager must be used if more than one thread will
        // be using the HttpClient.
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params,
                schemeRegistry);

        // The client owns the pooled manager, so all threads share its connections through the
        // single cached instance.
        httpClient = new DefaultHttpClient(cm, params);

        return httpClient;
    }

    public static void postOnNextFrame(View view, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // JELLY_BEAN is API 16, where postOnAnimation runs the task with the next display
            // frame.
            view.postOnAnimation(runnable);
        } else {
            // 1000 / 60 is 16 ms in integer math, about one 60 Hz frame.
            view.postDelayed(runnable, 1000 / 60);
        }
    }

	/**
	 * Adapts a ParcelableReader to Parcelable.Creator by forwarding both calls to it.
	 */
	static final class PlainParcelableCreator<T> implements
			Parcelable.Creator<T> {
		private ParcelableReader<T> reader;

		public PlainParcelableCreator(ParcelableReader<T> reader) {
			this.reader = reader;
		}

		@Override
		public final T createFromParcel(Parcel parcel) {
			// Always passes null as the reader's second argument.
			return reader.createFromParcel(parcel, null);
		}

		@Override
		public final T[] newArray(int size) {
			// Delegated because the reader knows T and can build a typed array, which generic code
			// here cannot.
			return reader.newArray(size);
		}
	}
}
