/*
 * Hosts a three-tab screen whose Day, Week and Month buttons swap the matching list activity into
 * the inherited viewFlipper. findViews picks the three buttons out of the shared layout and hides
 * the other tab row and the refresh and random buttons; bindListeners then routes their clicks to
 * onClick. A String tag of "normal" or "active" on each button marks the tab on show: onClick
 * switches and restyles only when the tapped button is "normal", and a tap on any of the three
 * scrolls to top. onCreate opens the tab named by the "subActivity" extra, or Day.
 */
package dratefen.app.activity.group;

import android.content.Intent;
import android.os.Bundle;
import dratefen.app.utils.CommonUtil;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.activity.DayActivity;
import dratefen.app.activity.MonthActivity;
import dratefen.app.activity.WeekActivity;
import dratefen.app.activity.base.GroupBaseActivity;

public class EssenceActivityGroup extends GroupBaseActivity implements View.OnClickListener{
    private Button dayButton;
    private Button weekButton;
    private Button monthButton;

    @Override
    protected final void bindListeners() {
        super.bindListeners();
        // Relies on findViews having assigned the three button fields; run before it, these calls
        // would throw NullPointerException.
        dayButton.setOnClickListener(this);
        weekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_group_three_tab;
    }

    @Override
    protected final void findViews() {
        super.findViews();
        // contentView holds the layout from getLayoutId; each cast assumes the id belongs to a
        // Button in that layout.
        dayButton = ((Button) this.contentView.findViewById(R.id.funny_day));
        weekButton = ((Button) this.contentView.findViewById(R.id.funny_week));
        monthButton = ((Button) this.contentView.findViewById(R.id.funny_month));
        // The shared layout is TopActivityGroup's: show this tab row, hide its tabs and buttons.
        ((View) dayButton.getParent()).setVisibility(View.VISIBLE);
        ((View) this.contentView.findViewById(R.id.tab_left).getParent()).setVisibility(View.GONE);
        this.contentView.findViewById(R.id.refreshBtn).setVisibility(View.GONE);
        this.contentView.findViewById(R.id.randomBtn).setVisibility(View.GONE);
    }
    @Override
    public void onClick(View v) {
        // Each button must carry a String tag; every case calls tag.equals, so a button without a
        // tag would throw NullPointerException here.
        String tag = (String) v.getTag();
        switch (v.getId()) {
            case R.id.funny_day:
                // An "active" button is the tab already shown, so tapping it again skips the
                // switch and restyle and only scrolls to top.
                if (tag.equals("normal")) {
                    // When CommonUtil.isNightMode() is true, the review_btn_pass background is applied first. The
                    // unconditional block below then replaces the tapped button's background with
                    // review_btn_holder.
                    if (CommonUtil.isNightMode()) {
                        dayButton.setTag("active");
                        dayButton.setBackgroundResource(R.drawable.review_btn_pass);
                        dayButton.setTextColor(tintSelected);
                        weekButton.setTag("normal");
                        weekButton.setBackgroundResource(R.drawable.review_pass);
                        weekButton.setTextColor(tintNormal);
                        monthButton.setTag("normal");
                        monthButton.setBackgroundResource(R.drawable.review_pass);
                        monthButton.setTextColor(tintNormal);
                    }
                    switchTab("Day");
                    // The tapped button becomes "active" with tintSelected and the other two
                    // return to "normal" with tintNormal; both tint values are inherited fields.
                    dayButton.setTag("active");
                    dayButton.setBackgroundResource(R.drawable.review_btn_holder);
                    dayButton.setTextColor(tintSelected);
                    weekButton.setTag("normal");
                    weekButton.setBackgroundResource(R.drawable.review_pass);
                    weekButton.setTextColor(tintNormal);
                    monthButton.setTag("normal");
                    monthButton.setBackgroundResource(R.drawable.review_pass);
                    monthButton.setTextColor(tintNormal);
                }
                scrollToTop();
                break;
            case R.id.funny_week:
                if (tag.equals("normal")) {
                    if (CommonUtil.isNightMode()) {
                        weekButton.setTag("active");
                        weekButton.setBackgroundResource(R.drawable.review_btn_pass);
                        weekButton.setTextColor(tintSelected);
                        weekButton.setSelected(true);
                        dayButton.setTag("normal");
                        dayButton.setBackgroundResource(R.drawable.review_pass);
                        dayButton.setTextColor(tintNormal);
                        monthButton.setTag("normal");
                        monthButton.setBackgroundResource(R.drawable.review_pass);
                        monthButton.setTextColor(tintNormal);
                    }
                    switchTab("Week");
                    weekButton.setTag("active");
                    weekButton.setBackgroundResource(R.drawable.review_btn_holder);
                    weekButton.setTextColor(tintSelected);
                    weekButton.setSelected(true);
                    dayButton.setTag("normal");
                    dayButton.setBackgroundResource(R.drawable.review_pass);
                    dayButton.setTextColor(tintNormal);
                    monthButton.setTag("normal");
                    monthButton.setBackgroundResource(R.drawable.review_pass);
                    monthButton.setTextColor(tintNormal);
                }
                scrollToTop();
                break;
            case R.id.funny_month:
                if (tag.equals("normal")) {
                    if (CommonUtil.isNightMode()) {
                        monthButton.setTag("active");
                        monthButton.setBackgroundResource(R.drawable.review_btn_pass);
                        monthButton.setTextColor(tintSelected);
                        monthButton.setSelected(true);
                        dayButton.setTag("normal");
                        dayButton.setBackgroundResource(R.drawable.review_pass);
                        dayButton.setTextColor(tintNormal);
                        weekButton.setTag("normal");
                        weekButton.setBackgroundResource(R.drawable.review_pass);
                        weekButton.setTextColor(tintNormal);
                    }
                    switchTab("Month");
                    monthButton.setTag("active");
                    monthButton.setBackgroundResource(R.drawable.review_btn_holder);
                    monthButton.setTextColor(tintSelected);
                    monthButton.setSelected(true);
                    dayButton.setTag("normal");
                    dayButton.setBackgroundResource(R.drawable.review_pass);
                    dayButton.setTextColor(tintNormal);
                    weekButton.setTag("normal");
                    weekButton.setBackgroundResource(R.drawable.review_pass);
                    weekButton.setTextColor(tintNormal);
                }
                scrollToTop();
                break;
            default:
                break;
        }
    }

