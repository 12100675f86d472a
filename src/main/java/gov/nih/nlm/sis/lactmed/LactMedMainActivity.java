/*
 * Shows drug names or drug classes in a list filled through loaders, browsed by initial letter, by
 * search text or by the drugs of one class. Subclasses implement the abstract get methods and
 * decide whether the second text line is hidden. onCreateLoader turns a loader id and its
 * arguments into a provider URI query, and onLoadFinished hands the cursor to the shared adapter.
 * onResume reads the current intent, which onNewIntent replaces, and acts on its action.
 * lastSearchedQuery carries the chosen letter or search text across resumes and instance-state
 * saves.
 */
package gov.nih.nlm.sis.lactmed;

import android.app.Activity;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

abstract public class LactMedMainActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String SELECTED_ID = "SELECTED_ID";
	public static final String SELECTED_NAME = "SELECTED_NAME";
	private static final CharSequence TITLE_DRUGS_IN_CLASS = "Drugs in This Class";
	public static final String DRUG_ID_LIST = "DRUG_ID_LIST";

	private static final String TAG =  "LactMedMainActivity";
	/**
	 * Matched by position with fromColumns: NAME goes into one_drug_name and _id into other_name.
	 */
	private static final int[] TO_VIEWS = { R.id.one_drug_name, R.id.other_name };
	static final String LETTER_A = "a";

	private static final int TEXT_SELECTED_COLOR = Color.WHITE;
	/**
	 * Protected and non-final, so it can be replaced, but it must keep the same length and order
	 * as TO_VIEWS.
	 */
	protected String[] fromColumns = { "NAME", "_id" };
	/**
	 * Public, static and non-final, so any assigned value is shared by every instance; onResume
	 * shows it as the top title for search and letter browsing.
	 */
	public static String TITLE = "Loading drugs...";

	abstract void getNames(String initial);

	abstract void getNamesByIds(String classId);

	abstract void getFromNameList(String names);

	abstract void getNamesStartsWithNumber();

	abstract boolean hideOtherName();

	/**
	 * Runs as a field initializer during construction, before onCreate.
	 */
	protected final LactMedDB database = LactMedDB.getInstance(this);

	protected SimpleCursorAdapter adapter = null;
	static boolean done = false;
	/**
	 * Holds a letter "a".."z", "0" for names starting with a digit, or a search text. onResume
	 * falls back to it when the intent carries no query.
	 */
	protected String lastSearchedQuery = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drugnames);

		View.OnClickListener drugNameListener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LactMedMainActivity.this, DrugNameListActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
				startActivity(intent);
			}
		};

		Button drugNameButton = (Button) findViewById(R.id.drug_name_button);
		drugNameButton.setOnClickListener(drugNameListener);

		Button drugClassButton = (Button) findViewById(R.id.drug_class_button);
		drugClassButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LactMedMainActivity.this, DrugClassListActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
				startActivity(intent);
				
			}
		});

		// Key presses the activity does not handle start a local search.
		setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);

		// The adapter starts without a cursor; onLoadFinished supplies one.
		if (adapter == null) {

			adapter = new LactMedSimpleCursorAdapter(this, R.layout.drugname_row, null, fromColumns, TO_VIEWS);
			ListView lv1 = getListView();
			lv1.setAdapter(adapter);
		}

	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);

	  savedInstanceState.putString("lastSearchedQuery", this.lastSearchedQuery);
	  Log.d(TAG, "lastSearchedQuery=" + this.lastSearchedQuery);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	  super.onRestoreInstanceState(savedInstanceState);
	  this.lastSearchedQuery = savedInstanceState.getString("lastSearchedQuery");
	  Log.d(TAG, "lastSearchedQuery=" + this.lastSearchedQuery);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the stored intent first makes the following onResume act on the new request
		// rather than the one that created the activity.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		View.OnClickListener abcClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				LinearLayout abcList = (LinearLayout) findViewById(R.id.abcList);
				// children are the letters 'a'..'z' in order, followed by the number entry
				char a = 'a';
				int qty = abcList.getChildCount();
				// Every child is visited, so the clicked entry is highlighted and all others are
				// reset in the same pass.
				for (int i = 0; i < qty; i++) {
					if (abcList.getChildAt(i).getId() == v.getId()) {
						((TextView) v).setTextColor(TEXT_SELECTED_COLOR);

						// a advances with i, so child i stands for 'a' + i; a click on child 2
						// runs getNames("c"), while the child after 'z' leaves a at '{' and takes
						// the digit branch.
						if (a <= 'z' && a >= 'a') {
							lastSearchedQuery = a + "";
							getNames(lastSearchedQuery);
						} else {
							lastSearchedQuery = "0";
							getNamesStartsWithNumber();
						}
					} else {
						((TextView) abcList.getChildAt(i)).setTextColor(getResources().getColor(R.color.abc_text));
					}
					a++;
				}
			}
		};

		LinearLayout abcList = (LinearLayout) findViewById(R.id.abcList);
		int qty = abcList.getChildCount();
		for (int i = 0; i < qty; i++) {
			abcList.getChildAt(i).setOnClickListener(abcClickListener);
		}

		TextView topTitle = (TextView) findViewById(R.id.top_title);

		View abcScroll = findViewById(R.id.abcScrollView);
		abcScroll.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
	    
	    // Precedence: the search extra, then the intent's data string, then the last query,
	    // trimmed; "a" when all are null.
	    String allDrugsQueryData = (intent.getData() != null ? intent.getData().toString() : null);
	    String query = intent.getStringExtra(SearchManager.QUERY);
	    
	    if ( query == null ) {
	        query = allDrugsQueryData;
	    }
	    
	    if ( query == null ) {
	        query = lastSearchedQuery;
	    }

		if (query != null) {
			query = query.trim();
		}

		if (query == null) {
			query = LETTER_A;
		}
		
		lastSearchedQuery = query;

		String action = intent.getAction();

		if (Intent.ACTION_SEARCH.equals(action)) {
			findViewById(R.id.class_bar).setVisibility(View.GONE);
			getNames(query);
			// ' ' matches neither '0' nor any letter in refreshAbcList, so after a text search no
			// entry in the bar is highlighted.
			refreshAbcList(' ');

			topTitle.setText(TITLE);

		}

		else if (Constants.SELECT_SUGGESTED_DRUG.equals(action)) {

			// The suggestion's data string is passed on as the record's docno.
			String docno = intent.getDataString();

			Intent intentTmp = new Intent(this, DrugRecordActivity.class);
			intentTmp.putExtra(Constants.DOCNO, docno);
			intentTmp.putExtra(Constants.SEARCH_TERM, query);
			intentTmp.setAction(Intent.ACTION_MAIN);
			startActivity(intentTmp);
			finish();
		}

		else if (Intent.ACTION_MAIN.equals(action)) {

			// "0" is the query stored by the digit entry, so a resume after choosing it reloads
			// the digit list.
			if ("0".equals(query)) {
				getNamesStartsWithNumber();
			}

			else {
				getNames(query);
			}

			// Highlights the entry for the query's first character; "b" highlights B, "0" the
			// number entry.
			refreshAbcList(query.charAt(0));
			topTitle.setText(TITLE);

			findViewById(R.id.class_bar).setVisibility(View.GONE);

		}

		else if (Constants.DRUG_IN_CLASS_LIST.equals(action)) {
			String classId = intent.getStringExtra(SELECTED_ID);
			String className = intent.getStringExtra(SELECTED_NAME);

			topTitle.setText(className);
			// The list is limited to one class, so letter browsing and the search button are
			// hidden.
			findViewById(R.id.abcScrollView).setVisibility(View.GONE);
			findViewById(R.id.IB_search).setVisibility(View.GONE);
			findViewById(R.id.class_bar).setVisibility(View.VISIBLE);
			getNamesByIds(classId);
		}

		else if (Constants.SELECT_SUGGESTED_CLASS.equals(action)) {

			Intent item = new Intent(this, DrugNameListActivity.class);

			item.setAction(Constants.DRUG_IN_CLASS_LIST);

			// The class id comes from the suggestion's data string and the class name from the
			// query.
			item.putExtra(SELECTED_ID, intent.getDataString()).putExtra(SELECTED_NAME, query);

			startActivity(item);

			finish();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = super.getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.browse_drug_name:
			Intent i = new Intent(this, DrugNameListActivity.class);
			i.setAction(Intent.ACTION_MAIN);
			startActivity(i);
			return true;
		case R.id.browse_drug_class:
			i = new Intent(this, DrugClassListActivity.class);
			i.setAction(Intent.ACTION_MAIN);
			startActivity(i);
			return true;
		case R.id.info:
			i = new Intent(this, InfoActivity.class);
			startActivity(i);
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onDestroy() {
		LactMedDB.getInstance(this).close();
		super.onDestroy();
	}

	/**
	 * Highlights the entry that matches firstLetter and resets the color of every other entry; '0'
	 * selects the number entry.
	 */
	protected void refreshAbcList(char firstLetter) {

		LinearLayout abcList = (LinearLayout) findViewById(R.id.abcList);
		int qty = abcList.getChildCount();
		int firstLetterAscii = firstLetter;
		if ('0' == firstLetterAscii) {
			((TextView) abcList.findViewById(R.id.number)).setTextColor(TEXT_SELECTED_COLOR);

		} else {
			((TextView) abcList.findViewById(R.id.number)).setTextColor(getResources().getColor(R.color.abc_text));
		}
		// letters are shown in upper case; adding ' ' (32) gives the lower-case code, which '0'
		// never matches, so the number entry leaves every letter reset
		for (int i = 0; i < qty - 1; i++) {
			TextView letter = ((TextView) abcList.getChildAt(i));
			if (letter.getText().charAt(0) + ' ' == firstLetterAscii) {
				letter.setTextColor(TEXT_SELECTED_COLOR);
			}

			else
				letter.setTextColor(getResources().getColor(R.color.abc_text));

		}

	}

	/**
	 * Binds rows like SimpleCursorAdapter and, when hideOtherName() returns true, removes the
	 * second line and pads the name by 12 pixels above and below.
	 */
	private class LactMedSimpleCursorAdapter extends SimpleCursorAdapter {

		public LactMedSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			if (v != null && hideOtherName()) {
				TextView otherName = (TextView) v.findViewById(R.id.other_name);
				otherName.setVisibility(View.GONE);
				TextView drugName = (TextView) v.findViewById(R.id.one_drug_name);
				drugName.setPadding(0, 12, 0, 12);
			}

			return v;
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Loader ids are the provider's codes, the same ones the subclasses start their loaders
		// with. Unknown ids return null.
		switch (id) {

		case DrugNameProvider.SEARCH_DRUGNAME_LIKE:

			// Matches names with "NAME like ?" bound to the "INITIAL" argument.
			Uri uri = Uri.parse(DrugNameProvider.CONTENT_URI + "/drugname");
			// Reads the "INITIAL" argument, so args must not be null for this id or the class one.
			return new CursorLoader(this, uri, null, "where NAME like ?", new String[] { args.getString("INITIAL") }, null);

		case DrugNameProvider.SEARCH_DRUGCLASS_LIKE:

			uri = Uri.parse(DrugNameProvider.CONTENT_URI + "/drugclass");
			// Passes "INITIAL" as the only selection argument, with no selection text.
			return new CursorLoader(this, uri, null, null, new String[] { args.getString("INITIAL") }, null);

		case DrugNameProvider.SEARCH_DRUGNAME_IDS:
			uri = Uri.parse(DrugNameProvider.CONTENT_URI + "/drugname/ids");
			// The whole "IDs" string is bound as the single value of the docno in( ? ) selection.
			return new CursorLoader(this, uri, null, "where docno in( ? )", new String[] { args.getString("IDs") }, null);

		case DrugNameProvider.SEARCH_DRUGNAME_NAMES:

			uri = Uri.parse(DrugNameProvider.CONTENT_URI + "/drugname/names");
			// Sends the "NAME_LIST" argument with no selection text.
			return new CursorLoader(this, uri, null, null, new String[] { args.getString("NAME_LIST") }, null);

		case DrugNameProvider.SEARCH_DRUGNAME_WITHNUMBER:
			// This id and the class digit id read no arguments, so args may be null for them.
			uri = Uri.parse(DrugNameProvider.CONTENT_URI +"/drugname/names/withnumber");

			return new CursorLoader(this, uri, null, null, null, null);
			
		case DrugNameProvider.SEARCH_DRUGCLASS_WITHNUMBER:
			uri = Uri.parse(DrugNameProvider.CONTENT_URI +"/drugclass/withnumber");

			return new CursorLoader(this, uri, null, null, null, null);

		}

		// Returning null means no loader is created for an unknown id.
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The list is hidden while the cursor is swapped and shown again afterwards; changeCursor
		// also closes the previous cursor.
		this.getListView().setVisibility(View.INVISIBLE);
		adapter.changeCursor(cursor);

		this.getListView().setVisibility(View.VISIBLE);

		// A null or empty result still clears the list and then shows the message.
		if (cursor == null || cursor.getCount() == 0)
			Toast.makeText(this, "Result not found", Toast.LENGTH_LONG).show();

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor so it no longer reads from data the loader has released.
		adapter.changeCursor(null);
	}

	/**
	 * The single View parameter is the signature a layout onClick attribute requires.
	 */
	public void callInfoActivity(View view) throws Exception {
		startActivity(new Intent(view.getContext(), InfoActivity.class));
	}

	public void callHomeActivity(View view) throws Exception {
		// FLAG_ACTIVITY_CLEAR_TOP removes activities above HomeActivity when it is already in the
		// task.
		startActivity(new Intent(view.getContext(), HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	public void onSearchButtonClicked(View view) throws Exception {
		onSearchRequested();
	}
	

}
