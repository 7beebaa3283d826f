/*
 * Adapts a list of AppInfo entries into share-dialog rows, each showing an app icon and name.
 * getView inflates the row layout only when no view is recycled and refills both views every time.
 * getItem and getShareItem return the same element.
 */
package dratefen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dratefen.app.R;
import dratefen.app.model.AppInfo;

import java.util.List;

public final class ShareItemAdapter extends BaseAdapter {
    private Context               context;

    private LayoutInflater        inflater;

    /**
     * The caller's list is kept as is, so later changes to it appear once the adapter is notified.
     */
    private List<AppInfo>         shareItems;

    public ShareItemAdapter(Context context, List<AppInfo> shareItems) {
        this.context = context;
        this.shareItems = shareItems;
        this.inflater = LayoutInflater.from(this.context);
    }

    public final AppInfo getShareItem(int position) {
        return this.shareItems.get(position);
    }

    @Override
    public final int getCount() {
        return this.shareItems.size();
    }

    @Override
    public final Object getItem(int position) {
        return getShareItem(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; the position is the only key.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.dialog_custom_share_item,
                    null);
        }

        ImageView iv = (ImageView) convertView.findViewById(R.id.share_item_icon);
        TextView tv = (TextView) convertView.findViewById(R.id.share_item_name);

        // Both views are set on each call, so a recycled row never keeps another app's icon or
        // name.
        AppInfo appInfo = getShareItem(position);
        iv.setImageDrawable(appInfo.icon);
        tv.setText(appInfo.name);

        return convertView;
    }
}
