/*
 * Runs an AsyncRequest through AsyncWorker: doInBackground calls fetchResult, which wraps the
 * fetched data or the ApiCallException into a Result, and onPostExecute passes successful data to
 * the callback.
 */
package com.elravo.suspension.floating;

import com.elravo.core.model.ApiCallException;
import com.elravo.core.model.ApiError;
import com.elravo.core.model.AsyncTask;
import com.elravo.core.model.Result;

public class FetchTask<Data> {

    protected ResultCallback<Data> callback;

    private final AsyncRequest<Data> request;

    public FetchTask(AsyncRequest<Data> request, ResultCallback<Data> callback) {
        this.request = request;
        this.callback = callback;
    }

    public final void start() {
        (new AsyncWorker()).execute();
    }

    protected final Result<Data> fetchResult() {
        try {
            Data data = request.fetch();
            return new Result<Data>().success(data);
        } catch (ApiCallException ex) {
            ApiError error = ex.getError();
            // Error code 10004 keeps its code but gets a fixed network-problem message in place of
            // the server text; the Result's own code comes from the exception.
            if (null != error &&
                    error.getCode() == 10004) {
                error = new ApiError(error.getCode(), "网络不给力，请检查网络状态后重试");
            }
            return new Result<Data>().fail(ex.errorCode, error);
        }
    }

    final class AsyncWorker extends AsyncTask<Result<Data>> {

        @Override
        protected final Result<Data> doInBackground(Void... voids) {
            return fetchResult();
        }

        @Override
        protected final void onPostExecute(Result<Data> result) {
            super.onPostExecute(result);
            final ResultCallback<Data> callback = FetchTask.this.callback;
            // Only a successful result reaches the callback, with result.data as its argument.
            if (null != callback) {
                if (result.success) {
                    callback.onResult(result.data);
                } else {
                    int errCode = result.errCode;
                    ApiError error = result.errData;
                }
            }
        }
    }
}
