/*
 * Base activity that wires the drug name, drug class and home buttons and the options menu to the
 * browse, info and home screens. onCreate sets no layout, so the buttons are looked up in onStart,
 * after a subclass's onCreate has set its content view. Only the home button is optional; the
 * other two must exist in the layout.
 */
package gov.nih.nlm.sis.lactmed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class OptionMenuActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart(){
	super.onStart();
	
	// onStart runs each time the activity becomes visible, so the listeners are attached again on
	// every start.
	View.OnClickListener drugNameListener = new View.OnClickListener() {
		public void onClick( View v ) {
			Intent intent = new Intent( v.getContext(), DrugNameListActivity.class );
			intent.setAction(Intent.ACTION_MAIN);
			startActivity( intent );
			
		}};
		
	
	Button drugNameButton = (Button) findViewById( R.id.drug_name_button );
	drugNameButton.setOnClickListener(drugNameListener);
	
	Button drugClassButton = (Button) findViewById( R.id.drug_class_button );
	drugClassButton.setOnClickListener(new View.OnClickListener() {
		public void onClick( View v ) {
			Intent intent = new Intent( v.getContext(), DrugClassListActivity.class );
			intent.setAction(Intent.ACTION_MAIN);
			
			startActivity( intent);
			
			
		}});

	
	View homeButton = findViewById(R.id.IB_home);
	// findViewById returns null when the layout lacks this button, so the listener is only
	// attached when it is present.
	if (homeButton != null) {
		homeButton.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				startActivity(new Intent(v.getContext(), HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				// finish removes this screen after going home.
				finish();
			}});
	}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater =  super.getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    return true;
	}

	/**
	 * Returns true for the three handled items and false otherwise, so other items fall through to
	 * default handling.
	 */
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
		
	/**
	 * Makes the info, drug name and drug class buttons unclickable; enableBottomButtons reverses
	 * it. All three ids must be in the layout.
	 */
	public void disableBottomButtons(){
		findViewById(R.id.info_button).setClickable(false);
		findViewById(R.id.drug_name_button).setClickable(false);
		findViewById(R.id.drug_class_button).setClickable(false);
		

	}
	
	public void enableBottomButtons(){
		findViewById(R.id.info_button).setClickable(true);
		findViewById(R.id.drug_name_button).setClickable(true);
		findViewById(R.id.drug_class_button).setClickable(true);
		

	}
	
	 
}
