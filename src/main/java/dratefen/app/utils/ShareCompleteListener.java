/*
 * Shows a short toast for the result of a Facebook feed web dialog. It reports posted when the
 * result bundle has a post_id, cancelled when it has none or the dialog was cancelled, and an
 * error message for any other failure.
 */
package dratefen.app.utils;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;

import dratefen.app.DratefenApp;
import dratefen.app.R;

final class ShareCompleteListener
  implements WebDialog.OnCompleteListener
{
  @Override
  public final void onComplete(Bundle values, FacebookException error)
  {
    if (error == null)
    {
      String postId = values.getString("post_id");
      // When there is no error, a missing post_id is reported the same way as a cancel.
      if (postId != null)
      {
        Toast.makeText(DratefenApp.appContext, DratefenApp.appContext.getResources().getString(R.string.share_posted), Toast.LENGTH_SHORT).show();
      }
      else
      {
        Toast.makeText(DratefenApp.appContext, "Publish cancelled", Toast.LENGTH_SHORT).show();
      }
    }
    else
    {
      if ((error instanceof FacebookOperationCanceledException))
      {
        Toast.makeText(DratefenApp.appContext, "Publish cancelled", Toast.LENGTH_SHORT).show();
      }
      else
      {
        Toast.makeText(DratefenApp.appContext, "Error posting story", Toast.LENGTH_SHORT).show();
      }
    }
  }
}
