/*
 * Shows one text section of a drug record, with the drug name, search term and title taken from
 * intent extras. The CONTENT_TEXT extra is loaded as HTML into a WebView with built-in zoom
 * controls on a grey background. Two buttons start the drug-name list and the drug-class list
 * screens.
 */
package gov.nih.nlm.sis.lactmed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class DrugRecordInfoActivity extends OptionMenuActivity {
	private static final String TAG = "DrugRecordInfoActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.drug_record_info);
		
		TextView drugName = (TextView) findViewById(R.id.drugname_found);
		drugName.setText(getIntent().getStringExtra(Constants.DRUG_NAME));

		TextView searchTerm = (TextView) findViewById(R.id.search_term_info);
		searchTerm.setText(getIntent().getStringExtra(Constants.SEARCH_TERM));
		
		TextView drug_info_title = (TextView) findViewById(R.id.drug_info_title);
		drug_info_title.setText(getIntent().getStringExtra(Constants.TITLE));

		
		WebView webView = (WebView) findViewById(R.id.description1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);

		webView.setBackgroundColor(getResources().getColor(R.color.grey_background));

		// Shows the zoom controls enabled just above as the screen opens.
		webView.invokeZoomPicker();
		
		String text = getIntent().getStringExtra(Constants.CONTENT_TEXT);
			// With a null base URL and a UTF-8 text/html type, the extra's markup renders as
			// given.
			webView.loadDataWithBaseURL(null, 
					Util.nullToNA(text, this), 
								      "text/html", 
								      "UTF-8", 
								      null);		

		
		Button button_name = (Button) findViewById(R.id.drug_name_button);
		button_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent indexIntent = new Intent(DrugRecordInfoActivity.this, DrugNameListActivity.class);
				// Each tap starts the list activity with ACTION_MAIN set on its intent.
				indexIntent.setAction(Intent.ACTION_MAIN);
				startActivity(indexIntent);
			}});
		
		Button button_medical_class = (Button) findViewById(R.id.drug_class_button);
		button_medical_class.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent indexIntent = new Intent(DrugRecordInfoActivity.this, DrugClassListActivity.class);
				indexIntent.setAction(Intent.ACTION_MAIN);
				startActivity(indexIntent);
			}});
	}
}
