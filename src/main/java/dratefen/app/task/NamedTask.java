/*
 * AsyncTask subclass that delegates its work to a Callback. onPreExecute calls onStart,
 * doInBackground names the current thread and returns produce(), and onPostExecute passes that
 * string to onResult.
 */
package dratefen.app.task;

import dratefen.app.core.AsyncTask;

public final class NamedTask extends AsyncTask
{
  private Callback callback = null;
  private String threadName = null;
  
  /**
   * With this constructor callback is null, so every hook is skipped and the result is null.
   */
  public NamedTask()
  {
  }
  
  public NamedTask(Callback callback, String threadName)
  {
    this.threadName = threadName;
    this.callback = callback;
  }
  
  private String resolveThreadResult()
  {
    String result = null;
    try
    {
      Thread.currentThread().setName(this.threadName);
      if(this.callback != null){
	    result = this.callback.produce();
      }
    } catch (SecurityException e) {
      // If renaming the thread is refused, produce is never called and the thread name becomes the
      // result.
      result = this.threadName;
      e.printStackTrace();
    }
    return result;
  }
  
  @Override
  protected final Object doInBackground(Object[] params)
  {
    return resolveThreadResult();
  }
  
  @Override
  protected final void onPreExecute()
  {
    super.onPreExecute();
    if (this.callback != null)
      this.callback.onStart();
  }
  
  @Override
  protected final void onPostExecute(Object result)
  {
	String res = (String)result;
    super.onPostExecute(res);
    if (this.callback != null)
      this.callback.onResult(res);
  }
}
