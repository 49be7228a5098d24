/*
 * Bridges page JavaScript to the browser's WebView client, passing results and notifications
 * through unchanged to its methods.
 */
package com.ea.InAppWebBrowser;

public class JavascriptInterface
{

    private InAppWebBrowserWebViewClient mWebViewClient;
    
    public JavascriptInterface(InAppWebBrowserWebViewClient webViewClient)
    {
	   mWebViewClient = webViewClient;
    }
    
    /**
     * The annotation is what lets page script call this method; such calls arrive on a WebView
     * thread, not the UI thread.
     */
    @android.webkit.JavascriptInterface
    public void ReceiveResult(String result, final String callbackObject, final String callbackFunction, final String uniqueRequestId) throws Exception
    {
	   mWebViewClient.onJavascriptResult(result, callbackObject, callbackFunction, uniqueRequestId);
    }
    
    @android.webkit.JavascriptInterface
    public void Notify(String notificationString)
    {
	   mWebViewClient.onJavascriptNotification(notificationString);
    }
}
