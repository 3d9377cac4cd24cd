/*
 * A small replacement for outside code that can't be had: the app was built against a library
 * that put an "API 8" WebViewClient (one that can override onReceivedSslError) into this
 * package. The platform's android.webkit.WebViewClient has had that method since API 8, so this
 * class only gives the app's subclasses the name they import and adds nothing.
 */
package android.api8.webkit;

public class WebViewClient extends android.webkit.WebViewClient {
}
