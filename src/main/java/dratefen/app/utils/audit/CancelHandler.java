package dratefen.app.utils.audit;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Handles the cancellation of an {@link ImageLoader} load request.
 */
public class CancelHandler {

    /** Target ImageView instance to load the resource into. */
    private final ImageView view;
    
    private final ProgressBar bar;
    
    private final Drawable placeholder;

    final ImageLoader loader;
    
	private final String key;
	
	private final ImageLoader.LoadCallback callback;

	/**
	 * Creates a new {@link CancelHandler} with the specified parameters.
	 */
	CancelHandler(ImageLoader imageLoader, ImageView view,
			ProgressBar bar, Drawable placeholder,
			ImageLoader.LoadCallback callback, String key, int width, int resourceId, Drawable loadingDrawable){
		this.loader = imageLoader;
		this.view = view;
		this.bar = bar;
		this.placeholder = placeholder;
		this.callback = callback;
		this.key = key;
	}
	
    /**
     * Invoked from any thread after a {@link RequestQueue#add(LoadRequest) request} 
     * is canceled.
     */
    public void onCancel(LoadRequest request){
    	if(ImageLoader.debug){
    		Log.e(ImageLoader.TAG, " Cancel invoke===========");
    	}
    	 // Marking the request canceled keeps a later first complete() on it from calling this
    	 // handler.
    	 request.cancel();
         // LinkedList.remove drops only the first matching key.
         loader.pendingKeys.remove(request.getKey());
         // restore the placeholder on the main thread
         // Each cancel posts a HideTask of its own, for its own view; the local keeps another
         // thread's write to the shared field from changing which task is posted.
         final HideTask hideTask = new HideTask(loader, bar, view, placeholder);
         loader.hideTask = hideTask;
         // Views may only be touched on the main thread, so the change goes through the
         // main-looper handler. A delay of 0 just queues it.
         loader.handler.postDelayed(hideTask, 0);
         if(callback != null){
        	 new LoaderException("Download canceled.");
         }
    }

    /**
     * Invoked from the dispatcher thread with the loaded image: on the main thread, a HideTask
     * hides the bar and puts the image in the view.
     */
    void onLoaded(Bitmap bitmap){
    	loader.handler.post(new HideTask(loader, bar, view, new BitmapDrawable(view.getResources(), bitmap)));
    }
}
