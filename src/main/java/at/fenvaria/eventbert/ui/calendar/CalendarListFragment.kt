/*
 * Shows a screen for a set of calendars whose ids arrive as a JSON list in the fragment arguments.
 * The screen holds a title row, up to five upcoming events from subscribed calendars and one row
 * per calendar. Calendars are read from the shared in-memory map in SyncManager or from the
 * database; when they cannot all be found, a sync is started instead. The sync results come back
 * through callbacks that are registered in onCreate and removed in onDestroy. A sync failure swaps
 * the list for an inline offline fragment, and a subscribe tap may first ask for notification
 * permission, keeping the tapped position in subscribeOnPos until the answer arrives.
 */
package at.fenvaria.eventbert.ui.calendar

import android.Manifest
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
import at.fenvaria.eventbert.apiclient.EventbertCalendarListCallback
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
import at.fenvaria.eventbert.util.calendar.BaseCalendarListItem
import at.fenvaria.eventbert.util.calendar.BaseCalendarListItem.CalendarListRowType
import at.fenvaria.eventbert.util.calendar.CalendarEmptyStateCell
import at.fenvaria.eventbert.util.calendar.CalendarListItem
import at.fenvaria.eventbert.util.calendar.CalendarListViewAdapter
import at.fenvaria.eventbert.util.calendar.HeaderCalendarListItem
import at.fenvaria.eventbert.util.calendar.OnRowClickListener
import at.fenvaria.eventbert.util.calendar.OnSubscribeClickListener
import at.fenvaria.eventbert.util.calendar.TitleCalendarListItem
import at.fenvaria.eventbert.util.calendar.UpcomingEventCalendarListItem

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat

import retrofit2.Call
import retrofit2.Response

/**
 * Receives list-sync and single-calendar-sync results from SyncManager, and retry or back events
 * from the inline offline screen.
 */
class CalendarListFragment : EVBBaseFragment(), EventbertCalendarListCallback, OfflineScreenListener, EventbertCalendarSyncCallback {

    /**
     * Log tag taken from the runtime class's simple name.
     */
    val TAG = this::class.java.simpleName

    /**
     * Replaced by a new instance on every updateRecyclerView call rather than updated in place, so
     * it is null until the first render.
     */
    var adapter: CalendarListViewAdapter? = null
    var recyclerView: RecyclerView? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var offlineLayout: ConstraintLayout? = null

    /**
     * Blocks a second swipe-triggered sync while one is pending; both list-sync callbacks set it
     * back to false.
     */
    var isRefreshing = false

    /**
     * Decoded from the arguments in onCreateView; it stays null if the argument is missing,
     * because Gson returns null for a null JSON string.
     */
    var calendarIdList: ArrayList<Long>? = null

    /**
     * The !! throws if calendarIdList was never decoded; the result arrives in the list-sync
     * callbacks.
     */
    var swipeRefreshListener = SwipeRefreshLayout.OnRefreshListener {
        if(!isRefreshing){
            isRefreshing = true
            SyncManager.syncListOfCalendarItems(calendarIdList!!, requireContext())
        }
    }

    /**
     * Adapter position of a subscribe tap that is waiting on the notification permission; -1 means
     * nothing is pending.
     */
    var subscribeOnPos: Int = -1

    var title: String? = null

    /**
     * Callbacks are registered here rather than in onCreateView, so sync results can arrive while
     * the fragment is detached; each callback therefore checks isAdded. Any analytics logging
     * failure, such as a host that is not MainActivity, is caught so it cannot stop creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")

        SyncManager.registerCalendarListSyncCallback(this)
        SyncManager.registerCalendarSyncCallback(this)

        try {
            (requireActivity() as MainActivity).logFirebaseEvent(
                getString(R.string.fa_calendar_list_opened)
            )
        }
        catch (e: Exception){
            e.printStackTrace()
        }

        super.onCreate(savedInstanceState)
    }

    /**
     * When the notification permission is granted, the stored subscribe tap is replayed. On grant
     * or denial the stored position is cleared so a later result cannot reuse it. Other
     * permissions are ignored.
     */
    override fun onPermissionRequestResult(permission: String, isGranted: Boolean) {
        when(permission){
            Manifest.permission.POST_NOTIFICATIONS -> {
                if(isGranted){
                    if(subscribeOnPos != -1) {
                        onSubscribeListener.handleCalendarSubscribeAction(subscribeOnPos)
                        subscribeOnPos = -1
                    }
                }else{
                    //Permission not GRANTED
                    subscribeOnPos = -1
                }
            }
            else -> {}
        }
    }

