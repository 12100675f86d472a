/*
 * Home screen with three buttons, each opening another activity through an explicit intent with
 * ACTION_MAIN. While the static done flag is false, it shows a progress indicator and hides the
 * bottom buttons. A background thread meanwhile runs getDrugNameCount on the DB singleton. When
 * that call returns, message 100 goes to a Handler that hides the indicator and shows the buttons
 * again. Because done is static, instances created later in the same process skip the loading
 * display.
 */
package gov.nih.nlm.sis.lactmed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class HomeActivity extends Activity {
	/**
	 * Set to true only after the warm-up query returns; being static, it keeps its value across
	 * activity instances in the process.
	 */
	static boolean done = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		TextView shortSummary = (TextView) findViewById(R.id.short_summary);
		shortSummary.setText(R.string.homeinfo);
		shortSummary.setMovementMethod(new ScrollingMovementMethod());
		
		findViewById(R.id.drug_name_button).setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v) {
						Intent intentSearch = new Intent(HomeActivity.this, DrugNameListActivity.class);
						
						intentSearch.setAction(Intent.ACTION_MAIN);
						startActivity(intentSearch);	
					}
				});
		findViewById(R.id.drug_class_button).setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v) {
						Intent intentSearch = new Intent(HomeActivity.this, DrugClassListActivity.class);
						
						intentSearch.setAction(Intent.ACTION_MAIN);
						startActivity(intentSearch);	
					}
				});
		
		findViewById(R.id.info_button).setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v) {
						Intent intentSearch = new Intent(HomeActivity.this, InfoActivity.class);
						
						intentSearch.setAction(Intent.ACTION_MAIN);
						startActivity(intentSearch);	
					}
				});
		
		final ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar);
		final TextView loading = (TextView) findViewById (R.id.loading);
		
		if(!done){
			pb.setVisibility(View.VISIBLE);
			loading.setVisibility(View.VISIBLE);
			hideBottomButtons();
			// This Handler is created in onCreate, so it is bound to the main thread's looper and
			// handleMessage may change views safely.
			final Handler myHandler = new Handler(){
				public void handleMessage(Message msg){
					pb.setVisibility(View.GONE);
					loading.setVisibility(View.GONE);
					showBottomButtons();
					removeMessages(100);
				}
			};
			Thread background = new Thread(){
				public void run(){
					done = false;
					// The returned count is discarded; only the fact that the call has completed
					// is used to end the loading state.
					LactMedDB.getInstance( getApplicationContext() ).getDrugNameCount();
					done = true;
					// The message is sent after done is set, so an instance created after the
					// buttons reappear also takes the else branch.
					myHandler.sendEmptyMessage(100);
				}
			};
			background.start();	
		}else {
			// The bottom buttons are left at their layout visibility here, since hideBottomButtons
			// was not called on this path.
			pb.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
		}
		
	}
	
	public void hideBottomButtons(){
		findViewById(R.id.bottom_buttons).setVisibility(View.GONE);
	}
	
	public void showBottomButtons(){
		findViewById(R.id.bottom_buttons).setVisibility(View.VISIBLE);
	}
}
