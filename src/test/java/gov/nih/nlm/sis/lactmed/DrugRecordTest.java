/*
 * Checks the drug record screen and the screens it opens, building each one from the extras its
 * caller sends and reading back text views, WebView HTML, visibility and started intents. record
 * opens a record as the name list does, with DOCNO choosing the record and SEARCH_TERM the name
 * shown as searched. The record starts with every section collapsed, and each test opens sections
 * by clicking one of their views; the full record, alternate drugs and sharing buttons are checked
 * through the intents they start. NavigationTest reuses record, text and page.
 */
package gov.nih.nlm.sis.lactmed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The record screen, its sections, the full record, alternate drugs, sharing and the section screen. */
@RunWith(RobolectricTestRunner.class)
public class DrugRecordTest {

	/** Opens a record as DrugNameListActivity does. */
	static DrugRecordActivity record(String docno, String searchTerm) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrugRecordActivity.class)
				.putExtra(Constants.DOCNO, docno).putExtra(Constants.SEARCH_TERM, searchTerm);
		// Goes through DrugListsTest.start so background work and posted updates are done before
		// the caller reads views.
		return DrugListsTest.start(DrugRecordActivity.class, intent);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String page(Activity activity, int id) {
		// Reads the HTML passed to the WebView's last loadDataWithBaseURL call, so it sees only
		// content loaded that way.
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	static int shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void recordShowsItsHeaderWithEverySectionClosed() {
		// Record 2 opened as Amoxil: the header shows the searched brand name beside the generic
		// name the record holds, and its CAS number.
		DrugRecordActivity rec = record("2", "Amoxil");
		assertEquals("Amoxil", text(rec, R.id.current_drug_name));
		assertEquals("Amoxil", text(rec, R.id.drugname_searchterm));
		assertEquals("Amoxicillin", text(rec, R.id.drugname_found));
		assertEquals("26787-78-0", text(rec, R.id.casrn));
		// All six collapsible sections stay GONE until clicked.
		for (int id : new int[] { R.id.summaryLayout, R.id.drugLevelLayout, R.id.breastfeedLayout, R.id.lactationLayout,
				R.id.drugClassLayout, R.id.referenceLayout }) {
			assertEquals(View.GONE, shown(rec, id));
		}
	}

	@Test
	public void aDocnoWithNoRecordClosesTheScreen() {
		// A document number with no record finishes the screen right after it is created.
		assertTrue(record("999", "Nothing").isFinishing());
	}

	@Test
	public void aRecordWithNoClassesOrReferencesOpensThemEmpty() {
		// Record 5 has no classes and no references: the class section opens with empty text, the
		// references page shows na_wording, and the full record writes Not available for both.
		DrugRecordActivity rec = record("5", "Zofran");
		assertEquals("Ondansetron", text(rec, R.id.drugname_found));
		rec.findViewById(R.id.drug_class_select).performClick();
		assertEquals("", text(rec, R.id.drugClassText));
		rec.findViewById(R.id.references).performClick();
		assertTrue(page(rec, R.id.referenceWeb).contains(rec.getString(R.string.na_wording)));
		rec.findViewById(R.id.full_record).performClick();
		// The full record button's intent is read back and passed to start, so the page is built
		// from exactly what the record screen sent.
		String html = page(DrugListsTest.start(FullRecordActivity.class, shadowOf(rec).getNextStartedActivity()), R.id.fullrecord_webview);
		assertTrue(html.contains("Drug Class</b><br>Not available<br><br><b>References</b><br><p dir=\"ltr\">Not available</p>"));
	}

	@Test
	public void eachSectionTogglesFromItsIconLabelOrArrow() {
		DrugRecordActivity rec = record("2", "Amoxil");
		// Any view of a section toggles it: the icon opens the summary and the arrow closes it
		// again.
		rec.findViewById(R.id.summary_icon).performClick();
		assertEquals(View.VISIBLE, shown(rec, R.id.summaryLayout));
		assertTrue(text(rec, R.id.summaryText).contains("Amoxicillin is a sample record"));
		rec.findViewById(R.id.summary_arrow).performClick();
		assertEquals(View.GONE, shown(rec, R.id.summaryLayout));

		// Levels, breastfed and lactation are each opened through a different view; lactation has
		// no text in this record, so it shows na_wording.
		rec.findViewById(R.id.drug_levels).performClick();
		assertEquals("Sample levels: small amounts were measured in milk. PMID: 1000002", text(rec, R.id.drugLevelText));
		rec.findViewById(R.id.breastfed_arrow).performClick();
		assertTrue(text(rec, R.id.breastfeedText).startsWith("Sample text: loose stools"));
		rec.findViewById(R.id.lactation_icon).performClick();
		assertEquals(rec.getString(R.string.na_wording), text(rec, R.id.lactationText));
		rec.findViewById(R.id.drug_class_select).performClick();
		// Classes are listed one per line, each followed by a newline, including the last.
		assertEquals("Anti-Bacterial Agents\nPenicillins\n", text(rec, R.id.drugClassText));
		rec.findViewById(R.id.references).performClick();
		// References are rendered in a WebView as HTML with links to PubMed.
		assertTrue(page(rec, R.id.referenceWeb).contains("href=\"http://www.ncbi.nlm.nih.gov/m/pubmed/1000003/?dopt=Abstract\""));
		// Sections opened earlier stay open when another one is opened.
		for (int id : new int[] { R.id.drugLevelLayout, R.id.breastfeedLayout, R.id.lactationLayout, R.id.drugClassLayout,
				R.id.referenceLayout }) {
			assertEquals(View.VISIBLE, shown(rec, id));
		}
	}

	@Test
	public void fullRecordPageHoldsEverySection() {
		DrugRecordActivity rec = record("4", "Fenugreek");
		// The arrow on the full record row starts FullRecordActivity, whose page is then built
		// from that intent.
		rec.findViewById(R.id.full_record_arrow).performClick();
		Intent full = shadowOf(rec).getNextStartedActivity();
		assertEquals(FullRecordActivity.class.getName(), full.getComponent().getClassName());

		String html = page(DrugListsTest.start(FullRecordActivity.class, full), R.id.fullrecord_webview);
		// The page holds every section as one HTML string, starting with the scientific name;
		// alternate drugs are joined by semicolons and classes are separated by two line breaks.
		assertTrue(html.startsWith("<html><body><b>Scientific Name</b><br><br>Trigonella foenum-graecum<br><br><b>Summary of Use"));
		assertTrue(html.contains("<a href=http://toxnet.nlm.nih.gov/help/LactMedDietarySupps.htm> AboutActivity dietary supplements</a>"));
		assertTrue(html.contains("Sample levels: no levels in milk were measured."));
		assertTrue(html.contains("Alternate Drugs</b><br>Domperidone; Metoclopramide"));
		assertTrue(html.contains("Galactogogues<br><br>Plant Preparations"));
		assertTrue(html.contains("href=\"http://www.ncbi.nlm.nih.gov/m/pubmed/1000005/?dopt=Abstract\""));
		assertTrue(html.contains("href=\"https://www.nlm.nih.gov/\""));
	}

	@Test
	public void alternateDrugsOpenTheOnesInTheData() {
		DrugRecordActivity rec = record("2", "Amoxil");
		// Record 2 has two alternate drugs; the icon sends them as one semicolon-separated extra.
		rec.findViewById(R.id.alternative_drugs_icon).performClick();
		Intent alt = shadowOf(rec).getNextStartedActivity();
		assertEquals("Cephalexin; Doxycycline", alt.getStringExtra(Constants.ALTERNATE_DRUG));

		// The alternate list takes its title from the record's generic name and shows one row per
		// name in the extra.
		AlternateDrugActivity list = DrugListsTest.start(AlternateDrugActivity.class, alt);
		assertEquals("Amoxicillin", text(list, R.id.top_title));
		assertEquals(2, list.getListView().getAdapter().getCount());
		// Cephalexin has a record, document 3, so tapping it opens that record; the second name
		// has none and only a toast appears.
		Intent found = DrugListsTest.clickRow(list, 0);
		assertEquals("3", found.getStringExtra(Constants.DOCNO));
		assertEquals("Cephalexin", found.getStringExtra(Constants.SEARCH_TERM));
		DrugListsTest.clickRow(list, 1);
		assertEquals("Record not found", ShadowToast.getTextOfLatestToast());

		// Record 1 has no alternates, so its label shows a toast rather than starting a screen.
		DrugRecordActivity none = record("1", "Tylenol");
		none.findViewById(R.id.alternative_drugs).performClick();
		assertEquals("There is no alternate drug.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mailSharesNameSummaryAndLink() {
		DrugRecordActivity rec = record("4", "Fenugreek");
		// Mail goes through a chooser wrapping an ACTION_SEND intent; the body starts with the
		// search term, turns an HTML link into its text followed by the URL in brackets, and ends
		// with a query link on the term.
		rec.findViewById(R.id.IB_mail).performClick();
		Intent chooser = shadowOf(rec).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(rec.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.startsWith("Fenugreek\n"));
		assertTrue(body.contains("AboutActivity dietary supplements (http://toxnet.nlm.nih.gov/help/LactMedDietarySupps.htm)"));
		assertTrue(body.endsWith("queryxxx=@term+@na+Fenugreek"));
	}

	@Test
	public void facebookShareReportsItsResult() {
		DrugRecordActivity rec = record("2", "Amoxil");
		// The Facebook button starts the web share page for a result; its u parameter is the
		// record's link by document number, and its quote begins with the search term and then the
		// generic name in brackets.
		rec.findViewById(R.id.IB_facebook).performClick();
		ShadowActivity.IntentForResult share = shadowOf(rec).getNextStartedActivityForResult();
		Uri page = share.intent.getData();
		assertEquals("https://toxnet.nlm.nih.gov/cgi-bin/sis/search2/r?dbs+lactmed:@term+@DOCNO+2", page.getQueryParameter("u"));
		assertTrue(page.getQueryParameter("quote").startsWith("Amoxil\n(Amoxicillin)\n"));

		// Each result code is fed back through the activity to the callback registered for the
		// share request: OK, CANCELED and any other code each give their own toast.
		int[] results = { Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER };
		String[] toasts = { "Facebook share completed", "Facebook share cancelled", "Facebook share error" };
		for (int i = 0; i < results.length; i++) {
			// receiveResult delivers under the request code the share intent was started with,
			// which is the one the callback is registered for.
			shadowOf(rec).receiveResult(share.intent, results[i], null);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void sectionScreenShowsItsExtrasOrNotAvailable() {
		// The section screen shows only what its extras carry: name, search term, title and, as
		// HTML, CONTENT_TEXT.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrugRecordInfoActivity.class)
				.putExtra(Constants.DRUG_NAME, "Amoxicillin").putExtra(Constants.SEARCH_TERM, "Amoxil")
				.putExtra(Constants.TITLE, "Drug Levels");
		// new Intent(intent) copies the base extras, so the base itself keeps no CONTENT_TEXT for
		// the second start.
		DrugRecordInfoActivity info = DrugListsTest.start(DrugRecordInfoActivity.class,
				new Intent(intent).putExtra(Constants.CONTENT_TEXT, "<b>Levels</b>"));
		assertEquals("Amoxicillin", text(info, R.id.drugname_found));
		assertEquals("Amoxil", text(info, R.id.search_term_info));
		assertEquals("Drug Levels", text(info, R.id.drug_info_title));
		assertEquals("<b>Levels</b>", page(info, R.id.description1));

		// Without CONTENT_TEXT the page falls back to na_wording.
		info = DrugListsTest.start(DrugRecordInfoActivity.class, intent);
		assertEquals(info.getString(R.string.na_wording), page(info, R.id.description1));
	}
}
