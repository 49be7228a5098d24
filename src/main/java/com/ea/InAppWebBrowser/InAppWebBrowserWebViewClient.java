package com.ea.InAppWebBrowser;

import android.webkit.WebViewClient;

// SKELETON: to be filled.
public class InAppWebBrowserWebViewClient extends WebViewClient
{
    public void onJavascriptResult(String result, String callbackObject, String callbackFunction, String uniqueRequestId)
    {
    }

    public void onJavascriptNotification(String notificationString)
    {
    }
}
