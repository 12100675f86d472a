/*
 * Shows the home screen and wires three buttons that start the drug name list, the drug class list
 * and the info screen. On the first creation in the process it also warms up the drug database
 * before showing the bottom buttons. A worker thread calls LactMedDB.getDrugNameCount, sets the
 * static done flag, and posts message 100 to a Handler built on the UI thread. That handler hides
 * the progress bar and loading text and reveals the buttons. Later creations see done already true
 * and skip the load.
 */
package gov.nih.nlm.sis.lactmed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AboutActivity extends Activity
{
	/**
	 * Static, so it outlives each activity instance for the life of the process; the worker thread
	 * writes it and onCreate reads it.
	 */
	static boolean done;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		TextView shortSummary = (TextView) findViewById(R.id.short_summary);
		shortSummary.setText(R.string.homeinfo);

		OnClickListener drugNameListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Intent nameListIntent = new Intent(AboutActivity.this, DrugNameListActivity.class);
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
				final Intent classListIntent = new Intent(AboutActivity.this, DrugClassListActivity.class);
				classListIntent.setAction(Intent.ACTION_MAIN);
				startActivity(classListIntent);
			}
		};
		findViewById(R.id.drug_class_button).setOnClickListener(drugClassListener);

		OnClickListener infoListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Intent infoIntent = new Intent(AboutActivity.this, InfoActivity.class);
				infoIntent.setAction(Intent.ACTION_MAIN);
				startActivity(infoIntent);
			}
		};
		findViewById(R.id.info_button).setOnClickListener(infoListener);

		final ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar);
		final TextView loading = (TextView) findViewById(R.id.loading);

		if (!done)
		{
			pb.setVisibility(View.VISIBLE);
			loading.setVisibility(View.VISIBLE);
			// The buttons stay hidden until the handler runs, so none can be tapped while the
			// first database call is still running.
			hideBottomButtons();

			// Created here on the UI thread, so handleMessage also runs on the UI thread, where
			// view changes are allowed.
			final Handler myHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					pb.setVisibility(View.GONE);
					loading.setVisibility(View.GONE);
					showBottomButtons();

					// Drops any other message 100 still queued on this handler.
					removeMessages(100);
				}
			};

			// Opens the database in the background, then reveals the buttons
			Thread t = new Thread()
			{
				@Override
				public void run()
				{
					done = false;
					LactMedDB.getInstance(AboutActivity.this.getApplicationContext()).getDrugNameCount();
					done = true;
					myHandler.sendEmptyMessage(100);
				}
			};

			t.start();
		}
		else
		{
			pb.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
		}
	}

	public void hideBottomButtons()
	{
		findViewById(R.id.bottom_buttons).setVisibility(View.GONE);
	}

	public void showBottomButtons()
	{
		findViewById(R.id.bottom_buttons).setVisibility(View.VISIBLE);
	}

}
