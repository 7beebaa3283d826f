package dratefen.app.activity;

import dratefen.app.activity.base.GroupChildBaseListViewActivity;
import dratefen.app.task.Callback;

/**
 * 我喜欢的
 */
public class MyLikeActivity extends GroupChildBaseListViewActivity {
    
    @Override
    public final String getCategoryName() {
        return "mylike";
    }
    
    @Override
    public final void setLoading(boolean isRefresh) {
        
    }

    @Override
    public final String buildUrl(String date)
    {
        return "http://api.sample-app.example/user/my/like";
    }
    
    @Override
    protected final void fillDataSource(String json) {
    }
    
    @Override
    public final Callback createLoadListener(String category) {
        final MyLikeActivity activity = this;
        return new Callback(){
    
            @Override
            public void onStart2()
            {
                
            }
            
            @Override
            public String produce() {
                return null;
            }
    
            @Override
            public void onResult(String result)
            {
                activity.resumeData();
            }
        };
    }
    
    @Override
    protected final void resumeData() {
        super.resumeData();
        getListView().d();
    }
    
    @Override
    protected final void initList() {
        super.initList();
        startTopRefresh();
    }
}
