/*
 * Relays the results and notifications of page scripts to native code: each public entry point
 * forwards its arguments unchanged to a matching native method, and no state is kept between
 * calls.
 */
package com.ea.InAppWebBrowser;

import android.webkit.WebViewClient;

/**
 * The in-app browser's web view client. JavascriptInterface passes it the results and
 * notifications of the page's scripts, which it hands to the native code unchanged.
 */
public class InAppWebBrowserWebViewClient extends WebViewClient
{
    /**
     * No thread hop happens here, so the native method runs on whatever thread the caller used.
     */
    public void onJavascriptResult(String result, String callbackObject, String callbackFunction, String uniqueRequestId)
    {
        NativeOnJavascriptResult(result, callbackObject, callbackFunction, uniqueRequestId);
    }

    public void onJavascriptNotification(String notificationString)
    {
        NativeOnJavascriptNotification(notificationString);
    }

    // Called from onJavascriptResult()
    public native void NativeOnJavascriptResult(final String result, final String callbackObject, final String callbackFunction, final String uniqueRequestId);

    // Called from onJavascriptNotification()
    public native void NativeOnJavascriptNotification(final String notificationString);
}
