/*
 * Read-only content provider that maps URIs under one authority to queries on the LactMedDB
 * singleton. query matches the URI against sURIMatcher to choose a case. Its input comes from the
 * first selection argument or, for search suggestions, from the last path segment, and it goes to
 * a helper that calls the database. Each database helper catches any exception, logs it and
 * returns null. A null cursor can therefore mean empty input, a database failure or a shortcut
 * refresh. Insert, update and delete always throw.
 */
package gov.nih.nlm.sis.lactmed;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.Locale;

public class DrugNameProvider extends ContentProvider
{
	/**
	 * The public codes also serve as loader ids in DrugNameListActivity and DrugClassListActivity.
	 */
	public static final int SEARCH_DRUGNAME_LIKE = 0;
	public static final int SEARCH_DRUGNAME_IDS = 5;
	public static final int SEARCH_DRUGNAME_NAMES = 6;
	public static final int SEARCH_DRUGNAME_WITHNUMBER = 7;
	public static final int SEARCH_DRUGCLASS_LIKE = 8;
	public static final int SEARCH_DRUGCLASS_IDS = 9;
	public static final int SEARCH_DRUGCLASS_NAMES = 10;
	public static final int SEARCH_DRUGCLASS_WITHNUMBER = 11;
	private static final String TAG = "DrugNameProvider";
	private static final int SEARCH_DRUGNAME_SUGGEST = 2;
	private static final int SEARCH_DRUGCLASS_SUGGEST = 3;

	/**
	 * Declared before CONTENT_URI and sURIMatcher because static fields initialize in textual
	 * order and both of them read it.
	 */
	public static String AUTHORITY = "gov.nih.nlm.sis.lactmed.lactmedprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * Built once, when the class loads, and matched against on every query call.
	 */
	private static final UriMatcher sURIMatcher = buildUriMatcher();

	/**
	 * Builds up a UriMatcher for search suggestion and shortcut refresh
	 * queries.
	 */

	private static UriMatcher buildUriMatcher()
	{
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		matcher.addURI(AUTHORITY, "drugname", SEARCH_DRUGNAME_LIKE);
		matcher.addURI(AUTHORITY, "drugname/ids", SEARCH_DRUGNAME_IDS);
		matcher.addURI(AUTHORITY, "drugname/names", SEARCH_DRUGNAME_NAMES);
		matcher.addURI(AUTHORITY, "drugname/names/withnumber", SEARCH_DRUGNAME_WITHNUMBER);
		matcher.addURI(AUTHORITY, "drugclass", SEARCH_DRUGCLASS_LIKE);
		matcher.addURI(AUTHORITY, "drugclass/withnumber", SEARCH_DRUGCLASS_WITHNUMBER);

		// The bare suggest path and the path with a trailing term map to the same code, and query
		// tells them apart by counting segments.
		matcher.addURI(AUTHORITY, "drugname/search_suggest_query", SEARCH_DRUGNAME_SUGGEST);
		matcher.addURI(AUTHORITY, "drugname/search_suggest_query/*", SEARCH_DRUGNAME_SUGGEST);
		matcher.addURI(AUTHORITY, "drugclass/search_suggest_query", SEARCH_DRUGCLASS_SUGGEST);
		matcher.addURI(AUTHORITY, "drugclass/search_suggest_query/*", SEARCH_DRUGCLASS_SUGGEST);

		// REFRESH_SHORTCUT is declared below, but as a constant int it is already usable here.
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", REFRESH_SHORTCUT);

		return matcher;
	}

