/*
 * Hosts the favourites list: onCreate puts MyCollectionActivity's window into the inherited
 * viewFlipper, findViews sets the text "我收藏的" on a TextView, and bindListeners makes a tap on that
 * same view scroll back to top. It reports menu position 5.
 */
package dratefen.app.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import dratefen.app.R;
import dratefen.app.activity.MyCollectionActivity;
import dratefen.app.activity.base.GroupBaseActivity;

public class MyCollectionActivityGroup extends GroupBaseActivity {
    private String logTag = "MyCollectionActivityGroup";

    protected final void bindListeners() {
        super.bindListeners();
        ((TextView) this.contentView.findViewById(R.dimen.thirdparty_dialog_right_margin)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                scrollToTop();
            }
        });
    }

    protected final int getLayoutId() {
        return R.layout.activity_group;
    }

    protected final int getSelectedMenuPos() {
        return 5;
    }

    protected final void findViews() {
        super.findViews();
        ((TextView) this.contentView.findViewById(R.dimen.thirdparty_dialog_right_margin)).setText("我收藏的");
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flipper starts empty on every create, then shows the favourites list.
        this.viewFlipper.removeAllViews();
        // The child runs under the id "MyCollection" in the LocalActivityManager, and its decor
        // view becomes the flipper's only child.
        this.viewFlipper.addView(getLocalActivityManager().startActivity("MyCollection", new Intent(this, MyCollectionActivity.class)).getDecorView());
    }

    public boolean equals(Object other) {
        return false;
    }

    public int hashCode() {
        return 31;
    }
}
