// Stand-in for the Facebook SDK's ShareDialog (stubs/, see README): it opens Facebook's public web
// share page instead of the Facebook app or a logged-in dialog.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	/** The request code that the share page is started with and its result comes back under. */
	public static final int REQUEST_CODE = 0xface;
	static final String SHARE_PAGE = "https://www.facebook.com/sharer/sharer.php";

	/**
	 * This keeps no activity, while the SDK's dialog shows from the one it is given.
	 */
	public ShareDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		callbackManager.registerCallback(REQUEST_CODE, callback);
	}

	/** The web share page takes any link content. */
	public static boolean canShow(Class<?> contentType) {
		return true;
	}

	public static void show(Activity activity, ShareLinkContent content) {
		Uri.Builder page = Uri.parse(SHARE_PAGE).buildUpon()
				.appendQueryParameter("u", String.valueOf(content.getContentUrl()));
		if (content.getQuote() != null) {
			page.appendQueryParameter("quote", content.getQuote());
		}
		activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, page.build()), REQUEST_CODE);
	}
}
