/*
 * Shows the event's agenda items in a WeekView calendar and keeps that view in step with
 * SyncManager's shared agenda list, styling and sync callbacks. The fragment registers for agenda
 * and styling callbacks in onCreate and deregisters in onDestroy, so callbacks can arrive while no
 * view exists; each callback checks activity and view first. WeekView pulls events month by month
 * through onMonthChange, which filters the shared list and starts a sync when nothing has been
 * fetched. The scroll position is kept in default shared preferences: onPause saves the first
 * visible day and hour, event clicks save RESUME_DATE, and scrollToDate reads them back after
 * resume or sync.
 */
package at.fenvaria.eventbert.ui

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.AgendaItemSyncCallback
import at.fenvaria.eventbert.apiclient.StylingSyncCallback
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.Styling
import at.fenvaria.eventbert.data.agendaitem.AgendaItem
import at.fenvaria.eventbert.data.agendaitem.AgendaItemDto
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.util.PreferenceHelper
import at.fenvaria.eventbert.util.content.ContentObjectUtil
import at.fenvaria.eventbert.util.extensions.convertToLocalTime

import com.alamkanak.weekview.DateTimeInterpreter
import com.alamkanak.weekview.MonthLoader
import com.alamkanak.weekview.WeekView
import com.alamkanak.weekview.WeekViewEvent

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import retrofit2.Call
import retrofit2.Response

/**
 * Implements the WeekView listener interfaces and both SyncManager callback interfaces itself, so
 * the one instance is both the calendar's event source and the sync listener.
 */
