/*
 * Runs a CallbackQuest on an AsyncTask: fetchResult does the fetch and postProcess in the
 * background and wraps the outcome in a Result, and FetchTask's onPostExecute passes it to the
 * callback. Each start call creates and runs a new task.
 */
package com.elravo.game.api;

import com.elravo.core.model.ApiCallException;
import com.elravo.core.model.AsyncTask;
import com.elravo.core.model.Result;

class QuestRunner<Data> {

    private final CallbackQuest<Data> quest;

    protected ResultCallback callback;

    public QuestRunner(CallbackQuest<Data> quest, ResultCallback callback) {
        this.callback = callback;
        this.quest = quest;
    }

    public final void start() {
        FetchTask task = new FetchTask();

        task.execute(new Void[0]);
    }

    public void postProcess(Data data) {
    }

    /**
     * An ApiCallException becomes a failed Result with its code and error; postProcess runs only
     * after fetch succeeds, and anything it throws other than ApiCallException is not caught here.
     */
    protected final Result<Data> fetchResult() {
        Result<Data> res;
        try {
            Data data = quest.fetch();

            postProcess(data);

            res = new Result<Data>().success(data);
        } catch (ApiCallException e) {
            res = new Result<Data>().fail(e.errorCode, e.getError());
        }

        return res;
    }

    final class FetchTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] none) {
            return QuestRunner.this.fetchResult();
        }

        @Override
        protected final void onPostExecute(Object object) {
            // The background step always returns a Result, so this cast matches what fetchResult
            // built.
            Result<Data> res = (Result<Data>) object;
            super.onPostExecute(res);

            if (callback != null) {
                if (res.success) {
                    callback.onSuccess(res.data);
                } else {
                    callback.onError(res.errCode, res.errData);
                }
            }
        }
    }
}