    override fun onMultiplePermissionRequestResult(permissions: Map<String, Boolean>) {

    }

    /**
     * Decodes the arguments, styles the toolbar, wires the views, and then either renders from
     * calendars already on hand or starts a sync and waits for the list callback.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "onCreateView")
        val rootView = inflater.inflate(R.layout.calendar_list_fragment, container, false)

        val gson = Gson()

        // The list is stored as JSON, for example "[3,7]", which decodes to an ArrayList<Long>
        // holding 3 and 7.
        calendarIdList = gson.fromJson(arguments?.getString(EVENTBERT_CALENDAR_LIST), EVENTBERT_CALENDAR_LIST_TYPE)
        title = arguments?.getString(TITLE)

        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
        (activity as MainActivity).setToolbarStyle(toolbar, title)

        if(arguments != null) {
            // A back arrow is shown only when FRAGMENT_BACK is true. If styling exists, the arrow
            // is tinted with navBarTintColor, using BlendModeColorFilter on Android Q and later
            // and the PorterDuff overload on older versions.
            val fragmentBack = arguments!!.getBoolean(FRAGMENT_BACK)
            if(fragmentBack){
                val backIcon = ResourcesCompat.getDrawable(resources, R.drawable.baseline_arrow_back, null)
                if (SyncManager.styling != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        backIcon?.colorFilter = BlendModeColorFilter(
                            Color.parseColor(SyncManager.styling?.navBarTintColor),
                            BlendMode.SRC_ATOP
                        )
                    } else {
                        backIcon?.setColorFilter(Color.parseColor(SyncManager.styling?.navBarTintColor), PorterDuff.Mode.SRC_ATOP);
                    }
                }
                toolbar.navigationIcon = backIcon
                toolbar.setNavigationContentDescription(R.string.content_label_toolbar_back_button)
                toolbar.setNavigationOnClickListener {
                    requireActivity().onBackPressed()
                }
            }
        }

        offlineLayout = rootView.findViewById(R.id.offline_screen_container)

        swipeRefreshLayout = rootView.findViewById(R.id.calendar_list_swipe_refreshlayout)
        swipeRefreshLayout?.setOnRefreshListener(swipeRefreshListener)

        recyclerView = rootView.findViewById(R.id.calendar_list_fragment_recyclerview)
        // The adapter is still null here on first creation; updateRecyclerView attaches the real
        // one.
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView?.addItemDecoration(CalendarListViewAdapter.CalendarListItemDecoration())

        // The timings are only logged and do not affect behaviour.
        val start = System.currentTimeMillis()
        // True means every id was found in memory or in the database, so the list is drawn at
        // once. False means the data must be fetched first.
        val calendarListEmpty = checkIfCalendarsAvailable()
        val end = System.currentTimeMillis()
        Log.d(TAG, "elapsedTimeCheckIfCalendarAvailable: ${end-start}")

        if(calendarListEmpty){
            val start2nd = System.currentTimeMillis()
            updateRecyclerView()
            val end2nd = System.currentTimeMillis()
            Log.d(TAG, "elapsedTimeUpdateRecyclerView: ${end2nd-start2nd}")
        }else{
            // The rows are drawn later, in onEventbertCalendarListCallbackSuccess; a failure shows
            // the offline screen instead.
            SyncManager.syncListOfCalendarItems(calendarIdList!!, requireContext())
        }

        return rootView
    }

    /**
     * Pairs with the registration in onCreate, so SyncManager keeps no reference to a destroyed
     * fragment.
     */
    override fun onDestroy() {
        Log.d(TAG, "onDestroy")

        SyncManager.deregisterCalendarListSyncCallback(this)
        SyncManager.deregisterCalendarSyncCallback(this)

        super.onDestroy()
    }

    override fun onPause() {
        Log.d(TAG, "onPause")
        super.onPause()
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
        super.onResume()
    }

