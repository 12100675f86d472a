// Stand-in for the Facebook SDK's CallbackManager (stubs/, see README): the SDK is served only as
// Android .aar files and sharing needs Facebook's login and servers.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

/**
 * Hands the result of a request started for a registered callback back to that callback.
 */
public class CallbackManager {

	private final SparseArray<FacebookCallback<?>> callbacks = new SparseArray<FacebookCallback<?>>();

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public void registerCallback(int requestCode, FacebookCallback<?> callback) {
		callbacks.put(requestCode, callback);
	}

	/**
	 * RESULT_OK reaches onSuccess, RESULT_CANCELED onCancel and any other code onError; a request
	 * code with no callback is not handled.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// The data intent goes unread here, while the SDK reads the share's outcome from it.
		@SuppressWarnings("unchecked")
		FacebookCallback<Object> callback = (FacebookCallback<Object>) callbacks.get(requestCode);
		if (callback == null) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			callback.onSuccess(new com.facebook.share.Sharer.Result());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			callback.onCancel();
		} else {
			callback.onError(new FacebookException("Share ended with result code " + resultCode));
		}
		return true;
	}
}
