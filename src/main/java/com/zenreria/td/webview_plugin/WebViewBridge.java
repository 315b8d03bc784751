/*
 * Entry points called from Unity for web views managed by a WebViewHelper: creating views by id,
 * loading URLs, scrolling, capturing images and tearing views down. Snapshot and capture work is
 * posted 100 ms later on a Handler bound to the calling thread's looper. Results come back through
 * the listener fields the setters fill in. createWebView must run first, because every other
 * method goes through webViewHelper. destroyWebView removes an id's entry from each of the
 * helper's registries in turn.
 */
package com.zenreria.td.webview_plugin;

import webview.plugin.core.internal.CaptureRunnable;
import webview.plugin.core.internal.QueuedCaptureRunnable;
import webview.plugin.core.internal.SnapshotRunnable;
import webview.plugin.core.internal.WebViewHelper;
import webview.plugin.core.internal.components.BitmapRegistry;
import webview.plugin.core.internal.components.CanvasRegistry;
import webview.plugin.core.internal.components.CaptureCanvas;
import webview.plugin.core.internal.components.CaptureOutputStream;
import webview.plugin.core.internal.components.CapturedBitmap;
import webview.plugin.core.internal.components.PluginWebView;
import webview.plugin.core.internal.components.ResourceRegistry;
import webview.plugin.core.internal.components.StreamRegistry;
import webview.plugin.core.internal.components.WebViewRegistry;

import android.graphics.Color;
import android.os.Handler;

import com.zenreria.td.webview_plugin.html2bitmap.Html2Bitmap;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;

public class WebViewBridge {

	/**
	 * Filled by the matching set methods and null until then. requestUserAgent and
	 * evaluateUserAgent call their listeners directly.
	 */
	public PageLoadListener pageLoadListener;
	public JavascriptExecutedListener javascriptListener;
	public CaptureListener captureListener;
	public UserAgentListener userAgentListener;
	public LoadFailureListener loadFailureListener;

	/**
	 * Replaced by each createWebView call, so only the newest helper and its registries are
	 * reachable.
	 */
	public WebViewHelper webViewHelper;

	// ----------------------------------------------------------------------------
	// PUBLIC INTERFACE
	// ----------------------------------------------------------------------------

	public void createWebView(final int id) {
		webViewHelper = new WebViewHelper(UnityPlayer.currentActivity, this, id);
	}

	public void scheduleSnapshot(final int id) {
		// runs after a short delay on the calling thread's looper
		Handler handler = new Handler();
		handler.postDelayed(new SnapshotRunnable(webViewHelper, id, handler), 100L);
	}

	public void scrollWebView(final int id, final float x, final float y) {

		// The last argument is the only difference from scrollWebViewAnimated, which passes true.
		webViewHelper.scrollTo(id, x, y, false);
	}

	public void scrollWebViewAnimated(final int id, final float x,
									  final float y) {
		webViewHelper.scrollTo(id, x, y, true);
	}

	public void captureRegion(final String filename, final int id,
							  final boolean autoSize, final int region_x, final int region_y) {
		// new Handler() throws when the calling thread has no Looper. That and any other exception
		// are caught and ignored, so the capture simply does not happen.
		try {
			Handler handler = new Handler();
			handler.postDelayed(new CaptureRunnable(webViewHelper, id, autoSize, region_x, region_y, filename, handler), 100L);
		} catch (Exception e) {
		}
	}

	/**
	 * Posts the same QueuedCaptureRunnable, with the same arguments, as captureRegionQueued.
	 */
	public void captureRegionFlagged(final String filename, final int id,
									 final boolean autoSize, final int region_x,
									 final int region_y, final boolean isExternal) {
		try {
			Handler handler = new Handler();
			handler.postDelayed(new QueuedCaptureRunnable(webViewHelper, id, autoSize, region_x, region_y, filename, handler), 100L);
		} catch (Exception e) {
		}
	}

	public void captureRegionQueued(final String filename, final int id,
									final boolean autoSize, final int region_x, final int region_y) {
		try {
			Handler handler = new Handler();
			handler.postDelayed(new QueuedCaptureRunnable(webViewHelper, id, autoSize, region_x, region_y, filename, handler), 100L);
		} catch (Exception e) {
		}
	}

