/*
 * Shows the postings of one timeline in a RecyclerView and opens the create and edit pages in a
 * fullscreen web view dialog. The list is always rebuilt from the local database
 * (DatabaseHandler), while SyncManager fetches data from the server and reports back through the
 * three callbacks registered in onCreate and removed in onDestroy. A sync is started by the first
 * view creation, by swipe-to-refresh, by a successful delete or by a dialog that asks for a
 * refresh, and the shared isRefreshing flag keeps swipe refreshes from overlapping. Image sharing
 * first needs the storage write permission, and file chooser results are passed to the pending web
 * view callback in file_path.
 */
package at.fenvaria.eventbert.ui.timeline

import android.Manifest
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.ClipData
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.GetUserCallback
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.apiclient.TimelinePostingDeleteCallback
import at.fenvaria.eventbert.apiclient.TimelineSyncCallback
import at.fenvaria.eventbert.data.timeline.Author
import at.fenvaria.eventbert.data.timeline.Timeline
import at.fenvaria.eventbert.data.timeline.TimelineDto
import at.fenvaria.eventbert.data.timeline.TimelinePosting
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.ui.ContentListFragment
import at.fenvaria.eventbert.ui.FullscreenWebViewFragment
import at.fenvaria.eventbert.util.ImageShareUtils
import at.fenvaria.eventbert.util.PreferenceHelper
import at.fenvaria.eventbert.util.timeline.TimelineAdapter
import at.fenvaria.eventbert.util.timeline.TimelineWebChromeClient
import at.fenvaria.eventbert.util.timeline.TimelineWebViewClient
import at.fenvaria.eventbert.util.webview.FullscreenWebViewFragmentCallback
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.comparisons.nullsLast
import kotlin.comparisons.reverseOrder
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

class TimelineFragment: Fragment() {

    val TAG = this.javaClass.simpleName

    // webView Integration start
    private val URL_DISMISS_SUFFIX = "?next=/dismiss";
    val file_type = "image/*"
    lateinit var webView: WebView
    var webViewClient: TimelineWebViewClient? = null
    var webChromeClient: TimelineWebChromeClient? = null

    /**
     * Set to true before each sync so that swipe refreshes are ignored until the sync ends; only
     * hideRefreshIndicator sets it back to false.
     */
    var isRefreshing = false

    var savedArguments: Bundle? = null

    /**
     * Holds the savedInstanceState that onCreate received.
     */
    var webViewBundle: Bundle? = null

    /**
     * Registered in onCreate; only OK and CANCELED results are passed on to onFileChooserResult.
     */
    var fileChooserResultLauncher: ActivityResultLauncher<Intent>? = null
    var file_data: ValueCallback<Uri>? = null
    /**
     * Web view callback that is waiting for the chosen file URIs. An OK result sets it to null
     * after delivery, but a cancel passes it null and keeps the reference.
     */
    var file_path: ValueCallback<Array<Uri>>? = null
    var multiple_files = false

    var entryUrl: String? = null

    /**
     * Parsed as the single result URI when the chooser returns OK with neither clip data nor a
     * data string, as after a camera capture.
     */
    var cam_file_data: String? = null

    // webView Integration end

    var timeline: Timeline? = null
    /**
     * -1 means no timeline. It is read from the arguments in onCreateView, and
     * updateTimelineListView skips the database load while it is -1.
     */
    var timelineId: Long = -1

    var inflater: LayoutInflater? = null
    var container: ViewGroup? = null
    lateinit var recyclerView: RecyclerView
    lateinit var toolbar: androidx.appcompat.widget.Toolbar
    lateinit var timelineAdapter: TimelineAdapter
    lateinit var timelineLoadingIndicator: ProgressBar

    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var webViewSwipeRefreshLayout: SwipeRefreshLayout


    companion object {
        val TIMELINE = "timeline"
        val TITLE = "title"
        val FRAGMENT_BACK = "showBackButton"

        /**
         * A null fragmentBack is stored as false, so the flag can always be read as a plain
         * boolean.
         */
        fun newInstance(title: String?, timelineId: Long, fragmentBack: Boolean?): TimelineFragment {
            val f = TimelineFragment()
            val args = Bundle()
            args.putLong(TIMELINE, timelineId)
            args.putString(TITLE, title)
            args.putBoolean(FRAGMENT_BACK, fragmentBack ?: false)
            f.arguments = args
            return f
        }
    }

