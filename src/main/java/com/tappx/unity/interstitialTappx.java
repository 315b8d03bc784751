/*
 * Wraps a single Tappx interstitial for a Unity game. If Unity has a current activity, the
 * constructor stores its arguments and posts a UI-thread task that creates the ad, sets auto-show,
 * starts a load and attaches a listener. The listener forwards load, failure, show, click and
 * dismiss events to a named Unity object through UnitySendMessage. show and loadAd post to the UI
 * thread through the stored activity. isReady checks the volatile ad reference directly on the
 * calling thread.
 */
package com.tappx.unity;

import android.app.Activity;
import android.util.Log;

import com.tappx.sdk.android.AdRequest;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxInterstitial;
import com.tappx.sdk.android.TappxInterstitialListener;
import com.unity3d.player.UnityPlayer;

public class interstitialTappx {



    //instance Tappx, set on the UI thread and read from Unity's
    private volatile TappxInterstitial adInterstitial;

    private String mEndpoint;

    // AdUnitID
    private String TappxAdUnitId = "";

    // Unity object that receives the callbacks
    private String mCallbackName;

    // host activity
    private Activity activity = null;

    /**
     * Passed to setAutoShowWhenReady. When true, the SDK shows the ad as soon as it loads, without
     * a call to show.
     */
    private boolean autoShow;




    /**
     * test requests test ads, a null callbackName turns off Unity messages, and a null or empty
     * endpoint keeps the SDK default.
     */
    public interstitialTappx(final String n_TappxAdUnitId , final boolean _autoShow, final boolean test,String callbackName, final String endpoint) {

        // Without a current activity nothing is stored and no ad is created. isReady then returns
        // false, while show and loadAd throw NullPointerException on the null activity.
        if (UnityPlayer.currentActivity!=null) {
            TappxAdUnitId = n_TappxAdUnitId;
            mCallbackName = callbackName;
            activity = UnityPlayer.currentActivity;
            autoShow = _autoShow;

            activity.runOnUiThread(new Runnable() {
                public void run() {

                    // Assigned inside the UI task, and the volatile field makes it visible to
                    // isReady on Unity's thread.
                    adInterstitial = new TappxInterstitial(activity,TappxAdUnitId);

                    // Set before the first loadAd so auto-show already applies to this load.
                    adInterstitial.setAutoShowWhenReady(autoShow);

                    // Test requests only enable test ads. Live requests are tagged with sdkType
                    // "unity_android".
                    if (test){
                        AdRequest ar = new AdRequest().useTestAds(true);
                        if(endpoint != null && !endpoint.equals(""))
                            ar.setEndpoint(endpoint);
                        adInterstitial.loadAd(ar);
                    }else{
                        final AdRequest ar = new AdRequest().sdkType("unity_android");

                        if(endpoint != null && !endpoint.equals(""))
                            ar.setEndpoint(endpoint);
                        adInterstitial.loadAd(ar);
                    }

                    // The second argument of each UnitySendMessage call names the Unity method,
                    // and the names mix cases ("InterstitialLoaded" next to
                    // "onInterstitialShown"), so the C# side must match each one exactly.
                    adInterstitial.setListener(new TappxInterstitialListener() {
                        //When Ad is loaded the callback onInterstitialLoaded is called
                        @Override
                        public void onInterstitialLoaded (TappxInterstitial tappxInterstitial){
                            if (mCallbackName != null) {
                                UnityPlayer.UnitySendMessage(mCallbackName, "InterstitialLoaded", "");
                            }

                        }
                        //When an Ad fails to load the onInterstitialLoadFailed callback is called
                        @Override
                        public void onInterstitialLoadFailed (TappxInterstitial tappxInterstitial, TappxAdError error){
                            if (mCallbackName != null) {
                                // The error's string form is passed to Unity as the message
                                // argument.
                                UnityPlayer.UnitySendMessage(mCallbackName, "InterstitialFailedToLoad", error.toString());
                            }
                        }
                        @Override
                        public void onInterstitialShown (TappxInterstitial tappxInterstitial){
                            Log.v("Tappx", "Tappx: onInterstitialShown");
                            if (mCallbackName != null) {
                                UnityPlayer.UnitySendMessage(mCallbackName, "onInterstitialShown", "");
                            }
                        }
                        //When Ad is clicked the callback onInterstitialClicked is called
                        @Override
                        public void onInterstitialClicked (TappxInterstitial tappxInterstitial){
                            if (mCallbackName != null) {
                                // A click is reported to Unity as InterstitialLeftApplication.
                                UnityPlayer.UnitySendMessage(mCallbackName, "InterstitialLeftApplication", "");
                            }
                        }

                        //When Ad is dismissed the onInterstitialDismissed callback is called
                        @Override
                        public void onInterstitialDismissed (TappxInterstitial tappxInterstitial){
                            Log.v("Tappx", "Tappx: onInterstitialDismissed");
                            if (mCallbackName != null) {
                                UnityPlayer.UnitySendMessage(mCallbackName, "onInterstitialDismissed", "");
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Posts show to the UI thread without checking readiness, so callers check isReady first.
     */
    public void show() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
               adInterstitial.show();
            }
        });
    }


    /**
     * Calls the no-argument load instead of rebuilding the AdRequest from the constructor.
     */
    public void loadAd() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                adInterstitial.loadAd();
            }
        });
    }

    /**
     * Runs on the calling thread, not posted. Until the constructor's UI task has run there is no
     * ad, so it is not ready.
     */
    public boolean isReady() {
        return adInterstitial != null && adInterstitial.isReady();
    }

}
