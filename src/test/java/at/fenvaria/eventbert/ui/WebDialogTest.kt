/*
 * Tests that the full-screen web view dialogs for a new posting and a new comment send their form,
 * close, and refresh the Compose timeline. Robolectric's shadow WebView only records the URLs it
 * is asked to load, so sendDialogForm checks the recorded URL, posts the form itself with OkHttp
 * and the web view's cookies, and hands the server's redirect target to the dialog's WebViewClient
 * as a page load would.
 */
package at.fenvaria.eventbert.ui

import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.TestHost
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.ui.timeline.TimelineFragmentCompose
import at.fenvaria.eventbert.ui.timeline.NewCommentAction
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebDialogTest {
    @Before
    fun joinDemo() {
        TestHost.startServer()
        assertTrue(TestHost.joinEvent("demo"))
    }

    @After
    fun stop() {
        TestHost.stopServer()
        DatabaseHandler.getDB().close()
    }

    /**
     * Sends the CookieManager's cookies for url, or an empty Cookie header when it has none, with
     * the given pairs as form fields.
     */
    private fun OkHttpClient.post(url: String, vararg fields: Pair<String, String>) = newCall(
        Request.Builder().url(url).header("Cookie", CookieManager.getInstance().getCookie(url) ?: "")
            .post(FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()).build()
    ).execute()

    /** The dialog's page form is sent and the server sends the web view on to the dismiss page. */
    private fun sendDialogForm(http: OkHttpClient, timeline: TimelineFragmentCompose, url: String, text: String): Boolean {
        // The cast throws if no dialog with this tag is shown.
        val dialog = timeline.childFragmentManager.findFragmentByTag("FullscreenWebViewFragment") as FullscreenWebViewFragment
        val webView = dialog.requireView().findViewById<WebView>(R.id.fullscreenWebView)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        // The client does not follow redirects, so Location is the dismiss page; the !! fails if
        // the server did not redirect, and use closes the response.
        val dismissUrl = http.post(url, "text" to text).use { it.header("Location")!! }
        // The request is a main-frame GET redirect without a gesture; true means the client
        // handled the dismiss URL itself.
        val handled = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(dismissUrl)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        idleMain()
        return handled
    }

    @Test
    fun newPostingAndCommentDialogsDismissAndRefreshTheTimeline() {
        // One client without redirects serves both the login and the dialog forms, so Location
        // headers can be read.
        val http = OkHttpClient.Builder().followRedirects(false).build()
        http.post(SyncManager.styling!!.eventApp!!.login_url!!, "login" to "anna", "password" to "anna-pw").use { response ->
            response.headers("Set-Cookie").forEach { CookieManager.getInstance().setCookie(TestHost.server!!.baseUrl(), it) }
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleMain()
        activity.selectTab("Social wall")
        val timeline = activity.shownScreen() as TimelineFragmentCompose
        TestHost.waitUntil { timeline.viewModel.getShownPostings().value?.size == 3 }

        // the "new posting" button
        val newPostingUrl = timeline.viewModel.getCreateNewPostingUrl(activity)
        timeline.showFullScreenWebViewFragment(newPostingUrl, timeline.fullscreenWebViewFragmentCallback)
        idleMain()
        assertTrue(sendDialogForm(http, timeline, newPostingUrl, "See you at the panel"))
        // A handled dismiss removes the dialog fragment.
        assertNull(timeline.childFragmentManager.findFragmentByTag("FullscreenWebViewFragment"))
        TestHost.waitUntil { timeline.viewModel.getShownPostings().value?.size == 4 }
        // The new posting comes first, as postings are listed newest first.
        assertEquals("See you at the panel", timeline.viewModel.getShownPostings().value!!.first().text)

        // the Comment button of the keynote posting: the comment lands under it
        NewCommentAction(timeline).invoke(900)
        idleMain()
        // The dialog must have loaded exactly the comment URL for posting 900.
        assertTrue(sendDialogForm(http, timeline, timeline.viewModel.getCreateNewCommentUrl(900, activity), "Great talk"))
        TestHost.waitUntil { timeline.viewModel.getShownPostings().value?.size == 5 }
        val texts = timeline.viewModel.getShownPostings().value!!.map { it.text }
        // With five entries the list is [new posting, city walk, keynote, "Me too.", "Great
        // talk"], so indexes 2 to 4 show the new comment after the older one under the keynote.
        assertEquals(listOf("Looking forward to the keynote!", "Me too.", "Great talk"), texts.subList(2, 5))
    }
}
