// Stand-in for the Tappx ad SDK, which no registry serves and which is an ad service: a load
// answers on the main thread after the call returns, loaded, or failed when the ad unit id is
// empty; the ad is a plain coloured view.
package com.tappx.sdk.android;

public interface TappxBannerListener {
    void onBannerLoaded(TappxBanner banner);

    void onBannerLoadFailed(TappxBanner banner, TappxAdError error);

    void onBannerClicked(TappxBanner banner);

    void onBannerExpanded(TappxBanner banner);

    void onBannerCollapsed(TappxBanner banner);
}
