/*
 * Shows one calendar's upcoming events in a swipe-to-refresh list, led by a header row whose
 * button subscribes or unsubscribes the user. The calendar id travels in the fragment arguments.
 * onCreateView sets up the toolbar and views, then either draws the stored calendar from
 * DatabaseHandler or asks SyncManager to fetch it. The fragment registers as a sync callback in
 * onCreate and deregisters in onDetach and onDestroy. A sync success rebuilds the list from the
 * database, while a failure covers it with an inline offline screen held in a child fragment.
 */
package at.fenvaria.eventbert.ui.calendar

import android.Manifest.permission.POST_NOTIFICATIONS
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import at.fenvaria.eventbert.EVBBaseFragment
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.EventbertCalendarSyncCallback
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.calendar.EventbertCalendar
import at.fenvaria.eventbert.data.calendar.EventbertCalendarDto
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.ui.ContentFragment
import at.fenvaria.eventbert.ui.ContentListFragment
import at.fenvaria.eventbert.ui.offlinescreen.OfflineScreenInlineFragment
import at.fenvaria.eventbert.ui.offlinescreen.OfflineScreenListener
import at.fenvaria.eventbert.util.PreferenceHelper
import at.fenvaria.eventbert.util.calendar.BaseCalendarItem
import at.fenvaria.eventbert.util.calendar.CalendarEventItem
import at.fenvaria.eventbert.util.calendar.CalendarHeaderItem
import at.fenvaria.eventbert.util.calendar.CalendarViewAdapter
import at.fenvaria.eventbert.util.calendar.OnRowClickListener
import at.fenvaria.eventbert.util.calendar.OnSubscribeClickListener
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat
import retrofit2.Call
import retrofit2.Response

/**
 * Expects to be built through newInstance. Without arguments, every id lookup falls back to -1,
 * the list is never filled and the subscribe action only logs.
 */
class CalendarFragment: EVBBaseFragment(), EventbertCalendarSyncCallback, OfflineScreenListener {

    companion object {
        const val TITLE = "title"
        const val CALENDAR_ID = "calendar_id"
        const val FRAGMENT_BACK = "fragment_back"

        /**
         * A null fragmentBack is stored as false, so the toolbar then gets no back arrow.
         */
        fun newInstance(title: String, calendarId: Long, fragmentBack: Boolean?) : CalendarFragment {
            val args = Bundle()
            args.putString(TITLE, title)
            args.putLong(CALENDAR_ID, calendarId)
            args.putBoolean(FRAGMENT_BACK, fragmentBack ?: false)
            val fragment = CalendarFragment()
            fragment.arguments = args
            return fragment
        }
    }

    val TAG: String = this::class.java.simpleName
    /**
     * Replaced with a fresh adapter on every updateRecyclerView call. It stays null until the
     * first successful load, so the first onCreateView may attach a null adapter.
     */
    var adapter: CalendarViewAdapter? = null

    var recyclerView: RecyclerView? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var offlineLayout: ConstraintLayout? = null
    /**
     * Set when a swipe starts a sync and cleared in both sync callbacks, so repeated pulls during
     * a pending sync start no extra requests.
     */
    var isRefreshing = false

    /**
     * Copied from the arguments in onCreateView and used by the refresh listener and the offline
     * screen. It stays -1 until then, while other methods read the arguments directly.
     */
    var calendarId = -1L

    /**
     * Every event start and end string must match this pattern, because getCompleteList parses
     * them without catching parse errors.
     */
    val dtf: DateTimeFormatter = ISODateTimeFormat.dateTimeNoMillis()

