/*
 * Builds and queries a local SQLite store of drug records. On first creation or on an upgrade, the
 * nested open helper drops and recreates three tables: a name lookup, a drug-class lookup and full
 * records. It fills them from three raw text resources, then indexes the records and copies record
 * names into the name lookup. One shared instance wraps the helper; its query methods return
 * Cursors shaped with an _id column and search-suggestion columns, and getFullRecord maps one
 * record row into a FullRecord.
 */
package gov.nih.nlm.sis.lactmed;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LactMedDB {
	public static final String NAME_TYPE="NAME_TYPE";
	public static final String DOCNO ="DOCNO";
	public static final String DRUG_NAME="NAME";
	public static final String DRUG_CLASS="DRUG_CLASS";
	public static final String DOCNOLIST="DOCNO_LIST";
	public static final String OTHER_NAME="NAME1";
	/**
	 * Regex patterns for TextUtils.split, which match a literal "$$" between list items.
	 */
	private static final String REFERENCE_DELIMITER = "\\$\\$";
	private static final String DRUGCLASS_DELIMITER = "\\$\\$";
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which rebuilds every table from the raw
	 * resources.
	 */
	private static final int DATABASE_VERSION = 7;
	private static final String TAG = "LactMedDB";
	/**
	 * Created lazily by getInstance; the Context passed on that first call is the one the helper
	 * keeps for reading resources.
	 */
	private static LactMedDB dbInstance;	
	private static final String DATABASE_NAME = "lactmed.db";
	
	/**
	 * Regex for a literal pipe, the field separator in the two lookup resources.
	 */
	private static final String SEPERATOR = "\\|";	
	
	
	private LactMedDBOpenHelper mDatabaseOpenHelper;
	
	private static final String DRUGCLASS_TABLE_CREATE =
			"CREATE TABLE DRUGCLASS_DOCNO_LOOKUP (DRUG_CLASS text, DOCNO_LIST text);";
	private static final String DRUGCLASS_TABLE_DROP =
			"drop table if exists DRUGCLASS_DOCNO_LOOKUP;";


	/**
	 * Each line of the full_record resource is appended to this prefix; SQLite accepts the
	 * backtick quoting and matches the table name to FULL_RECORDS regardless of case.
	 */
	private static final String INSERT_SQL_COMMAND = "INSERT INTO `full_records` VALUES " ;



	public static final LactMedDB getInstance(Context ctx){
		if(dbInstance==null){
			dbInstance = new LactMedDB(ctx);
		}
		return dbInstance;
	}


	
	
	private LactMedDB(Context context){
		
		mDatabaseOpenHelper = new LactMedDBOpenHelper(context);
	}
	/**
	 * Closes the helper's open database; a later query reopens it through getReadableDatabase.
	 */
	public void close(){
		mDatabaseOpenHelper.close();
	}
	/**
	 * NAME1 is never set by the loader; postProcess fills it only for rows of type 'mna', so other
	 * rows keep NULL.
	 */
	private static final String NAME_DOCNO_TABLE_CREATE =
			"CREATE TABLE NAME_DOCNO_LOOKUP (NAME text, DOCNO integer, NAME_TYPE text, NAME1 text);";
	private static final String NAME_DOCNO_TABLE_DROP =
			"drop table if exists NAME_DOCNO_LOOKUP;";
	
	/**
	 * The INSERT statements built from the resource give no column list, so their values must
	 * follow this column order; getFullRecord also reads these columns by position.
	 */
	private static final String FULLRECORD_TABLE_CREATE =
			"CREATE TABLE FULL_RECORDS (DOCNO integer, date TEXT, name TEXT, rn TEXT, classList TEXT, summary TEXT, druglevel TEXT, sef TEXT, lef TEXT, altd TEXT, ref TEXT,scna TEXT);";
	private static final String FULLRECORD_TABLE_DROP =
			"drop table if exists FULL_RECORDS;";

	private static class LactMedDBOpenHelper extends SQLiteOpenHelper {
		private final Context mHelperContext;
		private SQLiteDatabase mDatabase;
		
	
		LactMedDBOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mHelperContext = context;
		}
	
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each table is dropped before creation so that onUpgrade can reuse this method on a
			// database that already has the tables.
			db.execSQL(NAME_DOCNO_TABLE_DROP);
			db.execSQL(NAME_DOCNO_TABLE_CREATE);
			db.execSQL(DRUGCLASS_TABLE_DROP);
			db.execSQL(DRUGCLASS_TABLE_CREATE);			
			db.execSQL(FULLRECORD_TABLE_DROP);			
			db.execSQL(FULLRECORD_TABLE_CREATE);			
			
			
			// The loaders use the database handed to onCreate, because asking the helper for a
			// database while it is still being created is not allowed.
			mDatabase = db;
			// SQLiteOpenHelper runs onCreate inside a transaction, so an exception thrown from
			// loadData rolls back the whole build.
			loadData();
		}
		
		private void loadFullRecords() throws Exception {
		
			InputStream fis = mHelperContext.getResources().openRawResource(R.raw.full_record);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis,"UTF-8"));
			String line =null;
			
			try{
				// Example: a line (1,'a\'b') becomes INSERT INTO `full_records` VALUES (1,'a''b').
				// Quotes are converted first; stripping backslashes first would leave a bare quote
				// that ends the string early.
				while ((line = reader.readLine()) != null) {
					// each line holds the VALUES part of an insert; turn backslash-escaped quotes into SQLite quoting
					line = line.replace("\\'", "''").replace("\\", "");					
					line = INSERT_SQL_COMMAND  + line;					
					mDatabase.execSQL(line);					
				}
			}catch(Exception e){				
				// Logs the already-rewritten statement that failed, then rethrows so that onCreate
				// aborts.
				Log.e(TAG,"bad sql=" + line);
				throw e;
			}finally{
				reader.close();				
			}
			
		}
		/**
		 * The DOCNO index speeds up the correlated subquery in the update and the record lookups
		 * in getFullRecord. The update gives each 'mna' name row the name of the full record with
		 * the same DOCNO, or NULL when no such record exists.
		 */
		private void postProcess(){
			String[] sqls = {
					"CREATE INDEX fullrecords_doc_idx ON FULL_RECORDS(DOCNO);",
					"update NAME_DOCNO_LOOKUP set name1 = (select name from FULL_RECORDS where docno=NAME_DOCNO_LOOKUP.docno) where name_type = 'mna';"
					
			};
			
			for(String sql:sqls){
				mDatabase.execSQL(sql);
			}
		}
		/**
		 * Each line is "class|list". Lines with fewer than two fields, including empty lines,
		 * which split to an empty array, are skipped, and extra fields are ignored. For example,
		 * "X|1,2" stores class "X" with list "1,2".
		 */
		private void loadDrugClassLookup() throws Exception{
			Log.d(TAG,"Loading DrugClass/Docno lookup");
			InputStream fis = mHelperContext.getResources().openRawResource(R.raw.drugclass_docno);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis,"UTF-8"));
			String line =null;
			String[] tokens =null;
			ContentValues values = new ContentValues();
			
			try{
				while ((line = reader.readLine()) != null) {
					tokens = TextUtils.split(line, SEPERATOR);
					if (tokens.length<2) continue;
				 	// One ContentValues is reused for every row, so it is cleared before each row
				 	// is filled.
				 	values.clear();
					values.put(DRUG_CLASS, tokens[0].trim());
					values.put(DOCNOLIST, tokens[1].trim());
					mDatabase.insert("DRUGCLASS_DOCNO_LOOKUP", null, values);
				}
			}catch(Exception e){
				throw e;
			}finally{
				reader.close();
			}
			Log.d(TAG,"Done loading DrugClass/DOCNO lookup.");
		}
		/**
		 * The two lookups and the records must all be loaded before postProcess, which reads both
		 * NAME_DOCNO_LOOKUP and FULL_RECORDS. Checked exceptions are wrapped because onCreate
		 * cannot declare them.
		 */
		private void loadData() {
				try {
					loadNameDocno();
					loadDrugClassLookup();
					loadFullRecords();
					postProcess();
				} catch (Exception e) {			
					throw new RuntimeException(e);
				}
				
		}

		/**
		 * Each line is "name|docno|type", and lines with fewer than three fields are skipped.
		 * DOCNO is put as text, and the INTEGER column affinity stores numeric text as an integer.
		 */
		private void loadNameDocno() throws Exception{
			Log.d(TAG,"Loading Name/Docno lookup");
			InputStream fis = mHelperContext.getResources().openRawResource(R.raw.drugname_mna_docno);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis,"UTF-8"));
			String line =null;

			String[] tokens =null;
			ContentValues values = new ContentValues();
			try{
				while ((line = reader.readLine()) != null) {
					tokens = TextUtils.split(line, SEPERATOR);
					if (tokens.length<3) continue;
				 	values.clear();
					values.put(DRUG_NAME, tokens[0].trim());
					values.put(DOCNO, tokens[1].trim());
					values.put(NAME_TYPE, tokens[2].trim());
					mDatabase.insert("NAME_DOCNO_LOOKUP", null, values);
				}
			}catch(Exception e){
				throw e;
			}finally{
				reader.close();
			}
			Log.d(TAG,"Done loading Name/DOCNO lookup.");
		}
		
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {			
				Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
	                    + newVersion + ", which will destroy all old data");
				onCreate(db) ;
			
		}
	
		/**
		 * count(*) always yields exactly one row, so reading column 0 after moveToFirst is safe
		 * even for an empty table. Any error is logged and rethrown unchecked, and the cursor is
		 * closed in every case.
		 */
		public int getDrugNameCount(){
			Cursor cursor = null;
			try {			
				String sql = "select count(*)  from NAME_DOCNO_LOOKUP";
				cursor = this.getReadableDatabase().rawQuery(sql, null);
				cursor.moveToFirst();
				
				return cursor.getInt(0);
			} catch (Exception e) {
				Log.e(TAG, "database exception",e);
				throw new RuntimeException(e);
			}finally{
				if(cursor!=null && !cursor.isClosed()) cursor.close();
			}	
			
		}
		
	}

	
	
	public int getDrugNameCount(){
		
		return mDatabaseOpenHelper.getDrugNameCount();
	}

	/**
	 * A prefix match, built as text + "%". SQLite LIKE ignores ASCII case, and any % or _ inside
	 * text also act as wildcards. DOCNO is aliased _id for cursor adapters. The caller owns the
	 * returned cursor and must close it.
	 */
	public Cursor  getDrugNamesLike(String text) throws Exception{
		Cursor cursor = null;
		try {			
			String sql = "select " + DOCNO +  " _id, " + 
			DRUG_NAME + ", " + NAME_TYPE + ", "+ OTHER_NAME + 
			" from NAME_DOCNO_LOOKUP where " + DRUG_NAME + " like ?";		
			cursor = mDatabaseOpenHelper.getReadableDatabase().rawQuery(sql, new String[]{text + "%"});
			cursor.moveToFirst();
			return cursor;
		} catch (Exception e) {
			Log.e(TAG, "database exception",e);
			throw e;
		}
		
	}
	/**
	 * An exact match with =, which unlike the LIKE lookups is case-sensitive.
	 */
	public Cursor  getDrugWithName(String name) throws Exception{
		Cursor cursor = null;
		try {			
			String sql = "select " + DOCNO +  " _id, " + 
			DRUG_NAME + ", " + NAME_TYPE + ", "+ OTHER_NAME + 
			" from NAME_DOCNO_LOOKUP where " + DRUG_NAME + " = ?";		
			cursor = mDatabaseOpenHelper.getReadableDatabase().rawQuery(sql, new String[]{name});
			cursor.moveToFirst();
			return cursor;
		} catch (Exception e) {
			Log.e(TAG, "database exception",e);
			throw e;
		}
		
	}	
	public Cursor getDrugNameSuggestions(String query) throws Exception{
		Cursor cursor = null;
		try {			
			
			// The WHERE clause refers to the alias suggest_text_1, which SQLite resolves to NAME.
			// DISTINCT only drops rows in which every selected column is equal.
			String sql = "select distinct NAME as " + SearchManager.SUGGEST_COLUMN_TEXT_1 + ", "+ 
							OTHER_NAME +  " suggest_text_2, " +	DOCNO +  " suggest_intent_data, DOCNO _id, name as suggest_intent_query from NAME_DOCNO_LOOKUP where suggest_text_1 like ?";		
			cursor = mDatabaseOpenHelper.getReadableDatabase().rawQuery(sql, new String[]{query + "%"});
			// getCount runs the query; the cursor is moved to its first row only when there are
			// results.
			if(cursor!=null && cursor.getCount()!=0){
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {
			Log.e(TAG, "getDrugNameSuggestions() database exception",e);
			throw e;
		}		
	}
	public Cursor getDrugClassSuggestions(String query) throws Exception{
		Cursor cursor = null;
		try {			
			
			// The whole docno list string serves both as _id and as the suggestion's intent data.
			String sql = "select docno_list _id, " + DRUG_CLASS + " as " + SearchManager.SUGGEST_COLUMN_TEXT_1 + ", "+ 
				 DOCNOLIST + " as suggest_intent_data,  " +
				 DRUG_CLASS +" as suggest_intent_query from DRUGCLASS_DOCNO_LOOKUP where suggest_text_1 like ?";		
			cursor = mDatabaseOpenHelper.getReadableDatabase().rawQuery(sql, new String[]{query + "%"});
			if(cursor!=null && cursor.getCount()!=0){
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {
			Log.e(TAG, "getDrugNameSuggestions() database exception",e);
			throw e;
		}		
	}
	
	public Cursor getDrugClassNamesLike(String text) throws Exception{
		Cursor cursor = null;
		try {			
			// The class is aliased NAME, so these rows carry the same column names as the
			// drug-name results.
			String sql = "select " + DRUG_CLASS +  " as " + DRUG_NAME +  ", docno_list _id "+ 					
					" from DRUGCLASS_DOCNO_LOOKUP where " + DRUG_CLASS + " like ? ORDER BY drug_class ASC";		
			
			cursor = mDatabaseOpenHelper.getReadableDatabase().rawQuery(sql, new String[]{text + "%"});
			cursor.moveToFirst();
			return cursor;
		} catch (Exception e) {
			Log.e(TAG, "database exception",e);
			throw e;
		}
		
	}
	public Cursor getFromNameList(String nameList) throws Exception{
		// names are separated by ", "; bind each one as its own parameter
		String[] names = nameList.trim().split(", ", -1);
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			if (i > 0) placeholders.append(',');
			placeholders.append('?');
		}
	
		Cursor cursor = null;
		try {			
			String sql = "select " + DOCNO +  " _id, " + 
			DRUG_NAME + ", " + NAME_TYPE + ", "+ OTHER_NAME + 
			" from NAME_DOCNO_LOOKUP where " + DRUG_NAME + " in ("+ placeholders+")";		
			
			cursor = mDatabaseOpenHelper.getReadableDatabase().rawQuery(sql, names);
			if(cursor!=null && cursor.getCount()!=0){
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {
			Log.e(TAG, "database exception",e);
			throw e;
		}
	}
	public Cursor getOrderedDrugNames() throws Exception{
		Cursor cursor = null;
		try {			
			// No ORDER BY is given, so the rows come back in SQLite's scan order, and the cursor
			// is not moved.
			String sql = "select " + DOCNO +  " _id, " + 
				DRUG_NAME + ", " + OTHER_NAME + 				
				" from NAME_DOCNO_LOOKUP ";		
			
			cursor = mDatabaseOpenHelper.getReadableDatabase().rawQuery(sql, null);
				return cursor;
		} catch (Exception e) {
			Log.e(TAG, "database exception",e);
			throw e;
		}
	}
	
	public Cursor getOrderedDrugName0_9() throws Exception{
		Cursor cursor = null;
		try {			
			// Keeps names whose first character sorts between '0' and '9' as text, which means
			// names that start with a digit.
			String sql = "select " + DOCNO +  " _id, " + 
				DRUG_NAME + ", " + OTHER_NAME + 				
				" from NAME_DOCNO_LOOKUP where SUBSTR(" + DRUG_NAME + ",1,1) <='9' and SUBSTR("+ DRUG_NAME +",1,1)>='0' ";		
			
			cursor = mDatabaseOpenHelper.getReadableDatabase().rawQuery(sql, null);
			return cursor;
		} catch (Exception e) {
			Log.e(TAG, "database exception",e);
			throw e;
		}
		
	}
	public Cursor getOrderedDrugClassNames0_9() throws Exception{
		Cursor cursor = null;
		try {			
			// In the WHERE clause, NAME resolves to the alias of DRUG_CLASS, so the filter tests
			// the class's first character. The class is returned again as name1.
			String sql = "select " + DRUG_CLASS +  " "+ DRUG_NAME+	", docno_list _id, " + 
				
					DRUG_CLASS + " name1 from DRUGCLASS_DOCNO_LOOKUP " +
				" where SUBSTR(" + DRUG_NAME + ",1,1) <='9' and SUBSTR("+ DRUG_NAME +",1,1)>='0' ORDER BY " + DRUG_NAME + " ASC";		
			
			cursor = mDatabaseOpenHelper.getReadableDatabase().rawQuery(sql, null);
			return cursor;
		} catch (Exception e) {
			Log.e(TAG, "database exception",e);
			throw e;
		}
	
	}
	public Cursor getOrderedDrugClassNames() throws Exception{
		Cursor cursor = null;
		try {			
			// Here name1 carries the docno list, unlike the 0_9 variant, where it repeats the
			// class.
			String sql = "select " + DRUG_CLASS +  " "+ DRUG_NAME+	", docno_list _id, " +
					DOCNOLIST + " name1 from DRUGCLASS_DOCNO_LOOKUP " +
					"ORDER BY drug_class ASC ";
			
			
			cursor = mDatabaseOpenHelper.getReadableDatabase().rawQuery(sql, null);
			cursor.moveToFirst();
			return cursor;
		} catch (Exception e) {
			Log.e(TAG, "database exception",e);
			throw e;
		}
		
	}
	
	public Cursor getOrderedDrugNameByIds(String ids) throws Exception{
		// Returns null, not an empty cursor, for null or empty input, so callers must check for
		// null.
		if(ids==null || ids.length()==0) return null;
		// ids are separated by ","; bind each one as its own parameter
		String[] idList = ids.split(",", -1);
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < idList.length; i++) {
			idList[i] = idList[i].trim();
			if (i > 0) placeholders.append(',');
			placeholders.append('?');
		}
		Cursor cursor = null;
		try {			
			String sql = "select " + DOCNO +  " _id, " + 
				DRUG_NAME + ", " + OTHER_NAME + 				
				" from NAME_DOCNO_LOOKUP where "+ NAME_TYPE+"='na' and " + DOCNO + " in ("+ placeholders+") ORDER BY " + DRUG_NAME + " ASC ";		
			
			cursor = mDatabaseOpenHelper.getReadableDatabase().rawQuery(sql, idList);
			cursor.moveToFirst();
			return cursor;
		} catch (Exception e) {
			Log.e(TAG, "database exception",e);
			throw e;
		}
	}
	/**
	 * Reads columns by position in the SELECT order. If no record matches, moveToFirst fails and
	 * getInt throws; the error is logged and rethrown.
	 */
	public FullRecord getFullRecord(String docNo) throws Exception{
		Cursor cursor = null;
		FullRecord fr = new FullRecord();
		
		try {			
			
			String sql = "select " + DOCNO +" , date, name ,rn , classList , summary , druglevel , sef , lef , altd , ref,scna from " +
					"FULL_RECORDS where docno=?";		
			
			
			
			cursor = mDatabaseOpenHelper.getReadableDatabase().rawQuery(sql,  new String[]{docNo});
			cursor.moveToFirst();
			fr.setDocNo(cursor.getInt(0));							
			fr.setDrugName(cursor.getString(2));
			fr.setCasNum(cursor.getString(3));
			if(cursor.getString(4)!=null){
				// The class list is split on "$$" into an array; a NULL classList leaves the drug
				// classes unset.
				String[] tokens = TextUtils.split(cursor.getString(4), DRUGCLASS_DELIMITER);				
				fr.setDrugClasses(tokens);				
			}
			fr.setSummaryOfUse(cursor.getString(5));
			fr.setDrugLevel(cursor.getString(6));
			fr.setEffectOnInfant(cursor.getString(7));
			fr.setEffectOnLactation(cursor.getString(8));
			fr.setAlterDrug(cursor.getString(9));
			String refs = cursor.getString(10); 
			if(refs!=null){
				// Backslashes are removed before splitting the references on "$$"; a record with no
				// references keeps the empty array.
				refs = refs.replace("\\","");
				String[] tokens = TextUtils.split(refs, REFERENCE_DELIMITER);			
				fr.setReferences(tokens);
			}
			String scientificName = cursor.getString(11);
			// A blank or NULL scientific name leaves the FullRecord's default in place.
			if(scientificName!=null && scientificName.trim().length()>0){
				fr.setScientificName(scientificName);
			}
			return fr;
		} catch (Exception e) {			
			Log.e(TAG, "database exception",e);
			throw e;
		}finally{
			cursor.close();
		}
		
	}

}
