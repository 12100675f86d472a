/*
 * Shows one drug record. It reads a document number and a search term from the launching intent
 * and loads the record through the LactMedDB singleton. It then fills the title text views and one
 * zoomable WebView. The WebView body is a single HTML string built section by section. The
 * references are linkified as a spannable and turned back into HTML before being appended. If the
 * lookup throws, the activity logs the error and closes before any view is filled.
 */
package gov.nih.nlm.sis.lactmed;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.regex.Pattern;

public class FullRecordActivity extends OptionMenuActivity {
	final static String TAG = "FullRecordActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_record);

		// get full record from db
		FullRecord fullRecord = null;

		// The extra keys come from Constants, as the sender's do; a missing extra yields null and an
		// empty lookup.
		final String docno = getIntent().getStringExtra(Constants.DOCNO);
		// Any exception from getting the singleton or the record ends the activity; the return
		// keeps the code below from dereferencing the null fullRecord.
		try {
			LactMedDB lactMedDB = LactMedDB.getInstance(this);
			fullRecord = lactMedDB.getFullRecord(docno);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			this.finish();
			return;
		}
		
		((TextView)findViewById(R.id.drug_info_title)).setText(getIntent().getStringExtra(Constants.SEARCH_TERM));		
		((TextView)findViewById(R.id.drugname_searchterm)).setText(getIntent().getStringExtra(Constants.SEARCH_TERM));
		((TextView)findViewById(R.id.drugname_found)).setText(fullRecord.getDrugName());
		((TextView)findViewById(R.id.casrn)).setText(fullRecord.getCasNum());
		// Each occurrence of SUPPLEMENT_PATTERN in the summary becomes an anchor pointing at
		// SUPPLEMENT_SCHEME, shown as the pattern text with every '#' removed and a leading space.
		String summaryStr = fullRecord.getSummaryOfUse().replace(Constants.SUPPLEMENT_PATTERN, "<a href=" + Constants.SUPPLEMENT_SCHEME + "> " + 
				Constants.SUPPLEMENT_PATTERN.replace("#", "") + "</a>");
		StringBuffer contentBuf = new StringBuffer();
		// Both branches open the html and body tags and end right after the summary, so the shared
		// sections appended below fit either case; the scientific-name heading appears only when
		// that field is non-null.
		if (fullRecord.getScientificName() != null) {
			contentBuf.append("<html><body><b>");
			contentBuf.append("Scientific Name").append("</b><br><br>");
			contentBuf.append(fullRecord.getScientificName());
			contentBuf.append("<br><br><b>").append("Summary of Use").append("</b><br><br>");
			contentBuf.append(summaryStr);
		} else {
			contentBuf.append("<html><body><b>");
			contentBuf.append("Summary of Use").append("</b><br><br>");
			contentBuf.append(summaryStr);
		}
		contentBuf.append("<br><br><b>").append("Drug Levels").append("</b><br><br>");
		// Each optional section goes through Util.nullToNA with this context before being
		// appended, followed by the next section's bold heading.
		contentBuf.append(Util.nullToNA(fullRecord.getDrugLevel(), this)).append("<br><br><b>").append("Effects in Infants").append("</b><br>");
		contentBuf.append(Util.nullToNA(fullRecord.getEffectOnInfant(), this)).append("<br><br><b>").append("Effects on Lactation").append("</b><br>");
		contentBuf.append(Util.nullToNA(fullRecord.getEffectOnLactation(), this)).append("<br><br><b>").append("Alternate Drugs").append("</b><br>");
		contentBuf.append(Util.nullToNA(fullRecord.getAlterDrug(), this)).append("<br><br><b>").append("Drug Class").append("</b><br>");
		// Drug classes are joined with HTML breaks because they go straight into the markup, while
		// references are joined with newlines because they pass through Html.toHtml first.
		contentBuf.append(Util.nullToNA(Util.arrayToString(fullRecord.getDrugClasses(),"<br><br>"), this)).append("<br><br><b>").append("References").append("</b><br>");
		SpannableString str = new SpannableString(Util.nullToNA(Util.arrayToString(fullRecord.getReferences(),"\n\n"), this));
		// Web URLs are linked first; then every PMID_PATTERN match gets a link built from
		// PMID_SCHEME plus the text returned by Util.urlFilter, with no match filter.
		Linkify.addLinks(str, Linkify.WEB_URLS);
		Linkify.addLinks(str, Pattern.compile(Constants.PMID_PATTERN), Constants.PMID_SCHEME, null, Util.urlFilter);
		// Html.toHtml turns the link spans into anchor tags, so the references reach the WebView
		// as clickable HTML.
		contentBuf.append(Html.toHtml(str)).append("<br></body></html>");
		final WebView webView = (WebView) findViewById(R.id.fullrecord_webview);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.invokeZoomPicker();
		webView.loadDataWithBaseURL(null, contentBuf.toString(), "text/html", "UTF-8", null);
	}
}
