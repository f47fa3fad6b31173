/*
 * Listener receiving a message string whenever an extended function is called.
 */
package com.elravo.sdk.base.callback;

public interface ExtendFuncCallback {
	public void onFuncCalled(String msg);
}
