package com.elravo.sdk.base;

/** One product's details, as a pay channel reports them. */
public class SkuDetailsInfo {
}
