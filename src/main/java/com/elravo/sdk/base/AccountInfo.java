package com.elravo.sdk.base;

/** A friend's or ranked player's account, as a channel reports it. */
public class AccountInfo {
}