    /**
     * Returns true only when both storage write and camera are already granted. Otherwise it asks
     * the activity for both with request code 1 and returns false at once, without waiting for the
     * user's answer.
     */
    fun file_permission(): Boolean
    {
        if(ContextCompat.checkSelfPermission(requireContext(),android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(requireContext(),android.Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.CAMERA),1)
            return false
        }
        return  true
    }

    @Throws(IOException::class)
    fun create_image(): File {
        // The prefix carries the current time as year-month-day_hour-minute-second.
        // File.createTempFile adds a unique number and the .jpg suffix, so two calls in the same
        // second still give different files.
        val ti="img_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_";
        val dir = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The !! throws if the fragment has no context or the app-specific pictures directory is
        // unavailable.
        return File.createTempFile(ti,".jpg",dir!!);
    }

    @Throws(IOException::class)
    fun create_video(): File {
        val ti="file_" + SimpleDateFormat("yyyy_mm_ss").format(Date()) + "_";
        val dir = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(ti,".3gp",dir!!);
    }

    private fun getCreateNewPostingUrl(): String {
        // Builds the create page from the host URL, the flavor path and the timeline id. For
        // timelineId 7 the URL ends in /time_line/7/new?next=/dismiss.
        return "${SyncManager.getCurrentHostUrl(requireContext())}${SyncManager.getFlavorUrl(requireContext())}/time_line/$timelineId/new$URL_DISMISS_SUFFIX"
    }

    /**
     * For timelineId 7 and postingId 42 the URL ends in /time_line/7/42/edit?next=/dismiss.
     */
    private fun getEditPostingUrl(postingId: Long): String {
        return "${SyncManager.getCurrentHostUrl(requireContext())}${SyncManager.getFlavorUrl(requireContext())}/time_line/$timelineId/$postingId/edit$URL_DISMISS_SUFFIX"
    }

    /**
     * Shows the create page as a dialog on the child fragment manager.
     * fullscreenWebViewFragmentCallback then decides whether a resync follows.
     */
    val timelineHeaderClickListener = object : TimelineAdapter.TimelineHeaderClickListener {

        override fun onHeaderButtonClick() {
            Log.d(TAG, "header button clicked")
            val frag = FullscreenWebViewFragment.newInstance(getCreateNewPostingUrl(), fullscreenWebViewFragmentCallback)
            val transaction = childFragmentManager.beginTransaction()
            frag.show(transaction, "FullscreenWebViewFragment")
        }
    }

    val timelineClickListener = object : TimelineAdapter.TimelineClickListener {
        override fun onItemClick(view: View, pos: Int) {
        }
    }

    val timelineMenuListener = object : TimelineAdapter.TimelineMenuListener {

        override fun onEditClick(postingId: Long) {
            val frag = FullscreenWebViewFragment.newInstance(getEditPostingUrl(postingId), fullscreenWebViewFragmentCallback)
            val transaction = childFragmentManager.beginTransaction()
            frag.show(transaction, "FullscreenWebViewFragment")
        }

        // Only sends the delete request. The list is refreshed later, in
        // timelinePostingDeleteCallback, once the server confirms the delete.
        override fun onDeleteClick(postingId: Long) {
            SyncManager.deleteTimelinePosting(postingId, requireContext())
        }
    }

    /**
     * On success it marks a sync as running and shows the indicator before resyncing, so a swipe
     * cannot start a parallel sync. timelineSyncCallback hides the indicator again. A failure is
     * only logged, and the list is left as it was.
     */
    val timelinePostingDeleteCallback = object: TimelinePostingDeleteCallback {
        override fun onDeleteSuccess(response: Response<ResponseBody>) {
            Log.d(TAG, "onDelete Success")
            isRefreshing = true
            timelineLoadingIndicator.visibility = View.VISIBLE
            SyncManager.syncTimelineByIdWidthTokenCheck(timelineId, requireContext(), true, false)
        }

        override fun onDeleteFailure(t: Throwable) {
            Log.d(TAG, "onDeleteFailure")
        }

    }

    /**
     * A swipe while another sync is running is ignored. The spinner is cleared when the running
     * sync reports back.
     */
    val swipeRefreshListener = SwipeRefreshLayout.OnRefreshListener {
        Log.d(TAG, "onSwipeRefresh")
        if (!isRefreshing) {
            isRefreshing = true
            SyncManager.syncTimelineByIdWidthTokenCheck(timelineId, requireContext(), true, false)
        }
    }

