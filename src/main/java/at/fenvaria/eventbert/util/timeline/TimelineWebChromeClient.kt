/*
 * Connects the timeline WebView's browser events to the hosting fragment. It logs lifecycle and
 * console events, and it answers HTML file inputs by building a system chooser. When a page asks
 * for files, onShowFileChooser checks the fragment's permission and stores the WebView's callback
 * in the fragment. It then prepares camera photo and video capture intents whose output files the
 * fragment creates, and launches the chooser through the fragment's result launcher. The fragment
 * is the shared state: file_path, cam_file_data, file_type and multiple_files are read or written
 * here, so whatever handles the launcher's result finds the callback and the camera path on it.
 */
package at.fenvaria.eventbert.util.timeline

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.content.FileProvider
import androidx.preference.PreferenceManager
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.ui.timeline.TimelineFragmentCompose
import java.io.File
import java.io.IOException

class TimelineWebChromeClient(val fragment: TimelineFragmentCompose) : WebChromeClient() {
    private val TAG = "TimelineWebChromeClient"

    override fun onCloseWindow(window: WebView?) {
        Log.d(TAG, "onCloseWindow")
        super.onCloseWindow(window)
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        Log.d(TAG, "onProgressChanged")
        super.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTouchIconUrl(view: WebView?, url: String?, precomposed: Boolean) {
        Log.d(TAG, "onReceivedTouchIconUrl")
        super.onReceivedTouchIconUrl(view, url, precomposed)
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // Forwards JavaScript console output to Logcat with its line and source; string templates
        // print "null" for any missing part.
        Log.d(TAG, "${consoleMessage?.message()} -- From line ${consoleMessage?.lineNumber()} of ${consoleMessage?.sourceId()}")
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        Log.d(this.javaClass.simpleName, "onCreateWindow")

        // hitTestResult describes the element last touched, and only a link wrapped around an
        // image is inspected.
        val result = view?.hitTestResult
        val data = result?.extra
        if (result != null) {
            if (result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // The double bang throws if the calling thread has no Looper.
                val looper = Looper.myLooper()!!
                val href = Handler(looper).obtainMessage()
                // requestFocusNodeHref fills the message's data bundle with keys such as "url" for
                // the focused node.
                view?.requestFocusNodeHref(href)
                val url = href.data.getString("url")
            }
        }
        // Returning false declines the new window, so no WebView is handed back through resultMsg.
        return false
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        Log.d(this.javaClass.simpleName, "openFileChooser")

        // Without the fragment's permission, control drops to the final return false and the
        // callback is never stored.
        val acceptMedia = fragment.file_permission()
        if(acceptMedia){
            Log.d(this.javaClass.simpleName, "Required permission granted")

            // Stored before any intent is built, so the result handling can reach the WebView's
            // callback later.
            fragment.file_path = filePathCallback
            var takePictureIntent: Intent? = null
            var takeVideoIntent: Intent? = null

            var includeVideo = false
            var includePhoto = false

            /*-- checking the accept parameter to determine which intent(s) to include --*/
            paramCheck@ for (acceptTypes in fileChooserParams!!.acceptTypes) {
                val splitTypes =
                    acceptTypes.split(", ?+".toRegex())
                        .toTypedArray()
                for (acceptType in splitTypes) {
                    when (acceptType) {
                        "*/*" -> {
                            includePhoto = true
                            includeVideo = true
                            // A wildcard already enables both kinds, so scanning stops for all
                            // remaining entries.
                            break@paramCheck
                        }
                        "image/*" -> {
                            includePhoto = true
                        }
                        "video/*" -> {
                            includeVideo = true
                        }
                    }
                }
            }

            // Also true when acceptTypes is an empty array, since all() over no elements is true.
            if (fileChooserParams.acceptTypes.all { it.isEmpty() }) { //no `accept` parameter was specified, allow both photo and video
                Log.d(this.javaClass.simpleName, "no accept paramenter specified, accept photo and video")
                includePhoto = true
                includeVideo = true
            }

            Log.d(this.javaClass.simpleName, "ACTION_IMAGE_CAPTURE")
            takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // resolveActivity returns null when no installed app handles image capture.
            if (takePictureIntent.resolveActivity(fragment.requireActivity().packageManager) != null) {
                var photoFile: File? = null
                try {
                    // create_image may throw IOException; photoFile then stays null and the photo
                    // option is dropped below.
                    photoFile = fragment.create_image()
                    takePictureIntent.putExtra("PhotoPath", fragment.cam_file_data)
                } catch (ex: IOException) { // Error occurred while creating the File
                    Log.e(fragment.TAG, "Image file creation failed", ex)
                }
                if (photoFile != null) {
                    // The path is kept with a file: prefix on the fragment, while the camera app
                    // gets a content URI from FileProvider, because raw file URIs cannot be handed
                    // to other apps on newer Android versions.
                    fragment.cam_file_data = "file:" + photoFile.absolutePath
                    // The authority string must match a FileProvider declared in the app manifest,
                    // or getUriForFile throws.
                    takePictureIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(
                            webView!!.context,
                            "at.fenvaria.eventbert.provider",
                            photoFile
                        )
                    )
                } else {
                    fragment.cam_file_data = null
                    // A null intent is filtered out when intentArray is built.
                    takePictureIntent = null
                }
            }


            // cam_file_data holds a single path. A prepared video file is used only when no photo
            // intent is ready, so the photo path set above is kept.
            if (includeVideo) {
                Log.d(this.javaClass.simpleName, "ACTION_VIDEO_CAPTURE")
                takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                if (takeVideoIntent.resolveActivity(fragment.requireActivity().packageManager) != null) {
                    var videoFile: File? = null
                    try {
                        videoFile = fragment.create_video()
                    } catch (ex: IOException) { // Error occurred while creating the File
                        Log.e(fragment.TAG, "Video file creation failed", ex)
                    }
                    if (videoFile == null) {
                        fragment.cam_file_data = null
                        takeVideoIntent = null
                    } else {
                        if (takePictureIntent == null) {
                            fragment.cam_file_data = "file:" + videoFile.absolutePath
                        }
                        takeVideoIntent.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(
                                webView!!.context,
                                "at.fenvaria.eventbert.provider",
                                videoFile
                            )
                        )
                    }
                }
            }

            Log.d(this.javaClass.simpleName, "open Chooser")

            // The main chooser target is a picker for openable documents of fragment.file_type.
            val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
            contentSelectionIntent.type = fragment.file_type
            // EXTRA_ALLOW_MULTIPLE is added only when the fragment allows several files.
            if (fragment.multiple_files) {
                Log.d(this.javaClass.simpleName, "allow multiple files")
                contentSelectionIntent.putExtra(
                    Intent.EXTRA_ALLOW_MULTIPLE,
                    true
                )
            }

            // listOfNotNull drops cleared intents; for example, if photo file creation fails and
            // the video file succeeds, the array holds only the video intent.
            val intentArray = listOfNotNull(takePictureIntent, takeVideoIntent).toTypedArray()

            // The file_upload flag is written before the chooser is launched.
            PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit().putBoolean("file_upload", true).apply()

            val chooserIntent = Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
            chooserIntent.putExtra(
                Intent.EXTRA_TITLE,
                fragment.getString(R.string.fileUploadChooserText)
            )
            // EXTRA_INITIAL_INTENTS lists the camera intents as extra entries beside the document
            // picker.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

            fragment.fileChooserResultLauncher?.launch(chooserIntent)
            // Returning true tells WebView that the stored callback will be answered later rather
            // than cancelled now.
            return true
        }
        // False leaves the request to WebView's default handling.
        return false
    }
}
