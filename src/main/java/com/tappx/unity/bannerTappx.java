/*
 * Wraps a single Tappx banner for a Unity game. The constructor captures Unity's current activity
 * and posts one UI-thread task that builds the banner, sizes it, adds it to the activity's content
 * view at the top or bottom centre, starts a load and attaches a listener. The listener forwards
 * load, failure and click events to a named Unity object through UnitySendMessage. loadAd and
 * hideBannerGONE also post their work to the UI thread because they touch the view.
 * isBannerVisible reads a volatile flag that the UI thread writes.
 */
package com.tappx.unity;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tappx.sdk.android.AdRequest;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxBanner;
import com.tappx.sdk.android.TappxBannerListener;
import com.unity3d.player.UnityPlayer;

public class bannerTappx {

    //instance Tappx
    private TappxBanner adBanner;

    private String mEndpoint;

    // AdUnitID
    private String TappxAdUnitId = "";

    /**
     * Volatile because the load listener and hideBannerGONE write it on the UI thread, while
     * isBannerVisible reads it on the caller's thread.
     */
    private volatile boolean isbannerVisible = false;

    // Unity object that receives the callbacks
    private String mCallbackName;

    private Activity activity;

    private ViewGroup bannerContainer;

    // Boolean position
    private boolean position;



    /**
     * mrec picks a 300x250 ad over a smart banner, n_position true puts it at the top, test
     * requests test ads, and a null callbackName turns off all Unity messages. The banner does not
     * exist yet when this returns.
     */
    public bannerTappx(final String n_TappxAdUnitId,final boolean mrec,final boolean n_position,  final boolean test,String callbackName , final String endpoint) {
        mCallbackName = callbackName;
        position = n_position;
        TappxAdUnitId = n_TappxAdUnitId;
        // Read once, and every later call posts through this activity, so a null here throws
        // NullPointerException at the runOnUiThread call below.
        activity = UnityPlayer.currentActivity;

        // Creating the view and adding it to the layout must happen on the UI thread, so adBanner
        // stays null until this task runs.
        activity.runOnUiThread(new Runnable() {
            public void run() {

                adBanner = new TappxBanner(activity,TappxAdUnitId);

                if (mrec){
                    adBanner.setAdSize(TappxBanner.AdSize.BANNER_300x250);
                }else{
                    
                    adBanner.setAdSize(TappxBanner.AdSize.SMART_BANNER);
                }


                // The default is the bottom edge. Combined with CENTER_HORIZONTAL below, true
                // gives TOP|CENTER_HORIZONTAL and false gives BOTTOM|CENTER_HORIZONTAL.
                int fl_position = 	Gravity.BOTTOM ;//值就是 80
                if (n_position){
                    fl_position = Gravity.TOP; // 值就是 48
                }
                // WRAP_CONTENT in both directions lets the banner take the chosen ad size rather
                // than stretching.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        fl_position  | Gravity.CENTER_HORIZONTAL);

                // The content root is a FrameLayout, so the FrameLayout gravity applies and the
                // banner overlays the game view.
                ViewGroup layoutViewGroup = activity.findViewById(android.R.id.content);
                layoutViewGroup.addView(adBanner, layoutParams);


                // Test requests only enable test ads. Live requests are tagged with sdkType
                // "unity_android". In both cases a null or empty endpoint keeps the SDK default.
                if (test){
                    AdRequest ar = new AdRequest().useTestAds(true);
                    if(endpoint != null && !endpoint.equals(""))
                        ar.setEndpoint(endpoint);
                    adBanner.loadAd(ar);
                }else{
                    final AdRequest ar = new AdRequest().sdkType("unity_android");

                    if(endpoint != null && !endpoint.equals(""))
                        ar.setEndpoint(endpoint);
                    adBanner.loadAd(ar);
                }

                // The second argument of each UnitySendMessage call is the method name invoked on
                // the Unity object, so those strings must match the C# side exactly.
                adBanner.setListener(new TappxBannerListener() {
                    //When Ad is loaded the callback onBannerLoaded is called
                    @Override
                    public void onBannerLoaded (TappxBanner tappxBanner){
                        // The banner is shown, and the flag set, only after a successful load.
                        tappxBanner.setVisibility(View.VISIBLE);
                        isbannerVisible = true;
                        if (mCallbackName != null) {
                            UnityPlayer.UnitySendMessage(mCallbackName, "OnAdLoaded", "");
                        }

                    }
                    //When an Ad fails to load the onBannerLoadFailed callback is called
                    @Override
                    public void onBannerLoadFailed (TappxBanner tappxBanner, TappxAdError error){
                        if (mCallbackName != null) {
                            // The error's string form is passed to Unity as the message argument.
                            UnityPlayer.UnitySendMessage(mCallbackName, "OnAdFailedToLoad", error.toString());
                        }
                    }

                    //When Ad is clicked the callback onBannerClicked is called
                    @Override
                    public void onBannerClicked (TappxBanner banner){
                        if (mCallbackName != null) {
                            // A click is reported to Unity as OnAdLeftApplication.
                            UnityPlayer.UnitySendMessage(mCallbackName, "OnAdLeftApplication", "");
                        }
                    }

                    //When Ad is expanded the onBannerExpanded callback is called
                    @Override
                    public void onBannerExpanded (TappxBanner banner){
                        Log.v("Tappx", "Tappx: onBannerExpanded");
                    }

                    //When Ad is collapsed the onBannerCollapsed callback is called
                    @Override
                    public void onBannerCollapsed (TappxBanner banner){
                        Log.v("Tappx", "Tappx: onBannerCollapsed");
                    }
                });
            }
        });
    }



    /**
     * Calls the no-argument load on the existing banner instead of rebuilding the AdRequest from
     * the constructor.
     */
    public void loadAd() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
               adBanner.loadAd();
            }
        });
    }


    /**
     * Returns true only between a successful load and hideBannerGONE, and reads the flag without
     * posting.
     */
    public boolean isBannerVisible(){
        return isbannerVisible;
    }

    /**
     * Clears the flag and destroys the banner on the UI thread. Nothing here recreates adBanner,
     * so another banner needs a new bannerTappx.
     */
    public void hideBannerGONE(){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                isbannerVisible = false;
                adBanner.destroy();
            }
        });
    }

}
