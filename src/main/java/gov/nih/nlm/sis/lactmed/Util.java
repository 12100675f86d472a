/*
 * String helpers for joining, empty text and link rewriting.
 */
package gov.nih.nlm.sis.lactmed;

import android.content.Context;
import android.text.util.Linkify;

import java.util.regex.Matcher;

public class Util {
	/**
	 * Joins with sep between items; {"a","b"} with ", " gives "a, b", an empty array gives "".
	 */
	public static String arrayToString( String[] list, String sep ) {
		StringBuffer buf = new StringBuffer();
		
		if (list.length > 0) {
				buf.append(list[0]);
			for(int i=1; i<list.length; i++) {
				buf.append(sep);
				buf.append(list[i]);
			}
		}
		return buf.toString();
	}
	
	/**
	 * Null or whitespace-only text becomes the na_wording resource.
	 */
	public static String nullToNA( String text, Context context ) {
		return ( text == null ||
			text.trim().length() == 0? context.getResources().getString( R.string.na_wording ): text );
	}
	
	static public Linkify.TransformFilter urlFilter = new Linkify.TransformFilter() {
		public final String transformUrl(final Matcher match, String url) {
			// A first group "123 " becomes "123/?dopt=Abstract".
			return  match.group(1).trim() + "/?dopt=Abstract";
		}
	};
	
	static public Linkify.TransformFilter supplementUrlFilter =  new Linkify.TransformFilter() {
		public final String transformUrl( Matcher match, String url ) {
			// Ignores the match and returns the fixed scheme.
			return  Constants.SUPPLEMENT_SCHEME ;
		}
	};
	
}