    /**
     * Returns false when there is no id list. It returns true when the in-memory map is non-empty
     * and holds every id, or else when the database has every id. Example: for ids [1,2] with only
     * 1 in memory, both ids are looked up in the database and the first miss returns false. An
     * empty id list yields true. Calendars flagged deleted still count as present here.
     */
    private fun checkIfCalendarsAvailable(): Boolean {

        calendarIdList ?: return false

        //checks if calendarList is available and contains all necessary calendarIds..
        if(SyncManager.calendarList != null && SyncManager.calendarList?.isNotEmpty() == true) {
            // The loop does not stop at the first miss, but the result is the same as if it did.
            var available = true
            for (calId in calendarIdList!!) {
                if (SyncManager.calendarList!![calId] == null) {
                    available = false
                }
            }
            if (available) {
                return true
            }
        }

        //check if calendarIds are available in db..
        for(calId in calendarIdList!!) {
            val calendar = DatabaseHandler.getCalendarWithEventsById(calId, requireContext())
            if(calendar == null){
                return false
            }
        }

        return true
    }

    /**
     * Loads each argument id from the database, skips ids with no row and calendars whose header
     * is flagged deleted, and sorts the rest by the natural order of EventbertCalendar. The
     * argument must be present, because a null Gson result assigned to this non-null type throws.
     */
    private fun getSortedCalendarListFromDatabaseByArguments(): ArrayList<EventbertCalendar> {
        val gson = Gson()
        var calendarList: ArrayList<EventbertCalendar> = ArrayList()

        val calendarListArgument: ArrayList<Long> = gson.fromJson(arguments?.getString(EVENTBERT_CALENDAR_LIST), EVENTBERT_CALENDAR_LIST_TYPE)
        if(calendarListArgument.isNotEmpty()) {
            for (calId in calendarListArgument) {
                val calendar = DatabaseHandler.getCalendarWithEventsById(calId, requireContext())
                if(calendar != null && !calendar.calendarHeader.deleted){
                    calendarList.add(calendar)
                }
            }

            val start = System.currentTimeMillis()
            calendarList = ArrayList(calendarList.sorted())
            val end = System.currentTimeMillis()
            Log.d(TAG, "elapsedTimeSortList: ${end-start}")
        }

        return calendarList
    }

    /**
     * Requires every argument id to be in the in-memory map; otherwise the !! throws.
     * updateRecyclerView checks containsKey for each id before calling this. Unlike the database
     * path, calendars flagged deleted are not filtered out.
     */
    private fun getSortedCalendarListFromSyncManagerByArguments(): ArrayList<EventbertCalendar> {
        val gson = Gson()
        val calendarList: ArrayList<EventbertCalendar> = ArrayList()

        val calendarListArgument: ArrayList<Long> = gson.fromJson(arguments?.getString(EVENTBERT_CALENDAR_LIST), EVENTBERT_CALENDAR_LIST_TYPE)
        for (calId in calendarListArgument) {
            val calendar = SyncManager.calendarList!![calId]!!
            calendarList.add(calendar)
        }

        return ArrayList(calendarList.sorted())
    }

