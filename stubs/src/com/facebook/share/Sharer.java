// Stand-in for the Facebook SDK's Sharer (stubs/, see README).
package com.facebook.share;

/**
 * Unlike the SDK's Result, this one carries no post id.
 */
public interface Sharer {
	/** What a finished share reports; the web share page reports nothing more. */
	final class Result {
	}
}
