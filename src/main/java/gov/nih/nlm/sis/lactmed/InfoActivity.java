/*
 * Shows the About page. It looks up the app's own versionName, wraps it as a bold paragraph, and
 * prepends it to the fixed INFO HTML. The result is loaded into a zoomable WebView. A home button
 * returns to HomeActivity and closes this screen.
 */
package gov.nih.nlm.sis.lactmed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

public class InfoActivity extends Activity {
	
	final static String VERSION_STR = "LactMed@NIH Version ";
	/**
	 * Static HTML about the database; the links are absolute because the page is loaded with a
	 * null base URL.
	 */
	final static String INFO = "<p><a href=\"http://toxnet.nlm.nih.gov/pda/lact.htm\"><b>LactMed</b></a>, " +
			"part of the National Library of Medicine's (NLM) Toxicology Data Network (TOXNET\u00ae), is a database of drugs and dietary supplements that may affect breastfeeding." +
			" It includes information on the levels of such substances in breast milk and infant blood, and possible adverse effects in the nursing infant. " +
			"Suggested therapeutic alternatives to those drugs are provided, where appropriate. All data are derived from the scientific literature and fully referenced. " +
			"Summaries of the reported information are provided and include links to other NLM databases. " +
			"Supplemental links to breastfeeding resources from credible organizations are also provided." +
			"</p><p><b>Web Access/Searching</b></p><p>" +
			"LactMed is accessible, free of charge, via TOXNET at: <a href=\"https://toxnet.nlm.nih.gov/pda/\">https://toxnet.nlm.nih.gov/pda</a></p>" + 
			"<p>Users can search by drug or chemical name, Chemical Abstracts Service Registry Number (RN), pharmacologic category, and/or subject terms. " +
			"Search results can easily be viewed, printed or downloaded. " +
			"Search results are displayed in relevancy ranked order, but may be sorted by publication date, author or title.</p>";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		// get version name
		String versionmsg = null;
		// The package name is a literal and must match the app's manifest package, or the lookup
		// throws NameNotFoundException.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					"gov.nih.nlm.sis.lactmed", PackageManager.GET_META_DATA);
			versionmsg = "<p><b>" + VERSION_STR + packageInfo.versionName	+ "</b></p>";
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			// finish() only schedules closing the activity; the rest of onCreate still runs with
			// versionmsg unset.
			finish();
		}
		final WebView webView = (WebView) findViewById(R.id.info_description_web);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.invokeZoomPicker();
		webView.loadDataWithBaseURL(null, 	versionmsg + INFO, "text/html", "UTF-8", null);
		
		ImageButton homeButton = (ImageButton) findViewById(R.id.IB_home);
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), HomeActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing HomeActivity in the task is brought
				// forward and the activities above it are removed. This activity also finishes
				// itself explicitly.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				InfoActivity.this.finish();
			}
		});
	}
	
}
