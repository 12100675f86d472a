/*
 * Drives the drug-name and drug-class list screens through Robolectric and checks the rows they
 * show, which letter is highlighted and what intent a tap starts, then queries DrugNameProvider
 * directly for its suggestion and list URIs. Every test starts a screen with start, which runs
 * setup and then drains the main looper, so results posted back to the main thread reach the
 * adapter before rows reads it. The @Before hook runs AsyncTask work on the calling thread, so a
 * query finishes during setup or a tap rather than later. start and clickRow are also used by the
 * other test classes.
 */
package gov.nih.nlm.sis.lactmed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Browsing by letter and class, search and suggestions, through the loaders and DrugNameProvider. */
@RunWith(RobolectricTestRunner.class)
public class DrugListsTest {
	/**
	 * Base URI of the provider; tests append paths such as /drugname, /drugclass or
	 * /drugname/search_suggest_query/<text> to it.
	 */
	static final Uri PROVIDER = DrugNameProvider.CONTENT_URI;

	@Before
	public void runLoadersInline() {
		// Robolectric's paused AsyncTask shadow would otherwise queue tasks on an executor;
		// running each one inline means its query is done before the looper is idled, so
		// assertions see the new rows.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Takes the activity through create, start, resume and visible, then idles the main looper so
	 * posted work, such as list results and toasts, is applied before the caller asserts.
	 */
	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Explicit intent to the screen, carrying the action the screen branches on: MAIN to browse,
	 * SEARCH to filter, or a suggestion action.
	 */
	static Intent intent(Class<?> screen, String action) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).setAction(action);
	}

	/** The list's rows as "NAME|second column" (or only NAME where the second column is hidden). */
	static List<String> rows(LactMedMainActivity list) {
		ListView lv = list.getListView();
		List<String> rows = new ArrayList<String>();
		// getView gets no recycled view, so each row is freshly built and bound for its position.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView other = (TextView) row.findViewById(R.id.other_name);
			String name = ((TextView) row.findViewById(R.id.one_drug_name)).getText().toString();
			// A hidden other_name gives just the name, so class rows read as plain names, while
			// drug rows read NAME|other, with an empty other part when the view is shown but
			// blank, as in Acetaminophen|.
			rows.add(other.getVisibility() == View.VISIBLE ? name + "|" + other.getText() : name);
		}
		return rows;
	}

	/**
	 * Clicks a row with the adapter's id for that position, which is what the item-click handler
	 * receives, and returns the intent that handler started; getNextStartedActivity also consumes
	 * it, so each intent is read once.
	 */
	static Intent clickRow(ListActivity list, int position) {
		ListView lv = list.getListView();
		ListAdapter adapter = lv.getAdapter();
		lv.performItemClick(adapter.getView(position, null, lv), position, adapter.getItemId(position));
		return shadowOf(list).getNextStartedActivity();
	}

	/**
	 * Clicks the view and idles the main looper, so a letter or digit button's new query has
	 * reloaded the list before rows is read.
	 */
	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void namesByLetterThenDigitsThenRecord() {
		DrugNameListActivity list = start(DrugNameListActivity.class, intent(DrugNameListActivity.class, Intent.ACTION_MAIN));
		// ACTION_MAIN lists the A names; a brand name row shows its generic name as the second
		// column, while a generic name row shows an empty one.
		assertEquals(Arrays.asList("Acetaminophen|", "Amoxicillin|", "Amoxil|Amoxicillin"), rows(list));
		assertEquals("Drug Name", DrugRecordTest.text(list, R.id.top_title));
		int abcText = list.getResources().getColor(R.color.abc_text);
		// The selected letter is drawn white and the others in abc_text, so A starts highlighted.
		assertEquals(Color.WHITE, ((TextView) list.findViewById(R.id.letter_a)).getCurrentTextColor());
		assertEquals(abcText, ((TextView) list.findViewById(R.id.letter_b)).getCurrentTextColor());

		// Tapping K moves the highlight from A to K and lists only names starting with K.
		tap(list, R.id.letter_k);
		assertEquals(Arrays.asList("Keflex|Cephalexin"), rows(list));
		assertEquals(Color.WHITE, ((TextView) list.findViewById(R.id.letter_k)).getCurrentTextColor());
		assertEquals(abcText, ((TextView) list.findViewById(R.id.letter_a)).getCurrentTextColor());

		// The number button lists the names that begin with a digit.
		tap(list, R.id.number);
		assertEquals(Arrays.asList("5-Aminosalicylic Acid|"), rows(list));

		// Picking a row opens the record with that row's document number and its shown name as the
		// search term.
		Intent record = clickRow(list, 0);
		assertEquals(DrugRecordActivity.class.getName(), record.getComponent().getClassName());
		assertEquals("6", record.getStringExtra(Constants.DOCNO));
		assertEquals("5-Aminosalicylic Acid", record.getStringExtra(Constants.SEARCH_TERM));

		// A letter with no names empties the list and shows a toast instead.
		tap(list, R.id.letter_x);
		assertEquals(0, rows(list).size());
		assertEquals("Result not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void classesByLetterThenDrugsInAClass() {
		DrugClassListActivity classes = start(DrugClassListActivity.class, intent(DrugClassListActivity.class, Intent.ACTION_MAIN));
		assertEquals("Drug Class", DrugRecordTest.text(classes, R.id.top_title));
		// Classes are listed by the same letter bar; their rows have no second column.
		assertEquals(Arrays.asList("Analgesics, Non-Narcotic", "Anti-Bacterial Agents", "Anti-Inflammatory Agents",
				"Antiemetics", "Antipyretics"), rows(classes));
		tap(classes, R.id.number);
		assertEquals(Arrays.asList("5-HT3 Receptor Antagonists"), rows(classes));
		// Back to A, so that position 1 is Anti-Bacterial Agents, the second row of the A list
		// above.
		tap(classes, R.id.letter_a);

		// The class intent carries the comma-separated document numbers of the drugs in that
		// class, which the name list then shows.
		Intent inClass = clickRow(classes, 1);
		assertEquals(DrugNameListActivity.class.getName(), inClass.getComponent().getClassName());
		assertEquals(Constants.DRUG_IN_CLASS_LIST, inClass.getAction());
		assertEquals("2,3", inClass.getStringExtra(LactMedMainActivity.SELECTED_ID));
		assertEquals("Anti-Bacterial Agents", inClass.getStringExtra(LactMedMainActivity.SELECTED_NAME));

		// Started from that intent, the name list hides the letter bar and search button, shows
		// the class bar with the class name as title, and lists the drugs by generic name only.
		DrugNameListActivity drugs = start(DrugNameListActivity.class, inClass);
		assertEquals("Anti-Bacterial Agents", DrugRecordTest.text(drugs, R.id.top_title));
		assertEquals(View.GONE, drugs.findViewById(R.id.abcScrollView).getVisibility());
		assertEquals(View.GONE, drugs.findViewById(R.id.IB_search).getVisibility());
		assertEquals(View.VISIBLE, drugs.findViewById(R.id.class_bar).getVisibility());
		assertEquals(Arrays.asList("Amoxicillin", "Cephalexin"), rows(drugs));
	}

	@Test
	public void searchListsNamesOrClassesStartingWithTheText() {
		DrugNameListActivity names = start(DrugNameListActivity.class,
				intent(DrugNameListActivity.class, Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " AM "));
		// Spaces around the query are ignored and case does not matter, so " AM " lists both names
		// starting with Am but not Acetaminophen.
		assertEquals(Arrays.asList("Amoxicillin|", "Amoxil|Amoxicillin"), rows(names));
		// A search result, unlike a class listing, hides the class bar.
		assertEquals(View.GONE, names.findViewById(R.id.class_bar).getVisibility());

		DrugClassListActivity classes = start(DrugClassListActivity.class,
				intent(DrugClassListActivity.class, Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "pen"));
		// Class search also matches the start of the class name: pen gives Penicillins.
		assertEquals(Arrays.asList("Penicillins"), rows(classes));

		// The host has no search dialog to show, but startSearch builds one for this screen.
		Object searchManager = classes.getSystemService(Activity.SEARCH_SERVICE);
		// mSearchDialog is a private SearchManager field read by reflection; its going from null
		// to set after the tap shows that the search button asked for a search UI.
		assertNull(ReflectionHelpers.getField(searchManager, "mSearchDialog"));
		tap(classes, R.id.IB_search);
		assertNotNull(ReflectionHelpers.getField(searchManager, "mSearchDialog"));
	}

	@Test
	public void suggestionsAndPickingOne() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Typing ke matches only Keflex; the suggestion shows the brand name with the generic name
		// below, sends the document number as intent data and the chosen name as the query.
		Cursor drugs = resolver.query(Uri.parse(PROVIDER + "/drugname/search_suggest_query/ke"), null, null, null, null);
		assertEquals(1, drugs.getCount());
		drugs.moveToFirst();
		assertEquals("Keflex", drugs.getString(drugs.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertEquals("Cephalexin", drugs.getString(drugs.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)));
		assertEquals("3", drugs.getString(drugs.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
		assertEquals("Keflex", drugs.getString(drugs.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));

		// Class suggestions match case-insensitively too and send the class's comma-separated
		// document numbers as intent data.
		Cursor classes = resolver.query(Uri.parse(PROVIDER + "/drugclass/search_suggest_query/ANTI-B"), null, null, null, null);
		classes.moveToFirst();
		assertEquals("Anti-Bacterial Agents", classes.getString(classes.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertEquals("2,3", classes.getString(classes.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
		// With no text segment after search_suggest_query the provider returns no cursor at all
		// rather than an empty one.
		assertNull(resolver.query(Uri.parse(PROVIDER + "/drugname/search_suggest_query"), null, null, null, null));

		// Choosing a suggestion starts the list with its data and query; the list forwards them as
		// DOCNO and SEARCH_TERM to the record and finishes, so it does not stay on the back stack.
		DrugNameListActivity pickDrug = start(DrugNameListActivity.class,
				intent(DrugNameListActivity.class, Constants.SELECT_SUGGESTED_DRUG).setData(Uri.parse("3"))
						.putExtra(SearchManager.QUERY, "Keflex"));
		Intent record = shadowOf(pickDrug).getNextStartedActivity();
		assertEquals(DrugRecordActivity.class.getName(), record.getComponent().getClassName());
		assertEquals("3", record.getStringExtra(Constants.DOCNO));
		assertEquals("Keflex", record.getStringExtra(Constants.SEARCH_TERM));
		assertTrue(pickDrug.isFinishing());

		// A class suggestion is forwarded the same way, as a class listing with its numbers in
		// SELECTED_ID.
		DrugClassListActivity pickClass = start(DrugClassListActivity.class,
				intent(DrugClassListActivity.class, Constants.SELECT_SUGGESTED_CLASS).setData(Uri.parse("2,3"))
						.putExtra(SearchManager.QUERY, "Anti-Bacterial Agents"));
		Intent inClass = shadowOf(pickClass).getNextStartedActivity();
		assertEquals(Constants.DRUG_IN_CLASS_LIST, inClass.getAction());
		assertEquals("2,3", inClass.getStringExtra(LactMedMainActivity.SELECTED_ID));
		assertEquals("Anti-Bacterial Agents", inClass.getStringExtra(LactMedMainActivity.SELECTED_NAME));
		assertTrue(pickClass.isFinishing());
	}

	@Test
	public void providerAnswersItsListUrisAndRefusesTheRest() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Each list URI takes its filter from selectionArgs: a letter for /drugname and
		// /drugclass, comma-separated numbers for /ids and comma-separated names for /names; the
		// withnumber paths need no argument.
		String[] a = { "a" };
		// The letter a gives the three A names seen in the first test, and five classes on
		// /drugclass.
		assertEquals(3, resolver.query(Uri.parse(PROVIDER + "/drugname"), null, null, a, null).getCount());
		assertEquals(2, resolver.query(Uri.parse(PROVIDER + "/drugname/ids"), null, null, new String[] { "2, 3" }, null).getCount());
		assertEquals(2, resolver.query(Uri.parse(PROVIDER + "/drugname/names"), null, null,
				new String[] { "Keflex, Zofran" }, null).getCount());
		assertEquals(1, resolver.query(Uri.parse(PROVIDER + "/drugname/names/withnumber"), null, null, null, null).getCount());
		assertEquals(5, resolver.query(Uri.parse(PROVIDER + "/drugclass"), null, null, a, null).getCount());
		assertEquals(1, resolver.query(Uri.parse(PROVIDER + "/drugclass/withnumber"), null, null, null, null).getCount());
		// A shortcut refresh query gets no cursor.
		assertNull(resolver.query(Uri.parse(PROVIDER + "/" + SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/3"), null, null, null, null));

		// An unknown path is rejected, and the provider is read-only: insert, update and delete
		// each throw.
		assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.parse(PROVIDER + "/other"), null, null, null, null));
		assertThrows(UnsupportedOperationException.class, () -> resolver.insert(Uri.parse(PROVIDER + "/drugname"), null));
		assertThrows(UnsupportedOperationException.class, () -> resolver.update(Uri.parse(PROVIDER + "/drugname"), null, null, null));
		assertThrows(UnsupportedOperationException.class, () -> resolver.delete(Uri.parse(PROVIDER + "/drugname"), null, null));
	}
}
