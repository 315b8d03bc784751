/*
 * Shows a full-screen web overlay on top of a host activity's content. `request` builds a
 * `RelativeLayout` and puts a `WebView` in it. The view loads an ad-server URL carrying device
 * identifiers, a random token and the publisher ID, then slides up from below. `request` then
 * attaches it to the host's content view, hands it to `delegate` and adds a close button. The
 * `WebViewClient` callbacks share the `redirect` and `loadingFinished` flags to tell redirects
 * from completed loads. Clicking the close button slides the overlay down and detaches it once the
 * animation ends.
 */
package com.telrotec.MVP;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.math.BigInteger;
import java.security.SecureRandom;

@SuppressLint("SetJavaScriptEnabled")
public class TelroTec extends Activity implements View.OnClickListener {
	
	/**
	 * Supplies the random bits for `randomToken`, so each request URL carries a fresh value.
	 */
	private SecureRandom random = new SecureRandom();
	/**
	 * Stays null with the no-argument constructor, and `request`, the identifier getters and
	 * `onClick` all dereference it, so the two-argument constructor must be used first.
	 */
	private Context context =null;
	private RelativeLayout fanxpView;
	public TelroTecDelegate delegate;
	public String publisherID;
	/**
	 * Set when a new URL is intercepted before the previous page finished, and cleared again in
	 * `onPageFinished`.
	 */
	private boolean redirect = false;
	private boolean loadingFinished = false;
	protected ImageView im;
	protected ImageView cerrar;
	protected DisplayMetrics metrics;
	int posicion = 0;
	
	
	// Close button 
	private String x64 = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyRpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoTWFjaW50b3NoKSIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDozM0IwOUI1MkZDRjgxMUUyOTczMkJCRjZBMThGMkI3RCIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDozM0IwOUI1M0ZDRjgxMUUyOTczMkJCRjZBMThGMkI3RCI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjMzQjA5QjUwRkNGODExRTI5NzMyQkJGNkExOEYyQjdEIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjMzQjA5QjUxRkNGODExRTI5NzMyQkJGNkExOEYyQjdEIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+SEfOqgAAAt9JREFUeNrkmDFPW0EMgJ2nSgxMUbM8urSlBSbULR0y8gOyVSIqA1uzFqQs7JGgK+MbqILERH9AxgzJhjqFtrRZSpZUmRhYeLUjX3Deu/eSd3ehQbVkXUA53xf77nx2LgxDWGR5YjJpdfVFDoci6haPG6g+6jJ/5Qa1j9pF7aA2aby6+pXZG7ksHkSwpzhUUXdRn2dcq4caoB4j6B+ngAi2hMM+ak14yVTIu3XUQwS9tQZEuDc4nKGuOd5e31DfIeRF2pe8KXDbOLTnAAdss81rZAfEiR9waKAuzfGQku0GrzV7iPlXNR74RqlguE+nepD3XBD7JTkPVlaeWVOQDbKlkYDXTgbk03oWDSsZPDr6BOfnX2B9fcMYjuaSDbKlgRytzQyJHtyPHggFVy6XoVAowMnJZyNImkNzyQbZSoBcY4Y4IF/CtegM3/ehVCqN/zaBlHBKyCbZ1kiNWWIerOou4evr37Cz8x4Gg4ERpA6ObJFNsq2RZWa5P8WcW3+mpa+0hS4vu87miLT4knK38mBxWm4lg1k8aQEHzFKUId6aZS/NCmkJB5JJehBcQDqCGzOpPfgdP78yvTaUDIfD0ZjP523hSH7gHnytPOhnna3zJIE5ghszeeJogymk8pwU+p8F3JjJgwUXT7xyjdOXDKsMt2lalEwKsG+TW2VYZbhtcrdiUoBdWzg6EJXK9khN02JEuhKwYwunDkTWjJMiHQnYdAFnmhYTpBn1YM8FnCPI3oQHueIPXL5kLCED1YWQ9+Cx7rqhGsImt6ZBJtQ4N8wy+WDldkQ9dtb7fWi1WlbpSwdJNsm2RuqyNTJRdnLB8jWpLqFnuk36UluF4Pb2PkIY3um6DZuyJRKri7n0a+sqO6ohEp7pmcpO8pwGjqDeRlshj69w5/14KguXB5CqDm5qd4s9GcyxP0Nh3U2Ce/ztNw43GdhEPTB9lmnuuQM+rRf/RwtYA7qYTfR/IX8FGAA71Asl3Ia8BwAAAABJRU5ErkJggg==";
		
