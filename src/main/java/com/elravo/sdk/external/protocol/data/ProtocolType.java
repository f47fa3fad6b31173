/*
 * Integer constants that name four protocol types, numbered zero to three.
 */
package com.elravo.sdk.external.protocol.data;

public interface ProtocolType {
    int DEFAULT = 0;
    int LONGE = 1;
    int ENVOYE = 2;
    int ANDROID_CHANNEL = 3;
}