class AgendaFragment : Fragment(), WeekView.EventClickListener,
    MonthLoader.MonthChangeListener, WeekView.EventLongPressListener,
    WeekView.EmptyViewLongPressListener, WeekView.ScrollListener, AgendaItemSyncCallback, StylingSyncCallback {

    lateinit var scheduleView: WeekView
    lateinit var loadingIndicator: ProgressBar
    /**
     * Starts empty and is always replaced as a whole with SyncManager.agendaItemList, never edited
     * in place.
     */
    var agendaItemList: List<AgendaItem> = mutableListOf()
    /**
     * Set to false by the refresh button so the next successful agenda sync leaves the user's
     * current position alone; onAgendaSyncSuccess then sets it back to true.
     */
    var scrollToDate = true

    lateinit var toolbarRefresh: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(javaClass.simpleName, "onCreate")

        // Registration comes before any view exists and lasts until onDestroy, which is why the
        // callbacks below tolerate a missing view.
        SyncManager.registerAgendaCallback(this)
        SyncManager.registerStylingCallBack(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.agenda_fragment, container, false)
        // Holds the value newInstance stored under TITLE; it is null when no arguments were set.
        val title = arguments?.getString(TITLE)
        val toolbar = root.findViewById<Toolbar>(R.id.toolbar)
        scheduleView = root.findViewById(R.id.scheduleView)
        loadingIndicator = root.findViewById(R.id.loadingIndicator)
        scheduleView.xScrollingSpeed = 1.0f
        scheduleView.setOnEventClickListener(this)
        scheduleView.setMonthChangeListener(this)
        scheduleView.setScrollListener(this)
        scheduleView.setVerticalFlingEnabled(true)
        scheduleView.setHorizontalFlingEnabled(true)
        scheduleView.eventCornerRadius = 10
        scheduleView.timeTextSize = 26
        scheduleView.setLocationTextSize(26)

        setupDateTimeInterpreter()
        // Toolbar styling only works inside MainActivity; in any other host the ClassCastException
        // is printed and the toolbar stays unstyled.
        try {
            (requireActivity() as MainActivity).setToolbarStyle(toolbar, title)
        } catch (ex: ClassCastException) {
            ex.printStackTrace()
        }
        toolbarRefresh = root.findViewById(R.id.refreshAgenda)
        toolbarRefresh.visibility = View.VISIBLE


        // mutate() gives this drawable its own state, so the colour filter below does not tint
        // other uses of the same resource.
        val imageRefresh = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.redo
        )?.mutate()

        // SRC_IN keeps the icon's shape and fills it with the styling's title colour; without
        // styling the icon keeps its own colours.
        if (SyncManager.styling != null && imageRefresh != null) {
            val styling = SyncManager.styling
            imageRefresh.colorFilter = PorterDuffColorFilter(
                Color.parseColor(
                    styling?.navBarTitleColor
                ),
                PorterDuff.Mode.SRC_IN
            )
        }

        updateHourHeight()
        toolbarRefresh.setImageDrawable(imageRefresh)
        // Shows the loading indicator, which either agenda callback hides again. A configured
        // custom_agenda_sync_url selects the alternate sync; otherwise the token-checked sync runs
        // with true as its second argument, unlike the onResume call.
        toolbarRefresh.setOnClickListener {
            scrollToDate = false
            loadingIndicator.visibility = View.VISIBLE

            val styling = SyncManager.styling
            val alternateUrl = styling?.eventApp?.custom_agenda_sync_url
            if (alternateUrl == null) {
                SyncManager.syncAgendaWithTokenCheck(requireContext(), true)
            } else {
                SyncManager.syncAlternateAgenda(requireContext(), false)
            }

        }

        return root
    }

    /**
     * Scales the view's current hour height by a percentage from styling. For example, a height of
     * 75 with 50 percent gives 37.5, which toInt truncates to 37. A value of 0 or a missing value
     * leaves the height unchanged.
     */
    private fun updateHourHeight() {
        if (SyncManager.styling != null) {
            val startHourHeight = scheduleView.hourHeight
            Log.d(javaClass.simpleName, "Current hourHeight: $startHourHeight")

            SyncManager.styling?.agendaHourHeight?.let { hourHeightPercentage ->

                if (hourHeightPercentage != 0) {
                    val newHourHeight: Int =
                        (startHourHeight * (hourHeightPercentage.toFloat() / 100)).toInt()

                    scheduleView.setNewHourHeight(newHourHeight)

                    Log.d(javaClass.simpleName, "New hourHeight: ${scheduleView.hourHeight}")
                }
            }
        }
    }

    override fun onResume() {
        val prefsHelper = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val newData = prefsHelper.getBoolean(PreferenceHelper.NEW_DATA_KEY, false)

        // The new-data flag triggers a toolbar restyle and a copy of the shared list; the flag is
        // cleared afterwards so this runs once per new data set.
        if (newData) {
            val view = view
            val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)
            if (toolbar != null) {
                (activity as MainActivity).setToolbarStyle(toolbar)
            }
            SyncManager.agendaItemList?.let {
                agendaItemList = it
            }
            PreferenceHelper.removeNewDataFlag(requireContext())
        }

        // Only runs when the fragment has no items but SyncManager already holds a list. If that
        // list is empty a sync is started; otherwise its items are adopted.
        if (agendaItemList.isEmpty() && SyncManager.agendaItemList != null) {
        val existingItems = SyncManager.agendaItemList
            if (existingItems == null || existingItems.isEmpty()) {
                // no content --> try sync
                val styling = SyncManager.styling
                val alternateUrl = styling?.eventApp?.custom_agenda_sync_url
                if (alternateUrl == null) {
                    SyncManager.syncAgendaWithTokenCheck(requireContext())
                } else {
                    SyncManager.syncAlternateAgenda(requireContext(), false)
                }
            } else {
                agendaItemList = existingItems
                setDateLimits()
            }
        }
        // Applies the date limits and moves the view either to the saved position or to a computed
        // one.
        if (agendaItemList.isNotEmpty()) {
            setDateLimits()
            scrollToDate()
        }
        // Guards against reading the lateinit property before onCreateView assigned it, which
        // would throw UninitializedPropertyAccessException.
        if (this::toolbarRefresh.isInitialized) {
            toolbarRefresh.visibility = View.VISIBLE
        }

        super.onResume()
    }

    /**
     * Saves the position before the fragment leaves the foreground so restoreScrollingState can
     * bring the user back there.
     */
    override fun onPause() {
        saveScrollingState()
        super.onPause()
    }

    override fun onDestroy() {
        SyncManager.deregisterAgendaCallback(this)
        SyncManager.deregisterStylingCallback(this)
        super.onDestroy()
    }

    /**
     * If a saved scroll position exists, restoreScrollingState has already moved the view and
     * nothing else happens. Otherwise the target is now, unless now lies outside the span of item
     * start times.
     */
    private fun scrollToDate() {
        //default when starting app
        if (!restoreScrollingState()) {
            if (agendaItemList.isNotEmpty()) {
                // Min and max use AgendaItem's own ordering; only their header start times are
                // used.
                val maxDate = agendaItemList.toMutableList().maxOrNull()?.agendaItemHeader?.startTime
                val minDate = agendaItemList.toMutableList().minOrNull()?.agendaItemHeader?.startTime
                val currentDate = Calendar.getInstance()
                val scrollToDate = Calendar.getInstance()
                var scrollToHour = scrollToDate.get(Calendar.HOUR_OF_DAY).toDouble()

                // The grouping is (min and max present and now before min) or (now after max). For
                // example, with items starting on days 10 to 12 and now on day 20, the view jumps
                // to day 10 at the first item's hour and hides the now line.
                if ((minDate != null && maxDate != null && currentDate.before(minDate)) ||
                    currentDate.after(maxDate)
                ) {
                    // Calendar.set(year, month, day) keeps the time-of-day fields; the hour is
                    // applied separately through goToHour.
                    scrollToDate.set(minDate!!.get(Calendar.YEAR),minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH))
                    scrollToHour = minDate.get(Calendar.HOUR_OF_DAY).toDouble()
                    scheduleView.showNowLine = false
                }

                val prefsHelper = PreferenceManager.getDefaultSharedPreferences(requireContext())
                // RESUME_DATE, written by onEventClick, overrides both the current time and the
                // first-item fallback.
                val resumeDate = prefsHelper.getString(RESUME_DATE, "") ?: ""
                if (resumeDate.isNotEmpty()) {
                    val date = resumeDateFormat.parse(resumeDate)
                    val dateCal = Calendar.getInstance()
                    dateCal.time = date!!

                    scrollToDate.set(dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH), dateCal.get(Calendar.DAY_OF_MONTH))
                    scrollToHour = dateCal.get(Calendar.HOUR_OF_DAY).toDouble()
                }

                // The hour is applied before the date, and reload makes WeekView ask onMonthChange
                // again for the target months.
                scheduleView.goToHour(scrollToHour)
                scheduleView.goToDate(scrollToDate)
                scheduleView.reload()
            }
        }
    }

    private fun setupDateTimeInterpreter() {
        scheduleView.dateTimeInterpreter = object : DateTimeInterpreter {
            // Builds the day header from the full weekday, day, full month name and year in the
            // default locale.
            override fun interpretDate(date: Calendar): String {
                val formatter: SimpleDateFormat = SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault())
                return formatter.format(date.time)
            }
            // Time labels are the bare hour plus ":00", with no padding; hour 9 shows as "9:00".
            override fun interpretTime(hour: Int): String {
                return "$hour:00"
            }
        }
    }

    /**
     * newMonth is 1-based while Calendar.MONTH is 0-based, hence month - 1. An item counts for a
     * month if its start or its end falls in it. An item whose start and end lie in two different
     * months is returned for both, and one whose start and end both lie outside the month is not
     * returned for it.
     */
    private fun eventMatches(event: WeekViewEvent, year: Int, month: Int): Boolean {
        return event.startTime.get(Calendar.YEAR) == year && event.startTime.get(Calendar.MONTH) == month - 1
                || event.endTime.get(Calendar.YEAR) == year && event.endTime.get(Calendar.MONTH) == month - 1
    }


    /**
     * Sets the calendar's scroll limits from the earliest and latest item start times. Despite
     * their names, endDate holds the lower limit and startDate the upper one. They are clones so
     * that adding a day cannot move an item's own start time.
     */
    fun setDateLimits() {
        if (agendaItemList.isNotEmpty()) {
            val dateUpper =
                agendaItemList.toMutableList().maxOrNull()!!.agendaItemHeader.startTime
            val datebegin =
                agendaItemList.toMutableList().minOrNull()!!.agendaItemHeader.startTime
            if (dateUpper == null || datebegin == null) {
                return
            }
            var endDate = datebegin.clone() as java.util.Calendar
            var startDate = dateUpper.clone() as java.util.Calendar

            if (endDate.after(startDate)) {
                endDate = startDate
            }
            if (startDate.before(endDate)) {
                endDate.add(java.util.Calendar.DATE, 1)
                startDate = endDate
            }
            // If all items start at the same instant, the upper limit is pushed one day later. For
            // example, a single item on day 5 gives limits from day 5 to day 6.
            if (startDate == endDate) {
                startDate.add(java.util.Calendar.DATE, 1)
            }
            // Clears both limits before applying the new pair, so the new minimum is never set
            // while an older maximum is still in place.
            scheduleView.setMinDate(null)
            scheduleView.setMaxDate(null)
            scheduleView.setMinDate(endDate)
            scheduleView.setMaxDate(startDate)
        }
    }

    override fun onAgendaSyncSuccess(
        call: Call<List<AgendaItemDto>>,
        response: Response<List<AgendaItemDto>>
    ) {
        Log.d(javaClass.simpleName, "onAgendaSyncSuccess")
        // The indicator is hidden even when the early return below follows.
        loadingIndicator.visibility = View.GONE

        if (activity == null || view == null)
            return

        SyncManager.agendaItemList?.let { items ->
            agendaItemList = items
        }
        // Marks the data as fetched so that an empty result does not make onMonthChange start
        // another sync each time the view asks for a month.
        SyncManager.data_fetched = true
        setDateLimits()
        scheduleView.notifyDatasetChanged()
        scheduleView.reload()

        if (scrollToDate) {
            scrollToDate()
        } else {
            scrollToDate = true
        }
    }

    /**
     * Falls back to whatever list SyncManager already holds. data_fetched is set only when that
     * list has items, so an empty cache still lets onMonthChange retry.
     */
    override fun onAgendaSyncFailure(call: Call<List<AgendaItemDto>>?, t: Throwable) {
        Log.d(javaClass.simpleName, "onAgendaSyncFailure")
        loadingIndicator.visibility = View.GONE

        if (activity == null || view == null)
            return

        val existingItems = SyncManager.agendaItemList
        if (existingItems == null || existingItems.isEmpty()) {
            Log.d(javaClass.simpleName, "no agenda items")
        } else {
            agendaItemList = existingItems
            setDateLimits()
            scheduleView.notifyDatasetChanged()
            SyncManager.data_fetched = true
            scrollToDate()
        }
    }

    /**
     * Both styling outcomes restyle the toolbar, so it reflects whatever styling SyncManager holds
     * after the attempt.
     */
    override fun onStylingSyncSucess(call: Call<List<Styling>>, response: Response<List<Styling>>) {
        if (activity == null || view == null)
            return
        (activity as MainActivity).setToolbarStyle(requireView().findViewById(R.id.toolbar))
    }

    override fun onStylingSyncFailure(call: Call<List<Styling>>?, t: Throwable) {
        if (activity == null || view == null)
            return
        (activity as MainActivity).setToolbarStyle(requireView().findViewById(R.id.toolbar))
    }

    override fun onEmptyViewLongPress(time: Calendar?) {
       // DO NOTHING RIGHT HERE
    }


    /**
     * Saves the event start as RESUME_DATE, then looks up the full item by id, which onMonthChange
     * took from the agenda item header. The !! throws if the database has no such item.
     */
    override fun onEventClick(event: WeekViewEvent?, eventRect: RectF?) {

        event?.let { it ->
            val startDateCal = it.startTime
            val resumeDate = resumeDateFormat.format(startDateCal.time)
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
            sharedPreferences.edit().putString(RESUME_DATE, resumeDate).apply()

            val itemId = it.id
            val agendaItemWithContent = DatabaseHandler.getAgendaItemWithRoomsById(itemId, requireContext())!!

            if (agendaItemWithContent.content != null) {
                // check if contents (or one of them) are deleted
                val contentList =
                    ContentObjectUtil.getPublishedUndeletedContent(agendaItemWithContent.content!!)

                if (contentList.isNotEmpty()) {
                    // only one content --> open directly
                    if (contentList.size == 1) {
                        val content = contentList[0]
                        val contentUrl = content.contentUrl
                        if (contentUrl.isNotEmpty() ) {
                            (activity as MainActivity).addChildFragment(
                                ContentFragment.newInstance(
                                    agendaItemWithContent.agendaItemHeader.type.title + " / " + agendaItemWithContent.agendaItemHeader.name,
                                    contentUrl,
                                    null,
                                    true,
                                    false
                                )
                            )
                        }
                    } else if (contentList.size > 1) {
                        // more contents -> show list
                        (activity as MainActivity).addChildFragment(
                            ContentListFragment.newInstance(
                                ArrayList(contentList),
                                agendaItemWithContent,
                                agendaItemWithContent.agendaItemHeader.headerImg,
                                agendaItemWithContent.agendaItemHeader.type.title + " / " + agendaItemWithContent.agendaItemHeader.name,
                                ContentListFragment.Companion.ListType.AGENDA_LIST,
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
     * WeekView calls this for each month it needs. A non-empty shared list is adopted. Otherwise a
     * sync is started unless data has already been fetched, and the current local list is used for
     * now; the sync callback reloads the view when results arrive.
     */
    override fun onMonthChange(newYear: Int, newMonth: Int): MutableList<WeekViewEvent> {
        val syncedAgendaItems = SyncManager.agendaItemList

        if (syncedAgendaItems != null && syncedAgendaItems.isNotEmpty()) {
            agendaItemList = syncedAgendaItems
        } else {
            if (!SyncManager.data_fetched || SyncManager.agendaItemList == null) {
                // get agendaitems from server
                val styling = SyncManager.styling
                val alternateUrl = styling?.eventApp?.custom_agenda_sync_url
                if (alternateUrl == null) {
                    SyncManager.syncAgendaWithTokenCheck(requireContext())
                } else {
                    SyncManager.syncAlternateAgenda(requireContext(), false)
                }
            }
        }

        val matchedEvents: MutableList<AgendaItem> = mutableListOf()

        // Filter events based on deleted item and date matches
        for (agendaItem in agendaItemList) {
            // Deleted items are skipped, and the header itself is passed as the WeekViewEvent to
            // match.
            if (!agendaItem.agendaItemHeader.deleted &&
                eventMatches(agendaItem.agendaItemHeader, newYear, newMonth)
            ) {
                matchedEvents.add(agendaItem)
            }
        }

        // notify resource update for events in this month
        if (matchedEvents.isNotEmpty()) {
            // Sorted by start time before conversion, so the returned events come in ascending
            // start order.
            matchedEvents.sortBy { it.agendaItemHeader.startTime }
            scheduleView.notifyDatasetChanged()
        }

        val weekViewEventList: MutableList<WeekViewEvent> = ArrayList<WeekViewEvent>()

        // With agendaIgnoreTimeZones set, start and end pass through convertToLocalTime; otherwise
        // the header times are used as they are. Colours are copied from the header in both cases.
        val timezoneIgnored = SyncManager.styling?.agendaIgnoreTimeZones ?: false

        matchedEvents.forEach { item ->

            val event = if (timezoneIgnored) {
                WeekViewEvent(
                    item.agendaItemHeader.id,
                    item.agendaItemHeader.name,
                    item.agendaItemHeader.location,
                    item.agendaItemHeader.startTime.convertToLocalTime,
                    item.agendaItemHeader.endTime.convertToLocalTime,
                    item.agendaItemHeader.isAllDay
                ).apply {
                    color = item.agendaItemHeader.color
                    textColor = item.agendaItemHeader.textColor
                }
            } else {
                WeekViewEvent(
                    item.agendaItemHeader.id,
                    item.agendaItemHeader.name,
                    item.agendaItemHeader.location,
                    item.agendaItemHeader.startTime,
                    item.agendaItemHeader.endTime,
                    item.agendaItemHeader.isAllDay
                ).apply {
                    color = item.agendaItemHeader.color
                    textColor = item.agendaItemHeader.textColor
                }
            }
            weekViewEventList.add(event)
        }
        return weekViewEventList
    }

    /**
     * Returns true only when both SCROLL_DATE and SCROLL_HOUR are non-empty. The date is parsed as
     * day.month.year, and the hour string as a double, so "8" becomes 8.0. A malformed date throws
     * ParseException to the caller.
     */
    @Throws(ParseException::class)
    fun restoreScrollingState(): Boolean {
        val prefsHelper = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val dateString = prefsHelper.getString(SCROLL_DATE, "")!!
        val hours = prefsHelper.getString(SCROLL_HOUR, "")!!
        if (dateString.isNullOrEmpty() || hours.isNullOrEmpty()) {
            return false
        } else {
            val date = scrollDateFormat.parse(dateString)
            val cal = Calendar.getInstance()
            cal.time = date!!

            scheduleView.goToDate(cal)

            val hour = hours.toDouble()
            scheduleView.goToHour(hour)
            return true
        }
    }

    /**
     * Writes nothing if WeekView has no first visible day yet. The day is stored without a time
     * and the hour as its toString form, matching what restoreScrollingState parses.
     */
    private fun saveScrollingState() {
        val prefsHelper = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val fDate = scheduleView.firstVisibleDay
        val fHour = scheduleView.firstVisibleHour
        if (fDate != null) {
            val lDate = scrollDateFormat.format(fDate.time)

            prefsHelper.edit().putString(SCROLL_HOUR, fHour.toString()).apply()
            prefsHelper.edit().putString(SCROLL_DATE, lDate).apply()
        }
    }

    /**
     * Keys for the fragment argument and the three shared-preference entries used for positioning.
     */
    companion object {
        val TITLE = "title"
        val RESUME_DATE = "resume_date"
        val SCROLL_DATE = "scroll_date"
        val SCROLL_HOUR = "scroll_hour"

        /**
         * The title is read back in onCreateView to label the toolbar.
         */
        fun newInstance(title: String?): AgendaFragment {
            val fragment = AgendaFragment()
            val bundle = Bundle()
            bundle.putString(TITLE, title)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Removing all three keys makes the next scrollToDate fall back to the position computed
         * from the items.
         */
        fun resetSavedScrollingStates(context: Context) {
            val prefsHelper = PreferenceManager.getDefaultSharedPreferences(context)
            prefsHelper.edit().remove(SCROLL_DATE).apply()
            prefsHelper.edit().remove(SCROLL_HOUR).apply()
            prefsHelper.edit().remove(RESUME_DATE).apply()
        }
    }

    override fun onEventLongPress(event: WeekViewEvent?, eventRect: RectF?) {
        // do nothing for now

    }

    /**
     * Required by the ScrollListener registered in onCreateView; day changes are not acted on
     * here.
     */
    override fun onFirstVisibleDayChanged(
        newFirstVisibleDay: Calendar?,
        oldFirstVisibleDay: Calendar?
    ) {
       // Do nothing
    }

    /**
     * Stores minute precision, but scrollToDate uses only the day and the hour. The pattern has no
     * explicit locale, so the default locale applies.
     */
    val resumeDateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm")

    /**
     * Date only; the hour is stored under its own key.
     */
    val scrollDateFormat = SimpleDateFormat("dd.MM.yyyy")

}
