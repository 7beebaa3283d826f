/*
 * Shows a list of choices in a dialog owned by this activity and returns the chosen one to the
 * caller as the result code. The caller passes parallel string and int arrays under "items" and
 * "actions", and may pass a title. onCreate builds and shows the dialog, and onStart checks the
 * extras and fills the list. Tapping row i returns actionIds[i]. Selecting, cancelling and
 * touching all end in finish, whose guard makes it run only once.
 */
package dratefen.app.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dratefen.app.R;
import dratefen.app.model.ShareRowHolder;
import dratefen.app.utils.ShareUtil;
import dratefen.app.utils.CommonUtil;

import java.util.List;

public class CommDialogActivity extends Activity {
	/**
	 * The caller must use these keys exactly as written, including the spelling of the title key.
	 */
	private static String EXTRA_ITEMS = "items";
	private static String EXTRA_ACTIONS = "actions";
	private static String EXTRA_TITLE = "titel";
	protected AlertDialog dialog;
	private TextView titleView;
	private View titleLayout;
	private String[] itemNames;
	private int actionIds[];
	/**
	 * Set on the first finish call, so later calls from the cancel listener, a touch or a
	 * selection do nothing.
	 */
	private boolean finished = false;
	private ListView listView;
	private String title;
	
	/**
	 * Position and index line up because onStart made the arrays the same length. With items
	 * {"Copy","Delete"} and actions {3,7}, tapping row 1 returns result code 7 with an empty
	 * Intent.
	 */
	public final void selectAction(int index)
	  {
	    Intent data = new Intent();
	    setResult(this.actionIds[index], data);
	    finish();
	  }
	
	private AdapterView.OnItemClickListener itemClickListener;
	
	{
		// This instance initializer runs at construction, so the listener already exists when
		// onStart attaches it.
		itemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				selectAction(position);
				
			}
		};
	}

	public void finish()
	{
	  if (!this.finished)
	  {
	    this.finished = true;
	    if ((this.dialog != null) && (this.dialog.isShowing()))
	      this.dialog.dismiss();
	    super.finish();
	  }
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);
	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  LayoutInflater inflater = LayoutInflater.from(this);
	  View view = inflater.inflate(R.layout.activity_shareactivity_new, null);
	  this.listView = ((ListView)view.findViewById(R.id.listview));
	  builder.setView(view);
	  // show() creates and displays the dialog at once, and the views found below come from the
	  // same inflated layout.
	  this.dialog = builder.show();
	  // If the dialog is cancelled, the activity ends too, so no blank activity is left behind.
	  this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
	  {
	    public void onCancel(DialogInterface dialog)
	    {
	      CommDialogActivity.this.finish();
	    }
	  });
	  this.titleView = ((TextView)view.findViewById(R.id.id_title));
	  this.titleLayout = view.findViewById(R.id.id_top_layout);
	}

	protected void onDestroy()
	{
	  // Destroyed without finish (a rotation): the dialog goes with its window.
	  if ((this.dialog != null) && (this.dialog.isShowing()))
	    this.dialog.dismiss();
	  super.onDestroy();
	}

	protected void onStart()
	{
	  super.onStart();
	  Intent intent = getIntent();
	  this.itemNames = intent.getStringArrayExtra(EXTRA_ITEMS);
	  this.actionIds = intent.getIntArrayExtra(EXTRA_ACTIONS);
	  // Null or mismatched arrays are logged, and the activity finishes without calling setResult,
	  // so the caller receives RESULT_CANCELED.
	  if ((this.itemNames == null) || (this.actionIds == null) || (this.itemNames.length != this.actionIds.length))
	  {
	    CommonUtil.logErrorCaller("intent param is not correct");
	    finish();
	  }
	  else
	  {
	    this.title = intent.getStringExtra(EXTRA_TITLE);
	    // The title bar is shown only when a non-empty title was passed.
	    if (!(TextUtils.isEmpty(this.title)))
	    {
	      this.titleView.setText(this.title);
	      this.titleLayout.setVisibility(View.VISIBLE);
	    }
	    PackageManager pm = getPackageManager();
	    List<ResolveInfo> resolves = ShareUtil.getShareTargets(this);
	    for (int index = 0; index < resolves.size(); index++)
	    {
	      ResolveInfo info = resolves.get(index);
	      ShareRowHolder item = new ShareRowHolder(this);
	      item.setShareImage(info.loadIcon(pm));
	      item.setShareText(info.loadLabel(pm).toString());
	      String pkgName = info.activityInfo.packageName;
	    }
	    // Each row shows one itemNames entry, using a plain ArrayAdapter and the item layout from
	    // CommonUtil.
	    ArrayAdapter listAdapter = new ArrayAdapter(this, CommonUtil.getListItemLayout(), this.itemNames);
	    this.listView.setAdapter(listAdapter);
	    this.listView.setOnItemClickListener(itemClickListener);
	  }
	}
	
	/**
	 * Any touch that reaches the activity rather than the dialog closes it.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}
}
