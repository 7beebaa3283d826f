/*
 * Lists the articles dated one year before today. onCreate works out that date as yyyy-MM-dd
 * before calling super.onCreate. This means lastYearDate is already set if the base class calls
 * buildUrl during its own onCreate. resumeData replaces the shown rows with the fetched batch
 * instead of appending to them.
 */
package dratefen.app.activity;

import android.os.Bundle;

import dratefen.app.activity.base.GroupChildBaseListViewActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/*
 * Shows the articles of the same day one year ago.
 */
public class HistoryActivity extends GroupChildBaseListViewActivity {
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Path segment that buildUrl appends. It is null until onCreate sets it, and the URL would
     * then end in the text "null".
     */
    private String lastYearDate;

    @Override
    public final void setLoading(boolean showLoading) {
    }

    @Override
    public final String getCategoryName() {
        return "history";
    }

    @Override
    public final String buildUrl(String param) {
		return "http://api.humor-app.example/article/history/"+ lastYearDate;
    }
    
    @Override
    protected final void resumeData() {
        // Stops both the refresh and load-more indicators, then clears dataSource and refills it
        // from tempDataSource, so a reload never duplicates rows. The no-more footer shows when
        // the result is empty or noMoreData is set.
        this.listView.stopRefresh();
        this.listView.stopLoadMore();
        this.dataSource.clear();
        this.dataSource.addAll(this.tempDataSource);
        if (this.dataSource.size() <= 0 || this.noMoreData) {
            this.listView.showNoMore();
        }
        this.adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // The same month and day one year back; a leap day becomes the 28th.
        calendar.add(Calendar.YEAR, -1);
        this.lastYearDate = this.dateFormat.format(calendar.getTime());
        chineseDateFormat.format(calendar.getTime());

    	super.onCreate(savedInstanceState);

        Calendar firstDayOfThisApp = Calendar.getInstance();
        firstDayOfThisApp.set(2005, Calendar.OCTOBER, 1);
        firstDayOfThisApp.getTime().getTime();
    }
    
}
