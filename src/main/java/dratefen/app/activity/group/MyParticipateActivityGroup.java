/*
 * Hosts a two-tab screen that swaps MyParticipateActivity or MyLikeActivity into the inherited
 * viewFlipper. It reuses the funny_day and funny_month buttons of its two-tab layout as the
 * Participate and Like tabs, relabels them in findViews, and routes their clicks to onClick. A
 * String tag of "normal" or "active" on each button marks the shown tab: only a tap on a "normal"
 * button switches and restyles, and any tap on either button scrolls to top. onCreate opens Like
 * only when the "subActivity" extra equals "Like", otherwise Participate.
 */
package dratefen.app.activity.group;

import android.content.Intent;
import android.os.Bundle;
import dratefen.app.utils.CommonUtil;
import android.view.View;
import android.widget.Button;

import dratefen.app.R;
import dratefen.app.activity.MyLikeActivity;
import dratefen.app.activity.MyParticipateActivity;
import dratefen.app.activity.base.GroupBaseActivity;

public class MyParticipateActivityGroup extends GroupBaseActivity implements View.OnClickListener{
    private Button participateButton;
    private Button likeButton;
    @Override
    protected final void bindListeners() {
        super.bindListeners();
        // Needs findViews to have assigned both button fields first; otherwise these calls throw
        // NullPointerException.
        participateButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_group_two_tab;
    }

    @Override
    protected final int getSelectedMenuPos() {
        return 6;
    }

    @Override
    protected final void findViews() {
        super.findViews();
        participateButton = ((Button) this.contentView.findViewById(R.id.funny_day));
        participateButton.setText(R.color.comment_floor);

        likeButton = ((Button) this.contentView.findViewById(R.id.funny_month));
        likeButton.setText(R.color.vote_dna);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String subActivity = getIntent().getStringExtra("subActivity");
        // Example: "Like" opens Like, while null, "" or any other value, "Participate" included,
        // opens Participate.
        if ("Like".equals(subActivity)) {
            switchTab("Like");
            return;
        }
        switchTab("Participate");
    }
    private void switchTab(String tab) {
        // Every call empties the flipper, then shows the tab's list: Participate, else Like.
        this.viewFlipper.removeAllViews();

        "Participate".equals(tab);
        // Any tab other than "Participate" maps to MyLikeActivity, and the tab string doubles as
        // the child's id in the LocalActivityManager.
        this.viewFlipper.addView(getLocalActivityManager().startActivity(tab, new Intent(this, "Participate".equals(tab) ? MyParticipateActivity.class : MyLikeActivity.class)).getDecorView());
    }

    public void  onClick(View view){
        // Both buttons must carry a String tag, since each case calls tag.equals on it.
        String tag = (String)view.getTag();
        switch (view.getId()){
            case R.id.funny_day:
                if(tag.equals("normal")){
                    // Here the tags change before switchTab runs; a second tap on the same button
                    // then finds "active" and only scrolls to top.
                    participateButton.setTag("active");
                    likeButton.setTag("normal");
                    // When CommonUtil.isNightMode() is true, the pass backgrounds are set first. The lines after
                    // switchTab then set review_btn_holder on the tapped button.
                    if(CommonUtil.isNightMode()){
                        participateButton.setBackgroundResource(R.drawable.review_btn_pass);
                        participateButton.setTextColor(tintSelected);
                        likeButton.setBackgroundResource(R.drawable.review_pass);
                        likeButton.setTextColor(tintNormal);
                    }
                    switchTab("Participate");
                    participateButton.setBackgroundResource(R.drawable.review_btn_holder);
                    participateButton.setTextColor(tintSelected);
                    likeButton.setBackgroundResource(R.drawable.review_pass);
                    likeButton.setTextColor(tintNormal);
                }
                scrollToTop();
                break;
            case R.id.funny_month:
                if(tag.equals("normal")){
                    likeButton.setTag("active");
                    participateButton.setTag("normal");
                    if(CommonUtil.isNightMode()){
                        likeButton.setBackgroundResource(R.drawable.review_btn_pass);
                        likeButton.setTextColor(tintSelected);
                        likeButton.setSelected(true);
                        participateButton.setBackgroundResource(R.drawable.review_pass);
                        participateButton.setTextColor(tintNormal);
                    }
                    switchTab("Like");
                    likeButton.setBackgroundResource(R.drawable.review_btn_holder);
                    likeButton.setTextColor(tintSelected);
                    likeButton.setSelected(true);
                    participateButton.setBackgroundResource(R.drawable.review_pass);
                    participateButton.setTextColor(tintNormal);
                }
                scrollToTop();
                break;
            default:
                break;
        }

    }

    public boolean equals(Object other) {
        return false;
    }

    public int hashCode() {
        return 31;
    }
}
