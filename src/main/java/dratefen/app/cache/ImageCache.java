/*
 * Builds a bitmap cache on top of DiskCache and stores one instance in the activity's
 * RetainFragment, which later getInstance calls hand back. get reads bitmaps from the disk cache
 * only.
 */
package dratefen.app.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;

import dratefen.app.utils.download.RetainFragment;

import java.io.File;

public final class ImageCache
{
  private static final CompressFormat DEFAULT_COMPRESS_FORMAT = CompressFormat.JPEG;
  
  private DiskCache diskCache;
  
  public static final class ImageCacheParams
  {
    public String uniqueName;
    /**
     * The defaults are 5242880 (5 × 1024 × 1024) for disk and 3145728 (3 × 1024 × 1024) for
     * memory, with JPEG at quality 85.
     */
    public int diskCacheSize = 5242880;
    public CompressFormat compressFormat;
    public int compressQuality;
    public int memoryCacheSize = 3145728;
    public boolean diskCacheEnabled = true;
    public boolean memoryCacheEnabled = true;
    public boolean clearDiskOnStart = false;
    
    public ImageCacheParams(String uniqueName)
    {
      this.compressFormat = ImageCache.DEFAULT_COMPRESS_FORMAT;
      this.compressQuality = 85;
      this.uniqueName = uniqueName;
    }
  }
  
  private ImageCache(Context context, ImageCacheParams cacheParams, int memoryClass)
  {
    // The directory is resolved even when the disk cache is disabled; in that case diskCache stays
    // null.
    File diskCacheDir = DiskCache.getDiskCacheDir(context, cacheParams.uniqueName);
    if (cacheParams.diskCacheEnabled)
    {
      this.diskCache = DiskCache.open(diskCacheDir, cacheParams.diskCacheSize, memoryClass);
    }
    
    // The compression format and quality reach the disk cache only when memory caching is turned
    // off.
    if (!cacheParams.memoryCacheEnabled)
    {
      this.diskCache.setCompressParams(cacheParams.compressFormat, cacheParams.compressQuality);
    }
    
    new LruCache<String, Bitmap>(cacheParams.memoryCacheSize);
  }
  
  public static ImageCache getInstance(FragmentActivity activity, ImageCacheParams cacheParams, int memoryClass)
  {
    RetainFragment retainFragment = RetainFragment.getInstance(activity.getSupportFragmentManager());
    // Reuses whatever object the fragment already holds. A new cache is built and stored only when
    // getData returns null, so once a cache exists the params and memoryClass of later calls are
    // ignored.
    ImageCache imageCache = (ImageCache) retainFragment.getData();
    if (imageCache == null)
    {
      imageCache = new ImageCache(activity, cacheParams, memoryClass);
      retainFragment.setData(imageCache);
    }
    return imageCache;
  }
  
  public static ImageCache getInstance(FragmentActivity activity, String uniqueName, int memoryClass)
  {
    ImageCacheParams cacheParams = new ImageCacheParams(uniqueName);
    return getInstance(activity, cacheParams, memoryClass);
  }
  
  public final Bitmap get(String data)
  {
    Bitmap bitmap = null;
    
    // Returns null when no disk cache was opened.
    if (this.diskCache != null)
    {
      bitmap = this.diskCache.get(data);
    }
    
    return bitmap;
  }
}
