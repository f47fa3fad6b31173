package com.elravo.sdk.base;

/** A game pad event, handed on to the controller listener. */
public class PadEvent {
}
