package gov.nih.nlm.sis.lactmed;

import java.util.List;

/**
 * FullRecord represents the full detail for a given drug.
 * This includes a breakdown of links to sections detailing a drug.
 *
 */
public class FullRecord {

	/**
	 * Numeric document number, used to build the shared record link.
	 */
	private int docNo;
	private String drugName;
	private String casNum;
	private String scientificName;
	private List<String> synonymList;
	/**
	 * The array is handed out as is, so changes by a caller show up in the record; a record with
	 * no class list keeps the empty array.
	 */
	private String[] drugClasses = new String[0];
	private String summaryOfUse;
	private String drugLevel;
	private String alterDrug;
	/**
	 * Reference texts; the record screen joins them with blank lines between. A record with no
	 * references keeps the empty array.
	 */
	private String[] references = new String[0];
	private String effectOnInfant;
	private String effectOnLactation;
	
	public int getDocNo() {
		return docNo;
	}
	
	public void setDocNo(int docNo) {
		this.docNo = docNo;
	}
	
	public String getDrugName() {
		return drugName;
	}
	
	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}
	
	public String getCasNum() {
		return casNum;
	}
	
	public void setCasNum(String casNum) {
		this.casNum = casNum;
	}
	
	public List<String> getSynonymList() {
		return synonymList;
	}
	public void setSynonymList(List<String> synonymList) {
		this.synonymList = synonymList;
	}
	
	public String[] getDrugClasses() {
		return drugClasses;
	}
	
	public void setDrugClasses(String[] drugClasses) {
		this.drugClasses = drugClasses;
	}
	
	public String getSummaryOfUse() {
		return summaryOfUse;
	}
	
	public void setSummaryOfUse(String summaryOfUse) {
		this.summaryOfUse = summaryOfUse;
	}
	
	public String getDrugLevel() {
		return drugLevel;
	}
	
	public void setDrugLevel(String drugLevel) {
		this.drugLevel = drugLevel;
	}
	
	public String getAlterDrug() {
		return alterDrug;
	}
	
	public void setAlterDrug(String alterDrug) {
		this.alterDrug = alterDrug;
	}
	
	public String[] getReferences() {
		return references;
	}
	
	public void setReferences(String[] references) {
		this.references = references;
	}

	public String getEffectOnInfant() {
		return effectOnInfant;
	}

	public void setEffectOnInfant(String effectOnInfant) {
		this.effectOnInfant = effectOnInfant;
	}

	public String getEffectOnLactation() {
		return effectOnLactation;
	}

	public void setEffectOnLactation(String effectOnLactation) {
		this.effectOnLactation = effectOnLactation;
	}

	public String getScientificName() {
		return scientificName;
	}

	public void setScientificName(String scientificName) {
		this.scientificName = scientificName;
	}
	
	
}
