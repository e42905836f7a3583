/*
 * Shows a web page in a WebView, either to upload a quiz highscore by POST or to list highscores
 * by GET; which one depends on whether post data was passed in. newInstance packs the URL, post
 * data, title and quiz result (as JSON) into the arguments. onCreateView unpacks them, styles the
 * toolbar and calls setupWebView, which installs one of two WebViewClients before loading. In
 * upload mode, the client marks and stores the result when it sees the page POST back to the
 * current host. It then notifies the listener once the page finishes without a main-frame error.
 */
package at.fenvaria.eventbert.ui.quiz

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.QuizResult
import at.fenvaria.eventbert.util.quiz.HighscoreUploadedListener

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class HighscoreUploadFragment : Fragment() {

    /**
     * Shown when an upload page starts loading and hidden when any page finishes or fails, in
     * either mode.
     */
    var progressBar: ProgressBar? = null
    var quizResult: QuizResult? = null
    var postUrl: String? = null
    var postData: String? = null
    /**
     * Called with the quiz id after an upload page finishes; onDestroy sets it to null, so no
     * callback reaches it after that.
     */
    var highscoreUploadListener: HighscoreUploadedListener? = null
    /**
     * Written by the upload client's onReceivedError and read by its onPageFinished; it starts
     * false for each new fragment instance.
     */
    var receivedError: Boolean = false

    val TAG: String = HighscoreUploadFragment::class.java.simpleName

    companion object {
        /**
         * Runtime type Gson uses in onCreateView to turn the QUIZ_RESULT argument back into a
         * QuizResult.
         */
        val QUIZ_RESULT_TYPE: Type = object : TypeToken<QuizResult>() {}.type

        val POST_URL = "post_url"
        val POST_DATA = "post_data"
        val TITLE = "title"
        val QUIZ_RESULT = "quiz_result"

        /**
         * Every argument is stored as a string; the quiz result travels as Gson JSON and is parsed
         * again in onCreateView.
         */
        fun newInstance(postUrl: String?, postData: String?, quizResult: QuizResult?, title: String): HighscoreUploadFragment {
            val args = Bundle()
            val resultGson = Gson()
            val quizResultString: String = resultGson.toJson(quizResult)

            args.putString(POST_URL, postUrl)
            args.putString(TITLE, title)
            args.putString(POST_DATA, postData)
            args.putString(QUIZ_RESULT, quizResultString)

            return HighscoreUploadFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Cleared before super, so WebView callbacks that arrive late find no listener.
        highscoreUploadListener = null
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "onCreateView")
        val view = inflater.inflate(R.layout.highscore_fragment_layout, container, false)
        val gson = Gson()
        // Arguments are read each time the view is created, so the fields get the newInstance
        // values again after the view is recreated.
        postUrl = arguments?.getString(POST_URL)
        postData = arguments?.getString(POST_DATA)
        quizResult = gson.fromJson(arguments?.getString(QUIZ_RESULT), QUIZ_RESULT_TYPE)
        val title = arguments?.getString(TITLE)

        // The host activity must be MainActivity; the casts below throw ClassCastException
        // otherwise.
        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        (activity as MainActivity).setToolbarStyle(toolbar, title)
        (activity as MainActivity).setToolbarStyle(toolbar, true)

        progressBar = view.findViewById(R.id.highscoreProgressBar)

        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // Must come last, because setupWebView reads postUrl, postData and quizResult set above
        // and starts loading at once.
        setupWebView(view)
        return view
    }

    private fun setupWebView(view: View) {
        Log.d(TAG, "setupWebView")
        val myWebView: WebView = view.findViewById(R.id.highscoreWebView)
        val webSettings = myWebView.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        // With multiple windows supported, window.open calls and target=_blank links go to
        // onCreateWindow in the chrome client instead of loading in place.
        webSettings.setSupportMultipleWindows(true)

        setChromeWebClient(myWebView)
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(myWebView, true)

        //we have post data so this is an upload to the server
        if (postData != null) {
            Log.d(TAG, "postData")
            // The upload client is installed before the POST starts, so its onPageStarted and
            // shouldInterceptRequest see the upload request itself.
            setWebViewClientUpload(myWebView)
            myWebView.postUrl(postUrl!!, postData!!.toByteArray())
        } else {
            //load highscore list
            Log.d(TAG, "loadHighscores")
            val deviceId = getDeviceId()
            // Example: a postUrl of P with stored id 42 gives P?device=42.
            val urlNonce = "${postUrl}?device=${deviceId}"

            //do not use query string if there is no device id set
            if (deviceId.isEmpty() || deviceId == "0") {
                Log.d(TAG, "load without parameter")
                setupWebViewClientLoadHighscores(myWebView)
                myWebView.loadUrl(postUrl!!)
            } else {
                Log.d(TAG, "load with parameter")
                setupWebViewClientLoadHighscores(myWebView)
                myWebView.loadUrl(urlNonce)
            }
        }
    }

    private fun setChromeWebClient(webview: WebView) {
        webview.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                Log.d(TAG, "onCreateWindow")
                //downloads happen via another browser window - handle this here
                val href = view?.hitTestResult?.extra ?: return false
                val newWindowIntent = Intent(Intent.ACTION_VIEW,Uri.parse(href))
                try {
                    view?.context?.startActivity(newWindowIntent)
                } catch (e: ActivityNotFoundException) {
                    Log.d(TAG, "no activity to open link")
                }

                // Returning false tells WebView that no new window was created, so the link opens
                // only in the external activity.
                return false
            }
        }
    }

    private fun setWebViewClientUpload(webview: WebView) {
        Log.d(TAG, "setupWebViewClientUpload")
        // Captured once so shouldInterceptRequest, which runs off the main thread, can read the
        // host URL and preferences without requireContext.
        val appContext = webview.context.applicationContext
        webview.webViewClient = object : WebViewClient() {

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                Log.d(TAG, "onReceivedError")
                progressBar?.visibility = View.GONE
                // This fires for any failed resource; only a main page failure is recorded, and it
                // is never reset, so one such failure stops every later upload callback from this fragment.
                if (request?.isForMainFrame == true) {
                    receivedError = true
                }
            }

            // Runs for each page that finishes in this WebView, including later navigations, so
            // the listener may be called more than once.
            override fun onPageFinished(view: WebView?, url: String?) {
                Log.d(TAG, "onPageFinished url: $url")
                progressBar?.visibility = View.GONE
                if (!receivedError) {
                    highscoreUploadListener?.onHighscoreUploaded(quizResult?.quiz_id!!)
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                Log.d(TAG, "onPageStarted: $url")
                progressBar?.visibility = View.VISIBLE
                super.onPageStarted(view, url, favicon)
            }

            // WebView calls this on a background thread for each request; it only observes and
            // always returns super's result, so requests pass through unchanged.
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                Log.d("HighscoreUploadFragment", "shouldInterceptRequest")
                val headers = request?.requestHeaders

                if (request?.method == "POST" && headers != null && headers.containsKey("Origin")) {
                    val origin = headers.getValue("Origin")
                    // The trailing slash is removed to match the Origin header form: a stored host
                    // ending in "/" is compared without that slash.
                    val eventbert = SyncManager.getCurrentHostUrl(appContext)?.removeSuffix("/")

                    if(origin == eventbert) {
                        Log.d(TAG, "markAsUploaded")
                        // The result is marked and saved under QuizFragment.QUIZ_RESULT_KEY
                        // formatted with the quiz id, at request time rather than when the page
                        // finishes.
                        quizResult?.markAsUploaded()
                        val sp = PreferenceManager.getDefaultSharedPreferences(appContext)
                        val quizResultJson = Gson().toJson(quizResult)
                        sp.edit().putString(String.format(QuizFragment.QUIZ_RESULT_KEY, quizResult?.quiz_id), quizResultJson).apply()
                    }
                }

                return super.shouldInterceptRequest(view, request)
            }
        }
    }

    private fun setupWebViewClientLoadHighscores(webview: WebView) {
        Log.d(TAG, "setupWebViewClientLoadHighscores")
        // Listing mode only hides the spinner; it does no upload bookkeeping and never calls the
        // listener.
        webview.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                Log.d(TAG, "onReceivedError")
                progressBar?.visibility = View.GONE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                Log.d(TAG, "onPageFinished url: $url")
                progressBar?.visibility = View.GONE
            }
        }
    }

    /**
     * Picks the device id preference by checking the combined host and flavor URL for the staging
     * marker first, then the dev marker, and otherwise uses production; a missing key yields 0,
     * returned as "0".
     */
    private fun getDeviceId(): String {
        val sp = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val id = if ((SyncManager.getCurrentHostUrl(requireContext()) + SyncManager.getFlavorUrl(requireContext())).contains("eventbert-stg")) {
            sp.getLong("fcm_device_id_staging", 0)
        } else if ((SyncManager.getCurrentHostUrl(requireContext()) + SyncManager.getFlavorUrl(requireContext())).contains("eventbert-dev")) {
            sp.getLong("fcm_device_id_dev", 0)
        } else {
            sp.getLong("fcm_device_id_prod", 0)
        }

        return id.toString()
    }
}
