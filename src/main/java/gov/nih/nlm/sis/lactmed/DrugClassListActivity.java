/*
 * Shows drug classes in the shared list screen of LactMedMainActivity and opens the drugs of a
 * tapped class. It fills that screen's column names and title. It answers requests by initial or
 * for names starting with a digit with loaders keyed by DrugNameProvider's class match codes. On a
 * tap it starts DrugNameListActivity with the DRUG_IN_CLASS_LIST action, the class name and the id
 * text shown in the row.
 */
package gov.nih.nlm.sis.lactmed;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class DrugClassListActivity extends LactMedMainActivity
	implements LoaderManager.LoaderCallbacks<Cursor>
{
	private static final String TAG = "DrugClassListActivity";

	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
		fromColumns[0] = "NAME";
		fromColumns[1] = "_id";

		// TITLE is a static on the parent class, so whichever list activity was created last sets
		// it.
		LactMedMainActivity.TITLE = "Drug Class";

		final TextView topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText(LactMedMainActivity.TITLE);

		final ListView list = getListView();
		int count = list.getChildCount();
		for (int i = 0; i < count; ++i)
		{
			View v = list.getChildAt(i);
			View other = v.findViewById(R.id.other_name);
			other.setVisibility(View.GONE);
		}
	}

	@Override
	boolean hideOtherName()
	{
		return true;
	}

	@Override
	 void getNames(String initial)
	{
		Bundle args = new Bundle();
		args.putString("INITIAL", initial);
		// The loader id is also the provider's match code. An existing loader is restarted so that
		// the new initial takes effect, since initLoader would return the old loader with its old
		// arguments.
		Loader<Cursor> loader = getLoaderManager().getLoader(DrugNameProvider.SEARCH_DRUGCLASS_LIKE);
		if (loader == null)
			getLoaderManager().initLoader(DrugNameProvider.SEARCH_DRUGCLASS_LIKE, args, this);
		else
			getLoaderManager().restartLoader(DrugNameProvider.SEARCH_DRUGCLASS_LIKE, args, this);
	}

	@Override
	void getNamesStartsWithNumber()
	{
		Loader<Cursor> loader = getLoaderManager().getLoader(DrugNameProvider.SEARCH_DRUGCLASS_WITHNUMBER);
		if (loader == null)
			getLoaderManager().initLoader(DrugNameProvider.SEARCH_DRUGCLASS_WITHNUMBER, null, this);
		else
			getLoaderManager().restartLoader(DrugNameProvider.SEARCH_DRUGCLASS_WITHNUMBER, null, this);
	}

	@Override
	void getFromNameList(String nameList)
	{
	}

	@Override
	void getNamesByIds(String ids)
	{
		Log.d(TAG, "Not implemented");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		final Intent intent = new Intent(this, DrugNameListActivity.class);
		intent.setAction(Constants.DRUG_IN_CLASS_LIST);
		final TextView dcNameView = (TextView) v.findViewById(R.id.one_drug_name);
		final String dcName = dcNameView.getText().toString();
		final TextView idView = (TextView) v.findViewById(R.id.other_name);
		// The other_name view holds the class's id text, which is passed on as SELECTED_ID.
		final String ids = idView.getText().toString();
		intent.putExtra(SELECTED_ID, ids);
		intent.putExtra(SELECTED_NAME, dcName);
		startActivity(intent);
	}
}
