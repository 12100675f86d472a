/*
 * Application subclass that holds three mutable strings (document number, search term and drug
 * name) through getters and setters, reachable from any component through the application
 * instance. On onTerminate it closes the LactMedDB singleton.
 */
package gov.nih.nlm.sis.lactmed;

import android.app.Application;

public class LactMedApp extends Application{
	private final static String TAG = "LactMedApp";
	private String docno;
	private String searchTerm;
	private String drugName;
	
	public String getDocno() {
		return docno;
	}
	public void setDocno(String docno) {
		this.docno = docno;
	}
	public String getSearchTerm() {
		return searchTerm;
	}
	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}
	
	@Override
	public void onTerminate(){
		// The close goes through getInstance, so if no instance exists yet, one may be created
		// just to be closed.
		LactMedDB.getInstance( this ).close();   // clean-up DB objects
		super.onTerminate();
	}
	public String getDrugName() {
		return drugName;
	}
	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}
}
