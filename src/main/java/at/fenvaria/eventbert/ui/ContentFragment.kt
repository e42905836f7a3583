/*
 * Shows one content URL either in an embedded WebView or, when the arguments mark it external, as
 * a redirect panel that opens the URL in a Custom Tab. newInstance puts everything in the
 * arguments bundle, and onCreateView reads it to resolve the entry URL through ContentUrlUtil and
 * style the toolbar. onViewCreated then sets up the WebView only for non-external pages, while
 * onResume shows the redirect panel or the offline screen for external ones. Navigations inside
 * the page pass through handleLink, and any link that DeepLinkParser routes elsewhere is kept out
 * of the WebView. The WebView's history is kept in webViewState between onDestroyView and the next
 * setupWebView, and page file uploads go through a chooser whose result is handed back to the
 * page's callback.
 */
package at.fenvaria.eventbert.ui

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import at.fenvaria.eventbert.EVBBaseFragment
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.RuntimeConfig
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.util.ContentUrlUtil
import at.fenvaria.eventbert.util.DeepLinkParser
import at.fenvaria.eventbert.util.OnBackPressed
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref

/**
 * A content page in a WebView. Links are routed through DeepLinkParser; an external page is not
 * loaded here but opened in a Custom Tab, the first time per process after a countdown.
 */
class ContentFragment : EVBBaseFragment(), OnBackPressed {

    /**
     * Log tag, taken from the simple name of the runtime class.
     */
    val TAG: String = javaClass.simpleName

    /**
     * Null before setupWebView, for external links, and after onDestroyView; every use goes
     * through ?. so calls made without a WebView do nothing.
     */
    var webView: WebView? = null
    /**
     * Resolved in onCreateView from the CONTENT_URL argument; when it is null, loadEntryUrl loads
     * nothing and showExternalRedirect returns at once.
     */
    private var entryUrl: String? = null
    /**
     * Lives as long as the fragment instance, so a view recreated from the back stack restores
     * history instead of reloading; it is not put into the saved-instance bundle.
     */
    private var webViewState: Bundle? = null
    /**
     * Set through setLastReminderDeepLink and consumed at most once, by onPermissionRequestResult
     * after a notification permission grant.
     */
    private var lastReminderDeepLink: String? = null
    /**
     * onCreateView replaces the default with the per-URL value from RuntimeConfig; a tap on the
     * redirect button sets it to false here and in RuntimeConfig.
     */
    private var shouldOpenWithTimer = true
    /**
     * Holds at most one countdown: showExternalRedirect starts one only while this is null, and
     * onPause and hideExternalRedirect cancel it and clear it.
     */
    private var redirectTimer: ExternalRedirectTimer? = null

