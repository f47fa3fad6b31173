package com.elravo.core.model;

/**
 * An android.os.AsyncTask that takes no parameters and reports no progress.
 */
public abstract class AsyncTask<R> extends android.os.AsyncTask<Void, Void, R> {
}
