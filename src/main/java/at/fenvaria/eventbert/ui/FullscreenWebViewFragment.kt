/*
 * Shows a web page full-screen inside a dialog fragment, loading the URL from its arguments into a
 * WebView that has JavaScript, DOM storage, cookies and cache-first loading turned on. The nested
 * WebViewClient sends each navigation through the DeepLinkParser handlers and sets the close
 * button's label from the page path. It also shows an offline screen when the main page fails to
 * load, and it dismisses the dialog when a URL ends in "dismiss". The nested WebChromeClient opens
 * same-host popups in a nested instance of this fragment and hands other popups to external apps;
 * it also builds the camera/gallery chooser for HTML file inputs. The pending upload lives in
 * file_path and cam_file_data: onShowFileChooser sets them, and the launcher registered in
 * onCreate consumes them, so onCreate must run before any chooser can be shown.
 */
package at.fenvaria.eventbert.ui

import android.Manifest.permission
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager

import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.util.DeepLinkParser
import at.fenvaria.eventbert.util.webview.FullscreenWebViewFragmentCallback

import java.io.File
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

/**
 * Implements its own callback interface so that a nested instance, opened for a same-host popup,
 * can report back to this one; this side only logs what it receives.
 */
class FullscreenWebViewFragment : DialogFragment(),
    FullscreenWebViewFragmentCallback,
    DialogInterface.OnDismissListener {

    val TAG = this.javaClass.simpleName
    /**
     * Compared with the WebView's current URL in onResume; showOfflineLayout loads this page, so
     * returning from the background after an error reloads the entry URL.
     */
    val BLANK_URL = "about:blank"

    /**
     * Used as the MIME type of the ACTION_GET_CONTENT intent, so the gallery part of the chooser
     * offers only images whatever the input's accept attribute says; videos are offered only
     * through the capture intent.
     */
    val file_type: String = "image/*" // webpage HTML file upload input accept types
    /**
     * Holds a "file:" URI of the file handed to the camera app. It becomes the upload result when
     * the returned intent carries neither clip data nor a data string, which is how a capture
     * usually comes back.
     */
    var cam_file_data: String? = null // for storing camera file information
    /**
     * When true, the gallery intent is flagged with EXTRA_ALLOW_MULTIPLE; the result path already
     * accepts several URIs through ClipData.
     */
    var multiple_files: Boolean = false // multiple file upload
    var file_data: ValueCallback<Uri>? = null // data received after selecting files
    /**
     * The WebView's pending upload callback. After onShowFileChooser returns true, it must get
     * exactly one onReceiveValue (a result or null) and then be cleared, or the page's file input
     * stops opening new choosers.
     */
    var file_path: ValueCallback<Array<Uri>>? = null // received file(s) temp. location

    var webView: WebView? = null

    var entryUrl: String? = null

    /**
     * Saved instance state kept from onCreate so that setupWebView can hand it to
     * WebView.restoreState once the view exists.
     */
    var webViewBundle: Bundle? = null

    /**
     * Set by newInstance and called with false from the close button and with true from a
     * "dismiss" URL; onDismiss clears it so no calls happen after the dialog is gone.
     */
    var callback: FullscreenWebViewFragmentCallback? = null

    /**
     * Makes onResume load entryUrl only on the first resume; later resumes keep whatever page is
     * showing unless it is about:blank.
     */
    var firstLoad = true

    var fileChooserResultLauncher: ActivityResultLauncher<Intent>? = null


    /**
     * Keeps savedInstanceState for setupWebView and registers the file-chooser launcher; the
     * Activity Result API requires registration before the fragment is started, which is why it
     * happens here and not in onShowFileChooser.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        webViewBundle = savedInstanceState

        setStyle(STYLE_NORMAL, R.style.NotificationDialog)

        fileChooserResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    onFileChooserResult(result)
                } else {
                    // Cancel or any non-OK result: tells the WebView that no file was chosen and
                    // clears the callback so the next tap on the input can open a chooser again.
                    file_path?.onReceiveValue(null)
                    file_path = null
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d(TAG, "onCreateView")
        super.onCreate(savedInstanceState)

        // ADJUST_PAN pans the dialog window so that a focused form field stays visible above the
        // soft keyboard.
        requireDialog().window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        val view = inflater.inflate(R.layout.fullscreen_webview_fragment, container, false)

        val closeButton = view.findViewById<TextView>(R.id.closeButton)

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a
        // non-empty styling value must be a valid color string; empty or null falls back to gray
        // and white.
        if (!SyncManager.styling?.navBarBackgroundColor.isNullOrEmpty()) {
            closeButton.setBackgroundColor(Color.parseColor(SyncManager.styling?.navBarBackgroundColor))
        } else {
            closeButton.setBackgroundColor(Color.GRAY)
        }

        if (!SyncManager.styling?.navBarTintColor.isNullOrEmpty()) {
            closeButton.setTextColor(Color.parseColor(SyncManager.styling?.navBarTintColor))
        } else {
            closeButton.setTextColor(Color.WHITE)
        }

        // Tells the callback "no refresh" and swallows any exception it throws, so dismiss() runs
        // in every case.
        closeButton.setOnClickListener {
            try {
                callback?.fullscreenWebViewFragmentCallback(false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dismiss()
        }

        // Null when newInstance was given a null URL; later loads use entryUrl!!, so the URL must
        // be present.
        entryUrl = requireArguments().getString(CONTENT_URL)

        val argument = requireArguments()
        setupWebView(argument, view)

        return view
    }

    /**
     * Configures the WebView found in the inflated layout, attaches both clients and restores the
     * saved state; with null arguments nothing is set up, webView stays null and every later
     * webView?. call does nothing.
     */
    private fun setupWebView(arguments: Bundle?, view: View) {
        Log.d(TAG, "setup WebView")
        if (arguments != null) {

            webView = view.findViewById(R.id.fullscreenWebView)

            val progressBar: ProgressBar = view.findViewById(R.id.contentProgressBar)

            val settings: WebSettings = webView!!.settings
            settings.javaScriptEnabled = true
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.loadsImagesAutomatically = true
            settings.allowFileAccess = true
            settings.databaseEnabled = true
            settings.domStorageEnabled = true
            settings.allowContentAccess = true
            settings.setSupportMultipleWindows(true)
            // Cache-first loading serves cached resources even when they are stale; onDismiss
            // switches to LOAD_NO_CACHE for one reload and then back.
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            CookieManager.getInstance().setAcceptCookie(true)
            // Third-party cookies are enabled per WebView, so this needs the instance just found,
            // while setAcceptCookie is process-wide.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            // set hardware acceleration
            webView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)

            // The view client gets the progress bar so that onPageCommitVisible can hide it; both
            // clients keep a reference to this fragment to reach its fields and views.
            fullScreenWebViewClient = FullScreenWebViewClient(requireContext(), progressBar, this)
            fullScreenWebChromeClient = FullscreenWebChromeClient(this)
            webView?.webViewClient = fullScreenWebViewClient!!
            webView?.webChromeClient = fullScreenWebChromeClient

            Log.d(TAG, "cookies present: " + (CookieManager.getInstance().getCookie(entryUrl) != null))

            // Restores history and the current page from saved state. Because firstLoad is a new
            // field set to true, onResume still loads entryUrl once after a restore.
            webViewBundle?.let {
                Log.d(this.javaClass.simpleName, "restoreWebViewBundler")
                webView?.restoreState(it)  // restore the webview from its previous state
            }
        }
    }

    /**
     * Swaps the main layout for the offline screen and parks the WebView on about:blank. Either
     * the retry button or the BLANK_URL check in onResume then reloads entryUrl.
     */
    fun showOfflineLayout() {
        webView?.loadUrl("about:blank")
        val offlineLayout = view?.findViewById<RelativeLayout>(R.id.offlineScreenLayout)
        val mainLayout = view?.findViewById<ConstraintLayout>(R.id.main_layout)

        mainLayout?.visibility = View.GONE
        offlineLayout?.visibility = View.VISIBLE

        val offlineButton = offlineLayout?.findViewById<Button>(R.id.offline_screen_button)

        // The tab bar colors are parsed only when styling exists; unlike the close button, there
        // is no fallback for empty values.
        if (SyncManager.styling != null) {
            offlineButton?.setBackgroundColor(Color.parseColor(SyncManager.styling?.tabBarBackgroundColor))
            offlineButton?.setTextColor(Color.parseColor(SyncManager.styling?.tabBarTintColor))
        }

        // Restores the main layout, shows the spinner until onPageCommitVisible hides it again,
        // and retries the entry URL.
        offlineButton?.setOnClickListener {
            offlineLayout?.visibility = View.GONE
            mainLayout?.visibility = View.VISIBLE
            view?.findViewById<ProgressBar>(R.id.contentProgressBar)?.visibility = View.VISIBLE
            webView?.loadUrl(entryUrl!!)
        }
    }

    /**
     * Resumes the WebView and its timers, then stretches the dialog window to full screen. If the
     * page is about:blank (after the offline screen), it reloads the entry URL. Otherwise it loads
     * the entry URL only on the first resume: on a fresh start url is null, so the firstLoad
     * branch runs and clears the flag.
     */
    override fun onResume() {
        Log.d(TAG, "onResume")
        webView?.onResume()
        webView?.resumeTimers()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        if (webView?.url == BLANK_URL) {
            Log.d(this.javaClass.simpleName, "load url: " + entryUrl)
            webView?.loadUrl(entryUrl!!)
        } else if(firstLoad) {
            Log.d(this.javaClass.simpleName, "first load: " + entryUrl)
            webView?.loadUrl(entryUrl!!)
            firstLoad = false
        }

        super.onResume()
    }

    override fun onPause() {
        Log.d(TAG, "onPause")
        // WebView.pauseTimers pauses JavaScript timers for every WebView in the process, not only
        // this one, so a nested instance pausing also stops the parent's timers until someone
        // resumes them.
        webView?.pauseTimers()
        webView?.onPause()
        super.onPause()
    }

    /**
     * Reloads the page bypassing the cache, then restores cache-first mode 2000 ms later on the
     * main looper, and drops the callback so no further notifications are sent.
     */
    override fun onDismiss(dialog: DialogInterface) {
        Log.d(TAG, "onDismiss")
        super.onDismiss(dialog)

        webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        webView?.reload()
        Handler(Looper.getMainLooper()).postDelayed({
            webView?.settings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }, 2000)

        callback = null
    }

    /**
     * Reached only with RESULT_OK from the launcher. It first tells MainActivity to skip its
     * initial sync (the cast throws if the host is another activity). It then picks the URIs:
     * several ClipData items become one URI each; no clip data and no data string with a pending
     * camera file gives that file; otherwise the single data string is used. Example: a camera
     * capture returning an empty intent yields [file:/…/img_…jpg].
     */
    private fun onFileChooserResult(result: ActivityResult) {

        (requireActivity() as MainActivity).doInitialSync = false

        var results: Array<Uri?>? = null

        // Check that the response is a good one
        if (result.resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "RESULT CANCELED")
            file_path?.onReceiveValue(null)
            return
        }

        if (result.resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "RESULT OK")
            Log.d(TAG, "requestCode == ContentFragment.FILECHOOSER_RESULTCODE")
            // With no pending callback there is nobody to deliver to, so the result is dropped.
            file_path ?: return
            var clipData: ClipData? = null
            var stringData: String? = null
            try {
                clipData = result.data?.clipData
                stringData = result.data?.dataString
            } catch (e: Exception) {
                clipData = null
            }

            if (clipData == null && stringData == null && cam_file_data != null) {
                results = arrayOf(Uri.parse(cam_file_data))
            } else if (clipData != null) {
                val numSelectedFiles = clipData.itemCount
                results = Array(numSelectedFiles) { i -> clipData.getItemAt(i).uri }
            } else {
                results = arrayOf(Uri.parse(stringData))
            }
        }

        // The WebView callback expects a non-null Array<Uri>, so the nullable array is copied
        // element by element; file_path is cleared afterwards so each callback is used only once.
        val uris = mutableListOf<Uri>()
        for (element in results!!) {
            uris.add(element!!)
        }
        file_path!!.onReceiveValue(uris.toTypedArray())

        file_path = null
    }

    /**
     * Handles popup windows (enabled by setSupportMultipleWindows) and HTML file inputs for the
     * fragment it is attached to.
     */
    private class FullscreenWebChromeClient(val fragment: FullscreenWebViewFragment) : WebChromeClient() {
        val TAG = this.javaClass.simpleName

        /**
         * Works out the popup target from the last hit test. For an image wrapped in a link, it
         * reads the "url" key of a message filled by requestFocusNodeHref; otherwise it uses the
         * hit test's extra. It returns false on every path, so the WebView never opens a window
         * itself, and the link goes to a nested fragment or an external activity.
         */
        override fun onCreateWindow(
            view: WebView?,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message?
        ): Boolean {
            Log.d(this.javaClass.simpleName, "onCreateWindow")
            var data: String?
            val result = view?.hitTestResult
            val extra = result?.extra
            data = extra
            if (result != null && result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                val findHREFHandler: Handler = Handler(Looper.myLooper()!!)
                val msg = findHREFHandler.obtainMessage()
                view?.requestFocusNodeHref(msg)
                data = msg.data.getString("url")
            }

            // A popup without a hit-test target, such as one opened by script, is ignored.
            if (extra == null) {
                return false
            }

            // open in own WebView if on same domain
            val currentUrl = try { URL(view?.url) } catch (e: MalformedURLException) { null }
            val newUrl = try { URL(data) } catch (e: MalformedURLException) { null }
            if (newUrl != null && currentUrl?.host == newUrl.host) {
                Log.d(TAG, "open new FullscreenWebViewFragment")
                val newFragment = newInstance(data, fragment)
                val fm = fragment.childFragmentManager.beginTransaction()
                newFragment.show(fm, "FullscreenWebViewFragment")

                return false
            }

            // PDF links get the parser's intent, started from the activity. Anything else becomes
            // ACTION_VIEW started from the application context, which needs FLAG_ACTIVITY_NEW_TASK
            // because it is not an activity. Failures, such as no app to handle the URL, are only
            // logged.
            val intent = DeepLinkParser.handlePdfLink(data)
            try {
                if (intent != null) {
                    fragment.activity?.startActivity(intent)
                } else {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(data))
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    view?.context?.applicationContext?.startActivity(browserIntent)
                }
            } catch (e: Exception) {
                Log.d("ContentFragment", "Cant open URL: " + e.message)
                e.printStackTrace()
            }

            return false
        }

        /**
         * Builds a chooser made of a gallery picker plus optional photo and video capture intents,
         * and launches it through the fragment's launcher. Returning true commits to delivering a
         * value to filePathCallback later.
         */
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            Log.d(this.javaClass.simpleName, "openFileChooser")

            // check permission
            if (!fragment.file_permission()) {
                // When a permission is missing, it is requested and this upload attempt ends; the
                // user has to tap the input again after granting.
                return false
            } else {
                Log.d(this.javaClass.simpleName, "Required permission granted")
                fragment.file_path = filePathCallback

                // analyze accept types array (from file upload input "accept" attribute specified types)
                var acceptsVideos = false
                val mimeTypes = fileChooserParams!!.acceptTypes
                outer@ for (acceptType in mimeTypes) {
                    val acceptTypeSplit = acceptType.split(Regex(pattern = ", ?+"))
                    for (mimeType in acceptTypeSplit) {
                        when (mimeType) {
                            "image/*" -> {
                                // images are always offered
                            }
                            "video/*" -> {
                                acceptsVideos = true
                            }
                            "*/*" -> {
                                acceptsVideos = true
                                break@outer
                            }
                        }
                    }
                }
                // An input without an accept attribute reports only empty strings, and all() is
                // also true for an empty array, so both cases allow video capture.
                if (fileChooserParams.acceptTypes.all { it.isEmpty() }) {
                    // can be either images or videos, both are accepted
                    Log.d(this.javaClass.simpleName, "no accept paramenter specified, accept photo and video")
                    acceptsVideos = true
                }

                var takePictureIntent: Intent? = null
                var takeVideoIntent: Intent? = null

                Log.d(this.javaClass.simpleName, "ACTION_IMAGE_CAPTURE")
                takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The photo intent is offered only if some activity can handle it; the target file
                // is created first so the camera has somewhere to write.
                if (takePictureIntent.resolveActivity(fragment.requireActivity().packageManager) != null) {
                    // Create the File where the photo should go
                    var photoFile: File? = null
                    try {
                        photoFile = fragment.create_image()
                        takePictureIntent.putExtra("PhotoPath", fragment.cam_file_data)
                    } catch (ex: IOException) {
                        // Error occurred while creating the File
                        Log.e(fragment.TAG, "Image file creation failed", ex)
                    }
                    if (photoFile != null) {
                        // The page later receives this file: URI, while the camera app gets a
                        // FileProvider content URI for the same file, because file: URIs cannot be
                        // passed to other apps.
                        fragment.cam_file_data = "file:" + photoFile.absolutePath
                        val context = webView?.context
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(context!!, "at.fenvaria.eventbert.provider", photoFile))
                    } else {
                        fragment.cam_file_data = null
                        takePictureIntent = null
                    }
                }

                if (acceptsVideos) {
                    Log.d(this.javaClass.simpleName, "ACTION_VIDEO_CAPTURE")
                    takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    if (takeVideoIntent.resolveActivity(fragment.requireActivity().packageManager) != null) {
                        // Create the File where the video should go
                        var videoFile: File? = null
                        try {
                            videoFile = fragment.create_video()
                        } catch (ex: IOException) {
                            // Error occurred while creating the File
                            Log.e(fragment.TAG, "Video file creation failed", ex)
                        }
                        // When both capture intents exist, cam_file_data keeps the photo path, so
                        // an empty camera result maps to the photo file; the video path is used
                        // only when there is no photo intent.
                        if (videoFile != null) {
                            if (takePictureIntent == null) {
                                fragment.cam_file_data = "file:" + videoFile.absolutePath
                            }
                            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(fragment.requireContext(), "at.fenvaria.eventbert.provider", videoFile))
                        } else {
                            fragment.cam_file_data = null
                            takeVideoIntent = null
                        }
                    }
                }

                Log.d(this.javaClass.simpleName, "open Chooser")
                val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
                contentSelectionIntent.type = fragment.file_type
                if (fragment.multiple_files) {
                    Log.d(this.javaClass.simpleName, "allow multiple files")
                    contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                }

                // The capture intents become EXTRA_INITIAL_INTENTS, shown next to the gallery
                // picker in the system chooser; an empty array leaves only the picker.
                var intentArray = when {
                    takePictureIntent != null && takeVideoIntent != null -> {
                        arrayOf(takePictureIntent, takeVideoIntent)
                    }
                    takePictureIntent != null -> {
                        arrayOf(takePictureIntent)
                    }
                    takeVideoIntent != null -> {
                        arrayOf(takeVideoIntent)
                    }
                    else -> {
                        arrayOf<Intent>()
                    }
                }

                // set boolean flag in SharedPreferences
                val sharedPref = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
                // apply() writes the flag asynchronously; it is set before the chooser opens, so
                // it is already stored when the app goes to the background.
                sharedPref.edit().putBoolean("file_upload", true).apply()

                val chooserIntent = Intent(Intent.ACTION_CHOOSER)
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
                chooserIntent.putExtra(Intent.EXTRA_TITLE, fragment.getString(R.string.fileUploadChooserText))
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

                // If onCreate has not registered the launcher, nothing opens and file_path stays
                // pending.
                fragment.fileChooserResultLauncher?.launch(chooserIntent)

                return true
            }
        }
    }

    private var fullScreenWebViewClient: FullScreenWebViewClient? = null
    private var fullScreenWebChromeClient: FullscreenWebChromeClient? = null

    /**
     * Handles page lifecycle, load errors and navigation for the fragment's WebView.
     */
    private class FullScreenWebViewClient(
        val context: Context,
        val progressBar: ProgressBar,
        val fragment: FullscreenWebViewFragment) : WebViewClient() {

        val TAG = this.javaClass.simpleName

        /**
         * Set only by onPageCommitVisible and never reset, so the fallback reload in
         * onPageFinished can happen at most once for this client.
         */
        var wasCommitVisibleCalled = false

        override fun onPageFinished(view: WebView?, url: String?) {
            Log.d(TAG, "onPageFinished: " + url)
            super.onPageFinished(view, url)
            Log.d(TAG, "Check if refresh is necessary")
            // Example: a page finishes at t=0 and no commit-visible event has arrived by t=3500
            // ms, so the same URL is loaded once more and the flag is set so it does not repeat.
            Handler(Looper.getMainLooper()).postDelayed({
                if (!wasCommitVisibleCalled) {
                    Log.d(TAG, "Commit visible not called, re-trigger showing of page")
                    wasCommitVisibleCalled = true
                    view?.loadUrl(url!!)
                }
            }, 3500)

            // Only for pages on the host from SyncManager.getCurrentHostUrl, the close button's
            // label follows the last path part. Example: ".../events/12/edit/" splits with a
            // trailing "", so the part before it ("edit") is used and the label becomes Cancel;
            // ".../events/12" gives "12" and Close.
            if (url != null) {
                val hostUri = Uri.parse(url)
                val currentUri = Uri.parse(SyncManager.getCurrentHostUrl(context))

                if (currentUri.host == hostUri.host) {
                    val urlSplit = url.split("/")
                    Log.d(TAG, "urlSplit: $urlSplit")
                    val closeButton = fragment.view?.findViewById<TextView>(R.id.closeButton)
                    var urlLast = urlSplit.last()
                    if (url.endsWith("/")) {
                        urlLast = urlSplit[urlSplit.lastIndex-1]
                    }
                    Log.d(TAG, "urlLast: $urlLast")
                    when (urlLast) {
                        "edit", "new" -> {
                            closeButton?.text = context.getString(R.string.fullscreenWebViewFragmentCancel)
                        }
                        else -> {
                            closeButton?.text = context.getString(R.string.fullscreenWebViewFragmentClose)
                        }
                    }
                }
            }
            Log.d(TAG, "cookies present: " + (CookieManager.getInstance().getCookie(url) != null))
        }

        /**
         * The first visible paint of a page hides the spinner and marks that the commit-visible
         * event happened, which disables the reload fallback.
         */
        override fun onPageCommitVisible(view: WebView?, url: String?) {
            Log.d(TAG, "onPageCommitVisible")

            // switch views back
            progressBar.visibility = View.INVISIBLE

            wasCommitVisibleCalled = true

            super.onPageCommitVisible(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            Log.d(TAG, "onPageStarted url: " + url)
            super.onPageStarted(view, url, favicon)
        }

        /**
         * Hides the WebView container and shows the spinner; requireView throws if the fragment's
         * view is already gone.
         */
        private fun showLoadingHideWebView() {
            fragment.requireView().findViewById<ConstraintLayout>(R.id.webViewLayout).visibility = View.INVISIBLE
            fragment.requireView().findViewById<ProgressBar>(R.id.contentProgressBar).visibility = View.VISIBLE
        }

        private fun hideLoadingShowWebView() {
            fragment.requireView().findViewById<ConstraintLayout>(R.id.webViewLayout).visibility = View.VISIBLE
            fragment.requireView().findViewById<ProgressBar>(R.id.contentProgressBar).visibility = View.INVISIBLE
        }

        /**
         * Shows the offline screen only when the failing request is the page the WebView is on, so
         * failed subresources (images, scripts) are ignored, and never for unsupported schemes
         * such as tel: or mailto:.
         */
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            Log.d(this.javaClass.simpleName, "onReceivedError: " + error?.errorCode)
            val currentUrl = view?.url
            if(error?.errorCode != ERROR_UNSUPPORTED_SCHEME
                && currentUrl != null && currentUrl == request?.url?.toString()) {
                fragment.showOfflineLayout()
            }
        }

        @Suppress("DEPRECATION")
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            Log.d("ContentFragment", "onReceivedError - deprecated: $errorCode")

            val currentUrl = view?.url
            // ERROR_UNSUPPORTED_SCHEME - thrown e.g. when trying to access tel:, mailto:, etc.
            // OfflineScreen should only be triggered when URL could not be loaded, but not by other errors
            if (errorCode != ERROR_UNSUPPORTED_SCHEME && currentUrl != null) {
                fragment.showOfflineLayout()
            }
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        /**
         * HTTP status errors (4xx/5xx) are only logged and never trigger the offline screen.
         */
        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            Log.d("ContentFragment", "onReceivedHttpError: " + errorResponse?.statusCode)
            super.onReceivedHttpError(view, request, errorResponse)
        }


        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            Log.d(TAG, "shouldOverrideUrlLoading with WebResourceRequest")
            Log.d(TAG, "Request: " + request?.url)
            val url: String? = request?.url?.toString()
            val refresh = handleLink(url)

            if (refresh) {
                Log.d(TAG, "reload in shouldOverrideUrlLoading")
                view?.reload()
            }

            if(request?.url?.lastPathSegment?.endsWith("dismiss", ignoreCase = true) == true) {
                Log.d(TAG, "dismiss url -> dismiss fragment and invoke callback")
                view?.stopLoading()
                view?.onPause()
                view?.pauseTimers()
                fragment.callback?.fullscreenWebViewFragmentCallback(true)
                fragment.dismiss()
                return true
            }

            Log.d(TAG, "shouldOverrideUrlLoading result: $refresh")
            return refresh
        }

        @Suppress("OVERRIDE_DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Log.d(TAG, "shouldOverrideUrlLoading with Url")
            Log.d(TAG, "URL: $url")
            val refresh = handleLink(url)

            if (refresh) {
                Log.d(TAG, "reload in shouldOverrideUrlLoading")
                view?.reload()
            }

            if(url?.endsWith("dismiss", ignoreCase = true) == true) {
                Log.d(TAG, "dismiss url -> dismiss fragment and invoke callback")
                fragment.callback?.fullscreenWebViewFragmentCallback(true)
                fragment.dismiss()
                return true
            }
            return refresh
        }

        /**
         * Tries the handlers in a fixed order (social media, PDF, external link judged against
         * entryUrl, app link), and the first match wins with true. An app link that produced a
         * fragment has it taken, cleared and added to MainActivity. An app link without a fragment
         * only stops the load, and false lets the WebView load the URL itself.
         */
        private fun handleLink(url: String?): Boolean {
            // Handle links
            Log.d(TAG, "Handle Link")
            val intent = DeepLinkParser.handleSocialMediaLinks(context, url)
            if (intent != null) {
                // open social media links in additional app
                Log.d(TAG, "SocialMediaIntent")
                try {
                    fragment.requireActivity().startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
            val pdfIntent = DeepLinkParser.handlePdfLink(url)
            if (pdfIntent != null) {
                Log.d(TAG, "PDF Intent")
                try {
                    fragment.requireActivity().startActivity(pdfIntent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return true
            }
            val externalIntent = DeepLinkParser.handleExternalLink(context, url, fragment.entryUrl)
            if (externalIntent != null) {
                Log.d(TAG, "ExternalLink")
                try {
                    fragment.activity?.startActivity(externalIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
            val refresh = DeepLinkParser.handleAppLink(context, url, "https://app.example/")
            if (refresh && DeepLinkParser.linkFragment != null) {
                Log.d(TAG, "AppLink")
                (fragment.activity as MainActivity).addChildFragment(DeepLinkParser.getAndClearLastLinkFragment()!!)
                return refresh
            } else if(refresh) {
                return refresh
            }
            Log.d(TAG, "no link handling -> load in WebView")
            return false
        }
    }

    /**
     * Both WRITE_EXTERNAL_STORAGE and CAMERA must be granted. If either is missing, both are
     * requested with request code 1 and false is returned at once, without waiting for the user's
     * answer.
     */
    fun file_permission(): Boolean {
        return if (ContextCompat.checkSelfPermission(
                requireContext(),
                permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                requireContext(),
                permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                requireActivity(), arrayOf(
                    permission.WRITE_EXTERNAL_STORAGE,
                    permission.CAMERA
                ),
                1
            )
            false
        } else {
            true
        }
    }

    companion object {
        const val CONTENT_URL = "content_url"

        /**
         * The callback is stored on the instance, not in the arguments bundle, so a fragment
         * recreated by the framework from saved state has a null callback.
         */
        fun newInstance(contentUrl: String?,
                        callback: FullscreenWebViewFragmentCallback?
        ): FullscreenWebViewFragment {
            val fragment = FullscreenWebViewFragment()
            fragment.callback = callback
            val args = Bundle()
            args.putString(CONTENT_URL, contentUrl)
            fragment.arguments = args
            return fragment
        }
    }

    // create an image file
    @Throws(IOException::class)
    private fun create_image(): File {
        // createTempFile adds random digits between the "img_<timestamp>_" prefix and ".jpg", so
        // two captures in the same second still get distinct files in the app's external Pictures
        // directory.
        val timeStamp = java.text.SimpleDateFormat("yyyyMMdd_HHmmss").format(java.util.Date())
        val imageFileName = "img_" + timeStamp + "_"
        val storageDir = this.context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(imageFileName, ".jpg", storageDir!!)
    }

    @Throws(IOException::class)
    private fun create_video(): File {
        // The capture is stored as a ".3gp" temp file in the same app-specific Pictures directory
        // as photos.
        val file_name = java.text.SimpleDateFormat("yyyy_mm_ss").format(java.util.Date())
        val new_name = "file_" + file_name + "_"
        val sd_directory = this.context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(new_name, ".3gp", sd_directory!!)
    }

    override fun fullscreenWebViewFragmentCallback(refresh: Boolean) {
        Log.d(TAG, "fullscreen fragment callback, refresh: $refresh")
    }

    /**
     * Returns the same style that onCreate passes to setStyle, so the dialog's theme matches the
     * style set there.
     */
    override fun getTheme(): Int {
        return R.style.NotificationDialog
    }
}
