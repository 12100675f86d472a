/*
 * Shows drug names in the shared list screen of LactMedMainActivity and opens the record of a
 * tapped name. Each request from the parent can be by initial, by id list, by name list or for
 * names starting with a digit. Each one starts or restarts a loader whose id is the matching
 * DrugNameProvider code and passes its input in the Bundle. A tap starts DrugRecordActivity with
 * the row text as the search term and the row id as DOCNO.
 */
package gov.nih.nlm.sis.lactmed;

import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class DrugNameListActivity extends LactMedMainActivity
{
	private static final String TAG = "DrugNameListActivity";

	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
		fromColumns[0] = "NAME";
		fromColumns[1] = "NAME1";

		LactMedMainActivity.TITLE = "Drug Name";
	}

	@Override
	boolean hideOtherName()
	{
		String selectedAction = getIntent().getAction();
		// When DrugClassListActivity started this screen with DRUG_IN_CLASS_LIST, the second name
		// is hidden.
		if (Constants.DRUG_IN_CLASS_LIST.equals(selectedAction))
			return true;
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Intent intent = new Intent(this, DrugRecordActivity.class);
		final TextView dnView = (TextView) v.findViewById(R.id.one_drug_name);
		String searchTerm = dnView.getText().toString();
		intent.putExtra(Constants.SEARCH_TERM, searchTerm);
		// The adapter row id becomes the document number as text: id 123 gives "123".
		intent.putExtra(Constants.DOCNO, "" + id);
		startActivity(intent);
	}

	@Override
	 void getNames(String initial)
	{
		Bundle args = new Bundle();
		args.putString("INITIAL", initial);
		Loader<Cursor> loader = getLoaderManager().getLoader(DrugNameProvider.SEARCH_DRUGNAME_LIKE);
		// Restart rather than init when a loader already exists, so the new arguments replace the
		// old ones.
		if (loader == null)
			getLoaderManager().initLoader(DrugNameProvider.SEARCH_DRUGNAME_LIKE, args, this);
		else
			getLoaderManager().restartLoader(DrugNameProvider.SEARCH_DRUGNAME_LIKE, args, this);
	}

	@Override
	void getNamesByIds(String ids)
	{
		Bundle args = new Bundle();
		args.putString("IDs", ids);
		Loader<Cursor> loader = getLoaderManager().getLoader(DrugNameProvider.SEARCH_DRUGNAME_IDS);
		if (loader == null)
			getLoaderManager().initLoader(DrugNameProvider.SEARCH_DRUGNAME_IDS, args, this);
		else
			getLoaderManager().restartLoader(DrugNameProvider.SEARCH_DRUGNAME_IDS, args, this);
	}

	@Override
	void getFromNameList(String nameList)
	{
		Bundle args = new Bundle();
		args.putString("NAME_LIST", nameList);
		Loader<Cursor> loader = getLoaderManager().getLoader(DrugNameProvider.SEARCH_DRUGNAME_NAMES);
		if (loader == null)
			getLoaderManager().initLoader(DrugNameProvider.SEARCH_DRUGNAME_NAMES, args, this);
		else
			getLoaderManager().restartLoader(DrugNameProvider.SEARCH_DRUGNAME_NAMES, args, this);
	}

	@Override
	void getNamesStartsWithNumber()
	{
		Loader<Cursor> loader = getLoaderManager().getLoader(DrugNameProvider.SEARCH_DRUGNAME_WITHNUMBER);
		if (loader == null)
			getLoaderManager().initLoader(DrugNameProvider.SEARCH_DRUGNAME_WITHNUMBER, null, this);
		else
			getLoaderManager().restartLoader(DrugNameProvider.SEARCH_DRUGNAME_WITHNUMBER, null, this);
	}
}