	private static final int REFRESH_SHORTCUT = 4;
	private static final int SEARCH_DRUGCLASS = 1;
	private static final int SHORTCUT_REFRESH = 1;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		// Data is only read, so delete, insert and update throw UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri)
	{
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onCreate()
	{
		// Nothing is opened here; each query gets the database through LactMedDB.getInstance.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		String query = null;
		switch (sURIMatcher.match(uri))
		{
			case SEARCH_DRUGNAME_WITHNUMBER:
				return getNamesStartsWithNumber();
			case SEARCH_DRUGNAME_IDS:
				// The cases that read selectionArgs[0] need a non-null array with at least one
				// element, or the call throws.
				return getDrugNamesByIds(selectionArgs[0]);
			case SEARCH_DRUGNAME_NAMES:
				return getDrugByNameList(selectionArgs[0]);
			case SEARCH_DRUGNAME_SUGGEST:
				// For example, drugname/search_suggest_query/Aspi has three segments and gives
				// "aspi".
				query = null;
				// The search term is the last path segment only when the URI has more than the
				// two base segments.
				if (uri.getPathSegments().size() > 2)
				{
					query = uri.getLastPathSegment().toLowerCase(Locale.getDefault());
				}
				return getDrugNameSuggestions(query);
			case SEARCH_DRUGCLASS_SUGGEST:
				query = null;
				if (uri.getPathSegments().size() > 2)
				{
					query = uri.getLastPathSegment().toLowerCase(Locale.getDefault());
				}
				return getDrugClassSuggestions(query);
			case REFRESH_SHORTCUT:
				String shortcutId = null;
				// SUGGEST_URI_PATH_SHORTCUT plus "/id" has more than one segment, so the id is
				// taken, but refreshShortcut returns null either way.
				if (uri.getPathSegments().size() > 1)
				{
					shortcutId = uri.getLastPathSegment();
				}
				return refreshShortcut(shortcutId, projection);
			case SEARCH_DRUGNAME_LIKE:
				return getDrugNamesLike(selectionArgs[0]);
			case SEARCH_DRUGCLASS_LIKE:
			{
				String clause = selectionArgs[0];
				Log.d(TAG, "Provider selection=" + clause);
				// Unlike the drug-name case, the class text reaches the database without an empty
				// check or lowercasing.
				return getClassNamesLike(clause);
			}
			case SEARCH_DRUGCLASS_WITHNUMBER:
				return getClassNamesStartsWithNumber();
			default:
				// If the URI doesn't match any of the known patterns, throw an
				// exception.
				throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	private Cursor getNamesStartsWithNumber()
	{
		try
		{
			LactMedDB db = LactMedDB.getInstance(getContext());
			return db.getOrderedDrugName0_9();
		}
		catch (Exception e)
		{
			Log.e(TAG, "exception at getNamesStartsWithNumber");
			e.printStackTrace();
		}

		return null;
	}

	private Cursor getDrugNameSuggestions(String query)
	{
		// A suggest URI with no term returns null here without touching the database.
		if (query == null || query.length() == 0) { return null; }
		query = query == null ? "" : query.toLowerCase(Locale.getDefault());
		try
		{
			LactMedDB db = LactMedDB.getInstance(getContext());
			return db.getDrugNameSuggestions(query);
		}
		catch (Exception e)
		{
			Log.e(TAG, "exception at getDrugClassSuggestions");
			e.printStackTrace();
		}

		return null;
	}

	private Cursor getDrugClassSuggestions(String query)
	{
		if (query == null || query.length() == 0) { return null; }
		query = query == null ? "" : query.toLowerCase(Locale.getDefault());
		try
		{
			LactMedDB db = LactMedDB.getInstance(getContext());
			return db.getDrugClassSuggestions(query);
		}
		catch (Exception e)
		{
			Log.e(TAG, "exception at getDrugClassSuggestions");
			e.printStackTrace();
		}

		return null;
	}

	private Cursor getDrugNamesLike(String input)
	{
		if (input == null || input.length() == 0) { return null; }
		// Input is lowercased before the database match, so "Aspirin" is sent as "aspirin".
		input = input == null ? "" : input.toLowerCase(Locale.getDefault());
		try
		{
			LactMedDB db = LactMedDB.getInstance(getContext());
			return db.getDrugNamesLike(input);
		}
		catch (Exception e)
		{
			Log.e(TAG, "exception at getDrugClassSuggestions");
			e.printStackTrace();
		}

		return null;
	}

	private Cursor getDrugNamesByIds(String ids)
	{
		// Unlike the name cases, the ids are passed on without lowercasing.
		if (ids == null || ids.length() == 0) { return null; }
		try
		{
			LactMedDB db = LactMedDB.getInstance(getContext());
			return db.getOrderedDrugNameByIds(ids);
		}
		catch (Exception e)
		{
			Log.e(TAG, "exception at getDrugNamesByIds");
			e.printStackTrace();
		}

		return null;
	}

	private Cursor getDrugByNameList(String nameList)
	{
		// A null or empty name list returns null before the database is reached.
		if (nameList == null || nameList.length() == 0) { return null; }
		try
		{
			LactMedDB db = LactMedDB.getInstance(getContext());
			return db.getFromNameList(nameList);
		}
		catch (Exception e)
		{
			Log.e(TAG, "exception at getDrugByNameList");
			e.printStackTrace();
		}

		return null;
	}

	private Cursor refreshShortcut(String shortcutId, String[] projection)
	{
		return null;
	}

	Cursor getClassNamesLike(String input)
	{
		try
		{
			LactMedDB db = LactMedDB.getInstance(getContext());
			return db.getDrugClassNamesLike(input);
		}
		catch (Exception e)
		{
			Log.e(TAG, "exception at getClassNamesLike");
			e.printStackTrace();
		}

		return null;
	}

	Cursor getClassNamesStartsWithNumber()
	{
		try
		{
			LactMedDB db = LactMedDB.getInstance(getContext());
			return db.getOrderedDrugClassNames0_9();
		}
		catch (Exception e)
		{
			Log.e(TAG, "exception at getNamesStartsWithNumber");
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}
}
