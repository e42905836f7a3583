/*
 * Shows an inline error screen for a failed sync, with an optional retry button and an optional
 * back button. newInstance packs the error code, the retry kind, the ids to sync again and the
 * back label into the arguments bundle. onCreate reads the retry kind and registers the fragment
 * with SyncManager for the matching results, and onDestroy deregisters it using the same kind. A
 * retry click shows the progress bar, disables both buttons and starts a sync. The success and
 * failure callbacks hide the progress bar and re-enable the buttons, and failures also recompute
 * the error text.
 */
package at.fenvaria.eventbert.ui.offlinescreen

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.EventbertCalendarListCallback
import at.fenvaria.eventbert.apiclient.EventbertCalendarSyncCallback
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.calendar.EventbertCalendarDto
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.Response

class OfflineScreenInlineFragment : Fragment() , EventbertCalendarSyncCallback, EventbertCalendarListCallback{

    val TAG: String = javaClass.simpleName

    /**
     * Set only by newInstance and not kept in the arguments bundle, so it is null in a fragment
     * the framework recreates from saved state.
     */
    var offlineScreenCallback: OfflineScreenListener? = null

    var retryButton : Button? = null
    var backButton : Button? = null

    var errorMessage : TextView? = null

    var progressBar: ProgressBar? = null

    /**
     * Holds a RetrySyncType ordinal, or null when the fragment has no arguments.
     */
    var retryButtonType : Int? = null

    /**
     * The bundle stores only the ordinal, and every comparison checks it, so the order must stay
     * None 0, Calendar 1, CalendarList 2. A missing key read by getInt gives 0, which means None.
     */
    enum class RetrySyncType () {
        None,
        Calendar,
        CalendarList
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")

        // Registration happens before any view exists, so a result that arrives before
        // onCreateView only touches null view fields through the safe calls.
        retryButtonType = arguments?.getInt(RETRY_SYNC_TYPE)

        registerSyncCallback(retryButtonType)

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        Log.d(TAG, "onCreateView")

        // Inflate the layout for this fragment
        var view = inflater.inflate(R.layout.offline_screen_inline_fragment, container, false)

        retryButton = view.findViewById(R.id.offline_screen_retry_button)
        backButton = view.findViewById(R.id.offline_screen_back_button)
        errorMessage = view.findViewById(R.id.offline_screen_text)
        progressBar = view.findViewById(R.id.offline_screen_progress_bar)

        val errorCode = arguments?.getInt(ERROR_CODE)
        val backButtonText = arguments?.getString(BACK_BUTTON_TEXT)

        // Throws NullPointerException if no arguments were set; newInstance always sets them.
        setRetryButton(retryButtonType!!)

        // With no arguments the code becomes -1. A missing key reads as 0, and both values stay
        // below 400, so the layout's text is kept unless the device is offline.
        setErrorMessage(errorCode ?: -1)

        Log.d(TAG, "backButtonText: ${backButtonText.toString()}")

        // A null or empty label hides the back button completely.
        if (!backButtonText.isNullOrEmpty()) {
            backButton?.setVisibility(View.VISIBLE)
            backButton?.setText(backButtonText)
            backButton?.setOnClickListener{
                offlineScreenCallback?.onOfflineScreenBack()
            }
        } else {
            backButton?.setVisibility(View.GONE)
        }
        return view

    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")

        deregisterSyncCallback(retryButtonType)

        super.onDestroy()
    }

    /**
     * Only Calendar and CalendarList register a callback, so for None or null no sync result ever
     * reaches this fragment.
     */
    fun registerSyncCallback(retryType: Int?) {
        if (retryType == RetrySyncType.Calendar.ordinal) {
            SyncManager.registerCalendarSyncCallback(this)
        } else if (retryType == RetrySyncType.CalendarList.ordinal) {
            SyncManager.registerCalendarListSyncCallback(this)
        }
    }

    /**
     * Must receive the same type that was used for registration, so that it removes exactly the
     * callback added in onCreate.
     */
    private fun deregisterSyncCallback(retryType: Int?) {
        if (retryType == RetrySyncType.Calendar.ordinal) {
            SyncManager.deregisterCalendarSyncCallback(this)
        } else if (retryType == RetrySyncType.CalendarList.ordinal) {
            SyncManager.deregisterCalendarListSyncCallback(this)
        }
    }

    /**
     * A missing connection always wins over the code. For example, 404 with no network shows
     * error_no_internet, 500 on Wi-Fi shows error_undefined, and -1 on Wi-Fi leaves the current
     * text as it is.
     */
    private fun setErrorMessage(errorCode: Int) {
        val internetAvailable = isInternetAvailable(requireContext())
        if (!internetAvailable) {
            Log.d(TAG, "overrule error message to no internet available")
            errorMessage?.setText(getString(R.string.error_no_internet))
        } else {
            if (errorCode >= 400) {
                errorMessage?.setText(getString(R.string.error_undefined))
            }
        }
    }

