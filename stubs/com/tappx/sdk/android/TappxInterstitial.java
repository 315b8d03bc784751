// Stand-in for the Tappx ad SDK, which no registry serves and which is an ad service: a load
// answers on the main thread after the call returns, loaded, or failed when the ad unit id is
// empty; the ad is a plain coloured view.
// The interstitial shows as a full-screen dialog; dismissing the dialog dismisses the ad.
package com.tappx.sdk.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class TappxInterstitial {
    private final Context context;
    private final String adUnitId;
    private TappxInterstitialListener listener;
    private boolean autoShow;
    private boolean ready;

    public TappxInterstitial(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void setAutoShowWhenReady(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public void setListener(TappxInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        loadAd(new AdRequest());
    }

    public void loadAd(final AdRequest request) {
        ready = false;
        // The request is only logged, and no ad is fetched over the network.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Log.d("Tappx", "interstitial " + adUnitId + " " + request);
                if (adUnitId == null || adUnitId.isEmpty()) {
                    if (listener != null) {
                        listener.onInterstitialLoadFailed(TappxInterstitial.this, TappxAdError.DEVELOPER_ERROR);
                    }
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onInterstitialLoaded(TappxInterstitial.this);
                }
                if (autoShow) {
                    show();
                }
            }
        });
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        View ad = new View(context);
        ad.setBackgroundColor(Color.rgb(0, 120, 215));
        ad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInterstitialClicked(TappxInterstitial.this);
                }
            }
        });
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onInterstitialDismissed(TappxInterstitial.this);
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onInterstitialShown(this);
        }
    }
}
