/*
 * A plain browser stand-in for Robolectric's WebView, which records loadUrl/postUrl and loads
 * nothing. This one fetches the page over HTTP(S) at once (the stand-in web server answers on this
 * machine), sends and keeps cookies through CookieManager as a WebView does, and then, on the main
 * looper, follows a 3xx to its Location or calls the WebViewClient's onPageStarted/onPageFinished.
 * Its only JavaScript is the one kind the app loads: "javascript:window.NAME.METHOD(document.body.innerHTML)",
 * which hands the body of the last page to the @JavascriptInterface method added under NAME.
 * Tests run the callbacks with shadowOf(getMainLooper()).idle().
 */
package stubs;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class ShadowBrowserWebView extends ShadowWebView {

	private static final Pattern JS = Pattern.compile("^javascript:(?:window\\.)?(\\w+)\\.(\\w+)\\(document\\.body\\.innerHTML\\);?$");

	@RealObject
	private WebView real;
	/** The last page's text, as its charset says. */
	private String page = "";

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		Matcher js = JS.matcher(url);
		// Only this one call shape runs; any other javascript: URL is just recorded, where a real
		// WebView would execute it.
		if (js.matches()) {
			// Runs on the main looper, where a real WebView calls interface methods on a
			// background thread.
			onMainLooper(() -> callInterface(js.group(1), js.group(2)));
		} else if (!url.startsWith("javascript:")) {
			// Blocks the calling thread until the response is read; a real WebView loads
			// asynchronously.
			fetch(url, null);
		}
	}

	/** ShadowWebView has no postUrl: the address is recorded as a load (getUrl, getLastLoadedUrl). */
	@Implementation
	protected void postUrl(String url, byte[] postData) {
		super.loadUrl(url);
		fetch(url, postData);
	}

	private void fetch(String url, byte[] postData) {
		String text = "";
		String location = null;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setInstanceFollowRedirects(false);
			String host = c.getURL().getHost();
			CookieManager cookies = CookieManager.getInstance();
			if (cookies.getCookie(host) != null) {
				c.setRequestProperty("Cookie", cookies.getCookie(host));
			}
			if (postData != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				c.getOutputStream().write(postData);
			}
			int code = c.getResponseCode();
			for (Map.Entry<String, List<String>> header : c.getHeaderFields().entrySet()) {
				for (int i = 0; "Set-Cookie".equalsIgnoreCase(header.getKey()) && i < header.getValue().size(); i++) {
					cookies.setCookie(host, header.getValue().get(i));
				}
			}
			if (code / 100 == 3 && c.getHeaderField("Location") != null) {
				location = new URL(c.getURL(), c.getHeaderField("Location")).toString();
			}
			InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
			String type = String.valueOf(c.getContentType());
			text = in == null ? "" : new String(in.readAllBytes(), type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "UTF-8");
		} catch (IOException e) {
			Log.w("ShadowBrowserWebView", url, e);
		}
		String body = text, to = location;
		onMainLooper(() -> {
			page = body;
			WebViewClient client = getWebViewClient();
			if (to != null) {
				if (client == null || !client.shouldOverrideUrlLoading(real, to)) {
					real.loadUrl(to);
				}
			} else if (client != null) {
				client.onPageStarted(real, url, null);
				client.onPageFinished(real, url);
			}
		});
	}

	private void callInterface(String name, String method) {
		Object target = getJavascriptInterface(name);
		Matcher m = Pattern.compile("(?is)<body[^>]*>(.*)</body>").matcher(page);
		String innerHtml = m.find() ? m.group(1) : page;
		for (Method each : target == null ? new Method[0] : target.getClass().getMethods()) {
			if (each.getName().equals(method) && each.isAnnotationPresent(JavascriptInterface.class)) {
				try {
					each.setAccessible(true);
					each.invoke(target, innerHtml);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	private static void onMainLooper(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
