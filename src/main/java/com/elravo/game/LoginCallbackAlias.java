/*
 * Marker subinterface of LoginCallback; the forwarding wrapper built by LoginCallbackHelper
 * implements it.
 */
package com.elravo.game;

interface LoginCallbackAlias extends LoginCallback {
}
