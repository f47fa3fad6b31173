/*
 * Declares the single method through which a fetch delivers its parsed data.
 */
package com.elravo.suspension.floating;

public interface ResultCallback<Data> {

    void onResult(Data data);
}
