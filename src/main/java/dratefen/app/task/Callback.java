/*
 * Hooks NamedTask invokes: onStart, produce to compute a string, and onResult to receive it.
 */
package dratefen.app.task;

public interface Callback
{
  String produce();
  
  void onStart();
  
  void onResult(String result);
}
