/*
 * Lazily created, process-wide map from string keys to softly referenced bitmaps. The garbage
 * collector may drop a bitmap while its key stays in the map.
 */
package dratefen.app.cache;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class BitmapMemoryCache
{
  final class SoftBitmapRef extends SoftReference<Bitmap>
  {
    public SoftBitmapRef(final Bitmap bitmap, final ReferenceQueue<Bitmap> queue, final String key)
    {
      super(bitmap, queue);
    }
  }
  
  private HashMap<String, SoftBitmapRef> entries = new LinkedHashMap<String, SoftBitmapRef>();
  private ReferenceQueue<Bitmap> referenceQueue;
  
  private static BitmapMemoryCache instance;
  
  private BitmapMemoryCache() {
    // Replaces the field's initial map with an access-ordered LinkedHashMap (capacity 50, load
    // factor 0.75). Each get therefore moves its key to the end of iteration order.
    entries = new LinkedHashMap<String, SoftBitmapRef>(50, 0.75f, true);
    referenceQueue = new ReferenceQueue<Bitmap>();
  }
  
  public static BitmapMemoryCache getInstance() {
    if (instance == null)
    {
    	instance = new BitmapMemoryCache();
    }
    return instance;
  }
  
  public final Bitmap get(final String key)
  {
    Bitmap bitmap = null;
    if (this.entries.containsKey(key)) {
      // Returns null both for an unknown key and for a key whose bitmap has already been
      // collected.
      bitmap = this.entries.get(key).get();
    }
    else {
      bitmap = null;
    }
    return bitmap;
  }
  
  public final void put(final Bitmap bitmap, final String key)
  {
    final SoftBitmapRef ref = new SoftBitmapRef(bitmap, this.referenceQueue, key);
    // A second put under the same key replaces the earlier reference.
    entries.put(key, ref);
  }
}