    private val onSubscribeClickListener = object : OnSubscribeClickListener {
        override fun onItemClick(view: View, pos: Int) {
            Log.d(TAG, "onSubscribeClick pos: $pos")

            // From Android 13 on, notifications need a runtime permission. The subscribe action
            // waits until onPermissionRequestResult reports a grant. Older versions run it at
            // once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (checkPermission(POST_NOTIFICATIONS)) {
                    handleCalendarSubscribeAction()
                } else {
                    val text = getString(R.string.notification_permission_rationale)
                    requestPermission(POST_NOTIFICATIONS, text)
                }
            } else {
                handleCalendarSubscribeAction()
            }
        }
    }

    /**
     * Toggles the subscription by reading the stored state and flipping it. The list is redrawn
     * even when the calendar row is missing, so the header button shows the current state.
     */
    fun handleCalendarSubscribeAction() {
        val id = arguments?.getLong(CALENDAR_ID, -1) ?: -1

        if (id != -1L) {
            val cal = DatabaseHandler.getCalendarWithEventsById(id, requireContext())
            if (cal != null) {
                if (PreferenceHelper.isCalendarSubscribed(id, requireContext())) {
                    PreferenceHelper.unsubscribeToCalendar(cal, requireContext())
                } else {
                    PreferenceHelper.subscribeToCalendar(cal, requireContext())
                }
            }
            updateRecyclerView()
        } else {
            Log.d(TAG, "cant execute subscribe action - calendar id not found")
        }
    }

    /**
     * Only a grant of the notification permission resumes the subscribe action. A denial leaves
     * everything unchanged.
     */
    override fun onPermissionRequestResult(permission: String, isGranted: Boolean) {
        if (permission == POST_NOTIFICATIONS && isGranted) {
            handleCalendarSubscribeAction()
        }
    }

    override fun onMultiplePermissionRequestResult(permissions: Map<String, Boolean>) {
    }

    private val onRowClickListener = object : OnRowClickListener {
        override fun onItemClick(view: View, pos: Int) {
            Log.d(TAG, "onRowClick pos: $pos")

            // Positions index the list from getCompleteList, where position 0 is the calendar
            // header, so the view-type check ignores header taps.
            val calendarRow = adapter?.getItemByPosition(pos)
            val id = arguments?.getLong(CALENDAR_ID, -1) ?: -1
            // Used only for the header image passed to the content list screen, and may be null.
            val cal = DatabaseHandler.getCalendarWithEventsById(id, requireContext())

            if (calendarRow != null && calendarRow.getViewType() == BaseCalendarItem.CalendarRowType.EVENT.ordinal) {
                val eventItem = calendarRow as CalendarEventItem

                if (!eventItem.calendarEvent.content.isNullOrEmpty()) {
                    // With exactly one content entry, that entry opens directly, and only if its
                    // URL is non-empty. With two or more, a list screen opens, so three entries
                    // give a ContentListFragment with three rows.
                    if (eventItem.calendarEvent.content?.size == 1) {
                        val item = eventItem.calendarEvent.content!![0]
                        if (item.contentUrl.isNotEmpty()) {
                            val activity = activity as MainActivity
                            activity.addChildFragment(
                                ContentFragment.newInstance(
                                    item.title,
                                    item.contentUrl,
                                    null,
                                    true,
                                    false
                                )
                            )
                        }
                    } else {
                        val activity = activity as MainActivity
                        // Copied into a new ArrayList because ContentListFragment.newInstance
                        // receives an ArrayList.
                        val contentList = eventItem.calendarEvent.content!!.toList()
                        activity.addChildFragment(
                            ContentListFragment.newInstance(
                                ArrayList(contentList),
                                null,
                                cal?.calendarHeader?.headerImg,
                                eventItem.calendarEvent.calendarEventHeader.title,
                                ContentListFragment.Companion.ListType.DEFAULT,
                                true,
                                false
                            )
                        )
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        // Registered before any view exists so that results of the sync started in onCreateView
        // reach this fragment.
        SyncManager.registerCalendarSyncCallback(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        Log.d(TAG, "onCreateView")
        val view = inflater.inflate(R.layout.calendar_fragment, container, false)
        val title = this.arguments?.getString(TITLE)
        // Cached here because the swipe listener and the offline screen read the field instead of
        // the arguments.
        calendarId = arguments?.getLong(CALENDAR_ID, -1) ?: -1

        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        (activity as MainActivity).setToolbarStyle(toolbar, title)

        if (this.arguments != null && this.arguments?.getBoolean(FRAGMENT_BACK) == true) {
            val back = ResourcesCompat.getDrawable(resources, R.drawable.baseline_arrow_back, null)

            // The tint comes from the styling's navBarTintColor. From Android 10,
            // BlendModeColorFilter is used; older versions use the PorterDuff overload.
            // Color.parseColor throws on a string it cannot read.
            if (SyncManager.styling != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    back?.colorFilter = BlendModeColorFilter(
                        Color.parseColor(SyncManager.styling?.navBarTintColor),
                        BlendMode.SRC_ATOP)
                } else {
                    back?.setColorFilter(
                        Color.parseColor(SyncManager.styling?.navBarTintColor),
                        PorterDuff.Mode.SRC_ATOP)
                }
            }

            toolbar.navigationIcon = back
            toolbar.setNavigationContentDescription(R.string.content_label_toolbar_back_button)
            toolbar.setNavigationOnClickListener {
                requireActivity().onBackPressed()
            }
        }

        offlineLayout = view.findViewById(R.id.offline_screen_container)

        swipeRefreshLayout = view.findViewById(R.id.calendar_swipe_refreshlayout)
        swipeRefreshLayout?.setOnRefreshListener(swipeRefreshListener)

        recyclerView = view.findViewById(R.id.calendar_fragment_recyclerview)
        // On the first creation this may be null. When the view is recreated, for example on
        // returning from the back stack, the previous adapter is attached again.
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView?.addItemDecoration(CalendarViewAdapter.CalendarItemDecoration())

        val eventbertCalendarWithEvents = DatabaseHandler.getCalendarWithEventsById(calendarId, requireContext())
        // A missing calendar or one with no events starts a sync, and its outcome arrives through
        // the two sync callbacks. Otherwise the stored data is drawn at once, even if every event
        // is in the past and only the header remains.
        if (eventbertCalendarWithEvents == null || eventbertCalendarWithEvents.calendarEvents.isNullOrEmpty()) {
            Log.d(TAG, "calendar not available for initialization -> calendar sync")
            SyncManager.syncCalendarByIdWithTokenCheck(calendarId, requireContext())
        } else {
            updateRecyclerView()
        }

        return view
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        SyncManager.deregisterCalendarSyncCallback(this)
        super.onDestroy()
    }

    override fun onDetach() {
        Log.d(TAG, "onDetach")
        SyncManager.deregisterCalendarSyncCallback(this)
        super.onDetach()
    }

    private fun updateRecyclerView() {
        Log.d(TAG, "updateRecyclerVIew")
        val id = arguments?.getLong(CALENDAR_ID, -1) ?: -1

        if (id != -1L) {
            val eventbertCalendarWithEvents = DatabaseHandler.getCalendarWithEventsById(id, requireContext())

            if (eventbertCalendarWithEvents != null) {
                val completeList = getCompleteList(eventbertCalendarWithEvents)

                // The layout manager's state is saved before the adapter is swapped and restored
                // afterwards, so a refresh keeps the scroll position.
                val state = recyclerView?.layoutManager?.onSaveInstanceState()

                adapter = CalendarViewAdapter(completeList, id, onSubscribeClickListener, onRowClickListener, requireContext())
                adapter?.setHasStableIds(true)
                recyclerView?.adapter = adapter
                adapter?.notifyDataSetChanged()

                recyclerView?.layoutManager?.onRestoreInstanceState(state)
            }
        } else {
            Log.d(TAG, "cant update recyclerView - calendarId not found")
        }
    }

    /**
     * Builds the header row, then appends the non-deleted events whose start or end lies in the
     * future. An event that started yesterday and ends tomorrow is kept as ongoing, while one that
     * ended an hour ago is dropped.
     */
    private fun getCompleteList(calendar: EventbertCalendar): java.util.ArrayList<BaseCalendarItem> {
        val tempList = java.util.ArrayList<BaseCalendarItem>()
        val calendarHeader = CalendarHeaderItem(calendar.calendarHeader.title, calendar.calendarHeader.headerImg, calendar.calendarHeader.icon)
        val calendarEventItems = java.util.ArrayList<CalendarEventItem>()

        if (!calendar.calendarEvents.isNullOrEmpty()) {
            for (item in calendar.calendarEvents!!) {
                if (!item.calendarEventHeader.deleted) {
                    val start = dtf.parseDateTime(item.calendarEventHeader.startDate)
                    val end = dtf.parseDateTime(item.calendarEventHeader.endDate)

                    if (start.isAfterNow || end.isAfterNow) {
                        calendarEventItems.add(CalendarEventItem(item, calendar.calendarHeader.icon))
                    }
                }
            }
        }

        // The order comes from CalendarEventItem's own comparison, and the header is added ahead
        // of the sorted events, so it always stays at index 0.
        val sortedList = calendarEventItems.sorted()
        tempList.add(calendarHeader)
        for (item in sortedList) {
            tempList.add(item)
        }

        return tempList
    }

    /**
     * Fires on a pull gesture. The spinner is stopped, and the guard is cleared, only by the sync
     * callbacks.
     */
    var swipeRefreshListener = SwipeRefreshLayout.OnRefreshListener {
        if (!isRefreshing) {
            isRefreshing = true
            SyncManager.syncCalendarByIdWithTokenCheck(calendarId, requireContext())
        }
    }

    /**
     * Hides the list and places an OfflineScreenInlineFragment in the offline container. The back
     * label is offered when a calendar row exists and its event list is not empty; a null event
     * list also gets the label.
     */
    private fun showOfflineLayout(errorCode: Int) {
        swipeRefreshLayout?.visibility = View.GONE
        val cal = DatabaseHandler.getCalendarWithEventsById(calendarId, requireContext())
        val backText = if (cal != null && cal.calendarEvents?.isEmpty() != true) {
            getString(R.string.offline_screen_back_button_text)
        } else {
            null
        }

        val fragment = OfflineScreenInlineFragment.newInstance(errorCode,
            OfflineScreenInlineFragment.RetrySyncType.Calendar,
            calendarId,
            backText,
            this)
        offlineLayout?.visibility = View.VISIBLE
        // replace rather than add, so repeated failures swap the offline screen instead of
        // stacking copies.
        childFragmentManager.beginTransaction().replace(offlineLayout!!.id, fragment).commit()
    }

    private fun hideOfflineLayout() {
        // Runs after every successful sync, even when no offline screen is shown. In that case
        // findFragmentById returns null and only the visibility changes.
        val fragment = childFragmentManager.findFragmentById(offlineLayout!!.id)
        if (fragment != null) {
            childFragmentManager.beginTransaction().remove(fragment).commit()
        }
        offlineLayout?.visibility = View.GONE
        swipeRefreshLayout?.visibility = View.VISIBLE
    }

    override fun onEventbertCalendarSyncSuccess(
        call: Call<EventbertCalendarDto>,
        response: Response<EventbertCalendarDto>
    ) {
        Log.d(TAG, "onEventbertCalendarSyncSuccess")
        swipeRefreshLayout?.isRefreshing = false
        isRefreshing = false
        hideOfflineLayout()
        updateRecyclerView()
    }

    override fun onEventbertCalendarSyncFailure(call: Call<EventbertCalendarDto>?, t: Throwable) {
        Log.d(TAG, "onEventbertCalendarSyncFailure")
        swipeRefreshLayout?.isRefreshing = false
        isRefreshing = false

        // A message made only of digits is passed on as the error code, so "503" becomes 503. Any
        // other message, or no message, gives -1.
        if (t.message != null && TextUtils.isDigitsOnly(t.message)) {
            showOfflineLayout(t.message?.toInt() ?: -1)
        } else {
            showOfflineLayout(-1)
        }
    }

    /**
     * Removes the offline screen and shows the list again. This method does not reload the list
     * itself.
     */
    override fun onOfflineScreenRetrySuccess() {
        hideOfflineLayout()
    }

    /**
     * Reveals the stored list that stayed behind the offline screen.
     */
    override fun onOfflineScreenBack() {
        hideOfflineLayout()
    }
}
