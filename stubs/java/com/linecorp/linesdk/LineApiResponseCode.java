// Stand-in for the LINE SDK's LineApiResponseCode: the LINE SDK is not served by any registry here,
// and LineLogin only compares a login result's code with SUCCESS.
package com.linecorp.linesdk;

/**
 * Only three codes here; the LINE SDK also has NETWORK_ERROR and SERVER_ERROR, among others.
 */
public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    INTERNAL_ERROR
}
