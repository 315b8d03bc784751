// Stand-in for the Tappx ad SDK, which no registry serves and which is an ad service: a load
// answers on the main thread after the call returns, loaded, or failed when the ad unit id is
// empty; the ad is a plain coloured view.
package com.tappx.sdk.android;

public enum TappxAdError {
    /**
     * Only DEVELOPER_ERROR exists here; the Tappx SDK also has other errors, such as NO_FILL.
     */
    DEVELOPER_ERROR
}