    /**
     * Picks a data source. The in-memory map is used if it holds every id. Otherwise the database
     * is read and the loaded calendars are written into the existing map, or into a new map when
     * none exists. The rows are then rebuilt and the adapter is swapped while the scroll position
     * is kept.
     */
    private fun updateRecyclerView(){
        Log.d(TAG, "updateCalendarRecyclerView")

        val gson = Gson()
        val calendarListArgument: ArrayList<Long> = gson.fromJson(arguments?.getString(EVENTBERT_CALENDAR_LIST), EVENTBERT_CALENDAR_LIST_TYPE)
        var sortedCalendarsList = ArrayList<EventbertCalendar>()

        var start = 0L
        var end = 0L

        if(SyncManager.calendarList != null) {
            //If the SyncManager list doesn't contain all calendar ids,
            //then we need to get the calendars from the database with the list argument calendarIdList...
            var available = true

            for (calId in calendarListArgument) {
                if (SyncManager.calendarList == null || SyncManager.calendarList?.containsKey(calId) == false) {
                    available = false
                }
            }

            if(available){
                // Zeroed so the database-timing log shows 0 when the data came from memory.
                start = 0L
                end = 0L

                sortedCalendarsList = getSortedCalendarListFromSyncManagerByArguments()

            }else{
                start = System.currentTimeMillis()

                sortedCalendarsList = getSortedCalendarListFromDatabaseByArguments()
                for(cal in sortedCalendarsList){
                    // Writing the loaded calendars into the shared map lets the next availability
                    // check succeed from memory.
                    SyncManager.calendarList?.put(cal.calendarHeader.id, cal)
                }

                end = System.currentTimeMillis()
            }
        }else{
            start = System.currentTimeMillis()

            sortedCalendarsList = getSortedCalendarListFromDatabaseByArguments()

            SyncManager.calendarList = HashMap()
            for(cal in sortedCalendarsList){
                SyncManager.calendarList?.put(cal.calendarHeader.id, cal)
            }

            end = System.currentTimeMillis()
        }

        val start2 = System.currentTimeMillis()
        // The title argument must be present, or the !! throws.
        val recyclerViewList = getCompleteList(title!!, sortedCalendarsList)
        val end2 = System.currentTimeMillis()

        // The scroll state is saved before the adapter is replaced and restored afterwards;
        // otherwise the new adapter would reset the list to the top.
        val savedState = recyclerView?.layoutManager?.onSaveInstanceState()

        val start3 = System.currentTimeMillis()
        adapter = CalendarListViewAdapter(recyclerViewList,
            onSubscribeListener,
            onRowClickListener,
            requireContext()).apply {
            // Set before the adapter is attached, because RecyclerView rejects setHasStableIds
            // once an adapter has registered observers.
            setHasStableIds(true)
        }

        recyclerView?.adapter = adapter
        adapter?.notifyDataSetChanged()
        val end3 = System.currentTimeMillis()

        val start4 = System.currentTimeMillis()
        recyclerView?.layoutManager?.onRestoreInstanceState(savedState)
        val end4 =System.currentTimeMillis()

        Log.d(TAG, "elapsedTime getListFromDatabase : ${end-start}")
        Log.d(TAG, "elapsedTime getCompleteList     : ${end2-start2}")
        Log.d(TAG, "elapsedTime createAdapter       : ${end3-start3}")
        Log.d(TAG, "elapsedTime restoreState        : ${end4-start4}")
    }

    /**
     * Builds the rows in this order: title, upcoming-events header, then either up to
     * MAX_UPCOMING_EVENTS events or an empty-state cell, then the calendars header, then one row
     * per calendar in the given sorted order. Upcoming events come only from subscribed calendars
     * and only when their end date lies after now.
     */
    private fun getCompleteList(title: String, calendarList: ArrayList<EventbertCalendar>): ArrayList<BaseCalendarListItem> {
        Log.d(TAG, "buildRecyclerViewList")
        val recyclerViewList = ArrayList<BaseCalendarListItem>()

        val headerItem = TitleCalendarListItem(title)

        val upcomingEventsHeader = HeaderCalendarListItem(getString(R.string.calendar_list_upcoming_events_label))
        val calendarListHeader = HeaderCalendarListItem(getString(R.string.calendar_list_label))

        // Parses ISO date-times without milliseconds, such as yyyy-MM-dd'T'HH:mm:ssZZ. An end date
        // in any other format makes parseDateTime throw.
        val dateTimeFormatter: DateTimeFormatter = ISODateTimeFormat.dateTimeNoMillis()

        val upcomingEventsList = ArrayList<UpcomingEventCalendarListItem>()

        for(calendar in calendarList){

            if(PreferenceHelper.isCalendarSubscribed(calendar.calendarHeader.id, requireContext())) {
                Log.d(TAG, "calendar: ${calendar.calendarHeader.id}/${calendar.calendarHeader.title} is SUBSCRIBED")

                //append upcoming events
                if(calendar.calendarEvents?.isNotEmpty() == true) {
                    for (event in calendar.calendarEvents!!) {
                        if (dateTimeFormatter.parseDateTime(event.calendarEventHeader.endDate).isAfterNow) {
                            upcomingEventsList.add(
                                UpcomingEventCalendarListItem(
                                    event,
                                    calendar.calendarHeader.icon,
                                    calendar.calendarHeader.headerImg
                                )
                            )
                        }
                    }
                }
            }
        }

        var upcomingEvents: ArrayList<UpcomingEventCalendarListItem>? = null
        var emptyStateCell: CalendarEmptyStateCell? = null

        if(upcomingEventsList.isNotEmpty()) {
            upcomingEvents = ArrayList()

            // Example with seven events: sorted by the items' natural order, counters 0 to 4 are
            // added, 0 is marked first, min(7,5)-1 = 4 is marked last, and the loop breaks at
            // counter 5. With three events, counter 2 is marked last. These flags are set on the
            // item objects themselves.
            val upcomingEventsListSorted = upcomingEventsList.sorted()
            for ((counter, event) in upcomingEventsListSorted.withIndex()) {
                if (counter == 0) {
                    event.isFirst = true
                }
                if (counter == minOf(upcomingEventsListSorted.size, MAX_UPCOMING_EVENTS) - 1) {
                    event.isLast = true
                }
                if (counter == MAX_UPCOMING_EVENTS) {
                    break
                } else {
                    upcomingEvents.add(event)
                }
            }
        }else{
            // The empty-state cell is created only when no event qualified. A non-empty source
            // list always adds at least one event, so the !! below only runs when this cell
            // exists.
            emptyStateCell = CalendarEmptyStateCell()
        }

        recyclerViewList.add(headerItem)
        recyclerViewList.add(upcomingEventsHeader)

        if(upcomingEvents == null || upcomingEvents.isEmpty()){
            recyclerViewList.add(emptyStateCell!!)
        }else {
            for (upcomingEvent in upcomingEvents) {
                recyclerViewList.add(upcomingEvent)
            }
        }

        recyclerViewList.add(calendarListHeader)

        for(calendar in calendarList){
            val calendarItem = CalendarListItem(calendar)
            recyclerViewList.add(calendarItem)
        }

        return recyclerViewList
    }

