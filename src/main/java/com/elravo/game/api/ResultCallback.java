/*
 * Callback for a quest's outcome: decoded data, or an error code with details.
 */
package com.elravo.game.api;

import com.elravo.core.model.ApiError;

/**
 * API请求回调接口
 *
 * @param <Data> 返回数据类型
 */
public interface ResultCallback<Data> {
    void onSuccess(Data data);

    void onError(int code, ApiError error);
}
