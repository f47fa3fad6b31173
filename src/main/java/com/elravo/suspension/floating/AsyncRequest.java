/*
 * Lets a request run itself asynchronously: load hands the request to a FetchTask and forwards
 * successful results to the caller's callback, which may be null.
 */
package com.elravo.suspension.floating;

public abstract class AsyncRequest<Response> extends BaseRequest<Response> {

    public AsyncRequest(String path) {
        super(path);
    }

    public final void load(final ResultCallback<Response> callback) {
        (new FetchTask<Response>(this, new ResultCallback<Response>() {
            @Override
            public final void onResult(Response data) {
                if (null != callback) {
                    callback.onResult(data);
                }
            }
        }) {}).start();
    }
}
