/*
 * Lists the alternate drugs for one record and opens the record of the drug tapped. onCreate reads
 * the alternate-drug string and the drug name from the launching intent, and onResume splits that
 * string into list rows. onListItemClick turns the tapped row into a name lookup through
 * DrugNameProvider and passes the first returned column to DrugRecordActivity as DOCNO. The
 * altNames field is saved and restored with the instance state.
 */
package gov.nih.nlm.sis.lactmed;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class AlternateDrugActivity extends ListActivity
{
	/**
	 * Bundle key under which altNames is saved across recreation.
	 */
	protected String ALT_NAMES = "altNames";
	protected String altNames;

	@Override
	public void onSaveInstanceState(Bundle savedState)
	{
		savedState.putString(ALT_NAMES, altNames);
		super.onSaveInstanceState(savedState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedState)
	{
		super.onRestoreInstanceState(savedState);
		// Runs after onCreate and before onResume, so the saved value replaces the one just read
		// from the intent.
		altNames = savedState.getString(ALT_NAMES);
	}

	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
		setContentView(R.layout.drugnames);

		View homeView = findViewById(R.id.IB_home);
		if (homeView != null)
		{
			homeView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					final Intent i = new Intent(v.getContext(), HomeActivity.class);
					// If HomeActivity is already in the task, CLEAR_TOP closes the activities
					// above it.
					startActivity(i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			});
		}

		OnClickListener drugNameListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Intent nameListIntent = new Intent(AlternateDrugActivity.this, DrugNameListActivity.class);
				nameListIntent.setAction(Intent.ACTION_MAIN);
				startActivity(nameListIntent);
			}
		};
		findViewById(R.id.drug_name_button).setOnClickListener(drugNameListener);

		OnClickListener drugClassListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Intent classListIntent = new Intent(AlternateDrugActivity.this, DrugClassListActivity.class);
				classListIntent.setAction(Intent.ACTION_MAIN);
				startActivity(classListIntent);
			}
		};
		findViewById(R.id.drug_class_button).setOnClickListener(drugClassListener);

		Intent intent = getIntent();
		// Throws if the intent has no extras or no alternate-drug string. The trimmed value
		// decides in onResume whether a list or a toast is shown.
		altNames = intent.getExtras().getString(Constants.ALTERNATE_DRUG).trim();
		final TextView topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText(intent.getStringExtra(Constants.DRUG_NAME));

		TextView titleView = (TextView) findViewById(R.id.title_drug_in_class);
		titleView.setText(TITLE);
		findViewById(R.id.abcScrollView).setVisibility(View.GONE);
		findViewById(R.id.IB_search).setVisibility(View.GONE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (!altNames.isEmpty())
		{
			// Semicolons become commas so that both separators split alike: "A; B, C" becomes "A,
			// B, C" and then ["A", "B", "C"]. "A;B" has no space after the comma, so it stays one
			// row.
			altNames = altNames.replace(';', ',');
			String[] data = altNames.trim().split(", ");
			System.out.print(data);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.drugname_row, R.id.one_drug_name, data);
			final ListView list = getListView();
			list.setAdapter(adapter);
		}
		else
			Toast.makeText(this, "There is no alternate drug.", Toast.LENGTH_SHORT).show();
	}

	private static final CharSequence TITLE = "Alternate Drugs";

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		final String selectedDrug = (String) l.getItemAtPosition(position);

		Intent intent = new Intent(this, DrugRecordActivity.class);

		try
		{
			// A leading parenthesized tag is cut off before the lookup: "(US) Foo" gives "Foo". A
			// row without ')' is used whole.
			int startPos = selectedDrug.indexOf(')');
			String drugName = selectedDrug;
			if (startPos >= 0)
				drugName = selectedDrug.substring(startPos + 1).trim();

			Uri uri = Uri.parse(DrugNameProvider.CONTENT_URI + "/drugname/names");
			// The name goes in as the single selection argument that the provider's drugname/names
			// case reads.
			Cursor c = getContentResolver().query(uri, null, null, new String[] { drugName }, null);
			if (c == null || c.getCount() == 0)
			{
				Toast.makeText(this, "Record not found", Toast.LENGTH_SHORT).show();
				if (c != null) c.close();
				return;
			}

			c.moveToFirst();
			intent.putExtra(Constants.DOCNO, c.getString(0));
			c.close();

			TextView dnView = (TextView) v.findViewById(R.id.one_drug_name);
			// The search term is the full row text, tag included, unlike the trimmed name used for
			// the lookup.
			String searchTerm = dnView.getText().toString();
			intent.putExtra(Constants.SEARCH_TERM, searchTerm);
			startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure during the lookup or launch ends this screen.
			finish();
		}
	}

	public void onSearchButtonClicked(View view) throws Exception
	{
		onSearchRequested();
	}

}
