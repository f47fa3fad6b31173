// Stand-in for the LINE SDK's LineApiClient (the LINE SDK is not served here). ThirdPartyUtils only
// probes that this class exists to offer LINE login; no member is called.
package com.linecorp.linesdk.api;

public interface LineApiClient {
}