	public void fullScreenShot(final int id) {
		// Any exception, including one from a helper that was never created, is caught and
		// ignored.
		try {
			new Html2Bitmap();
			webViewHelper.takeFullScreenShot(id);
		} catch (Exception e) {
		}
	}

	/**
	 * Teardown runs in a fixed order: release the view, recycle its bitmap, paint its canvas
	 * black, reset and close its stream, dispose its resource, and remove each entry by id. If any
	 * step throws, for example because an id is missing from one registry, the remaining steps are
	 * skipped without notice.
	 */
	public void destroyWebView(final int id) {
		try {
			WebViewRegistry webViews = webViewHelper.webViewRegistry;
			((PluginWebView) webViews.webViews.get(id)).release();
			webViews.webViews.remove(Integer.valueOf(id));

			BitmapRegistry bitmaps = webViewHelper.bitmapRegistry;
			((CapturedBitmap) bitmaps.bitmaps.get(id)).bitmap.recycle();
			bitmaps.bitmaps.remove(Integer.valueOf(id));

			CanvasRegistry canvases = webViewHelper.canvasRegistry;
			((CaptureCanvas) canvases.canvases.get(id)).drawColor(Color.BLACK);
			canvases.canvases.remove(Integer.valueOf(id));

			StreamRegistry streams = webViewHelper.streamRegistry;
			ByteArrayOutputStream stream = (CaptureOutputStream) streams.streams.get(id);
			// reset drops the buffered bytes. Closing a ByteArrayOutputStream has no effect, but
			// its declared exception is still caught.
			stream.reset();
			try {
				stream.close();
			} catch (Exception e) {
			}
			streams.streams.remove(Integer.valueOf(id));

			ResourceRegistry resources = webViewHelper.resourceRegistry;
			((CaptureResource) resources.resources.get(id)).dispose();
			resources.resources.remove(Integer.valueOf(id));
		} catch (Exception e) {
		}
	}

	public void clearWebViewData(int id) {
		// An unknown id yields null, so the first call throws, the exception is ignored, and the
		// clear stops there.
		try {
			((PluginWebView) webViewHelper.webViewRegistry.webViews.get(id)).clearHistory();
			((PluginWebView) webViewHelper.webViewRegistry.webViews.get(id)).clearCache(true);
			((PluginWebView) webViewHelper.webViewRegistry.webViews.get(id)).clearFormData();
		} catch (Exception e) {
		}
	}

	public void clearWebViewHistory(int id) {
		try {
			((PluginWebView) webViewHelper.webViewRegistry.webViews.get(id)).clearHistory();
		} catch (Exception e) {
		}
	}

	public void loadUrl(final String path, final int id) {
		webViewHelper.loadUrl(path, id);
	}

	public void requestPageHtml(int id) {
		// Runs as a javascript: URL that passes the page's whole html element, rewrapped in html
		// tags, to a JavaScript interface named HTMLOUT. The HTML comes back through that
		// interface, not as a return value.
		final String javascript = "javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');";
		webViewHelper.loadUrl(javascript, id);
	}

	public void requestUserAgent() {
		// Creates a temporary web view only to read its default user agent, hands the string to
		// userAgentListener, then releases the view.
		PluginWebView webView = new PluginWebView(UnityPlayer.currentActivity);
		String userAgent = webView.getUserAgent();
		userAgentListener.onUserAgentStringReceived(userAgent);

		webView.release();
	}

	public String evaluateUserAgent(int id) {
		// Reads the string through WebSettings from a temporary view. It also reports the string
		// through the helper's bridge javascriptListener, tagged with the given id, before
		// returning it.
		PluginWebView webView = new PluginWebView(webViewHelper.activity);
		String userAgent = webView.getSettings().getUserAgentString();
		webView.release();

		webViewHelper.bridge.javascriptListener.onJavascriptExecuted(userAgent, id);

		return userAgent;
	}

	// ----------------------------------------------------------------------------
	// MESSAGES
	// ----------------------------------------------------------------------------

	public void setPageLoadListener(PageLoadListener listener) {
		pageLoadListener = listener;
	}

	public void setJavascriptListener(JavascriptExecutedListener listener) {
		javascriptListener = listener;
	}

	public void setCaptureListener(CaptureListener listener) {
		captureListener = listener;
	}

	public void setUserAgentListener(UserAgentListener listener) {
		userAgentListener = listener;
	}

	public void setLoadFailureListener(LoadFailureListener listener) {
		loadFailureListener = listener;
	}
}
