/*
 * List of the user's own articles, loaded from a fixed endpoint that ignores its parameter. It is
 * shown through an ArticleAdapter built on the base class's listView and dataSource.
 */
package dratefen.app.activity;

import android.os.Handler;
import android.os.Message;

import dratefen.app.adapter.ArticleAdapter;
import dratefen.app.adapter.BaseFunnyAdapter;
import dratefen.app.activity.base.GroupChildBaseListViewActivity;
import dratefen.app.model.Article;

/**
 * 我的作品Activity
 */
public class MyContentsActivity extends GroupChildBaseListViewActivity {
    @Override
    public final String getCategoryName() {
        return "myContent";
    }

    @Override
    public final void setLoading(boolean showLoading) {
    }

    @Override
    public final String buildUrl(String param) {
        return "http://api.sample-app.example/user/my/articles";
    }

    @Override
    public final BaseFunnyAdapter createAdapter() {
        return new ArticleAdapter(this, listView, dataSource);
    }

    /**
     * The article that the deletion handler removes from the list. It must be set before a message
     * arrives, because the handler reads its id.
     */
    private Article deletedArticle;

    // 以下処理は作品削除専用
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Every what value, including 0 and 999, ends at the same removal and adapter refresh
            // below.
            switch (msg.what)
            {
            case 0:
            case 999:
                break;

            default:
                break;
            }
            // 削除
            dataSource.remove(deletedArticle);
            // 再表示
            adapter.notifyDataSetChanged();
            String successInfo = "删除#" + deletedArticle.id + "成功";
        }
    };
}
