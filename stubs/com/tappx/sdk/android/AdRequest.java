// Stand-in for the Tappx ad SDK, which no registry serves and which is an ad service: a load
// answers on the main thread after the call returns, loaded, or failed when the ad unit id is
// empty; the ad is a plain coloured view.
package com.tappx.sdk.android;

public class AdRequest {
    private boolean testAds;
    private String sdkType;
    private String endpoint;

    public AdRequest useTestAds(boolean testAds) {
        this.testAds = testAds;
        return this;
    }

    public AdRequest sdkType(String sdkType) {
        this.sdkType = sdkType;
        return this;
    }

    public AdRequest setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    @Override
    public String toString() {
        return "AdRequest(test=" + testAds + ", sdkType=" + sdkType + ", endpoint=" + endpoint + ")";
    }
}
