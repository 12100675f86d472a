/*
 * Holds the string keys used as intent extras and actions between the activities. It also holds a
 * regular expression, a marker string and URL prefixes used for text matching and links.
 */
package gov.nih.nlm.sis.lactmed;

public class Constants
{
	public static final String DOCNO = "gov.nih.nlm.sis.latcmed.docno";
	public static final String CASRN = "gov.nih.nlm.sis.latcmed.casrn";
	public static final String TITLE = "gov.nih.nlm.sis.latcmed.title";
	public static final String SUMMARY = "gov.nih.nlm.sis.latcmed.summary";
	public static final String DRUGCLASS = "gov.nih.nlm.sis.latcmed.drugclass";
	public static final String DRUG_NAME = "gov.nih.nlm.sis.latcmed.drugName";
	public static final String LACTATION = "gov.nih.nlm.sis.latcmed.lactation";
	public static final String INFANT = "gov.nih.nlm.sis.latcmed.infant";
	public static final String REFERENCES = "gov.nih.nlm.sis.latcmed.references";
	/**
	 * Key under which AlternateDrugActivity expects the alternate-drug string; its onCreate throws
	 * when the string is absent.
	 */
	public static final String ALTERNATE_DRUG = "gov.nih.nlm.sis.latcmed.alterate drug";
	public static final String DRUGLEVEL = "gov.nih.nlm.sis.latcmed.druglevel";
	public static final String CONTENT_TEXT = "gov.nih.nlm.sis.latcmed.contentText";
	/**
	 * Group 1 keeps any spaces after the colon, so "PMID: 12345" yields " 12345".
	 */
	public static final String PMID_PATTERN = "PMID:([ ]*[0-9]*)";
	public static final String PMID_SCHEME = "http://www.ncbi.nlm.nih.gov/m/pubmed/";
	public static final String SUPPLEMENT_PATTERN = "#AboutActivity dietary supplements#";
	public static final String SUPPLEMENT_SCHEME = "http://toxnet.nlm.nih.gov/help/LactMedDietarySupps.htm";
	public static final String SELECT_SUGGESTED_DRUG= "gov.nih.nlm.sis.latcmed.SELECT_SUGGESTED_DRUG";
	public static final String SELECT_SUGGESTED_CLASS= "gov.nih.nlm.sis.latcmed.SELECT_SUGGESTED_CLASS";
	public static final String SEARCH_TERM = "gov.nih.nlm.sis.latcmed.searchTerm";
	/**
	 * DrugClassListActivity sets this as the intent action, and DrugNameListActivity checks for it
	 * to hide the second name.
	 */
	public static final String DRUG_IN_CLASS_LIST = "DRUG_IN_CLASS_LIST";
	public static final String ALTERNATED_DRUG = "ALTERNATED_DRUG";
}
