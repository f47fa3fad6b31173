/*
 * Reports the end of initialization with a code, message and extra string.
 */
package com.elravo.sdk.base.callback;

public interface InitCallback {
	void onInitFinished(int code, String msg, String ext);
}
