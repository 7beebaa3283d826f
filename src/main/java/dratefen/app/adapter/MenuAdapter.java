/*
 * Base adapter for a side menu. A subclass calls initMenu with the entry titles, an animation id
 * and the selected index, and handles taps in onMenuItemClick. initMenu replaces known English
 * keys with localized titles and keeps one checked flag per entry; select clears every flag and
 * sets one. getView shows icons for rows 0 to 3 and returns a bare divider for row 4. It
 * highlights the checked row with the animation, and each row's click selects it, invalidates the
 * list, then calls the subclass hook.
 */
package dratefen.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dratefen.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MenuAdapter extends BaseAdapter {
    protected Activity activity;
    /**
     * Number of rows, set to menuTexts.length by initMenu; it stays 0 if no texts were given, so
     * the list then shows nothing.
     */
    private int count;
    /**
     * -1 means no animation, and getView then adds neither the active background nor the animation
     * to the checked row.
     */
    private int animationId = -1;
    private AbsListView.LayoutParams itemLayoutParams;
    /**
     * -1 means nothing is selected; any other value must index menuTexts.
     */
    private int selectedIndex;
    private List<Map<String, Object>> items;
    private String[] menuTexts;
    /**
     * Parallel to items: entry i is true only for the current selection.
     */
    private boolean[] checkedStates;
    private LayoutInflater inflater;

    /**
     * Invalidating makes the list rebuild every row, so titles and highlight are redrawn.
     */
    public final void refresh() {
        notifyDataSetInvalidated();
    }

    protected abstract boolean onMenuItemClick(int position);

    /**
     * Must run before the list asks for rows. With null or empty menuTexts, items stays empty
     * while checkedStates and inflater are left unset.
     */
    protected final void initMenu(Activity activity, int animationId, int selectedIndex, String[] menuTexts, int[] iconIds) {
        this.activity = activity;
        this.selectedIndex = selectedIndex;
        this.animationId = animationId;
        this.itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        this.menuTexts = menuTexts;
        this.items = new ArrayList();
        // For example, {"Hot", "Custom"} gives row 0 the title_hot string, and row 1 keeps
        // "Custom" unchanged.
        if (this.menuTexts != null && this.menuTexts.length > 0) {
            this.count = this.menuTexts.length;
            this.checkedStates = new boolean[this.count];
            this.inflater = LayoutInflater.from(activity);
            int i = 0;
            while (i < this.menuTexts.length) {
                HashMap<String, Object> item = new HashMap<>();
                String menuText = menuTexts[i];
                // built-in entries are shown with their localized titles
                if (menuText.equals("Featured")) {
                    menuText = this.activity.getResources().getString(R.string.featured);
                } else if (menuText.equals("Hot")) {
                    menuText = this.activity.getResources().getString(R.string.title_hot);
                } else if (menuText.equals("Fresh")) {
                    menuText = this.activity.getResources().getString(R.string.fresh);
                } else if (menuText.equals("Random")) {
                    menuText = this.activity.getResources().getString(R.string.random);
                } else if (menuText.equals("About")) {
                    menuText = this.activity.getResources().getString(R.string.title_about);
                } else if (menuText.equals("Language")) {
                    menuText = this.activity.getResources().getString(R.string.language);
                } else if (menuText.equals("Account")) {
                    menuText = this.activity.getResources().getString(R.string.account);
                } else if (menuText.equals("Exit")) {
                    menuText = this.activity.getResources().getString(R.string.exit);
                }
                item.put("menuText", menuText);
                this.items.add(item);
                this.checkedStates[i] = false;
                i++;
            }
            // selectedIndex must be below menuTexts.length here, or the array write throws
            // ArrayIndexOutOfBoundsException.
            if (this.selectedIndex != -1) {
                this.checkedStates[this.selectedIndex] = true;
                return;
            }
            return;
        }
    }

    /**
     * A position at or past the array length clears every flag and leaves nothing checked, though
     * selectedIndex still records it; a negative position throws on the array write.
     */
    protected final void select(int position) {
        for (int i = 0; i < this.checkedStates.length; i++) {
            this.checkedStates[i] = false;
        }
        this.selectedIndex = position;
        if (position < this.checkedStates.length) {
            this.checkedStates[position] = true;
        }
    }

    /**
     * Acts like a tap from code, except it selects any position, whereas the row click only
     * selects positions up to 5.
     */
    public final void selectAndNotify(int position) {
        select(position);
        notifyDataSetInvalidated();
        onMenuItemClick(position);
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position; titles are read only inside getView.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint({"ResourceAsColor"})
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView;
        ImageView iv;
        if (convertView == null) {
            itemView = this.inflater.inflate(R.layout.layout_menu_list_item, null);
        } else {
            itemView = convertView;
        }
        // A recycled view without an icon, such as the divider returned for row 4, is thrown away
        // and a fresh row inflated.
        ImageView foundIcon = (ImageView) itemView.findViewById(R.id.icon);
        if (foundIcon == null) {
            itemView = this.inflater.inflate(R.layout.layout_menu_list_item, null);
            iv = (ImageView) itemView.findViewById(R.id.icon);
        } else {
            iv = foundIcon;
        }
        // Rows 0 to 3 get the featured, hot, fresh and shuffle icons; row 4 returns early, so it
        // gets no text, click handler or highlight.
        switch (position) {
            case 0:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.featured_list);
                break;
            case 1:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.hot_list);
                break;
            case 2:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.fresh_list);
                break;
            case 3:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.shuffle_list);
                break;
            case 4:
                // position 4 is a plain divider line
                ImageView divider = new ImageView(this.activity);
                divider.setLayoutParams(this.itemLayoutParams);
                divider.setOnClickListener(null);
                divider.setBackgroundResource(R.drawable.list_line);
                return divider;
            default:
                iv.setVisibility(View.GONE);
                break;
        }
        // Positions above 5 still invalidate and call onMenuItemClick but leave the selection as
        // it was, so they work as commands.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (position <= 5) {
                    select(position);
                }
                notifyDataSetInvalidated();
                onMenuItemClick(position);
            }
        });
        // The holder is built on every call and not stored as a tag, so each row lookup happens
        // again.
        ViewHolder holder = new ViewHolder();
        holder.text = (TextView) itemView.findViewById(R.id.menuText);
        holder.text.setText((String) this.items.get(position).get("menuText"));
        holder.text.setVisibility(View.VISIBLE);
        if (this.checkedStates[position]) {
            if (this.animationId != -1 && position <= 5) {
                itemView.findViewById(R.id.itembg).setBackgroundResource(R.drawable.side_menu_background_active);
                itemView.findViewById(R.id.itembg).setAnimation(AnimationUtils.loadAnimation(this.activity, this.animationId));
            }
        } else {
            // Unchecked rows are reset to transparent, so a recycled view drops an earlier
            // highlight.
            itemView.findViewById(R.id.itembg).setBackgroundResource(R.color.transparent);
        }
        // Rows 4 and up hide the arrow as INVISIBLE, so it keeps its space.
        if (position < 4) {
            itemView.findViewById(R.id.moreImage).setVisibility(View.VISIBLE);
        } else {
            itemView.findViewById(R.id.moreImage).setVisibility(View.INVISIBLE);
        }
        itemView.findViewById(R.id.messageHint).setVisibility(View.GONE);
        return itemView;
    }


    public final class ViewHolder {
        public TextView text;

        public ViewHolder() {
        }
    }
}
