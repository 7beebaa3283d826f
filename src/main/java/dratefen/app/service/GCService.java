/*
 * Cleans image caches on a background thread started when the service is created. It first
 * collects hashes of the image URLs referenced by each featured tag's cached JSON into one
 * comma-joined string. It then loads FileDatabase into DratefenApp.fileSizes and prunes files
 * absent from that string in the external cache directory and in the internal cache's images
 * folder. The service stops itself after pruning or when an exception occurs.
 */
package dratefen.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import dratefen.app.AppConfig;
import dratefen.app.DratefenApp;
import dratefen.app.cache.FileCache;
import dratefen.app.database.FileDatabase;
import dratefen.app.utils.CommonUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCService extends Service implements Runnable {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The file, JSON and database work runs off the main thread.
		new Thread (null, this, "qbk-GcSrv1").start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.stopSelf();
	}

	@Override
	public void run() {
		try {
			CommonUtil.logDebugCaller("GCService run-------------------------");
			// Referenced names are checked later with a substring test against this comma-joined
			// string.
			String localfiles = "";
			for(String tag : AppConfig.featuredTags.split(",")){
				if(!TextUtils.isEmpty(tag)){
					String cachedData = FileCache.readContent(this, tag) ;//缓存处读取记录
					localfiles+=extractImageUrls(cachedData) ;
				}
			}
			//本地文件处理  缓存数据涉及到的文件不删除
			CommonUtil.logDebugCaller("+++++++++initFileSizes");
			DratefenApp.fileSizes = FileDatabase.getInstance().queryAll() ;
			for (Map.Entry entry : DratefenApp.fileSizes.entrySet()) {
				entry.getKey();
				entry.getValue();
			}
			// Pruning runs only if external storage is mounted or is not removable.
			if(Environment.getExternalStorageState().equals(Environment
					.MEDIA_MOUNTED) || !CommonUtil.isExternalStorageRemovable()){
				File imageDirPath = CommonUtil.getExternalCacheDir(this) ;
				String fname = imageDirPath.getPath();
				deleteStaleFiles(new File(fname), localfiles);
				String tmpDir = getCacheDir().getPath();
				deleteStaleFiles(new File(tmpDir+"/images"), localfiles);
				this.stopSelf();
			}
		} catch (Exception e) {
			this.stopSelf();
		}
	}


	/**
	 * Sorts the entries oldest first by lastModified, then walks them newest first. It prunes only
	 * when the folder holds at least 50 entries, so 49 files means nothing is deleted. A path that
	 * is not a directory is deleted when its name is unreferenced.
	 */
	private static void deleteStaleFiles(File imagePath, String localfiles) {
		if(imagePath.exists() && imagePath.isDirectory()){
			File[] files = imagePath.listFiles();
			if(files != null && files.length > 0){
				Arrays.sort(files, new FileAgeComparator()) ;
				if(files.length >= 50){
					for(int i=files.length-1;i>=0;i--){//倒序遍历，删除缓存数据未引用的文件
						String filestr = files[i].getName() ;
						CommonUtil.logDebugCaller("dealing-----"+files[i].toString());
						String localfile = files[i].toString()  ;
						if((localfiles == null || !localfiles.contains(filestr)) 
								&& filestr != null && filestr.length() > 20){
							CommonUtil.logDebugCaller("---------deleteFile-localfile2:"+localfile);
							FileDatabase.getInstance().delete ( "files",filestr);
							files[i].delete();
						}
					}
				}
			}
		}else{//不是文件夹
			String filestr = imagePath.getName() ;
			if(localfiles == null || !localfiles.contains(filestr)){
				imagePath.delete();
			}
		}
	}
	
	/**
	 * Parses {"data":[...]} and, for each entry whose imgurl is longer than 10 characters, appends
	 * md5(imgurl) plus a comma, and also md5(imgsample) when that is present and differs. Any
	 * JSONException, such as an entry without imgurl, discards the partial result and returns "".
	 */
	private static String extractImageUrls(String jsonString){
		if(jsonString == null || TextUtils.isEmpty(jsonString)){
			return "" ;
		}
		JSONArray jsonArray;
		StringBuffer result = new StringBuffer();
		try {
			jsonArray = new JSONObject(jsonString).getJSONArray("data");
			for(int i = 0; i < jsonArray.length(); ++i) {
				JSONObject o = (JSONObject)jsonArray.opt(i);
				if(o != null){
					String imgurl = o.getString("imgurl") ;
					if(imgurl.length()>10){
						result.append(CommonUtil.md5(o.getString("imgurl"))+",");
						if(o.has("imgsample") && !o.getString("imgurl").equals(o.getString("imgsample"))){
							result.append(CommonUtil.md5(o.getString("imgsample"))+",");
						}
					}
				}
			}
		} catch (JSONException e) {
			CommonUtil.logDebug(TAG, "fillDataSource JSONException");
			e.printStackTrace();
			return "" ;
		}
		return result.toString();
	}
	
	final static class FileAgeComparator implements Comparator {
		public final int compare(Object a, Object b){
			// Comparing the sign of the long difference gives ascending modification order without
			// narrowing a long to int.
			long diff = ((File)a).lastModified() - ((File)b).lastModified();
			return diff > 0L ? 1 : (diff == 0L ? 0 : -1);
		}
		
		public final boolean equals(Object obj){
			return true;
		}
	}
	
	private static final String TAG = "---GCService---";

}
