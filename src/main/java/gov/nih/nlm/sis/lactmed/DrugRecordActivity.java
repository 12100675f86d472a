/*
 * Shows one drug record: onResume loads it by document number from LactMedDB, fills the name
 * fields and sets up the mail and Facebook share buttons. callIntent, given a clicked view, either
 * toggles one of six collapsible sections and fills it with linked text from the record, or starts
 * another screen. Each section's open state is kept in a boolean flag. The flags are saved and
 * restored with the instance state, and onResume replays header clicks to reopen the sections that
 * were open. Facebook share results come back through onActivityResult into the callback manager
 * that the share dialog registered with in onCreate.
 */
package gov.nih.nlm.sis.lactmed;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * Shows the expandable sections of a single drug record
 * and lets the user share it by mail or Facebook.
 */
public class DrugRecordActivity extends OptionMenuActivity {
	/**
	 * Assigned in onResume to this activity's private preferences.
	 */
	private SharedPreferences mPrefs = null;

	private static final String TAG = "DrugRecordActivity";
	/**
	 * Reloaded from docno on every onResume, and read by callIntent's section handlers; each share
	 * listener keeps the instance that was current when it was created.
	 */
	protected FullRecord rec = null;
	/**
	 * Taken from the launching intent's DOCNO extra, or from saved state after a recreation; it is
	 * the key given to getFullRecord and passed on to FullRecordActivity.
	 */
	protected String docno = null;
	protected String searchTerm = null;
	/**
	 * Carried through the saved instance state under the CASRN key.
	 */
	protected String casRN = null;

	/**
	 * One flag per collapsible section, true while that section is shown; callIntent flips them,
	 * and onResume reads them to reopen sections.
	 */
	protected boolean openSummary = false;
	protected boolean openDrugLevel = false;
	protected boolean openEffectInfant = false;
	protected boolean openLactation = false;
	protected boolean openDrugClass = false;
	protected boolean openReference = false;
	
	/**
	 * Created in onCreate; onActivityResult forwards results to it so the share dialog's
	 * registered callback can run.
	 */
	CallbackManager callbackManager;
	ShareDialog shareDialog;
	
	/**
	 * Meta-data key that getApplicationIdFromMetaData looks up in the application's manifest
	 * meta-data.
	 */
	public static final String APPLICATION_ID_PROPERTY =
            "com.facebook.sdk.ApplicationId";

    public static final String LACTMED_APP_AT_GOOGLE_PLAY =
        "https://play.google.com/store/apps/details?id=gov.nih.nlm.sis.lactmed";
    /**
     * Used as the link parameter in the Facebook listener's bundle.
     */
    public static final String LACTMED_WEB =
        "https://toxnet.nlm.nih.gov/newtoxnet/lactmed.htm";
        
