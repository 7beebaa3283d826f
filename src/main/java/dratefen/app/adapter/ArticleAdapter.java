/*
 * Renders FunnyBean items, each cast to Article, as list rows. Each row shows up to 40 characters
 * of the trimmed content, a publish label and a fixed status text. The constructor calls
 * DratefenApp.createInstance and initImageFetcher with the activity. getView keeps its views in an
 * ArticleViewHolder stored as the row's tag, so recycled rows skip the lookups.
 */
package dratefen.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.model.Article;
import dratefen.app.model.FunnyBean;
import dratefen.app.utils.CarriageReturnTransformationMethod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class ArticleAdapter extends BaseFunnyAdapter{
    /**
     * The listView argument is accepted but not kept.
     */
    public ArticleAdapter(Activity activity, ListView listView, ArrayList<FunnyBean> articles) {
        super(articles, activity);
        DratefenApp.createInstance();
        DratefenApp.initImageFetcher(this.activity);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated and its holder kept as the tag; a recycled convertView brings its
        // holder. Either way the row is filled with this position's article.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_galleryviewer, null);
            ArticleViewHolder articleViewHolder = new ArticleViewHolder();
            articleViewHolder.title = (TextView) convertView.findViewById(R.dimen.simple_list_item_margin_left);
            convertView.findViewById(R.id.isImageFlag);
            articleViewHolder.status = (TextView) convertView.findViewById(R.id.status);
            articleViewHolder.date = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(articleViewHolder);
        }
            ArticleViewHolder articleViewHolder = (ArticleViewHolder) convertView.getTag();
            // The cast needs every item in the list to be an Article.
            Article article = (Article) getItem(position);
            String title = article.content.trim();
            articleViewHolder.title.setVisibility(View.VISIBLE);
            articleViewHolder.title.setTransformationMethod(new CarriageReturnTransformationMethod());
            // Math.min keeps substring within bounds: content of 100 characters shows its first
            // 40, and content of 12 shows all 12.
            String subTitle = title.substring(0, Math.min(40, title.length()));
            convertView.findViewById(R.id.favorite_star).setVisibility(View.VISIBLE);
            DratefenApp.createInstance();
            articleViewHolder.title.setTextSize(DratefenApp.getDefaultTextSize());
            articleViewHolder.title.setText(subTitle);
            long createdAt = article.published_at;
            StringBuffer dateText = new StringBuffer();
            // older than 30 days: absolute date, otherwise a relative label
            if ((int) (Calendar.getInstance().getTimeInMillis() / 1000L - createdAt) > 2592000) {
                Date date = new Date(createdAt * 1000L);
                dateText.append("发表于"
                        + new SimpleDateFormat("yyyy-MM-dd").format(Long.valueOf(date.getTime())));
            } else {
                // Within 30 days the label is a fixed resource string, not a count of elapsed
                // time.
                dateText.append(this.activity.getString(R.color.tag_night));
            }
            articleViewHolder.date.setText(dateText.toString());

            articleViewHolder.status.setText("已发表");
            this.activity.getResources().getDrawable(R.drawable.com_facebook_tooltip_blue_topnub);

        return convertView;
    }

    /**
     * Holds the row's views so recycled rows skip findViewById; created only in getView's inflate
     * branch.
     */
    final class ArticleViewHolder {
        public TextView date;
        public TextView status;
        public TextView title;

        private ArticleViewHolder() {
        }
    }
}
