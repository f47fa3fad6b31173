/*
 * Fetches the minors configuration asynchronously, parses its "country_codes" array of rows into
 * Country entries, stores that list in the runtime config's loginItems and then ends the flow node
 * through the callback. A network error is passed through unchanged, while malformed JSON is
 * logged and reported as a failure with code 10011.
 */
package com.elravo.game.flows.info;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.core.model.ApiError;
import com.elravo.game.api.MinorsConfigRequest;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.ui.region.Country;
import com.elravo.game.widgets.AlerterLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CountryCodeNode extends Node<FlowScene> {
	public CountryCodeNode(LifeCycleManager manager, FlowScene scene) {
		super(manager, scene);
	}

	@Override
	public final void exec(final FlowCallback callback) {
		new MinorsConfigRequest().fetchAsync(new ResultCallback<String>() {
			@Override
			public final void onSuccess(String data) {
				try {
					JSONObject root = new JSONObject(data);
					JSONArray itemArray = root.getJSONArray("country_codes");
					ArrayList<Country> list = new ArrayList<>();

					// Each row is read as an array whose first two elements become the Country's
					// two strings; shorter rows are skipped rather than failing the whole parse,
					// so [["a","b"],["c"]] yields one Country.
					for (int i = 0; i < itemArray.length(); i++) {
						JSONArray itemRow = itemArray.getJSONArray(i);
						if (itemRow.length() >= 2) {
							list.add(new Country(itemRow.getString(0), itemRow.getString(1)));
						}
					}

					// The list is assigned only after the loop completes, so a JSONException
					// part-way through leaves the earlier loginItems untouched.
					SdkContext.getRuntimeConfig().loginItems = list;
					if (callback != null) {
						// The success result carries the raw response string, not the parsed list.
						callback.onFinish(CountryCodeNode.this, FlowResult.success(data));
					}
				} catch (JSONException err) {
					AlerterLog.logException(err);
					if (callback != null) {
						callback.onFinish(CountryCodeNode.this, FlowResult.failure(new ApiError(10011, null)));
					}
				}
			}

			@Override
			public final void onError(int code, ApiError err) {
				if (callback != null) {
					callback.onFinish(CountryCodeNode.this, FlowResult.failure(err));
				}
			}
		});
	}
}
