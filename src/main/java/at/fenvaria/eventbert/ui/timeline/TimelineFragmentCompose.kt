/*
 * Shows one timeline as a Compose screen backed by a TimelineViewModel, and hosts the dialogs and
 * system requests that the timeline triggers. onCreate reads the timeline id and back-button flag
 * from the arguments, loads the timeline from the database and registers the file-chooser
 * launcher. onViewCreated then refreshes the timeline and asks the view model to scroll to an
 * optional target posting. The composables observe the view model's LiveData for the title, search
 * visibility, query and scroll target, and send user input back to it. Editing a posting or
 * showing a URL opens a FullscreenWebViewFragment as a child dialog, whose callback reloads the
 * timeline and user. Sharing an image from the full-size image dialog first asks for storage
 * permission, keeping the URL in shareRequestUrl until the permission result arrives.
 */
package at.fenvaria.eventbert.ui.timeline

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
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
import android.widget.ImageView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalTextInputService
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.ui.FullscreenWebViewFragment
import at.fenvaria.eventbert.ui.compose.HexToJetpackColor
import at.fenvaria.eventbert.ui.compose.TopBar
import at.fenvaria.eventbert.util.ImageShareUtils
import at.fenvaria.eventbert.util.webview.FullscreenWebViewFragmentCallback

