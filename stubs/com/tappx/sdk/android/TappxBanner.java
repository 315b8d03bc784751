// Stand-in for the Tappx ad SDK, which no registry serves and which is an ad service: a load
// answers on the main thread after the call returns, loaded, or failed when the ad unit id is
// empty; the ad is a plain coloured view.
package com.tappx.sdk.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TappxBanner extends FrameLayout {
    public enum AdSize {
        BANNER_300x250(300, 250), SMART_BANNER(320, 50);

        final int width;
        final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final String adUnitId;
    private AdSize adSize = AdSize.SMART_BANNER;
    private TappxBannerListener listener;

    public TappxBanner(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
        setBackgroundColor(Color.rgb(255, 160, 0));
        setVisibility(View.INVISIBLE);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBannerClicked(TappxBanner.this);
                }
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setListener(TappxBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loadAd(new AdRequest());
    }

    public void loadAd(final AdRequest request) {
        // The request is only logged, and no ad is fetched over the network; onBannerExpanded and
        // onBannerCollapsed are never called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Log.d("Tappx", "banner " + adUnitId + " " + request);
                if (listener == null) {
                    return;
                }
                if (adUnitId == null || adUnitId.isEmpty()) {
                    listener.onBannerLoadFailed(TappxBanner.this, TappxAdError.DEVELOPER_ERROR);
                } else {
                    float density = getResources().getDisplayMetrics().density;
                    setMinimumWidth((int) (adSize.width * density));
                    setMinimumHeight((int) (adSize.height * density));
                    listener.onBannerLoaded(TappxBanner.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
