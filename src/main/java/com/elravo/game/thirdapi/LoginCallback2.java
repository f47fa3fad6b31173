package com.elravo.game.thirdapi;

import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;

import java.util.ArrayList;

/**
 * Platforms may call both onSuccess overloads, in either order, or only the String one.
 */
public interface LoginCallback2 {

    // Extra request parameters from the platform login
    void onSuccess(ArrayList<KeyValuePair> extraParams);

    // Platform account data, may be null
    void onSuccess(String externalUserProfile);

    void onError(ApiError apiError);

}
