/*
 * Provides a full-screen error dialog that offers an optional retry and an optional dismiss.
 * newInstance packs the options into the fragment arguments. onCreateView reads them back to wire
 * both buttons and picks the message from live connectivity. onResume sizes the window and applies
 * the styling colours. A retry passes the chosen retry-type string to the host through callback.
 * The dialog closes on any tap of either button and whenever the fragment pauses.
 */
package at.fenvaria.eventbert.ui.offlinescreen

import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncManager

class OfflineScreenDialogFragment : DialogFragment() {

    val TAG = "OfflineScreenDialogFragment"

    /**
     * View references are assigned in onCreateView and stay null before then, which is why every
     * use goes through ?.
     */
    var retryButton: Button? = null
    var dismissButton: Button? = null
    var errorMessage: TextView? = null
    var progressBar: ProgressBar? = null

    /**
     * Assigned by the host and read only when retry is tapped. If it is null, retry just dismisses
     * the dialog and nothing is reported.
     */
    var callback: OfflineScreenCallback? = null

    /**
     * These are the argument keys and the retry-type values. A retry type is handed back unchanged
     * through onRetry.
     */
    companion object {
        val SHOW_RETRY_BUTTON = "show_retry_button"
        val DISMISS_BUTTON_TEXT = "dismiss_button_text"
        val SHOW_DISMISS_BUTTON = "show_dismiss_button"
        val UNDEFINED_ERROR = "undefined_error"
        val ERROR_CODE = "error_code"
        val RETRY_SYNC_TYPE_FULL = "retry_sync_full"
        val RETRY_SYNC_TYPE_FCM_AND_FULL_SYNC = "retry_fcm_and_sync_full"
        val RETRY_SYNC_APPS = "retry_sync_apps"
        val RETRY_SYNC_NONE = "retry_sync_none"
        val UNDEFINDED_ERROR = -1
        val NO_INTERNET_CONENCTION = -2

        /**
         * By default there is no retry sync type, and the dismiss button is shown with the
         * layout's own text, because an empty string leaves the text as it is.
         */
        fun newInstance(
            errorCode: Int,
            showRetryButton: String = RETRY_SYNC_NONE,
            showDismissButton: Boolean = true,
            dismissButtonText: String = ""
        ): OfflineScreenDialogFragment {
            val fragment = OfflineScreenDialogFragment()
            val bundle = Bundle()
            bundle.putString(SHOW_RETRY_BUTTON, showRetryButton)
            bundle.putInt(ERROR_CODE, errorCode)
            bundle.putBoolean(SHOW_DISMISS_BUTTON, showDismissButton)
            bundle.putString(DISMISS_BUTTON_TEXT, dismissButtonText)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.NotificationDialog)
        val rootView =
            inflater.inflate(R.layout.offline_screen_dialog_fragment, container, false)
        // If the fragment has no arguments, retryButtonText is null and the !! below throws, so
        // instances must come from newInstance.
        val retryButtonText = this.arguments?.getString(SHOW_RETRY_BUTTON, RETRY_SYNC_NONE)
        val dismissButtonText = this.arguments?.getString(DISMISS_BUTTON_TEXT, "")
        val showDismissButton = this.arguments?.getBoolean(SHOW_DISMISS_BUTTON, true)
        retryButton = rootView.findViewById(R.id.offline_screen_retry_button)
        dismissButton = rootView.findViewById(R.id.offline_screen_settings_button)
        progressBar = rootView.findViewById(R.id.offline_screen_progress_bar)
        errorMessage = rootView.findViewById(R.id.offline_screen_text)

        setRetryButton(retryButtonText!!)
        setErrorMessage()

        // A null flag, which happens when there are no arguments, counts as false, so the dismiss
        // button is hidden.
        if (showDismissButton == true) {
            if (!dismissButtonText.isNullOrEmpty()) {
                dismissButton?.setText(dismissButtonText)
            }
            dismissButton?.setOnClickListener {
                this.dismiss()
            }
            // Cancelability follows the dismiss button's visibility, so the user cannot back out
            // of a dialog that offers no dismiss.
            this.isCancelable = true
        } else {
            this.isCancelable = false
            Log.d(TAG, "hide dismiss button")
            dismissButton?.visibility = View.GONE
        }


        return rootView
    }

    /**
     * The type is captured by the listener while callback is read at click time, so a host may
     * assign callback after the view is created.
     */
    fun setRetryButton(retryButtonType: String) {
        retryButton?.setOnClickListener {
            callback?.onRetry(retryButtonType)
            dismiss()
        }
    }

    /**
     * The text depends only on current connectivity, and the stored ERROR_CODE is not read here.
     */
    fun setErrorMessage() {
        val context = requireContext()
        if (!isInternetAvailable(context)) {
            Log.d(TAG, "overrule error message to no internet available")
            errorMessage?.setText(getString(R.string.error_no_internet))
        } else {
            errorMessage?.setText(getString(R.string.error_undefined))
        }
    }

    private fun isInternetAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // If there is no active network, or it has no capabilities, the device counts as offline.
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        // Only Wi-Fi, cellular or Ethernet transport counts as online; a network with only, for
        // example, a Bluetooth transport yields the no-internet message.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(
            NetworkCapabilities.TRANSPORT_CELLULAR
        ) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    override fun onResume() {
        super.onResume()
        // The dialog window exists by onResume, so forcing MATCH_PARENT here makes the dialog fill
        // the screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        if (SyncManager.styling != null) {
            retryButton?.setBackgroundColor(Color.parseColor(SyncManager.styling?.tabBarBackgroundColor))
            retryButton?.setTextColor(Color.parseColor(SyncManager.styling?.tabBarTintColor))
            dismissButton?.setBackgroundColor(Color.parseColor(SyncManager.styling?.tabBarBackgroundColor))
            dismissButton?.setTextColor(Color.parseColor(SyncManager.styling?.tabBarTintColor))
        } else {
            // Without styling, only the backgrounds change to colorPrimary and the text colours
            // stay as the layout defines them.
            retryButton?.setBackgroundColor(requireContext().getColor(R.color.colorPrimary))
            dismissButton?.setBackgroundColor(requireContext().getColor(R.color.colorPrimary))
        }
    }

    override fun onPause() {
        // Any pause, such as the app going to the background, closes the dialog, so it is not
        // shown again on return.
        dismiss()
        super.onPause()
    }

    /**
     * DialogFragment asks getTheme when it builds the dialog, so NotificationDialog applies
     * regardless of the later setStyle call.
     */
    override fun getTheme(): Int {
        return R.style.NotificationDialog
    }

    interface OfflineScreenCallback {
        fun onRetry(retryType: String)
    }
}