    public static final String FOUND_FROM = "(From LactMed Android App)";

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The keys are the intent extras' keys from Constants, so save, restore and the launching
		// intents agree.
		savedInstanceState.putString(Constants.DOCNO, docno);
		savedInstanceState.putString(Constants.SEARCH_TERM, searchTerm);
		savedInstanceState.putString(Constants.CASRN, casRN);
		// The section flags use plain literal keys, which must match those read back in
		// onRestoreInstanceState.
		savedInstanceState.putBoolean("openSummary", openSummary);
		savedInstanceState.putBoolean("openDrugLevel", openDrugLevel);
		savedInstanceState.putBoolean("openEffectInfant", openEffectInfant);
		savedInstanceState.putBoolean("openLactation", openLactation);
		savedInstanceState.putBoolean("openDrugClass", openDrugClass);
		savedInstanceState.putBoolean("openReference", openReference);
	    super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    // Runs after onCreate and before onResume, so the saved docno and flags replace the values
	    // onCreate took from the intent before the record is loaded.
	    super.onRestoreInstanceState(savedInstanceState);
		docno = savedInstanceState.getString(Constants.DOCNO);
		searchTerm = savedInstanceState.getString(Constants.SEARCH_TERM);
		casRN = savedInstanceState.getString(Constants.CASRN);
		openSummary = savedInstanceState.getBoolean("openSummary");
		openDrugLevel = savedInstanceState.getBoolean("openDrugLevel");
		openEffectInfant = savedInstanceState.getBoolean("openEffectInfant");
		openLactation = savedInstanceState.getBoolean("openLactation");
		openDrugClass = savedInstanceState.getBoolean("openDrugClass");
		openReference = savedInstanceState.getBoolean("openReference");
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.drug_record);	
		
	    Intent intent = getIntent();
		String extraQuery = intent.getStringExtra(SearchManager.QUERY);
		String query = null;
		if (intent.getData() != null) {
			query = intent.getData().toString();
		}
		// a query extra takes precedence over the intent data
		if (extraQuery != null) {
			query = extraQuery;
		}
		// Trimmed only when one of the two sources gave a value, so a missing query stays null.
		if (query != null) {
			query = query.trim();
		}
		
		// After a recreation these values are replaced by the saved ones in
		// onRestoreInstanceState.
		docno = getIntent().getStringExtra(Constants.DOCNO);
		searchTerm = getIntent().getStringExtra(Constants.SEARCH_TERM);
		
		// The callback manager must exist before the share dialog registers with it below.
		callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);
        // Each outcome of a share made through this dialog only shows a short toast.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
		    @Override
		    public void onSuccess(Sharer.Result result) {
		    	Toast.makeText(DrugRecordActivity.this,"Facebook share completed",Toast.LENGTH_SHORT).show();

		    }

		    @Override
		    public void onCancel() {
		    	Toast.makeText(DrugRecordActivity.this,"Facebook share cancelled",Toast.LENGTH_SHORT).show();

		    }

		    @Override
		    public void onError(FacebookException error) {
		    	Toast.makeText(DrugRecordActivity.this,"Facebook share error",Toast.LENGTH_SHORT).show();

		    }
        });
       
		// All six sections start collapsed, matching the flags' initial false; onResume reopens
		// any that were saved as open.
		findViewById(R.id.summaryLayout).setVisibility(View.GONE);
		findViewById(R.id.drugLevelLayout).setVisibility(View.GONE);
		findViewById(R.id.breastfeedLayout).setVisibility(View.GONE);
		findViewById(R.id.lactationLayout).setVisibility(View.GONE);
		findViewById(R.id.drugClassLayout).setVisibility(View.GONE);
		findViewById(R.id.referenceLayout).setVisibility(View.GONE);
	}
	
	public void onPause() {
		super.onPause();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On failure finish() only queues closing the activity, so it returns at once rather than
		// fill the views with no record.
		try {
			// Loaded on every resume rather than once in onCreate, so each return to the screen
			// reads the record again from the database.
			rec = LactMedDB.getInstance(this).getFullRecord(docno);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		// The search term and the record's own drug name are shown in separate views, so both stay
		// visible when they differ.
		TextView current_drug_name = (TextView) findViewById(R.id.current_drug_name);
		current_drug_name.setText(searchTerm);
		TextView drugname_searchterm = (TextView) findViewById(R.id.drugname_searchterm);
		drugname_searchterm.setText(searchTerm);			

		TextView drugName = (TextView) findViewById(R.id.drugname_found);
		drugName.setText(rec.getDrugName());
		
		TextView casrn = (TextView) findViewById(R.id.casrn);
		casrn.setText(rec.getCasNum());
		
		ImageButton mail_button = (ImageButton) findViewById(R.id.IB_mail);
		mail_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A generic ACTION_SEND with a text/html type lets any app that accepts it, such
				// as a mail client, take the subject and body.
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/html");

				i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));

				try {
			        	// The body is the drug name, then the summary of use rendered from HTML,
			        	// with each SUPPLEMENT_PATTERN occurrence replaced by the pattern without
			        	// its '#' plus SUPPLEMENT_SCHEME in parentheses, then a search link with
			        	// the drug name URL-encoded as UTF-8.
			        	i.putExtra(Intent.EXTRA_TEXT, rec.getDrugName() + "\n" +
			        			Html.fromHtml( rec.getSummaryOfUse().replace(Constants.SUPPLEMENT_PATTERN, Constants.SUPPLEMENT_PATTERN.replace("#", "") + " (" + Constants.SUPPLEMENT_SCHEME + ") ")) +
			        			"\n\n" + "http://toxnet.nlm.nih.gov/cgi-bin/sis/search2/r?@database=lactmed&queryxxx=@term+@na+" + URLEncoder.encode(rec.getDrugName(), "UTF-8"));
				    startActivity(Intent.createChooser(i, "Select option for sharing"));
				} catch (Exception e) {
					// A failure while building the text or starting the chooser is only logged,
					// and nothing is sent.
					Log.e(TAG, e.getMessage());
				}
			}
		});
		ImageButton fb_button = (ImageButton) findViewById(R.id.IB_facebook);
		// Each resume installs a new listener that holds the freshly loaded record.
		fb_button.setOnClickListener(new FacebookListener(rec));
		
        mPrefs = getPreferences(MODE_PRIVATE);

		// Sections left open, as across a rotation, are opened again with the fresh record's text.
		boolean[] open = { openSummary, openDrugLevel, openEffectInfant, openLactation, openDrugClass, openReference };
		int[] headers = { R.id.summary, R.id.drug_levels, R.id.breastfeed, R.id.lactation, R.id.drug_class_select, R.id.references };
		// The flags are copied and then cleared because each replayed click flips its flag: a
		// saved true is reset to false and the click flips it back to true, opening the section.
		// Without the reset the click would close it instead.
		openSummary = openDrugLevel = openEffectInfant = openLactation = openDrugClass = openReference = false;
		for (int k = 0; k < headers.length; k++) {
			if (open[k]) findViewById(headers[k]).performClick();
		}
		
	}

	/**
	 * Dispatches on the clicked view's id, and a section's header, arrow and icon share one case.
	 * Section cases flip their flag, show or hide the section's layout and refill its text from
	 * rec. The full record and alternate drug cases start other activities instead.
	 */
	public void callIntent(View view) throws Exception {
		Intent i = new Intent(view.getContext(), DrugRecordInfoActivity.class);
		i.putExtra(Constants.DRUG_NAME, rec.getDrugName());
		i.putExtra(Constants.SEARCH_TERM, searchTerm);
		switch (view.getId()) {
		case R.id.drug_levels_arrow:
		case R.id.drug_levels:
		case R.id.level_icon:
			// The text is rebuilt on both opening and closing, though after closing the layout is
			// hidden.
			openDrugLevel = !openDrugLevel;
			findViewById(R.id.drugLevelLayout).setVisibility(openDrugLevel ? View.VISIBLE : View.GONE);
			// An empty drug level shows the na_wording resource text in its place.
			String drugLevelStr = (rec.getDrugLevel().isEmpty()) ? 
									this.getResources().getString(R.string.na_wording) : 
									rec.getDrugLevel();
			// make the things in the text clickable.
			Spannable sp = new SpannableString(drugLevelStr);			
			// Web addresses are linked first. Then every match of PMID_PATTERN is linked under
			// PMID_SCHEME, with no match filter, so every match is linked, and Util.urlFilter as
			// the transform filter shaping each link's target.
			Linkify.addLinks(sp, Linkify.WEB_URLS);
			Linkify.addLinks(
					sp, 
		    		Pattern.compile(Constants.PMID_PATTERN), 
		    		Constants.PMID_SCHEME, 
		    		null, 
		    		Util.urlFilter);
			
			((TextView) findViewById(R.id.drugLevelText)).setText(Html.fromHtml(sp.toString()));
			break;
		case R.id.breastfed_arrow:
		case R.id.breastfeed:
		case R.id.infants_icon:
			openEffectInfant = !openEffectInfant;
			findViewById(R.id.breastfeedLayout).setVisibility(openEffectInfant ? View.VISIBLE : View.GONE);
			// This section and the summary set the linked Spannable itself as the text, while the
			// drug level and lactation sections pass its string through Html.fromHtml.
			Spannable sp0 = new SpannableString(Util.nullToNA(rec.getEffectOnInfant(), this));
			Linkify.addLinks(sp0, Linkify.WEB_URLS);
			Linkify.addLinks(
					sp0, 
		    		Pattern.compile(Constants.PMID_PATTERN), 
		    		Constants.PMID_SCHEME, 
		    		null, 
		    		Util.urlFilter);
			((TextView) findViewById(R.id.breastfeedText)).setText(sp0);
			break;
		case R.id.lactation_arrow:
		case R.id.lactation_icon:
		case R.id.lactation:
			openLactation = !openLactation;
			findViewById(R.id.lactationLayout).setVisibility(openLactation ? View.VISIBLE : View.GONE);
			Spannable sp1 = new SpannableString(Util.nullToNA(rec.getEffectOnLactation(), this));
			Linkify.addLinks(sp1, Linkify.WEB_URLS);
			Linkify.addLinks(
					sp1, 
		    		Pattern.compile(Constants.PMID_PATTERN), 
		    		Constants.PMID_SCHEME, 
		    		null, 
		    		Util.urlFilter);
			((TextView) findViewById(R.id.lactationText)).setText(Html.fromHtml(sp1.toString()));
			break;
		case R.id.summary_icon:
		case R.id.summary_arrow:
		case R.id.summary:
			openSummary = !openSummary;
			findViewById(R.id.summaryLayout).setVisibility(openSummary ? View.VISIBLE : View.GONE);
			Spannable sp2 = new SpannableString(Util.nullToNA(rec.getSummaryOfUse(), this));
			Linkify.addLinks(sp2, Linkify.WEB_URLS);
			Linkify.addLinks(
					sp2, 
		    		Pattern.compile(Constants.PMID_PATTERN), 
		    		Constants.PMID_SCHEME, 
		    		null, 
		    		Util.urlFilter);
			((TextView) findViewById(R.id.summaryText)).setText(sp2);
			break;
		case R.id.full_record_icon:
		case R.id.full_record:
		case R.id.full_record_arrow:
				// Opens the full record screen for the same docno; no flag changes because nothing
				// expands here.
				Intent i2 = new Intent(view.getContext(), FullRecordActivity.class);
				i2.putExtra(Constants.DOCNO, docno);
				i2.putExtra(Constants.SEARCH_TERM, searchTerm);
				startActivity(i2);
			break;
		case R.id.drug_class_icon:
		case R.id.drug_class_arrow:
		case R.id.drug_class_select:
			openDrugClass = !openDrugClass;
			findViewById(R.id.drugClassLayout).setVisibility(openDrugClass ? View.VISIBLE : View.GONE);
			// Each class is followed by a newline, so classes "A" and "B" give "A\nB\n", and an
			// empty class array leaves the text empty.
			String drugClasses = "";
			for (int p = 0; p < rec.getDrugClasses().length; p++) {
				drugClasses += rec.getDrugClasses()[p] + "\n";
			}
			((TextView) findViewById(R.id.drugClassText)).setText(drugClasses);
			break;
		case R.id.references_arrow:
		case R.id.references:
		case R.id.references_icon:
			openReference = !openReference;
			findViewById(R.id.referenceLayout).setVisibility(openReference ? View.VISIBLE : View.GONE);
			// The references are built only on opening; closing just hides the layout and leaves
			// the WebView's last content.
			if (openReference) {
				// References are joined with "\n\n" as the separator and linked. Html.toHtml below
				// turns the link spans into anchor tags, so the WebView, which takes HTML, can
				// show them as links.
				Spannable sp3 = new SpannableString(Util.nullToNA(Util.arrayToString(rec.getReferences(), "\n\n"), this));
				Linkify.addLinks(sp3, Linkify.WEB_URLS);
				Linkify.addLinks(
						sp3, 
			    		Pattern.compile(Constants.PMID_PATTERN), 
			    		Constants.PMID_SCHEME, 
			    		null, 
			    		Util.urlFilter);
				WebView wv = (WebView) findViewById(R.id.referenceWeb);
				wv.loadDataWithBaseURL(null, 
						Util.nullToNA("<html><body> " + Html.toHtml(sp3) + "</body></html>", this), 
										      "text/html", 
										      "UTF-8", 
										      null);
			}
			break;
		case R.id.alternative_drugs_arrow:
		case R.id.alternative_drugs:
		case R.id.alternative_drugs_icon:
			// A null or all-blank alternate drug gives a toast. Otherwise AlternateDrugActivity
			// gets the alternate drug text along with the drug name and search term.
			if (rec.getAlterDrug() == null || rec.getAlterDrug().trim().isEmpty()) {
				Toast.makeText(this, "There is no alternate drug.", Toast.LENGTH_SHORT).show();
			} else {
				Intent i3 = new Intent(view.getContext(), AlternateDrugActivity.class);
				i3.putExtra(Constants.TITLE, "Alternate Drugs");
				i3.putExtra(Constants.DRUG_NAME, rec.getDrugName());
				i3.putExtra(Constants.SEARCH_TERM, searchTerm);
				i3.putExtra(Constants.ALTERNATE_DRUG, rec.getAlterDrug());
				startActivity(i3);
			}
			break;
		}

	}
	
	// pass results on to the Facebook callback manager
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 callbackManager.onActivityResult(requestCode, resultCode, data);

	} 
    /**
     * Puts the separator only between elements, never at the ends: {"a","b","c"} with ", " gives
     * "a, b, c". An empty array gives "", and a null array throws a NullPointerException.
     */
    public static String arrayToString(String[] a, String separator) {
        StringBuffer result = new StringBuffer();
        if (a.length > 0) {
            result.append(a[0]);
            for (int i=1; i<a.length; i++) {
                result.append(separator);
                result.append(a[i]);
            }
        }
        return result.toString();
    }

    /**
     * Reads the manifest meta-data of the context's own package. It returns null for a null
     * context, a package not found, absent meta-data, or a missing key.
     */
    public static String getApplicationIdFromMetaData(Context context) {
        if (context == null) {
            return null;
        }
        ApplicationInfo ai;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (ai != null && ai.metaData != null) {
            return ai.metaData.getString(APPLICATION_ID_PROPERTY);
        }
        return null;
    }
    
    class ShareListener implements View.OnClickListener {
    	private FullRecord rec = null;
    	
    	ShareListener (FullRecord rec) {
    		this.rec = rec;
    	}
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			i.setType("text/plain");
			// With this flag, the activity started from the chooser is cleared from the task when
			// the task is reset.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			
			i.putExtra(Intent.EXTRA_SUBJECT, "Some Subject Line");
			i.putExtra(Intent.EXTRA_TEXT, "Body of the message, woot!");
			
		    i.setAction(Intent.ACTION_SEND);
		    i.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
		    startActivity(Intent.createChooser(i, "How do you want to share?"));

		}
    	
    }
    
    /**
     * On click, shares a search link for the record's document number through the Facebook share
     * dialog, quoting the search term, drug name and edited summary.
     */
    class FacebookListener implements View.OnClickListener {
    	private FullRecord rec = null;
    	
        AlertDialog logoutAlert = null;

    	
    	FacebookListener (FullRecord rec) {
    		this.rec = rec;
    	}
    	public void onClick(View v) {
			Log.d("facebook", "clicked"); 

			Bundle params = new Bundle();
	        params.putString("name",  rec.getDrugName());
	        params.putString("caption", "Reference Documentation");
	        params.putString("description", rec.getSummaryOfUse().replace(Constants.SUPPLEMENT_PATTERN, Constants.SUPPLEMENT_PATTERN.replace("#", "")+ " (" + Constants.SUPPLEMENT_SCHEME + ")").replaceAll("<br>", "\r"));
	        params.putString("picture", "https://toxnet.nlm.nih.gov/img/lactmed_200x200_s.png");
            params.putString("link", DrugRecordActivity.LACTMED_WEB);

            // The quote is the search term, then the drug name in parentheses, then the summary
            // with SUPPLEMENT_PATTERN replaced as in the mail body and each "<br>" turned into a
            // carriage return.
            String msg = searchTerm + "\n(" + rec.getDrugName() + ")" + "\n" +    		
    				rec.getSummaryOfUse().replace(Constants.SUPPLEMENT_PATTERN, Constants.SUPPLEMENT_PATTERN.replace("#", "")+ " (" + Constants.SUPPLEMENT_SCHEME + ")").replaceAll("<br>", "\r");
    		// When the dialog cannot show link content, the click does nothing.
    		if (ShareDialog.canShow(ShareLinkContent.class)) {
    		    // Uri.encode leaves '/', '?', '+', ':' and '@' as they are and percent-encodes
    		    // other characters outside its unreserved set, so the query structure survives;
    		    // the int document number is appended as decimal digits.
    		    ShareLinkContent linkContent = new ShareLinkContent.Builder()
    		        .setContentUrl(Uri.parse(Uri.encode("https://toxnet.nlm.nih.gov/cgi-bin/sis/search2/r?dbs+lactmed:@term+@DOCNO+" + rec.getDocNo(), "/?+:@")))
    		        .setQuote(msg)
    		        .setRef(searchTerm + "\n" + rec.getDrugName())
    		        .build();
    
    		    ShareDialog.show(DrugRecordActivity.this, linkContent);
    		}
    	}

    }

}