    /**
     * Reloads the page stored by showWebView. entryUrl!! throws if no URL was ever shown.
     */
    val webViewSwipeRefreshListener = SwipeRefreshLayout.OnRefreshListener {
        Log.d(TAG, "onWebViewSwipeRefresh")
        if (!webViewIsRefreshing) {
            webViewIsRefreshing = true
            webView.loadUrl(entryUrl!!)
        }
    }

    var webViewIsRefreshing = false

    /**
     * Called when the fullscreen dialog closes. A resync runs only when refresh is true, but the
     * current user is fetched again in either case.
     */
    val fullscreenWebViewFragmentCallback = object : FullscreenWebViewFragmentCallback {
        override fun fullscreenWebViewFragmentCallback(refresh: Boolean) {
            if (refresh) {
                isRefreshing = true
                timelineLoadingIndicator.visibility = View.VISIBLE
                SyncManager.syncTimelineByIdWidthTokenCheck(timelineId, requireContext(), true, false)
            }

            SyncManager.getCurrentUser(requireContext(), false)
        }

    }

    /**
     * A sync success redraws the list only once a timeline has been loaded. An update redraws only
     * when it concerns this fragment's timeline. A failure still redraws from the database, so
     * cached postings stay visible. view?.let skips the redraw when the view is already gone.
     */
    val timelineSyncCallback = object : TimelineSyncCallback {
        override fun onTimelineSyncSuccess(
            call: Call<TimelineDto>,
            response: Response<TimelineDto>
        ) {
            if (timeline != null) {
                this@TimelineFragment.view?.let { updateTimelineListView(it) }
            }
            hideRefreshIndicator()
        }

        override fun onTimelineUpdate(updateTimelineId: Long) {
            if (updateTimelineId == timelineId) {
                this@TimelineFragment.view?.let { updateTimelineListView(it) }
            }
        }

        override fun onTimelineSyncFailure(call: Call<TimelineDto>?, t: Throwable) {
            hideRefreshIndicator()
            this@TimelineFragment.view?.let { updateTimelineListView(it) }
        }
    }

    /**
     * Rebuilding the list creates a new adapter, which reads the current user from
     * PreferenceHelper again.
     */
    val getUserCallback = object: GetUserCallback {
        override fun onGetUserSuccess(call: Call<Author>, user: Author?) {
            this@TimelineFragment.view?.let { updateTimelineListView(it) }
        }

        override fun onGetUserFailure(call: Call<Author>?, t: Throwable) {
        }

    }

    /**
     * Kept while the permission dialog is open, so requestPermissionLauncher can share the image
     * once access is granted.
     */
    var shareRequestUrl: String? = null

    val shareRequestListener = object : TimelineAdapter.TimelineShareListener {
        override fun onShare(url: String) {
            if (checkForExternalStoragePermission()) {
                ImageShareUtils.startShareIntentFromImageUrl(url, requireContext())
            }
            else {
                shareRequestUrl = url
            }
        }
    }