    /**
     * Returns true when the active network has a Wi-Fi, cellular or Ethernet transport. No active
     * network, no capabilities or any other transport gives false. Only the transport type is
     * tested.
     */
    private fun isInternetAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false

        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            else -> false
        }
    }

    private fun setRetryButton(retryButtonType: Int) {
        if (retryButtonType == RetrySyncType.None.ordinal) {
            Log.d(TAG, "no retry")
            retryButton?.setVisibility(View.GONE)
        } else if (retryButtonType == RetrySyncType.Calendar.ordinal) {
            // getLong gives 0 for a missing key, so calendarId is null only when the arguments
            // themselves are null.
            val calendarId : Long? = arguments?.getLong(RETRY_CALENDAR_ID)
            Log.d(TAG, "retry type: calendar/${calendarId}")
            if (calendarId != null) {
                retryButton?.setOnClickListener {
                    Log.d(TAG, "calendar retry click")
                    progressBar?.setVisibility(View.VISIBLE)
                    retryButton?.setEnabled(false)
                    backButton?.setEnabled(false)
                    SyncManager.syncCalendarByIdWithTokenCheck(calendarId, requireContext())
                }
            }
        } else if (retryButtonType == RetrySyncType.CalendarList.ordinal) {
            val calendarListJson = arguments?.getString(RETRY_CALENDAR_LIST_ID)
            // Decodes the JSON written by newInstance, for example "[3,7]" becomes [3, 7], using
            // the type token so the items come back as Long.
            val calendarListId : ArrayList<Long> = Gson().fromJson(calendarListJson, RETRY_CALENDAR_LIST_ID_TYPE)
            Log.d(TAG, "retry type: calendar list / ${calendarListId}")
            // With an empty list the retry button stays visible but has no click listener.
            if (!calendarListId.isEmpty()) {
                retryButton?.setOnClickListener {
                    Log.d(TAG, "calendar list retry click")
                    progressBar?.setVisibility(View.VISIBLE)
                    retryButton?.setEnabled(false)
                    backButton?.setEnabled(false)
                    SyncManager.syncListOfCalendarItems(calendarListId, requireContext())
                }
            }
        }

    }

    companion object {

        val ERROR_CODE: String = "error_code"
        val RETRY_SYNC_TYPE: String = "retry_sync_type"
        val BACK_BUTTON_TEXT: String = "back_button_text"

        val RETRY_CALENDAR_ID: String = "retry_calendar_id"

        val RETRY_CALENDAR_LIST_ID: String = "retry_calendar_list_id"
        /**
         * Keeps the generic element type at runtime so Gson can build an ArrayList<Long> instead
         * of guessing the item type.
         */
        val RETRY_CALENDAR_LIST_ID_TYPE: Type = object : TypeToken<ArrayList<Long>>() {}.type

        /**
         * How syncId is read depends on syncType. For Calendar its toString must parse as a Long,
         * such as 42 or "42", or toLong throws NumberFormatException. For CalendarList it is
         * stored only if it is a List. For None it is ignored.
         */
        fun newInstance(errorCode: Int, syncType: RetrySyncType, syncId: Any, backButtonText: String? = null, callback: OfflineScreenListener) : OfflineScreenInlineFragment {
            val args = Bundle()
            val fragment = OfflineScreenInlineFragment()
            val gson = Gson()
            fragment.offlineScreenCallback = callback
            args.putInt(ERROR_CODE, errorCode)
            args.putInt(RETRY_SYNC_TYPE, syncType.ordinal)
            args.putString(BACK_BUTTON_TEXT, backButtonText)

            when (syncType) {
                RetrySyncType.Calendar -> {
                    args.putLong(RETRY_CALENDAR_ID, syncId.toString().toLong())
                }
                RetrySyncType.CalendarList -> {
                    if (syncId is List<*>){
                        val json = gson.toJson(syncId)
                        args.putString(RETRY_CALENDAR_LIST_ID, json)
                    }
                }
                else -> {

                }
            }

            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * Success only restores the buttons and hides the progress bar; the error text stays as it
     * was.
     */
    override fun onEventbertCalendarSyncSuccess(
        call: Call<EventbertCalendarDto>,
        response: Response<EventbertCalendarDto>
    ) {
        progressBar?.setVisibility(View.GONE)
        retryButton?.setEnabled(true)
        backButton?.setEnabled(true)
    }

    /**
     * A message made only of digits is taken as a status code. For example, "503" becomes 503,
     * which shows error_undefined when online. Any other message falls back to -1, which leaves
     * the text unchanged unless the device is offline.
     */
    override fun onEventbertCalendarSyncFailure(call: Call<EventbertCalendarDto>?, t: Throwable) {
        progressBar?.setVisibility(View.GONE)
        retryButton?.setEnabled(true)
        backButton?.setEnabled(true)
        var message = t.message
        if (message != null && TextUtils.isDigitsOnly(message)) {
            var messageInt = message.toInt()
            setErrorMessage(messageInt)
        } else {
            setErrorMessage(-1)
        }
    }

    override fun onEventbertCalendarListCallbackSuccess() {
        progressBar?.setVisibility(View.GONE)
        retryButton?.setEnabled(true)
        backButton?.setEnabled(true)
    }

    /**
     * Handles list failures the same way as single-calendar failures: it restores the buttons and
     * maps an all-digit message to a code for setErrorMessage.
     */
    override fun onEventbertCalendarListCallbackFailure(t: Throwable) {
        progressBar?.setVisibility(View.GONE)
        retryButton?.setEnabled(true)
        backButton?.setEnabled(true)
        var message = t.message
        if (message != null && TextUtils.isDigitsOnly(message)) {
            var messageInt = message.toInt()
            setErrorMessage(messageInt)
        } else {
            setErrorMessage(-1)
        }

    }

}
