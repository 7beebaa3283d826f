package dratefen.app.core;

/**
 * The app's background task base: the platform's AsyncTask over plain objects.
 */
public abstract class AsyncTask extends android.os.AsyncTask<Object, Object, Object> {
}