    /**
     * On Android 13 (TIRAMISU) and later, subscribing first needs the runtime notification
     * permission. If it is missing, the tapped position is stored and the request's result
     * continues in onPermissionRequestResult. Older versions subscribe directly.
     */
    private val onSubscribeListener = object : OnSubscribeClickListener {
        override fun onItemClick(view: View, pos: Int) {
            Log.d(TAG, "onItemClick")
            // handle Subscribe clicked
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                if(checkPermission(android.Manifest.permission.POST_NOTIFICATIONS)){
                    handleCalendarSubscribeAction(pos)
                }else{
                    //Permission not GRANTED
                    subscribeOnPos = pos
                    val rational = getString(R.string.notification_permission_rationale)
                    requestPermission(android.Manifest.permission.POST_NOTIFICATIONS, rational)
                }
            }else{
                handleCalendarSubscribeAction(pos)
            }
        }

        // Toggles the subscription of the calendar at the adapter position: logs the matching
        // analytics event, updates the preference, then rebuilds the list so the upcoming events
        // reflect the new subscription set. The cast throws if the position is not a calendar row.
        fun handleCalendarSubscribeAction(pos: Int) {
            val calendarItem = adapter?.getItemByPosition(pos) as CalendarListItem
            val calendarToSubscribeId = calendarItem.calendar.calendarHeader.id

            if(PreferenceHelper.isCalendarSubscribed(calendarToSubscribeId, requireContext())){
                try {
                    (requireActivity() as MainActivity).logFirebaseEvent(
                        getString(R.string.fa_calendar_unsubscribed),
                        calendarItem.calendar.calendarHeader.id,
                        calendarItem.calendar.calendarHeader.title,
                        -1L,
                        getString(R.string.fa_calendar_list)
                    )
                }
                catch (e: Exception){
                    e.printStackTrace()
                }
                PreferenceHelper.unsubscribeToCalendar(calendarItem.calendar, requireContext())
            }else{
                try {
                    (requireActivity() as MainActivity).logFirebaseEvent(
                        getString(R.string.fa_calendar_subscribed),
                        calendarItem.calendar.calendarHeader.id,
                        calendarItem.calendar.calendarHeader.title,
                        -1L,
                        getString(R.string.fa_calendar_list)
                    )
                }
                catch (e: Exception){
                    e.printStackTrace()
                }
                PreferenceHelper.subscribeToCalendar(calendarItem.calendar, requireContext())
            }

            updateRecyclerView()
        }
    }

    /**
     * A calendar row opens CalendarFragment, but only if the calendar has events. An
     * upcoming-event row opens a ContentFragment when it has exactly one content item with a
     * non-empty URL, or a ContentListFragment with a copy of the list when it has several. Rows
     * with no content and all other row types do nothing.
     */
    private val onRowClickListener = object : OnRowClickListener{
        override fun onItemClick(view: View, pos: Int) {
            Log.d(TAG, "onRowClick")

            // Rows can only be tapped after an adapter exists, so the !! relies on
            // updateRecyclerView having run.
            val item = adapter?.getItemByPosition(pos)!!

            if(item.getViewType() == CalendarListRowType.CALENDAR.ordinal){
                Log.d(TAG, "onRowCLick: Calendar Details")
                val calendarItem = item as CalendarListItem

                if(calendarItem.calendar.calendarEvents == null || calendarItem.calendar.calendarEvents?.isEmpty() == true){
                    Log.d(TAG, "cant open SingleCalendar fragment - no calendar events")
                }else {
                    try {
                        (requireActivity() as MainActivity).logFirebaseEvent(
                            getString(R.string.fa_calendar_detail_view_opened),
                            calendarItem.calendar.calendarHeader.id,
                            calendarItem.calendar.calendarHeader.title
                        )
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                    val calendarFragment = CalendarFragment.newInstance(calendarItem.calendar.calendarHeader.title, calendarItem.calendar.calendarHeader.id, true)
                    (activity as MainActivity).addChildFragment(calendarFragment)
                }
            }
            if(item.getViewType() == CalendarListRowType.UPCOMING_EVENT.ordinal){
                // handle event Content click
                val upcomingEventCalendarItem = item as UpcomingEventCalendarListItem

                if(upcomingEventCalendarItem.calendarEvent.content != null && upcomingEventCalendarItem.calendarEvent.content?.isNotEmpty() == true){
                    if(upcomingEventCalendarItem.calendarEvent.content?.size == 1){
                        val content = upcomingEventCalendarItem.calendarEvent.content!![0]

                        if (content.contentUrl.isNotEmpty()) {
                            try {
                                (requireActivity() as MainActivity).logFirebaseEvent(
                                    getString(R.string.fa_calendar_event_content_opened),
                                    upcomingEventCalendarItem.calendarEvent.calendarEventHeader.id,
                                    upcomingEventCalendarItem.calendarEvent.calendarEventHeader.title,
                                    -1L,
                                    getString(R.string.fa_calendar_list)
                                )
                            }
                            catch (e: Exception){
                                e.printStackTrace()
                            }

                            val calendarEventContentFragment = ContentFragment.newInstance(content.title, content.contentUrl,
                                null, true, false
                            )
                            (activity as MainActivity).addChildFragment(calendarEventContentFragment)
                        }
                    }else{
                        (activity as MainActivity).addChildFragment(
                            ContentListFragment.newInstance(
                                ArrayList(upcomingEventCalendarItem.calendarEvent.content!!),
                                null,
                                upcomingEventCalendarItem.calendarHeaderImage,
                                upcomingEventCalendarItem.calendarEvent.calendarEventHeader.title,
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

    /**
     * Hides the list and places an OfflineScreenInlineFragment, carrying the error code and the
     * ids, into the offline container. A back-button label is passed only when the calendars are
     * already available locally, so the user can return to the existing list.
     */
    private fun showOfflineLayout(errorCode: Int) {
        swipeRefreshLayout?.visibility = View.GONE

        val checkIfCalendarsAvailable = checkIfCalendarsAvailable()
        val offlineFragment = OfflineScreenInlineFragment.newInstance(
            errorCode,
            OfflineScreenInlineFragment.RetrySyncType.CalendarList,
            calendarIdList!!,
            if(checkIfCalendarsAvailable){getString(R.string.offline_screen_back_button_text)}else{null},
            this
        )
        offlineLayout?.visibility = View.VISIBLE
        childFragmentManager.beginTransaction().
            replace(offlineLayout?.id!!, offlineFragment).
            commit()
    }

    /**
     * Removes the offline fragment if one is shown and restores the list. It does nothing harmful
     * when no offline fragment exists, which matters because every list-sync success calls it.
     */
    private fun hideOfflineLayout() {
        val fragment = childFragmentManager.findFragmentById(offlineLayout?.id!!)
        if(fragment != null){
            childFragmentManager.beginTransaction().
                remove(fragment).
                commit()
        }
        offlineLayout?.visibility = View.GONE
        swipeRefreshLayout?.visibility = View.VISIBLE
    }

    /**
     * Argument keys. The ids travel as a JSON string rather than as a long array.
     */
    companion object {
        const val TITLE = "title"
        const val EVENTBERT_CALENDAR_LIST = "id_list"
        const val FRAGMENT_BACK = "fragment_back"

        /**
         * The TypeToken keeps the generic element type, so Gson decodes the numbers as Long
         * instead of its default Double.
         */
        val EVENTBERT_CALENDAR_LIST_TYPE: Type = object : TypeToken<ArrayList<Long>>() {}.type

        /**
         * Caps the number of upcoming-event rows built in getCompleteList.
         */
        val MAX_UPCOMING_EVENTS = 5

        /**
         * A null fragmentBack becomes false. The title may be null here, but rendering later
         * requires it.
         */
        fun newInstance(title: String?, calendarList: ArrayList<Long>, fragmentBack: Boolean?): CalendarListFragment {
            val calendarFragment = CalendarListFragment()
            val args = Bundle()
            val gson = Gson()
            val jsonArrayList = gson.toJson(calendarList)
            args.putString(TITLE, title)
            args.putString(EVENTBERT_CALENDAR_LIST, jsonArrayList)
            args.putBoolean(FRAGMENT_BACK, fragmentBack ?: false)

            calendarFragment.arguments = args

            return calendarFragment
        }
    }

    /**
     * Updates the view only while the fragment is attached. It renders from the synced data,
     * clears both refresh flags and removes any offline screen.
     */
    override fun onEventbertCalendarListCallbackSuccess() {
        Log.d(TAG, "onEventbertCalendarListCallbackSuccess")

        if(isAdded) {
            Log.d(TAG, "fragment is available - update view")

            updateRecyclerView()
            isRefreshing = false
            swipeRefreshLayout?.isRefreshing = false
            hideOfflineLayout()
        }
        else{
            Log.d(TAG, "cant update calendar list fragment - fragment not attached")
        }
    }

    /**
     * A message made only of digits is treated as an error code, for example "503" gives 503,
     * while "timeout" gives -1. The refresh flags are cleared so another swipe can retry.
     */
    override fun onEventbertCalendarListCallbackFailure(t: Throwable) {
        Log.d(TAG, "onEventbertCalendarListCallbackFailure")

        if(isAdded) {
            Log.d(TAG, "fragment is available - update view")

            isRefreshing = false
            swipeRefreshLayout?.isRefreshing = false

            if(t.message != null && TextUtils.isDigitsOnly(t.message)){
                showOfflineLayout(Integer.parseInt(t.message!!))
            }else{
                showOfflineLayout(-1)
            }
        }
        else{
            Log.d(TAG, "cant update calendar list fragment - fragment not attached")
        }
    }

    /**
     * Only the offline screen is removed; this callback does not rebuild the list.
     */
    override fun onOfflineScreenRetrySuccess() {
        hideOfflineLayout()
    }

    /**
     * Reached only through the back label, which is offered when the calendars were already
     * available; removing the offline screen reveals the existing list.
     */
    override fun onOfflineScreenBack() {
        hideOfflineLayout()
    }

    /**
     * Re-renders once for each listed id equal to the synced calendar's id, so a duplicated id
     * causes repeated renders. A null body matches no id.
     */
    override fun onEventbertCalendarSyncSuccess(
        call: Call<EventbertCalendarDto>,
        response: Response<EventbertCalendarDto>
    ) {
        Log.d(TAG, "onEventbertCalendarSyncSuccess")

        if(isAdded) {
            if(calendarIdList != null && calendarIdList!!.isNotEmpty()) {
                for(calendarId in calendarIdList!!) {
                    if (calendarId == response.body()?.id) {
                        updateRecyclerView()
                    }
                }
            }
        }
        else{
            Log.d(TAG, "cant update calendar list fragment view - fragment not added")
        }
    }

    /**
     * Single-calendar sync failures leave the screen unchanged.
     */
    override fun onEventbertCalendarSyncFailure(call: Call<EventbertCalendarDto>?, t: Throwable) {

    }

}