    /**
     * Registered as a property initializer, so registration happens when the fragment is
     * constructed, before it reaches STARTED as the Activity Result API requires. If access is
     * denied, nothing is shared.
     */
    val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                ImageShareUtils.startShareIntentFromImageUrl(shareRequestUrl!!, requireContext())
            }
        }

    /**
     * Returns true when storage write access is already granted. Otherwise it starts the
     * permission request and returns false, and onShare then stores the URL for the launcher
     * callback.
     */
    private fun checkForExternalStoragePermission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            // permission granted
            return true
        }
        else
        {
            // directly ask for the permission
            requestPermissionLauncher.launch(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

            return false
        }
    }

    /**
     * The sync callbacks are registered before any sync can start; the first one starts in
     * onCreateView. The file chooser launcher is registered here, which is still early enough in
     * the lifecycle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        SyncManager.registerTimelineSyncCallback(timelineSyncCallback)
        SyncManager.registerGetUserCallback(getUserCallback)
        SyncManager.registerTimelinePostingDeleteCallback(timelinePostingDeleteCallback)
        webViewBundle = savedInstanceState
        fileChooserResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        { result: ActivityResult ->
            if (result.resultCode == RESULT_OK || result.resultCode == RESULT_CANCELED) {
                onFileChooserResult(result)
            }
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * Removes all three callbacks so that SyncManager stops calling into a destroyed fragment.
     */
    override fun onDestroy() {
        SyncManager.deregisterGetUserCallback(getUserCallback)
        SyncManager.deregisterTimelineSyncCallback(timelineSyncCallback)
        SyncManager.deregisterTimelinePostingDeleteCallback(timelinePostingDeleteCallback)
        super.onDestroy()
    }

    override fun onStart() {
        // fetch the current user
        SyncManager.getCurrentUser(requireContext(), false)
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Returns no view when no arguments were given. Web content debugging is turned on only when
     * the app is built as debuggable.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (arguments == null) return null
        this.inflater = inflater
        this.container = container
        savedArguments = arguments
        WebView.setWebContentsDebuggingEnabled(0 != (requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
        val view = inflater.inflate(R.layout.timeline_fragment, container, false)
        initToolbar(view, arguments)

        // arguments cannot be null here because of the early return above; -1 is used when no id
        // was stored.
        timelineId = arguments?.getLong(TIMELINE, -1)!!

        swipeRefreshLayout = view.findViewById(R.id.timeline_swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener)
        webViewSwipeRefreshLayout = view.findViewById(R.id.webViewSwipeRefresh)
        webViewSwipeRefreshLayout.setOnRefreshListener(webViewSwipeRefreshListener)

        timelineLoadingIndicator = view.findViewById(R.id.timelineLoadingIndicator)
        SyncManager.syncTimelineByIdWidthTokenCheck(timelineId, requireContext(), true)

        return view
    }

    /**
     * Reloads the timeline with its reactions from the database, drops deleted postings, sorts the
     * rest and attaches a new adapter. Because a new adapter is created on every call, all
     * listeners are attached again each time.
     */
    private fun updateTimelineListView(view: View) {

        if (timelineId != (-1).toLong())
            timeline = DatabaseHandler.getTimelineWithReactions(timelineId, requireContext())

        val postings: MutableList<TimelinePosting> = mutableListOf()

        // only show postings that are not deleted
        if (!timeline?.postings.isNullOrEmpty()) {
            for (posting in timeline?.postings!!) {
                if (!posting.deleted)
                    postings.add(posting)
            }
        }
        // reverseOrder puts the postings that rank highest by TimelinePosting's own compareTo
        // first. For example, three postings ranked a < b < c are shown as c, b, a.
        val sorted_postings = postings.sortedWith(nullsLast(reverseOrder()))
        val posting_items = ArrayList(sorted_postings)

        recyclerView = view.findViewById(R.id.timelineRecyclerView)
        val layoutManager = GridLayoutManager(requireContext(), 1)
        recyclerView.layoutManager = layoutManager
        // Decorations are added only on the first call. Each later rebuild would otherwise stack
        // another divider and item spacing on the same RecyclerView.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(TimelineAdapter.TimelineItemDecoration())
            recyclerView.addItemDecoration(
                DividerItemDecoration(recyclerView.context, layoutManager.orientation)
            )
        }

        timelineAdapter = TimelineAdapter(posting_items, requireContext(), PreferenceHelper.getCurrentUser(requireContext()))
        // Must be set before the adapter is attached to the RecyclerView, which happens below.
        timelineAdapter.setHasStableIds(true)
        timelineAdapter.headerClickListener = timelineHeaderClickListener
        timelineAdapter.clickListener = timelineClickListener
        timelineAdapter.menuListener = timelineMenuListener
        timelineAdapter.shareListener = shareRequestListener

        recyclerView.adapter = timelineAdapter
    }

    /**
     * Stores the URL for later swipe reloads, replaces the list with the web view and makes the
     * toolbar's back button return to the list through hideWebView.
     */
    private fun showWebView(url: String?) {
        entryUrl = url // need to store for later

        webViewClient?.entryUrl = url

        swipeRefreshLayout.visibility = View.GONE
        webViewSwipeRefreshLayout.visibility = View.VISIBLE
        webViewSwipeRefreshLayout.isEnabled = true
        if (url != null)
            webView.loadUrl(url)

        setBackDrawable()

        toolbar.setNavigationOnClickListener { hideWebView() }

        if (url != null) {
            Log.d(TAG, "url: $url")
            webView.loadUrl(url)
        }
    }

    /**
     * Shows the list again and restores the toolbar navigation. With no arguments, or with the
     * back flag set, navigation goes back through the activity; otherwise the icon is removed.
     */
    private fun hideWebView() {
        swipeRefreshLayout.visibility = View.VISIBLE
        webViewSwipeRefreshLayout.visibility = View.GONE
        webViewSwipeRefreshLayout.isEnabled = false

        // only show back button when requested via the arguments
        if (arguments == null || arguments!!.getBoolean(FRAGMENT_BACK, false)) {
            toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        } else {
            toolbar.navigationIcon = null
        }
    }

    /**
     * toolbar is assigned only in this method and only when a bundle is given. Every later toolbar
     * access therefore relies on the fragment having arguments. The back flag is read with
     * ContentListFragment's key. A failing cast to MainActivity is caught, and the toolbar then
     * keeps its default style.
     */
    private fun initToolbar(view: View, bundle: Bundle?) {
        if (bundle != null) {
        toolbar = view.findViewById(R.id.toolbar)
        try {
            (activity as MainActivity).setToolbarStyle(toolbar, getString(R.string.timeline_title))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // only show back button when requested via the arguments
        val backButton = bundle.getBoolean(ContentListFragment.FRAGMENT_BACK)
        if (backButton) {
            setBackDrawable()
            toolbar.setNavigationContentDescription(R.string.content_label_toolbar_back_button)
        }
        if (backButton) toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() } else {
            toolbar.navigationIcon = null
        }
        }
    }

    /**
     * Tints the arrow with the styling's navBarTintColor when styling exists: with
     * BlendModeColorFilter from Android Q onwards and with the older PorterDuff API below that.
     * Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
     */
    private fun setBackDrawable() {
        val backDrawable = ResourcesCompat.getDrawable(resources, R.drawable.baseline_arrow_back, null)
        if (SyncManager.styling != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                backDrawable?.colorFilter = BlendModeColorFilter(
                    Color.parseColor(
                        SyncManager.styling?.navBarTintColor
                    ), BlendMode.SRC_ATOP)
            } else {
                backDrawable?.setColorFilter(
                    Color.parseColor(
                        SyncManager.styling?.navBarTintColor
                    ), PorterDuff.Mode.SRC_ATOP)
            }
        }
        toolbar.navigationIcon = backDrawable
    }

    private fun hideRefreshIndicator() {
        // Sync callbacks can arrive after the fragment is detached or its view is destroyed;
        // requireView would then throw, so nothing is touched without a view.
        if (view != null) {
            val swipeRefreshLayout: SwipeRefreshLayout = requireView().findViewById(R.id.timeline_swipe_refresh_layout)
            swipeRefreshLayout.isRefreshing = false
            isRefreshing = false
            timelineLoadingIndicator.visibility = View.GONE
        }
    }

    /**
     * Turns an activity result into the URI array the web view's file callback expects. A cancel
     * passes null and stops there. An OK result with no pending callback is dropped.
     */
    private fun onFileChooserResult(result: ActivityResult) {
        (requireActivity() as MainActivity).doInitialSync = false
        val results = if (result.resultCode == RESULT_CANCELED) {
            Log.d(TAG, "RESULT CANCELED")
            file_path?.onReceiveValue(null)
            return
        } else {
            if (result.resultCode == RESULT_OK) {
                Log.d(TAG, "RESULT OK")
                Log.d(TAG, "requestCode == ContentFragment.FILECHOOSER_RESULTCODE")

                if (null == file_path) {
                    return
                }
                var clipData: ClipData?
                var stringData: String? = null
                try {
                    clipData = result.data?.clipData
                    stringData = result.data?.dataString
                } catch (e: Exception) {
                    clipData = null
                }
                val cam_file_data_final = cam_file_data
                // A camera capture usually returns no data, so the file prepared earlier in
                // cam_file_data becomes the only result.
                if (clipData == null && stringData == null && cam_file_data_final != null) {
                    arrayOf<Uri?>(Uri.parse(cam_file_data_final))
                } else {
                    if (clipData != null) { // checking if multiple files selected or not
                        // When the user selects several files, clip data holds one item per file.
                        // For example, three picked images give an array of three URIs.
                        Array(clipData.itemCount) { i ->
                            clipData.getItemAt(i).uri
                        }
                    } else {
                        arrayOf<Uri?>(Uri.parse(stringData))
                    }
                }
            } else {
                // Only OK and CANCELED results reach this method, and a cancel returns early, so
                // results is non-null when it is used below.
                null
            }
        }

        val uris = ArrayList<Uri>()

        for (uri in results!!) {
            uris.add(uri!!)
        }
        file_path!!.onReceiveValue(uris.toTypedArray())
        // Cleared after delivery so that a later result cannot deliver to the same callback a
        // second time.
        file_path = null
    }

}
