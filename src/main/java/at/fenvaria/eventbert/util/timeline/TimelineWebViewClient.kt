/*
 * Watches navigations in the timeline WebView. For links on the current sync server's host whose
 * last path segment mentions "dismiss" and whose URL contains "login", it loads entryUrl instead.
 * Both shouldOverrideUrlLoading overloads run this check. The request-based overload matches
 * "dismiss" anywhere in the last segment and stops the navigation. The string-based overload needs
 * "dismiss" at the end of the segment and still returns the default result.
 */
package at.fenvaria.eventbert.util.timeline

import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.ui.timeline.TimelineFragment

class TimelineWebViewClient(val context: Context, val parent: TimelineFragment) : WebViewClient() {
    private val TAG = "TimelineWebViewClient"
    /**
     * Target reloaded when a login page is dismissed; it is nullable but read with !!, so a null
     * here would throw at that point.
     */
    var entryUrl: String? = ""

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)

    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        Log.d(TAG, "shouldOverrideUrlLoading (request): ${request?.url}")
        run urlLoading@ {
            // A null request or URL leaves the labelled block early and falls through to default
            // handling.
            val url = request?.url ?: return@urlLoading
            val currentHostUrl = SyncManager.getCurrentHostUrl(context)
            val host = url.host
            val path = url.lastPathSegment
            // The host match is a case-insensitive substring test against the stored server URL,
            // so host "abc" matches any stored URL containing "ABC".
            if (host != null && currentHostUrl?.contains(host, true) == true) {
                if (path?.contains("dismiss", true) == true) {
                    Log.d(TAG, "dismiss")
                    if (url.toString().contains("login") && view != null) {
                        view.loadUrl(entryUrl!!)
                        // Returning true cancels the original navigation, leaving only the
                        // entryUrl load.
                        return true
                    }
                }
            }
        }
        // Any other navigation is left to the default handling.
        return super.shouldOverrideUrlLoading(view, request)
    }
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val uri = Uri.parse(url)
        val currentHostUrl = SyncManager.getCurrentHostUrl(context)
        val host = uri?.host
        val path = uri.lastPathSegment
        if (uri != null && host != null) {
            if (currentHostUrl?.contains(host, true) == true) {
                if (path?.endsWith("dismiss", true) == true) {
                    Log.d(TAG, "dismiss")
                    if (uri.toString().contains("login") && view != null) {
                        view.loadUrl(entryUrl!!)
                    }
                }
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }
}
