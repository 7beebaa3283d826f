/*
 * Builds the list once, when the class is first loaded, from string resources, so
 * DratefenApp.appContext must already be set by then. The list is public and not read-only, so
 * every caller shares it and can change it.
 */
package dratefen.app.report;

import android.content.res.Resources;

import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.bean.ReportBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The report reasons, in the order and with the names the report dialogs show; values start at 1
 * so a chosen reason never reads as RESULT_CANCELED.
 */
public final class ReportData {

	public static List<ReportBean> reportList = new ArrayList<ReportBean>();

	static {
		Resources res = DratefenApp.appContext.getResources();
		reportList.add(new ReportBean(res.getString(R.string.report_abusive), 1));
		reportList.add(new ReportBean(res.getString(R.string.report_porn), 2));
		reportList.add(new ReportBean(res.getString(R.string.report_spam), 3));
		reportList.add(new ReportBean(res.getString(R.string.report_waste), 4));
	}
}
