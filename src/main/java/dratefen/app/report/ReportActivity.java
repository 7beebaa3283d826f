/*
 * Shows the report reasons from ReportData.reportList as a list inside an alert dialog. Tapping an
 * entry matches its text back to a ReportBean and returns that bean's value as the activity result
 * code, then finishes. Cancelling the dialog or touching the activity outside it also finishes,
 * and finish is guarded so that the dialog is dismissed and super.finish runs once.
 */
package dratefen.app.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.bean.ReportBean;
import dratefen.app.utils.CommonUtil;

import java.util.List;


/**
 * 
 * 用户举报对话框
 * 
 */
public class ReportActivity extends Activity {
	private AlertDialog dialog ;
	private ListView listView;
	private boolean finished = false ;
	private List<ReportBean> reports ;
	
	/**
	 * reports is the same list object as ReportData.reportList, and onCreate calls reports.size()
	 * without a null check, so that list must be set before this activity is created.
	 */
	public ReportActivity(){
		reports = ReportData.reportList ;
	}
	
	@Override
	public void finish(){
		// The item click, the dialog's cancel listener and onTouchEvent can each call finish, and
		// the flag turns every call after the first into a no-op.
		if(!finished){
			finished = true;
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			super.finish();
		}
	}
	
	final class ReportItemClickListener implements AdapterView.OnItemClickListener {
		private ReportActivity activity ;
		
		private ReportItemClickListener(){
			activity = ReportActivity.this ;
		}
		
		@Override
		public final void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// Execution carries on after this branch, and the later finish call does nothing
			// because finished is already set.
			if(!CommonUtil.isNetworkAvailable(activity)){
				Toast.makeText(DratefenApp.appContext, activity.getResources().getString(R.color.common_signin_btn_dark_text_focused), Toast.LENGTH_SHORT).show() ;
				activity.finish();
			}
			TextView item = (TextView)view ;
			String reportName = item.getText().toString() ;
			// size stays 0 when the list is null or empty, or the tapped text is blank, so the
			// loop is skipped and the dialog stays open.
			int size = 0 ;
			if(activity.reports != null && activity.reports.size() > 0 && reportName != null && reportName.trim().length() > 0){
				size = activity.reports.size();
			}
			Integer reportVal = null ;
			// The match ignores case and the loop does not break, so with duplicate names such as
			// "Spam" and "spam" the later bean's value wins.
			for(int i=0;i<size;i++){
				if(activity.reports.get(i).getName().equalsIgnoreCase(reportName)){
					reportVal = activity .reports.get(i).getValue();
				}
			}
			if(reportVal != null){
				activity.setResult(reportVal, new Intent()) ;
				activity.finish();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] items = null ;
		AlertDialog.Builder builder = new AlertDialog.Builder(ReportActivity.this);
		 LayoutInflater inflater = LayoutInflater.from(this);
		 View view = inflater.inflate(R.layout.activity_shareactivity_new, null);
		listView = (ListView)view.findViewById(R.dimen.weibosdk_dialog_top_margin);
		// On these platforms the list is taken from the activity's own content view instead of the
		// inflated dialog view, so the setup below applies to that list.
		if(CommonUtil.isBelowHoneycomb()){
			setContentView(R.layout.activity_shareactivity_new);
			listView = (ListView)findViewById(R.dimen.weibosdk_dialog_top_margin);
		}
			listView.setBackgroundResource(R.drawable.button_vote) ;
			listView.setPadding(20, 20, 20, 20);
			
			RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT) ;
			listViewParams.setMargins(20, 1, 20, 1) ;
			listView.setLayoutParams(listViewParams) ;
			listView.setOnItemClickListener(new ReportItemClickListener()) ;
			// Names are copied in list order, so adapter position i shows reports.get(i).
			int count = reports.size();
			items = new String[count];
			for(int i=0;i<count;i++){
				items[i] = reports.get(i).getName();
			}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ReportActivity.this, CommonUtil.getListItemLayout(), items);
		listView.setAdapter(adapter);
		
		
		builder.setView(view);
		dialog = builder.show() ;
		// Cancelling the dialog, for example with Back, finishes the activity so it does not
		// remain open without its dialog.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public final void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity rather than the dialog closes it.
		finish();
		return super.onTouchEvent(event);
	}
}