import com.github.piasy.biv.view.BigImageView

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class TimelineFragmentCompose : Fragment() {

    /**
     * Built from the runtime class, so logs from this fragment are tagged with its simple class
     * name.
     */
    val TAG: String = this::class.java.simpleName
    val file_type = "image/*"

    /**
     * String form of a camera-capture URI; onFileChooserResult uses it only when the returned
     * intent has neither clip data nor a data string.
     */
    var cam_file_data: String? = null
    var multiple_files = false
    var file_data: ValueCallback<Uri>? = null
    /**
     * Pending WebView file-chooser callback; each result path answers it at most once and then
     * sets it to null.
     */
    var file_path: ValueCallback<Array<Uri>>? = null
    var fileChooserResultLauncher: ActivityResultLauncher<Intent>? = null
    var savedArguments: Bundle? = null
    var backEnabled = false
    /**
     * Image URL held between a share tap without storage permission and the permission result that
     * uses it.
     */
    var shareRequestUrl: String? = null

    /**
     * Answers the pending WebView chooser callback: a cancel sends null, and OK sends the picked
     * or captured URIs. Results with other codes never reach here, because the launcher in
     * onCreate filters them out.
     */
    private fun onFileChooserResult(result: ActivityResult) {
        (requireActivity() as MainActivity).doInitialSync = false
        // The cancel branch and the no-callback case return from the whole function, so only the
        // OK branch with a pending callback yields a value for results.
        val results: Array<Uri>? = if (result.resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "RESULT CANCELED")
            if (file_path != null) {
                file_path!!.onReceiveValue(null)
                file_path = null
            }
            return
        } else if (result.resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "RESULT OK")
            Log.d(TAG, "requestCode == ContentFragment.FILECHOOSER_RESULTCODE")
            // There is no callback to answer, so the picked files are dropped.
            if (file_path == null) {
                return
            }
            var results: Array<Uri>? = null
            var clipData: ClipData? = null
            var dataString: String? = null
            // An exception while reading the intent leaves both values null, which sends the code
            // on to the camera fallback when cam_file_data is set.
            try {
                clipData = result.data?.clipData
                dataString = result.data?.dataString
            } catch (ignored: Exception) {
            }
            // A camera capture typically returns no data in the intent, so the URI prepared before
            // launching the camera becomes the single result.
            if (clipData == null && dataString == null && cam_file_data != null) {
                results = arrayOf(Uri.parse(cam_file_data))
            } else {
                // Multi-selection case: a ClipData with 3 items becomes an array of 3 URIs in item
                // order.
                if (clipData != null) {
                    val numSelectedFiles = clipData.itemCount
                    results = Array(numSelectedFiles) { i ->
                        clipData!!.getItemAt(
                            i
                        ).uri
                    }
                } else {
                    // Single pick: the data string is parsed as the only URI.
                    results = arrayOf(Uri.parse(dataString))
                }
            }
            results
        } else {
            null
        }
        // Copies the array into a list and back, giving the callback a fresh Array<Uri>.
        val res_arr: MutableList<Uri> = ArrayList()
        for (res in results!!) {
            res_arr.add(res)
        }

        // Delivers the URIs, then clears the callback so a later result cannot answer it again.
        file_path!!.onReceiveValue(res_arr.toTypedArray())
        file_path = null
    }

    /**
     * Assigned in onCreate; every lifecycle method and composable below reads it afterwards.
     */
    lateinit var viewModel: TimelineViewModel

    /**
     * Passed to each full-screen web view dialog; refresh decides whether the timeline reloads,
     * while the user is reloaded on every call.
     */
    val fullscreenWebViewFragmentCallback = object :
        FullscreenWebViewFragmentCallback {
        override fun fullscreenWebViewFragmentCallback(refresh: Boolean) {
            Log.d(TAG, "fullscreenWebViewFragmentCallback")
            if (refresh) {
                viewModel.updateTimeline(requireContext())
            }
            viewModel.updateUser(requireContext())
        }
    }

    /**
     * Edit opens the view model's edit URL in a full-screen web view dialog with the refresh
     * callback above. Delete goes to the view model, and the postingWasDeleted observer in
     * onCreate then reloads the timeline.
     */
    val timelineMenuListener = object : TimelineMenuListener {
        override fun onEditClick(postingId: Long) {
            val fragment = FullscreenWebViewFragment.newInstance(
                viewModel.getEditPostingUrl(
                    postingId,
                    requireContext()
                ), fullscreenWebViewFragmentCallback
            )
            val ft = childFragmentManager.beginTransaction()
            fragment.show(ft, "FullscreenWebViewFragment")
        }

        override fun onDeleteClick(postingId: Long) {
            viewModel.deletePosting(postingId, requireContext())
        }
    }

    interface TimelineMenuListener {
        fun onEditClick(postingId: Long)
        fun onDeleteClick(postingId: Long)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        savedArguments = arguments
        // A missing key gives -1; the !! throws only when there is no arguments bundle at all.
        val timeline = arguments?.getLong(TIMELINE, -1)!!
        backEnabled = arguments?.getBoolean(FRAGMENT_BACK, false) ?: false

        // Makes sure the database exists before initializeTimelineFromDB reads from it.
        DatabaseHandler.createDBIfNecessary(requireContext())

        viewModel = ViewModelProvider(this)[TimelineViewModel::class.java]

        viewModel.initializeTimelineFromDB(timeline)

        // Bound to the fragment's lifecycle; resetting the flag after the reload keeps the same
        // true value from triggering a second reload.
        viewModel.postingWasDeleted.observe(this) { wasDeleted ->
            if (wasDeleted) {
                viewModel.updateTimeline(requireContext())
                viewModel.resetPostingWasDeleted()
            }
        }

        // registerForActivityResult has to be called before the fragment reaches the started
        // state, which is why it happens in onCreate. Only RESULT_OK and RESULT_CANCELED results
        // are forwarded to onFileChooserResult.
        fileChooserResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK || result.resultCode == Activity.RESULT_CANCELED)
                    onFileChooserResult(result)
            }

        super.onCreate(savedInstanceState)
    }



    override fun onDestroy() {
        super.onDestroy()
        // Drops the target posting so later reads of this arguments bundle find no target and get
        // the -1 default.
        arguments?.remove(TIMELINE_TARGET_POSTING)
    }

    override fun onStart() {
        // Reloads the user each time the fragment becomes visible, not only on first creation.
        viewModel.updateUser(requireContext())
        super.onStart()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without arguments no view is created, so onViewCreated and its timeline refresh do not
        // run.
        if(arguments == null ){
            return null
        }
        // Turns on remote WebView debugging only for debuggable builds; the setting applies to
        // every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(
            (requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )

        val composeView = ComposeView(requireContext())
        // The backEnabled field read here was set from the arguments in onCreate.
        composeView.setContent {
            TimelineContentWrapper(
                backEnabled = backEnabled
            )
        }
        return composeView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Refreshes the timeline on each new view; the target id is -1 when newInstance was given
        // no target posting.
        viewModel.updateTimeline(requireContext())
        val targetPostingId = arguments?.getLong(TIMELINE_TARGET_POSTING, -1)!!
        viewModel.scrollToTargetAndExpand(targetPostingId)
    }

    /**
     * Same child-dialog flow as the edit action, but for any URL and caller-supplied callback.
     */
    fun showFullScreenWebViewFragment(url: String, callback: FullscreenWebViewFragmentCallback) {
        val fragment = FullscreenWebViewFragment.newInstance(url, callback)
        val ft = childFragmentManager.beginTransaction()
        fragment.show(ft, "FullscreenWebViewFragment")
    }

    @Composable
    fun TimelineContentWrapper(backEnabled: Boolean) {
        // The initial values are shown until the LiveData emits; the title starts as the default
        // timeline title string.
        val title = viewModel.timelineTitle.observeAsState(
            initial = stringResource(R.string.timeline_title)
        )
        val showSearch = viewModel.showSearchState.observeAsState(initial = false)
        val scrollTargetIndex = viewModel.scrollTargetIndex.observeAsState(initial = -1)
        val searchQuery = viewModel.searchQueryState.observeAsState(initial = "")

        Scaffold(
            modifier = Modifier
                .background(colorResource(id = R.color.veryLightGray)),
            topBar = {
                TimelineTopBar(
                    title = title.value,
                    backEnabled = backEnabled
                )
            },
            content = {
                Column(
                    verticalArrangement = Arrangement.Bottom,
                    modifier = Modifier.fillMaxSize()
                ) {
                    // The search field appears only while the top-bar search action has toggled it
                    // on, above the timeline content.
                    if (showSearch.value) {
                        TimelineSearch(
                            state = searchQuery.value,
                            onSearchQuery = { newQuery ->
                                viewModel.onSearchQueryChanged(newQuery, requireContext())
                            }
                        )
                    }
                    // A scroll target of -1 is the initial value before the view model sets a
                    // target.
                    TimelineContent(
                        fragment = this@TimelineFragmentCompose,
                        scrollTargetIndex = scrollTargetIndex.value
                    )
                }
            }
        )
    }

    @Composable
    fun TimelineSearch(
        state: String,
        onSearchQuery: (String) -> Unit
    ) {
        // Remembered so that the same requester and flag survive recomposition while the search
        // field is shown.
        val searchFieldFocusRequester = remember { FocusRequester() }
        // Starts true so that the single focus event caused by the automatic focus request is
        // skipped.
        var focusRequestChanged by remember { mutableStateOf(true) }
        val textInputService =
            LocalTextInputService.current

        TextField(modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .focusRequester(searchFieldFocusRequester)
            .onFocusChanged {
                // The first focus change stems from the initial focus request
                if (focusRequestChanged) {
                    focusRequestChanged = false
                } else {
                    // Later focus gains, for example tapping the field again, bring up the soft
                    // keyboard explicitly.
                    textInputService?.showSoftwareKeyboard()
                }
            }, colors = TextFieldDefaults.textFieldColors(
            focusedIndicatorColor = colorResource(id = android.R.color.transparent),
            unfocusedIndicatorColor = colorResource(id = android.R.color.transparent)
        ), shape = RoundedCornerShape(10.dp), value = state,
            onValueChange = { newQuery ->
                onSearchQuery(newQuery)
            },
            leadingIcon = {
                Icon(
                    painter = painterResource(R.drawable.search),
                    contentDescription = null
                )
            },
            trailingIcon = {
                if (state.isNotEmpty()) {
                    // The clear button appears only for a non-empty query and sends an empty query
                    // through the same callback as typing.
                    IconButton(onClick = { onSearchQuery("") }) {
                        Icon(
                            painter = painterResource(R.drawable.times),
                            contentDescription = null
                        )
                    }
                }
            },
            singleLine = true
        )

        // A constant key makes this run once each time the search field enters composition,
        // focusing it right away.
        LaunchedEffect("") {
            searchFieldFocusRequester.requestFocus()
        }
    }

    @Preview
    @Composable
    fun DefaultTimelineSearch() {
        TimelineSearch(state = "") { }
    }


    @Composable
    fun TimelineTopBar(
        title: String?,
        backEnabled: Boolean
    ) {
        // Uses the synced styling colors when styling exists, otherwise black text on the primary
        // color.
        val navBarTextColor: Color?
        val navBarBackgroundColor: Color?
        if (SyncManager.styling != null) {
            navBarTextColor =
                HexToJetpackColor.getColor(SyncManager.styling?.navBarTitleColor)
            navBarBackgroundColor =
                HexToJetpackColor.getColor(SyncManager.styling?.navBarBackgroundColor)
        } else {
            navBarTextColor = Color.Black
            navBarBackgroundColor = colorResource(R.color.colorPrimary)
        }
        // TopBar shows a back button only with a handler (its default is null), so the
        // back-enabled bar passes one. The other branch passes null explicitly.
        if(backEnabled) {
            TopBar(
                title = title
                    ?: stringResource(R.string.timeline_title),
                titleColor = navBarTextColor!!,
                backgroundColor = navBarBackgroundColor!!,
                actions = {
                    TimelineTopBarAction()
                },
                onBackPressed = { requireActivity().onBackPressed() }
            )
        }else{
            TopBar(
                title = title
                    ?: stringResource(R.string.timeline_title),
                titleColor = navBarTextColor!!,
                backgroundColor = navBarBackgroundColor!!,
                actions = {
                    TimelineTopBarAction()
                },
                onBackPressed = null
            )
        }
    }

    @Preview
    @Composable
    fun TimelineTopBarAction() {
        // Flips the view model's showSearchState, which adds or removes the search field in
        // TimelineContentWrapper.
        IconButton(onClick = {viewModel.toggleSearch()}) {
            Icon(
                painter = painterResource(R.drawable.search),
                contentDescription = stringResource(R.string.search)
            )
        }
    }

    /**
     * Shares the URL as plain text through ACTION_SEND; the new-task flag lets the receiving
     * activity start in its own task.
     */
    fun sendShareIntent(url: String) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra(Intent.EXTRA_TEXT, url)
        }
        startActivity(sendIntent)
    }

    /**
     * Builds a full-screen dialog with a zoomable image and light-gray exit and share buttons.
     */
    fun showBigPictureDialog(url: String) {
        val builder = AlertDialog.Builder(
            context,
            R.style.FullscreenImageDialog
        )

        val view: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_big_image_fullscreen, null)
        builder.setView(view)

        val bigImageView = view.findViewById<BigImageView>(R.id.bigImageView)
        bigImageView.setInitScaleType(2)
        bigImageView.showImage(Uri.parse(url))

        val exitBigImageViewButton = view.findViewById<ImageView>(R.id.exitBigImageViewButton)
        val shareBigImageViewButton = view.findViewById<ImageView>(R.id.shareBigImageViewButton)
        val exitDrawable = ResourcesCompat
            .getDrawable(requireContext().resources, R.drawable.times, null)
        val shareDrawable = ResourcesCompat
            .getDrawable(requireContext().resources, R.drawable.share_square, null)
        val colorGray = android.graphics.Color.LTGRAY
        // From Android Q on, the tint uses BlendModeColorFilter; older versions get the same
        // SRC_ATOP tint through PorterDuff.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            exitDrawable?.colorFilter = BlendModeColorFilter(colorGray, BlendMode.SRC_ATOP)
            shareDrawable?.colorFilter = BlendModeColorFilter(colorGray, BlendMode.SRC_ATOP)
        } else {
            exitDrawable?.setColorFilter(colorGray, PorterDuff.Mode.SRC_ATOP)
            shareDrawable?.setColorFilter(colorGray, PorterDuff.Mode.SRC_ATOP)
        }

        exitBigImageViewButton.setImageDrawable(exitDrawable)
        shareBigImageViewButton.setImageDrawable(shareDrawable)
        // The dialog is created before the listeners are set, because the exit button's listener
        // needs it to dismiss.
        val dialog = builder.create()

        exitBigImageViewButton.setOnClickListener {
            dialog.dismiss()
        }
        // With permission the image is shared at once; otherwise the check has already launched
        // the request, and the URL is stored for the permission callback.
        shareBigImageViewButton.setOnClickListener {
            if (checkForExternalStoragePermission()) {
                ImageShareUtils.startShareIntentFromImageUrl(
                    url,
                    requireContext()
                )
            } else {
                shareRequestUrl = url
            }
        }
        // Tapping outside the image area also closes the dialog.
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * Has a side effect: when permission is missing, it launches the request and returns false so
     * the caller defers the share.
     */
    private fun checkForExternalStoragePermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            true
        } else {
            requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            false
        }
    }


    // Shares the pending image once the storage permission has been granted
    val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                // A denial does nothing, and the stored URL stays until the next share tap
                // replaces it.
                ImageShareUtils.startShareIntentFromImageUrl(
                    shareRequestUrl!!,
                    requireContext()
                )
            }
        }

    /**
     * Returns true only when both storage and camera permissions are granted. Otherwise it asks
     * the activity for both with request code 1 and returns false, so the answer arrives in the
     * activity's permission callback.
     */
    fun file_permission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                requireActivity(), arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ), 1
            )
            return false
        } else return true
    }

    /**
     * Creates an empty, uniquely named JPEG in the app-specific pictures directory, using the
     * prefix img_ plus a second-resolution timestamp; createTempFile appends random digits, so two
     * calls in the same second do not collide.
     */
    @Throws(IOException::class)
    fun create_image(): File {
        @SuppressLint("SimpleDateFormat") val imageStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(
            Date()
        )
        val imageFileName = "img_" + imageStamp + "_"
        // The !! throws when the fragment has no context or external storage is unavailable.
        val storageDir = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }

    @Throws(IOException::class)
    fun create_video(): File {
        @SuppressLint("SimpleDateFormat") val video_stamp =
            SimpleDateFormat("yyyy_mm_ss").format(Date())
        val video_file_name = "file_" + video_stamp + "_"
        val storage_dir = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        return File.createTempFile(video_file_name, ".3gp", storage_dir)
    }

    companion object {
        /**
         * Argument keys shared by newInstance and the lifecycle methods that read the bundle.
         */
        val TIMELINE = "timeline"
        val TITLE = "title"
        val FRAGMENT_BACK = "showBackButton"
        val TIMELINE_TARGET_POSTING = "timeline_target_posting"


        /**
         * A null fragmentBack is stored as false. A target of -1 is not stored at all, so readers
         * see the same -1 default either way.
         */
        fun newInstance(title: String?, timelineId: Long, fragmentBack: Boolean?, targetPosting: Long = -1): TimelineFragmentCompose {
            val fragment = TimelineFragmentCompose()
            val arguments = Bundle()
            arguments.putLong(TIMELINE, timelineId)
            arguments.putString(TITLE, title)
            arguments.putBoolean(FRAGMENT_BACK, fragmentBack ?: false)
            if(targetPosting != -1L)
                arguments.putLong(TIMELINE_TARGET_POSTING, targetPosting)
            fragment.arguments = arguments
            return fragment
        }
    }
}