    @Override
    protected final int getSelectedMenuPos() {
        // The base class obtains this screen's menu position through this override; the other
        // groups here return 5 and 6.
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String subActivity = getIntent().getStringExtra("subActivity");
        // Example: "Week" opens Week, and null, "" or "Day" fall through to Day. Any other string
        // also goes to switchTab, which starts DayActivity under that string as its id.
        if (!(TextUtils.isEmpty(subActivity)) && !("Day".equals(subActivity))) {
            switchTab(subActivity);
            return;
        }
        switchTab("Day");
    }
    /**
     * Every call empties the flipper, leaves DratefenApp.initialized false and shows the tab's list
     * (Week, Month, else Day) in it.
     */
    private void switchTab(String tab) {
        this.viewFlipper.removeAllViews();
        if (DratefenApp.initialized) {
            DratefenApp.initialized = false;
        }
        // "Week" maps to WeekActivity, "Month" to MonthActivity, and anything else, null included,
        // to DayActivity; the tab string is also the child's id in the LocalActivityManager.
        Intent intent = new Intent(this, "Week".equals(tab) ? WeekActivity.class : "Month".equals(tab) ? MonthActivity.class : DayActivity.class);
        // The child's whole decor view is added, so its entire window shows inside the flipper.
        this.viewFlipper.addView(getLocalActivityManager().startActivity(tab, intent).getDecorView());
    }

    public boolean equals(Object other) {
        return false;
    }
    public int hashCode() {
        return 31;
    }


}