	public TelroTec(){
		super();
	}
	
	public TelroTec(Context ctx, String publisherID){
		this.context = ctx;
		this.publisherID = publisherID;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	public void request(){

    	 // View creation
    	fanxpView = new RelativeLayout(context);
    	fanxpView.setClickable(true);
    	
    	// Layout configuration
    	WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay();
	    
	    // Filled here and read later by `crearBotonCerrar` for dp-to-pixel conversion, so the
	    // button can only be built after this point.
	    metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
		// `FILL_PARENT` in both directions with zero margins makes the overlay cover the host's
		// whole content area.
		RelativeLayout.LayoutParams paramsfansview = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
	    paramsfansview.setMargins(0, 0 , 0, 0);
	    fanxpView.setLayoutParams(paramsfansview);
	    
	   
	      
	    // Web viewer
    	WebView web = new WebView(context);
    	web.getSettings().setGeolocationEnabled(true);
    	web.getSettings().setJavaScriptEnabled(true);
    	web.getSettings().setLoadWithOverviewMode(true);
    	web.getSettings().setUseWideViewPort(true);
    	web.getSettings().setBuiltInZoomControls(true);
    	web.setVerticalScrollBarEnabled(false);
    	web.setHorizontalScrollBarEnabled(false);
    	web.getSettings().setSupportZoom(false);
		web.setWebChromeClient(new WebChromeClient());
		web.setWebViewClient(new WebViewClient() {
			// Hides the view on a load error; `onPageFinished` makes it visible again when a later
			// page loads.
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				view.stopLoading();
				view.setVisibility(View.INVISIBLE);
			}
				
			// Returns true in both branches, so the `WebView` never navigates on its own. Play
			// Store links go out through an `ACTION_VIEW` intent, and every other URL is reloaded
			// explicitly in this view.
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				boolean flag = false;
				if (!loadingFinished) {
					redirect = true;
				}
				loadingFinished = false;
				
				// Matches "play.google" anywhere in the URL, or a "market:" scheme prefix.
				if(urlNewString.contains("play.google") | urlNewString.startsWith("market:") ) {
					Uri uri = Uri.parse(urlNewString);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
					flag = true;
				}else{
					view.loadUrl(urlNewString);
					flag = true;		
				}
				return flag;
			}
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingFinished = false;
			}
			// Normal load: `onPageStarted` clears `loadingFinished`, `redirect` is false here, so
			// `loadingFinished` becomes true and the background turns black. Redirect: `redirect`
			// was set in `shouldOverrideUrlLoading`, so the background is left alone and
			// `redirect` is reset for the next page.
			public void onPageFinished(WebView view, String url) {
				view.bringToFront();
				view.setVisibility(View.VISIBLE);
				// Keeps the close button above the web view, which was just brought to the front;
				// relies on `cerrar` having been created at the end of `request`.
				cerrar.bringToFront();
				if(!redirect){
					loadingFinished = true;
				}
				if(loadingFinished && !redirect){
					view.setBackgroundColor(Color.BLACK);
					
				}else{
					redirect = false;
				}

			}
		});
		
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
	    fanxpView.addView(web,params);
	    // Each identifier getter returns an empty string when its value is unavailable, so a
	    // missing identifier appears as an empty parameter.
	    web.loadUrl("https://adserver.example/api/" +
	    		"index.php?so="+ "android" +
	    		"&imei="+ getIMEI() +
	    		"&androidid=" + getAndroidID() +
	    		"&rnd=" + randomToken() +
	    		"&mac=" + getMAC() +
	    		"&publisher=" + publisherID);
	    web.setEnabled(true);
		
		//Animation
		TranslateAnimation anim = new TranslateAnimation(0, 0, 2000, 0);
	    anim.setDuration(1000);
	    anim.setFillAfter(true);
		fanxpView.startAnimation(anim);
		
		// Casting assumes the context passed to the constructor is an `Activity`; the overlay is
		// added to that activity's content view.
		View contentView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);

		((ViewGroup) contentView).addView(fanxpView);
		
		// The delegate gets the overlay before the close button exists, and the call requires
		// `delegate` to be non-null.
		this.delegate.fanXPIsReady(fanxpView);
		
		this.crearBotonCerrar();
		
    }
    
    protected void crearBotonCerrar(){

    	float dp = 50;
	    // Converts 50 dp to pixels with rounding; for example, density 2.0 gives 2.0 * 50 + 0.5 =
	    // 100.5, which truncates to 100 px.
	    int pixels = (int) (metrics.density * dp + 0.5f);
		  
	    cerrar = new ImageView(this.context);
		// This ID is the one `onClick` switches on to recognise the close button.
		cerrar.setId(6000);
		cerrar.setBackgroundColor(0);
		cerrar.setImageBitmap(base64ToBitmap(x64));
		cerrar.setEnabled(true);
		cerrar.setVisibility(View.VISIBLE);
		// Left and bottom padding are 17 dp while top and right are 5 dp, which shifts the image
		// toward the top-right corner of its 50 dp box.
		cerrar.setPadding((int) (metrics.density * 17 + 0.5f),(int) (metrics.density * 5 + 0.5f),(int) (metrics.density * 5 + 0.5f),(int) (metrics.density * 17 + 0.5f));
		cerrar.setScaleType(ImageView.ScaleType.FIT_XY);
		cerrar.setOnClickListener(this);
		  
		AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
		alpha.setDuration(400);
		alpha.setStartOffset(0);
		cerrar.startAnimation(alpha);
		  
		RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(pixels, pixels);
		ls.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ls.setMargins(0, (int) (metrics.density * 0), (int) (metrics.density * 0), 0);
		  
		fanxpView.addView(cerrar,ls);
		  
    }
    
    
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the `activity_main` menu resource; returning true lets the menu be shown.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
    
    public void onClick(View v) {
  	  switch (v.getId()) {
	  	  case 6000 :
		    		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 2000);
				    anim.setDuration(1000);
				    anim.setFillAfter(true);
				    fanxpView.startAnimation(anim);
					// Once the slide-out has played, this detaches the overlay from the host
					// activity's content view.
					final View contentView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
					// Delays removal by the animation's 1000 ms duration. Removing the view
					// immediately would cut off the slide-out.
					fanxpView.postDelayed(new Runnable() {
						public void run() {
							((ViewGroup) contentView).removeView(fanxpView);
						}
					}, anim.getDuration());
	         break;
	
	      default:
	             break;
   	  }

    }
    
    
    
    
    
    /**
     * Each identifier getter here turns a null result or any exception into an empty string, so
     * the request URL never contains "null" for these values.
     */
    private String getMAC(){
    	String data = "";
    	try {
    		WifiManager wifiMan = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        	WifiInfo wifiInf = wifiMan.getConnectionInfo();
        	String macAddr = wifiInf.getMacAddress();
    		if (macAddr==null){
    			macAddr = "";
    		}
    		data = macAddr;
    	} catch (Exception e) {}
    	return data;
    }
    
    private String getAndroidID(){
    	String data = "";
    	try {
    		String androidDeviceID = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    		if (androidDeviceID==null){
    			androidDeviceID = "";
    		}
    		data = androidDeviceID; 
    	} catch (Exception e) {}
    	
    	return data;
    }
    
    private String getIMEI(){
    	String data = "";
    	try {
    		TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
    		String deviceid = tm.getDeviceId();
    		if (deviceid==null){
    			deviceid = "";
    		}
    		data = deviceid;
    	} catch (Exception e) {}
    	return data;
    }
    
    private String randomToken(){
    	// Draws a uniform number in [0, 2^130) and writes it in base 32. 130 bits / 5 bits per
    	// digit gives at most 26 digits, fewer when leading digits are zero.
    	return new BigInteger(130, random).toString(32);
    }
    
    // Convert a base64 image to Bitmap
    protected Bitmap base64ToBitmap(String strImage) {
    	// `BitmapFactory` returns null if the decoded bytes are not a recognisable image, and that
    	// null is passed straight back to the caller.
    	byte[] decodedString = Base64.decode(strImage, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }
        
}
