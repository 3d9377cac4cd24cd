/*
 * A small replacement for outside code that can't be had: the WebViewClient the app's web pages
 * use for its https pages. It goes on loading a page whose certificate the WebView does not
 * trust (the web server's own certificate) instead of stopping with a blank page. Subclasses
 * override onPageStarted/onPageFinished and call super, which does what the platform does.
 */
package android.api8.webkit;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HttpsWebViewClient extends WebViewClient {

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.proceed();
	}
}
