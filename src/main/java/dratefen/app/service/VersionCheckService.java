/*
 * Checks for an app update at most once per process, on a background thread started from onStart.
 * When UpdateChecker reports an update and checkCancelTime does not suppress it, a message goes to
 * the main-thread handler. The handler shows a system alert with the change log, a Download button
 * that opens the store page, and a Later button that records the cancel time. checkCancelTime
 * reads that stored time to hold back prompts for ten minutes, otherwise comparing version codes.
 */
package dratefen.app.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import dratefen.app.AppConfig;
import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.utils.PreferenceHelper;
import dratefen.app.utils.UpdateChecker;
import dratefen.app.utils.CommonUtil;

/**
 * 检测软件版本更新
 * 
 */
public class VersionCheckService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		CommonUtil.logDebug(TAG, "onCreate") ;
		super.onCreate();
	}
	@Override
	public void onStart(final Intent intent, final int startId) {
		CommonUtil.logDebug(TAG, "onStart") ;
		super.onStart(intent, startId);
		final VersionCheckService service = this;
		new Thread((ThreadGroup) null, "fcc-VerCheck1") {
			public final void run() {
				try {
					// Every branch below sets versionChecked, so later starts in the same process stop at
					// once without checking again.
					if(DratefenApp.versionChecked){
						service.stopSelf();
					}else{
						// Both results are computed before branching, and the prompt path is taken
						// only when an update is reported and isInTime is false.
						boolean remindUpdate = UpdateChecker.checkUpdate(service);
						boolean isInTime = checkCancelTime() ;
						if(isInTime){ //用户取消更新后暂不提示
							DratefenApp.versionChecked = true;
							service.stopSelf();
						}else if(remindUpdate && !isInTime){
							DratefenApp.versionChecked = true;
							// On this path the service is not stopped here, and the dialog is
							// built on the handler's thread.
							handler.obtainMessage().sendToTarget();
						}else{
							DratefenApp.versionChecked = true;
							service.stopSelf();
						}
					}
				} catch (Exception e) {
					// If an exception is thrown before a branch runs, versionChecked stays false,
					// so a later start checks again.
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base implementation delivers the start to onStart. START_REDELIVER_INTENT asks the
		// system to restart the service with the last intent if the process is killed.
		super.onStartCommand(intent, flags, startId);
		return START_REDELIVER_INTENT;
	}

	/**
	 * The Handler is created during field initialisation on the service's main thread, so
	 * handleMessage runs there, where the dialog can be shown.
	 */
	private Handler handler = new Handler() {
		public final void handleMessage(Message m){
			// The dialog uses the application context rather than an activity, so it needs a
			// system window type; the second setType call replaces the first.
			AlertDialog.Builder builder = new AlertDialog.Builder(DratefenApp.appContext);
			LayoutInflater inflater = LayoutInflater.from(DratefenApp.appContext );
			View dialogView = inflater.inflate(R.layout.update_dialog_message, null);
			TextView updateMessage = (TextView)dialogView.findViewById(R.id.updateMessage);
			updateMessage.setText(AppConfig.changeLog);
			builder.setView(dialogView);
			final String pkg = "https://play.google.com/store/apps/details?id=dratefen.app" ;
			builder.setTitle("new Version："+AppConfig.latestVersionName);
			builder.setPositiveButton(getResources().getString(R.string.download), new DialogInterface.OnClickListener() {
				@Override
				public final void onClick( final DialogInterface dialog, final int which) {
					final Uri uri = Uri.parse(pkg);
					final Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}).setNeutralButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
				public final void onClick( final DialogInterface dialog, final int which) {
					// This stored time is what checkCancelTime uses for its ten-minute
					// suppression.
					PreferenceHelper.putString("cancleUpdateTime", String.valueOf(System.currentTimeMillis()));
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	} ;
	
	/**
	 * Returns true to suppress the prompt. Example: with a cancel stored at 1,000,000 ms, a check
	 * at 1,300,000 is before 1,600,000, so it returns true. A check at 1,700,000 rewrites the
	 * stored time to 1,700,000 and returns false, which means a check within the next ten minutes
	 * is suppressed again.
	 */
	private static boolean checkCancelTime(){
		CommonUtil.logDebug("VersionCheckService", "checkCancleTime") ;
		boolean isInTime = false;
		String cancleUpdateTime_s = PreferenceHelper.getString("cancleUpdateTime");
		long cancleUpdateTime = 0l;
		if(!TextUtils.isEmpty(cancleUpdateTime_s)){
			// A non-numeric stored value throws NumberFormatException, which ends up in the worker
			// thread's catch.
			cancleUpdateTime = Long.valueOf(cancleUpdateTime_s);	
		}
		if(cancleUpdateTime > 0){//如果是以时间控制->应以时间
			long timeoutWaited = cancleUpdateTime+10*60*1000 ;//用户取消更新后10分钟内不再提示
			if(timeoutWaited < System.currentTimeMillis()){
				PreferenceHelper.putString("cancleUpdateTime", String.valueOf(System.currentTimeMillis()));//超时后重新记录时间
				CommonUtil.logDebug("VersionCheckService", "checkCancleTime1") ;
			}else{
				CommonUtil.logDebug("VersionCheckService", "checkCancleTime2") ;
				isInTime = true ;
			}
		} else {
			// With -1 the stored version decides: a newer latestVersionCode shows the prompt, an equal
			// one suppresses it, and an older one falls through. 0 and other negative values go
			// straight to the installedVersionCode test.
			if(cancleUpdateTime == -1){
				int cancleUpdateVersion = PreferenceHelper.getInt("cancleUpdateVersion");
				if(AppConfig.latestVersionCode > cancleUpdateVersion){//如果是以版本号控制->应以版本号
					CommonUtil.logDebug("VersionCheckService", "checkCancleTime3") ;
					return false ;
				}
				if(AppConfig.latestVersionCode == cancleUpdateVersion){
					CommonUtil.logDebug("VersionCheckService", "checkCancleTime4") ;
					return true ;
				}	
			}
			// When there is no positive cancel time, the prompt is allowed only if the latest
			// version code is greater than the installed one.
			if(AppConfig.latestVersionCode > AppConfig.installedVersionCode){
				CommonUtil.logDebug("VersionCheckService", "checkCancleTime5") ;
			}else{
				CommonUtil.logDebug("VersionCheckService", "checkCancleTime6") ;
				isInTime = true ;
			}
		}
		return isInTime ;
	}
	
	private static final String TAG = "VersionCheckService";
}
