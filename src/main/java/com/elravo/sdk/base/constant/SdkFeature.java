/*
 * Optional SDK features, each pairing a short lowercase key with an uppercase feature name, both
 * held in public fields.
 */
package com.elravo.sdk.base.constant;

public enum SdkFeature {
	Logout("logout", "FEATURE_HAS_LOGOUT"),
	Manager("manager", "FEATURE_HAS_MANAGER"),
	Exit("exit", "FEATURE_EXIT_VIEW"),
	Share("share", "FEATURE_HAS_SHARE");

	public String key;
	public String featureName;

	private SdkFeature(String key, String featureName) {
		this.key = key;
		this.featureName = featureName;
	}
}
