/*
 * Shows a WebView that loads the login URL and detects a finished login when navigation goes to a
 * host starting with "eventbert" whose last path segment ends with "dismiss". newInstance puts the
 * URL into the arguments Bundle but keeps the callback only in a field. onCreateView reads the URL
 * back, and onResume builds the WebView once for each view instance. LoginWebViewClient intercepts
 * navigation and calls the fragment's loginCallback at most once, while also hiding the progress
 * bar.
 */
package at.fenvaria.eventbert.login

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import at.fenvaria.eventbert.R

/**
 * A simple [Fragment] subclass.
 * Use the [LoginFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class LoginFragment : Fragment() {
    companion object {

        val TAG: String = LoginFragment::class.java.simpleName

        const val LOGIN_URL: String = "login_url"

        /**
         * The URL goes into arguments, but the callback is held only in the field, so a fragment
         * the framework recreates has a null callback until setLoginCallback is called.
         */
        fun newInstance(loginUrl: String?, callback: LoginWebFragmentCallback? = null): LoginFragment {
            val fragment = LoginFragment()
            fragment.loginCallback = callback
            val args = Bundle()
            args.putString(LOGIN_URL, loginUrl)
            fragment.arguments = args

            return fragment
        }
    }

    private var loginChromeCLient: LoginChromeClient? = null

    private var loginWebViewClient: LoginWebViewClient? = null

    var progressBar: ProgressBar? = null

    var webView: WebView? = null

    /**
     * onCreateView fills this from the arguments, and setupWebView loads it with !!, so it must be
     * non-null by the first onResume.
     */
    var entryUrl: String? = null

    var webViewBundle: Bundle? = null

    private var loginCallback: LoginWebFragmentCallback? = null

    fun setLoginCallback(callback: LoginWebFragmentCallback?) {
        loginCallback = callback
    }

    /**
     * It only logs and then delegates to the default behaviour.
     */
    private class LoginChromeClient : WebChromeClient() {
        override fun onCloseWindow(window: WebView?) {
            Log.d(TAG, "onCloseWindow")
            super.onCloseWindow(window)
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            Log.d(TAG, "onProgressChanged: " + newProgress)

            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTouchIconUrl(view: WebView?, url: String?, precomposed: Boolean) {
            Log.d(TAG, "onReceivedTouchIconUrl")
            super.onReceivedTouchIconUrl(view, url, precomposed)
        }
    }

    private class LoginWebViewClient(
        val context: Context,
        val progressBar: ProgressBar,
        val fragment: LoginFragment
    ) :
        WebViewClient() {

        /**
         * This is set to true when the first page becomes visible and is never reset.
         */
        var wasCommitVisibleCalled: Boolean = false
        /**
         * This guards the success report so it fires only once per client; after that, matching
         * URLs fall through to default loading.
         */
        var reportedSuccess: Boolean = false

        override fun onPageFinished(view: WebView?, url: String?) {
            Log.d(TAG, "onPageFinished: " + url)
            super.onPageFinished(view, url)
        }

        override fun onPageCommitVisible(view: WebView?, url: String?) {
            Log.d(TAG, "onPageCommitVisible: " + url)
            // The progress bar is hidden once the page is visible, because nothing else clears it
            // on success.
            progressBar.visibility = View.INVISIBLE

            wasCommitVisibleCalled = true
            super.onPageCommitVisible(view, url)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            Log.d(TAG, "onReceivedError: " + error?.errorCode)
            Log.d(TAG, "onReceivedError: " + error?.description)

            super.onReceivedError(view, request, error)
            // The progress bar is also hidden on any reported error, so it does not stay visible.
            progressBar.visibility = View.INVISIBLE
        }


        /**
         * The request overload and the String overload below apply the same matching. For example,
         * host "EventbertAuth" with last segment "LoginDismiss" matches case-insensitively.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            Log.d(TAG, "shouldOverrideUrlLoading: " + request?.url?.toString())

            val host: String? = request?.url?.host
            val lastSegment = request?.url?.lastPathSegment


            if (request != null && request.url != null && host != null && host.startsWith("eventbert", true)) {
                if (lastSegment?.endsWith("dismiss", ignoreCase = true) == true) {
                    if (!reportedSuccess) {
                        reportedSuccess = true
                        Log.d(TAG, "calling onLoginSuccess")
                        this.fragment.loginCallback?.onLoginSuccess()
                        // Returning true cancels the navigation, so the dismiss URL itself is
                        // never loaded.
                        return true
                    }
                }
            }

            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Log.d(TAG, "shouldOverrideUrlLoading: " + url)

            val uri = Uri.parse(url)
            val host: String? = uri?.host
            val lastSegment = uri.lastPathSegment


            if (uri != null && host != null && host.startsWith("eventbert", true)) {
                if (lastSegment?.endsWith("dismiss", ignoreCase = true) == true) {
                    if (!reportedSuccess) {
                        reportedSuccess = true
                        Log.d(TAG, "calling onLoginSuccess")
                        this.fragment.loginCallback?.onLoginSuccess()
                        return true
                    }
                }
            }

            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "onCreate")

        super.onCreateView(inflater, container, savedInstanceState)

        val view: View = inflater.inflate(R.layout.fragment_login, container, false)

        // requireArguments throws if the fragment was created without arguments; newInstance
        // always sets them.
        val args = this.requireArguments()

        entryUrl = args.getString(LOGIN_URL)

        return view
    }

    override fun onResume() {
        Log.d(TAG, "onResume")

        super.onResume()

        val view: View = this.requireView()

        // On the first resume webView is null, so setup runs. Later resumes with the same view
        // skip it and keep the page loaded, while a recreated view gets set up again.
        if (view.findViewById<WebView>(R.id.loginWebView) !== webView) {
            setupWebView(view)
        }
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")

        super.onDestroy()
    }

    private fun setupWebView(view: View) {
        webView = view.findViewById(R.id.loginWebView)
        progressBar = view.findViewById(R.id.loginProgressBar)

        webView!!.settings.apply {
            javaScriptEnabled = true
            loadsImagesAutomatically = true
            allowFileAccess = true
            databaseEnabled = true
            domStorageEnabled = true
            allowContentAccess = true
            // Together with clearCache below, LOAD_NO_CACHE makes the login page load from the
            // network each time.
            cacheMode = WebSettings.LOAD_NO_CACHE
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        // clear cache, accept cookies
        webView?.clearCache(true)
        // Accepting first-party and third-party cookies lets the login pages store their session
        // cookies.
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        webView!!.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        // progressBar!! requires the layout to contain loginProgressBar.
        loginWebViewClient = LoginWebViewClient(this.requireContext(), progressBar!!, this)
        loginChromeCLient = LoginChromeClient()

        webView?.webViewClient = loginWebViewClient!!
        webView?.webChromeClient = loginChromeCLient!!

        webView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // entryUrl!! throws if no login URL was passed in the arguments.
        webView?.loadUrl(entryUrl!!)
    }


}
