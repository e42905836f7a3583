/*
 * Checks that a request refused for lack of login is sent again after web login. A timeline
 * reaction gets a 403, which opens LoginActivity. The test then plays the web view's form POST and
 * redirect by hand, and waits until the reaction is stored. The local server is started before the
 * test and stopped after it.
 */
package at.fenvaria.eventbert.login

import android.app.Application
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.TestHost
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.database.DatabaseHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun setUp() {
        TestHost.startServer()
    }

    @After
    fun tearDown() {
        TestHost.stopServer()
    }

    @Test
    fun webLoginRunsTheBlockedRequestAgain() {
        assertTrue(TestHost.joinEvent("demo"))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val app = TestHost.context as Application
        // Drains every activity intent started during MainActivity setup, so the next one read is
        // the login screen.
        while (shadowOf(app).nextStartedActivity != null) { }

        // A like needs a logged-in user: the server answers 403 and the app opens its login screen.
        SyncManager.postTimelineReaction(900, TestHost.context)
        // peek leaves the intent queued; the next line then removes it.
        TestHost.waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        val controller = Robolectric.buildActivity(LoginActivity::class.java, intent).setup()
        val fragment = controller.get().supportFragmentManager.findFragmentById(R.id.fragment_container) as LoginFragment
        val webView = fragment.webView!!
        val loginUrl = shadowOf(webView).lastLoadedUrl
        // The login page is the server base URL plus the app-id prefix, the event slug and
        // "/login/".
        assertEquals(TestHost.server!!.baseUrl() + "at.fenvaria.eventbert.demo/login/", loginUrl)

        // The web view submits the form, keeps the session cookie and follows the redirect.
        val post = URL(loginUrl).openConnection() as HttpURLConnection
        // Redirects are turned off so the 303 status and its Location header can be read.
        post.instanceFollowRedirects = false
        post.requestMethod = "POST"
        post.doOutput = true
        post.outputStream.use { it.write("login=anna&password=anna-pw".toByteArray()) }
        assertEquals(303, post.responseCode)
        // Hands the session cookie to CookieManager, as the web view would keep it.
        CookieManager.getInstance().setCookie(loginUrl, post.getHeaderField("Set-Cookie"))
        val redirect = Uri.parse(post.getHeaderField("Location"))
        // A hand-built request describing the main-frame redirect to the Location URL.
        val navigation = object : WebResourceRequest {
            override fun getUrl() = redirect
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Returning true means the client takes the navigation over, and the login activity
        // finishes.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, navigation))
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()

        TestHost.waitUntil {
            // Waits until posting 900 holds a reaction by author 1, which shows the blocked
            // request was sent again and stored.
            DatabaseHandler.getDB().timelineReactionDao().getReactionsForPostingAsync(900).any { it.author == 1L }
        }
    }
}
