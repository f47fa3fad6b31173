/*
 * Adds asynchronous fetching to BaseQuest: fetchAsync runs the quest on a QuestRunner, which calls
 * this quest's onSuccess hook with the decoded data before the caller's callback is told. A null
 * callback is tolerated.
 */
package com.elravo.game.api;

import com.elravo.core.model.ApiError;

public abstract class CallbackQuest<Response> extends BaseQuest<Response> {

    public CallbackQuest(String path) {
        super(path);
    }

    /**
     * Hook run on the runner's background thread after a successful fetch and before the callback;
     * empty by default.
     */
    protected void onSuccess(Response res) {
    }

    public final void fetchAsync(final ResultCallback<Response> callback) {
        // Wrapper that forwards to the caller's callback only when one was given, so QuestRunner
        // never sees a null.
        ResultCallback<Response> realCallback = new ResultCallback<Response>() {
            @Override
            public void onSuccess(Response res) {
                if (callback != null) {
                    callback.onSuccess(res);
                }
            }

            @Override
            public void onError(int code, ApiError error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }
        };

        QuestRunner<Response> runner = new QuestRunner<Response>(CallbackQuest.this, realCallback) {
            @Override
            public void postProcess(Response data) {
                onSuccess(data);
            }
        };

        runner.start();
    }
}