    /**
     * The page's pending upload callback; onFileChooserResult answers it once and then clears it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Temp photo target given to the camera intent; it becomes the result only when the chooser
     * returns RESULT_OK with no URI data.
     */
    private var cameraFileUri: Uri? = null
    private var fileChooserResultLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate because an activity result launcher has to be registered before
        // the fragment is started.
        fileChooserResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                onFileChooserResult(result)
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.content_fragment, container, false)
        val args = requireArguments()
        // The raw argument goes through ContentUrlUtil, so entryUrl can differ from the
        // CONTENT_URL string.
        entryUrl = ContentUrlUtil.getContentUrl(args.getString(CONTENT_URL), requireContext())

        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        val mainActivity = activity as MainActivity
        mainActivity.setToolbarStyle(toolbar, args.getString(TITLE))
        // FRAGMENT_BACK adds the back arrow, and tapping it routes through the activity's
        // onBackPressed.
        if (args.getBoolean(FRAGMENT_BACK)) {
            mainActivity.setToolbarStyle(toolbar, true)
            toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        }

        val swipeRefreshLayout: SwipeRefreshLayout = view.findViewById(R.id.content_swipe_refresh_layout)
        // Swipe stays off when the argument asks for it; when it is on, a pull reloads the current
        // page and onPageFinished stops the spinner.
        swipeRefreshLayout.isEnabled = !args.getBoolean(DISABLE_SWIPE_TO_REFRESH)
        swipeRefreshLayout.setOnRefreshListener { webView?.reload() }

        // The retry button does nothing while still offline; once a network is found, it hides the
        // offline screen and retries whichever path the page type uses.
        view.findViewById<Button>(R.id.offline_screen_button).setOnClickListener {
            if (isInternetAvailable(requireContext())) {
                view.findViewById<View>(R.id.offlineScreenLayout).visibility = View.GONE
                if (args.getBoolean(IS_EXTERNAL_LINK)) showExternalRedirect() else loadEntryUrl()
            }
        }

        if (args.getBoolean(IS_EXTERNAL_LINK)) {
            // The key is "open_with_timer" followed directly by the resolved URL; a missing entry
            // means the countdown is offered.
            shouldOpenWithTimer = RuntimeConfig.contentFragment_externalUrls["open_with_timer$entryUrl"] ?: true
            // External links never show web content, so the refresh layout and the spinner are
            // hidden from the start.
            swipeRefreshLayout.visibility = View.GONE
            view.findViewById<ProgressBar>(R.id.contentProgressBar).visibility = View.GONE
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // External links get no WebView, so webView stays null and the WebView calls in the
        // lifecycle methods are skipped.
        if (!requireArguments().getBoolean(IS_EXTERNAL_LINK)) setupWebView(view)
    }

    private fun setupWebView(view: View) {
        val webView: WebView = view.findViewById(R.id.content_web_view)
        this.webView = webView
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadsImagesAutomatically = true
        settings.allowFileAccess = true
        settings.databaseEnabled = true
        settings.domStorageEnabled = true
        settings.allowContentAccess = true
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // setAcceptCookie acts on the app-wide CookieManager, while third-party cookies are
        // allowed only for this WebView.
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        // Both clients are set before the first load, so its progress and errors are already
        // handled here.
        webView.webViewClient = ContentWebViewClient()
        webView.webChromeClient = ContentWebChromeClient()

        val state = webViewState
        // A restored WebView starts no load here, so the spinner is hidden directly.
        if (state != null) {
            webView.restoreState(state)
            view.findViewById<ProgressBar>(R.id.contentProgressBar).visibility = View.GONE
        } else {
            loadEntryUrl()
        }
    }

    private fun loadEntryUrl() {
        // Offline is detected before any request, and the offline screen is shown in place of the
        // page.
        if (!isInternetAvailable(requireContext())) {
            showOfflineLayout()
            return
        }
        // Both views are made visible again because showOfflineLayout hid them.
        view?.findViewById<ProgressBar>(R.id.contentProgressBar)?.visibility = View.VISIBLE
        view?.findViewById<View>(R.id.content_swipe_refresh_layout)?.visibility = View.VISIBLE
        entryUrl?.let { webView?.loadUrl(it) }
    }

    override fun onResume() {
        super.onResume()
        // For external links webView is null and only the redirect-or-offline choice runs, on
        // every resume.
        webView?.onResume()
        if (requireArguments().getBoolean(IS_EXTERNAL_LINK)) {
            if (isInternetAvailable(requireContext())) showExternalRedirect() else showOfflineLayout()
        }
    }

    override fun onPause() {
        // Dropping the timer on pause means the next onResume starts a new countdown from
        // REDIRECT_COUNTDOWN.
        redirectTimer?.cancel()
        redirectTimer = null
        webView?.onPause()
        // flush writes cookies still held in memory to persistent storage.
        CookieManager.getInstance().flush()
        super.onPause()
    }

    override fun onDestroyView() {
        // History is saved into a fresh Bundle before the view is dropped; setupWebView restores
        // it when the view is created again.
        webView?.let { webViewState = Bundle().also { state -> it.saveState(state) } }
        webView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The static reference is cleared only while it still points at this fragment, so another
        // caller's registration is kept.
        if (DeepLinkParser.callingFragment === this) DeepLinkParser.callingFragment = null
        super.onDestroy()
    }

    private fun showExternalRedirect() {
        // With no resolved URL, the redirect panel is never shown.
        val url = entryUrl ?: return
        val layout = requireView().findViewById<View>(R.id.external_redirect_layout)
        val button = requireView().findViewById<Button>(R.id.external_redirect_button)
        val customTab = customTabsIntent()
        layout.visibility = View.VISIBLE
        button.text = getString(R.string.externalLinkButtonOpen)
        button.setOnClickListener {
            redirectTimer?.cancel()
            // A tap opens the tab at once and turns the timer off for this instance and in
            // RuntimeConfig, so later visits to this URL show only the button.
            setShouldOpenWithTimer(false)
            RuntimeConfig.contentFragment_externalUrls["open_with_timer$url"] = false
            openInCustomTab(url)
        }
        // Example: on the first onResume with the timer enabled and none running, a timer starts
        // with counter 5 and the label format "%s (%d)"; a second call before onPause finds
        // redirectTimer set and starts none.
        if (shouldOpenWithTimer && redirectTimer == null) {
            redirectTimer = ExternalRedirectTimer(Ref.IntRef().also { it.element = REDIRECT_COUNTDOWN },
                button, "%s (%d)", this, url, customTab).also { it.start() }
        }
    }

    /**
     * Cancels any countdown and hides the panel; with no view, only the timer is cleared.
     */
    fun hideExternalRedirect() {
        redirectTimer?.cancel()
        redirectTimer = null
        view?.findViewById<View>(R.id.external_redirect_layout)?.visibility = View.GONE
    }

    fun setShouldOpenWithTimer(shouldOpenWithTimer: Boolean) {
        this.shouldOpenWithTimer = shouldOpenWithTimer
    }

    fun setLastReminderDeepLink(url: String) {
        lastReminderDeepLink = url
    }

    /**
     * Also reached from onReceivedError for main-frame failures; with no view nothing happens,
     * otherwise the WebView is switched to about:blank and the page views are hidden.
     */
    fun showOfflineLayout() {
        val view = view ?: return
        webView?.loadUrl("about:blank")
        view.findViewById<View>(R.id.content_swipe_refresh_layout).visibility = View.GONE
        view.findViewById<ProgressBar>(R.id.contentProgressBar).visibility = View.GONE
        val offlineLayout = view.findViewById<View>(R.id.offlineScreenLayout)
        offlineLayout.visibility = View.VISIBLE
        // The retry button takes the tab bar colours only when styling is present;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        SyncManager.styling?.let {
            val button = offlineLayout.findViewById<Button>(R.id.offline_screen_button)
            button.setBackgroundColor(Color.parseColor(it.tabBarBackgroundColor))
            button.setTextColor(Color.parseColor(it.tabBarTintColor))
        }
    }

    /**
     * A network counts as online only by its transport: Wi-Fi, cellular or Ethernet; with no
     * active network, or with none of these, the result is false.
     */
    fun isInternetAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    /**
     * Without styling, the tab uses its default colours.
     */
    private fun customTabsIntent(): CustomTabsIntent {
        val builder = CustomTabsIntent.Builder()
        SyncManager.styling?.let {
            builder.setDefaultColorSchemeParams(
                CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(Color.parseColor(it.navBarBackgroundColor)).build()
            )
        }
        return builder.build()
    }

    /**
     * If no app can handle the intent, ActivityNotFoundException is printed and nothing opens.
     */
    private fun openInCustomTab(url: String) {
        try {
            customTabsIntent().launchUrl(requireContext(), Uri.parse(url))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * True only when the WebView had history to go back to; false otherwise, including for
     * external links, where webView is null.
     */
    override fun onBackPressed(): Boolean {
        val webView = webView ?: return false
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    override fun onPermissionRequestResult(permission: String, isGranted: Boolean) {
        val url = lastReminderDeepLink
        // Only a granted notification permission resumes the stored reminder link; the link is
        // cleared before it is handled so a later grant does not repeat it, and the page is
        // reloaded afterwards.
        if (permission == Manifest.permission.POST_NOTIFICATIONS && isGranted && url != null) {
            lastReminderDeepLink = null
            DeepLinkParser.handleFavoriteAction(url, requireContext())
            webView?.reload()
        }
    }

    /**
     * Results for several permissions at once are ignored here.
     */
    override fun onMultiplePermissionRequestResult(permissions: Map<String, Boolean>) {
    }

    /**
     * True when the link was handled outside this page (another app, a Custom Tab, an app screen).
     */
    private fun handleLink(url: String?): Boolean {
        // Checks run in this order: social-media or PDF links start another app's intent, then
        // links DeepLinkParser treats as external to entryUrl open in a Custom Tab, and last, app
        // links become a child fragment; a link matching none of these stays in the WebView.
        val context = requireContext()
        val otherAppIntent = DeepLinkParser.handleSocialMediaLinks(context, url)
            ?: DeepLinkParser.handlePdfLink(url)
        if (otherAppIntent != null) {
            try {
                startActivity(otherAppIntent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
            // Reported as handled even when no app could start it, so the WebView does not load
            // that URL either.
            return true
        }
        if (DeepLinkParser.handleExternalLink(context, url, entryUrl) != null) {
            openInCustomTab(url!!)
            return true
        }
        // Set before handleAppLink runs; onDestroy clears it if it still points here.
        DeepLinkParser.callingFragment = this
        if (DeepLinkParser.handleAppLink(context, url, MainActivity.BASE_URL)) {
            // The fragment built for the link, if any, is taken and cleared from DeepLinkParser
            // and added to the activity; true is returned either way.
            DeepLinkParser.getAndClearLastLinkFragment()?.let {
                (activity as MainActivity).addChildFragment(it)
            }
            return true
        }
        return false
    }

    private inner class ContentWebViewClient : WebViewClient() {

        /**
         * A true result cancels the WebView's own navigation, and the current page is then
         * reloaded.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val handled = handleLink(request?.url?.toString())
            if (handled) view?.reload()
            return handled
        }

        /**
         * The String overload is kept for WebView versions that call only this one; both overloads
         * go through handleLink.
         */
        @Suppress("OVERRIDE_DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            val handled = handleLink(url)
            if (handled) view?.reload()
            return handled
        }

        /**
         * Hides the spinner as soon as the new page is first drawn, before all of its resources
         * finish.
         */
        override fun onPageCommitVisible(view: WebView?, url: String?) {
            this@ContentFragment.view?.findViewById<ProgressBar>(R.id.contentProgressBar)?.visibility = View.GONE
            super.onPageCommitVisible(view, url)
        }

        /**
         * Ends both the first-load spinner and a pull-to-refresh spinner.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            this@ContentFragment.view?.let {
                it.findViewById<ProgressBar>(R.id.contentProgressBar).visibility = View.GONE
                it.findViewById<SwipeRefreshLayout>(R.id.content_swipe_refresh_layout).isRefreshing = false
            }
            super.onPageFinished(view, url)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            Log.d(TAG, "onReceivedError: " + error?.errorCode)
            // Only main-frame errors show the offline screen; failing subresources and unsupported
            // schemes leave the page as it is.
            if (request?.isForMainFrame == true && error?.errorCode != ERROR_UNSUPPORTED_SCHEME) {
                showOfflineLayout()
            }
        }
    }

    private inner class ContentWebChromeClient : WebChromeClient() {

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Returning false keeps this callback out of filePathCallback and leaves the request
            // to the WebView.
            val params = fileChooserParams ?: return false
            // Any earlier unanswered request gets null first, so no request stays pending.
            this@ContentFragment.filePathCallback?.onReceiveValue(null)
            this@ContentFragment.filePathCallback = filePathCallback
            val context = requireContext()

            val contentIntent = params.createIntent()
            if (params.mode == FileChooserParams.MODE_OPEN_MULTIPLE) {
                contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
            val cameraIntents = ArrayList<Intent>()
            // Reset on each request, so a photo URI from an earlier chooser is never returned for
            // this one.
            cameraFileUri = null
            // The camera option is offered only when CAMERA is already granted; it is never
            // requested here.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                try {
                    val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    // The temp file goes into the app's own Pictures directory, and FileProvider
                    // turns it into a content URI under the given authority.
                    val photoFile = File.createTempFile("img_" + System.currentTimeMillis() + "_", ".jpg", storageDir)
                    val photoUri = FileProvider.getUriForFile(context, "at.fenvaria.eventbert.provider", photoFile)
                    cameraFileUri = photoUri
                    cameraIntents.add(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri))
                } catch (e: IOException) {
                    Log.e(TAG, "Image file creation failed", e)
                }
            }

            // The content picker is the chooser's main target, and the camera intent is added as
            // an extra initial choice.
            val chooserIntent = Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentIntent)
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.fileUploadChooserText))
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toTypedArray())
            fileChooserResultLauncher?.launch(chooserIntent)
            // True promises the WebView that filePathCallback will be answered, which
            // onFileChooserResult does.
            return true
        }
    }

    private fun onFileChooserResult(result: ActivityResult) {
        (activity as? MainActivity)?.doInitialSync = false
        val data = result.data
        val clipData = data?.clipData
        // The first match wins: not OK gives null, several picks give every clip item, one pick
        // gives that URI, and a camera result without data gives the temp photo URI; for example,
        // a camera app that writes to EXTRA_OUTPUT and returns no data yields cameraFileUri.
        val uris: Array<Uri>? = when {
            result.resultCode != Activity.RESULT_OK -> null
            clipData != null -> Array(clipData.itemCount) { clipData.getItemAt(it).uri }
            data?.data != null -> arrayOf(data.data!!)
            cameraFileUri != null -> arrayOf(cameraFileUri!!)
            else -> null
        }
        // The callback is answered once, with null on cancel, then cleared so the next chooser
        // starts clean.
        filePathCallback?.onReceiveValue(uris)
        filePathCallback = null
    }

    companion object {
        const val TITLE = "title"
        const val CONTENT_URL = "content_url"
        const val COLLECTION_ID = "collection_id"
        const val FRAGMENT_BACK = "fragment_back"
        const val DISABLE_SWIPE_TO_REFRESH = "disable_swipe_to_refresh"
        const val IS_EXTERNAL_LINK = "is_external_link"
        const val IS_BLOG = "is_blog"
        /**
         * Starting value of the external-redirect countdown counter.
         */
        private const val REDIRECT_COUNTDOWN = 5

        /**
         * A null collectionId is stored as -1; a null fragmentBack as false (no back arrow).
         */
        fun newInstance(
            title: String?,
            url: String?,
            collectionId: Long?,
            fragmentBack: Boolean?,
            disableSwipeToRefresh: Boolean,
            isExternalLink: Boolean = false,
            isBlog: Boolean = false
        ): ContentFragment {
            // Every value goes into the arguments bundle, which Android keeps when it recreates
            // the fragment; null collectionId and fragmentBack are stored as -1 and false.
            val fragment = ContentFragment()
            val args = Bundle()
            args.putString(TITLE, title)
            args.putString(CONTENT_URL, url)
            args.putLong(COLLECTION_ID, collectionId ?: -1L)
            args.putBoolean(FRAGMENT_BACK, fragmentBack ?: false)
            args.putBoolean(DISABLE_SWIPE_TO_REFRESH, disableSwipeToRefresh)
            args.putBoolean(IS_EXTERNAL_LINK, isExternalLink)
            args.putBoolean(IS_BLOG, isBlog)
            fragment.arguments = args
            return fragment
        }
    }
}
