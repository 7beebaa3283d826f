/*
 * Stores string content as one file per key in a cache directory. getCacheFile resolves the path,
 * writeContent and writeContentAsync write the file, and readContent reads it back whole. Both
 * directions use the platform default charset, through String.getBytes and
 * ByteArrayOutputStream.toString.
 */
package dratefen.app.cache;

import android.content.Context;
import android.os.Environment;
import dratefen.app.utils.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileCache
{
  public static String readContent(final Context context, final String key)
  {
	// Stays empty when the file is missing or any read throws, so a caller cannot tell a failed
	// read from empty content.
	String data="";
	
    CommonUtil.logDebug("FileCache", "getContentFromDisk key:" + key);
    try {
      String path = getCacheFile(context, key).getAbsolutePath();
      
      CommonUtil.logDebug("FileCache", "getContentFromDisk path:" + path);
      if(!new File(path).exists()) return "";
      
      FileInputStream fis = new FileInputStream(path);
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      while (true)
      {
        int len;
        // Copies the file in 1024-byte chunks until read returns -1; the string is built only
        // after the stream ends.
        if ((len = fis.read(buf)) == -1)
        {
          fis.close();
          bos.close();
          data = bos.toString();
          break;
        }
        bos.write(buf, 0, len);
      }
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    
    CommonUtil.logDebug("FileCache", "getContentFromDisk data length:" + data.length());
    
    return data;
  }
  
  public static void writeContentAsync(Context context, String key, String content) {
	  // Runs on a new thread named "fcc-FileCache" and returns at once. A read made right after
	  // this call may still find no file or the old content.
	  new Thread("fcc-FileCache"){
	      @Override
	      public void run(){
	    	File file = FileCache.getCacheFile(context, key);
	    	if(file.exists()){
	    		file.delete();
	    	}
	    	FileCache.writeContent(context, key, content);
	      }
	    }.start();
  }
 
  public static File getCacheFile(Context context, String key) {
    File file;
    try{
	    String path;
	    String cachePath = Environment.getExternalStorageState();
	    // Uses the directory from CommonUtil.getExternalCacheDir only when external storage is mounted
	    // and not removable; otherwise the app's internal cache directory.
	    if (cachePath.equals(Environment.MEDIA_MOUNTED) && !CommonUtil.isExternalStorageRemovable())
	    {
	      path = CommonUtil.getExternalCacheDir(context).getPath();
	    }else{
	      path = context.getCacheDir().getPath();
	    }
	    file = new File(path + File.separator + key);
    } 
    catch(Exception ex)
    {
    	// If resolving the external location throws, the key falls back to the internal cache
    	// directory.
    	ex.printStackTrace();
	    String path = context.getCacheDir().getPath();
	    file = new File(path + File.separator + key);
    }
    return file;
  }
  
  public static void writeContent(Context context, String key, String value) {
	try{
	    File file = FileCache.getCacheFile(context, key);
	    if (!file.exists()){
	      file.createNewFile();
	    }
	    // FileOutputStream truncates an existing file, so the value replaces the old content
	    // rather than appending to it. An IOException is only printed.
	    FileOutputStream fos = new FileOutputStream(file);
	    fos.write(value.getBytes());
	    fos.close();
	  
	} catch (IOException e) {
    	e.printStackTrace();
    }
  }
}
