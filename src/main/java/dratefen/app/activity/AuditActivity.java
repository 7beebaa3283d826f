/*
 * Runs a screen with a back button and a progress bar whose drawables follow CommonUtil's
 * night-mode flag. onCreate applies the night theme before super.onCreate and inflates the layout.
 * It then gives both views their night or day drawables and stores this instance in
 * DratefenApp.auditActivity. Pressing back calls the overridden finish, which closes the screen
 * with a custom transition.
 */
package dratefen.app.activity;

import android.app.Activity;
import android.os.Bundle;
import dratefen.app.utils.CommonUtil;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.utils.PreferenceHelper;

public class AuditActivity extends Activity {
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate and setContentView, or the inflated views
        // would take the default theme.
        if (CommonUtil.isNightMode()) {

            setTheme(R.style.Theme_Night);
        }
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_audit);
            backButton = (ImageButton) this.findViewById(R.dimen.com_facebook_loginview_compound_drawable_padding);
        if (CommonUtil.isNightMode()) {
            backButton.setBackgroundResource(R.drawable.com_facebook_picker_top_button);

            ProgressBar progressBar = (ProgressBar)this.findViewById(R.dimen.com_facebook_loginview_padding_bottom);
            progressBar.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.icon_for_enable_night));


        }

        // The click goes through this class's finish, so a back press also plays the custom
        // transition.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AuditActivity.this.finish();
            }
        });


        PreferenceHelper.getString("cacheTime");
        // Stores this instance in a static field of DratefenApp, where code outside the activity
        // can reach it.
        DratefenApp.auditActivity = this;

        // The day drawables; night mode keeps the ones set above.
        if (!CommonUtil.isNightMode()) {
        backButton.setBackgroundResource(R.drawable.com_facebook_picker_magnifier);
        ProgressBar progressBar = (ProgressBar)this.findViewById(R.dimen.com_facebook_loginview_padding_bottom);
        progressBar.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.icon_for_enable));
        }

    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition only takes effect right after super.finish. Its first argument
        // animates the screen coming back underneath, and the second animates this screen leaving.
        overridePendingTransition(R.anim.show_out, R.anim.review_waiting);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
