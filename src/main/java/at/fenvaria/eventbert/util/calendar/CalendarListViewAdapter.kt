/*
 * Fills a RecyclerView with a mixed list of calendar rows: titles, section headers, upcoming
 * events, an empty state and calendar entries. getItemViewType reports each item's type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts both item
 * and holder to that same type before filling them. Event start and end strings are parsed with
 * one ISO formatter and shown through the SimpleDateFormat fields. Clicks go to the two listeners
 * with the bound position, and CalendarListItemDecoration adds spacing per row type.
 */
package at.fenvaria.eventbert.util.calendar

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.calendar.EventbertCalendar
import at.fenvaria.eventbert.util.PreferenceHelper
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Calendar
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat

/**
 * The adapter only reads list and never changes it; context is used for inflating, drawables,
 * preference lookups and Glide loads.
 */
class CalendarListViewAdapter(
    val list: ArrayList<BaseCalendarListItem>,
    val subscribeClickListener: OnSubscribeClickListener,
    val rowClickListener: OnRowClickListener,
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val TAG: String = javaClass.simpleName
    /**
     * The three SimpleDateFormat fields have no explicit locale or time zone, so they use the
     * device defaults; MMM gives an abbreviated month name in the default locale.
     */
    val sdfDay = SimpleDateFormat(DAY_FORMAT)
    val sdfMonth = SimpleDateFormat(MONTH_FORMAT)
    val sdfTime = SimpleDateFormat(TIME_FORMAT)
    /**
     * Parses yyyy-MM-dd'T'HH:mm:ssZZ without fractional seconds; a start or end string in any
     * other shape makes parseDateTime throw IllegalArgumentException during binding.
     */
    val dtf: DateTimeFormatter = ISODateTimeFormat.dateTimeNoMillis()

    /**
     * Created once from the constructor context and reused for every inflate.
     */
    val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * The branches compare viewType against enum ordinals, and any value other than TITLE, HEADER,
     * UPCOMING_EVENT or EMPTY_STATE falls through to the calendar cell. Every holder is marked
     * non-recyclable, so a holder is never rebound to another item and each bind starts from a
     * freshly inflated view with no background, visibility or click listener left from earlier
     * rows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == BaseCalendarListItem.CalendarListRowType.TITLE.ordinal) {
            val view = inflater.inflate(R.layout.calendar_list_title_cell, parent, false)
            val holder = CalendarTitleViewHolder(view)
            holder.setIsRecyclable(false)
            return holder
        } else if (viewType == BaseCalendarListItem.CalendarListRowType.HEADER.ordinal) {
            val view = inflater.inflate(R.layout.calendar_list_header_cell, parent, false)
            val holder = SectionHeaderViewHolder(view)
            holder.setIsRecyclable(false)
            return holder
        } else if (viewType ==
            BaseCalendarListItem.CalendarListRowType.UPCOMING_EVENT.ordinal) {
            val view = inflater.inflate(R.layout.calendar_list_upcoming_event_cell, parent, false)
            val holder = UpcomingEventViewHolder(view)
            holder.setIsRecyclable(false)
            return holder
        } else if(viewType ==
            BaseCalendarListItem.CalendarListRowType.EMPTY_STATE.ordinal) {
            val view = inflater.inflate(R.layout.calendar_list_empty_state, parent, false)
            val holder = CalendarEmptyStateViewHolder(view)
            holder.setIsRecyclable(false)
            return holder
        }
        else {
            val view = inflater.inflate(R.layout.calendar_list_cell, parent, false)
            val holder = CalendarViewHolder(view)
            holder.setIsRecyclable(false)
            return holder
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item comes from bindingAdapterPosition, while the click listeners below capture the
        // position parameter; a cast that does not match the view type throws ClassCastException.
        val item = list[holder.bindingAdapterPosition]
        if (holder.itemViewType == BaseCalendarListItem.CalendarListRowType.TITLE.ordinal) {
            val titleItem = item as TitleCalendarListItem
            (holder as CalendarTitleViewHolder).title.text = titleItem.title
        } else if (holder.itemViewType == BaseCalendarListItem.CalendarListRowType.HEADER.ordinal) {
            val headerItem = item as HeaderCalendarListItem
            (holder as SectionHeaderViewHolder).headerTitle.text = headerItem.title
        } else if (holder.itemViewType == BaseCalendarListItem.CalendarListRowType.UPCOMING_EVENT
                .ordinal ) {
            val upcomingEventItem = item as UpcomingEventCalendarListItem
            val upcomingEventHolder = holder as UpcomingEventViewHolder

            // A row that is both first and last ends with the bottom rounded background, because
            // the isLast branch below assigns the background after this one.
            if (upcomingEventItem.isFirst) {
                (holder as UpcomingEventViewHolder).itemView.background = ContextCompat.getDrawable(context,
                    R.drawable.layout_bg_calendarlistview_rounded_corners_top)
            }

            // INVISIBLE keeps the separator's space in the layout, unlike GONE.
            if (upcomingEventItem.isLast) {
                (holder as UpcomingEventViewHolder).seperator.visibility = View.INVISIBLE
                (holder as UpcomingEventViewHolder).itemView.background = ContextCompat.getDrawable(context,
                    R.drawable.layout_bg_calendarlistview_rounded_corners_bottom)
            }

            // All-day rows get two title lines, and their time text is hidden further down.
            if (upcomingEventItem.calendarEvent.calendarEventHeader.allDay) {
                upcomingEventHolder.eventTitle.maxLines = 2
            } else {
                upcomingEventHolder.eventTitle.maxLines = 1
            }

            (holder as UpcomingEventViewHolder).eventTitle.text =
                upcomingEventItem.calendarEvent.calendarEventHeader.title

            val startDateTime =
                dtf.parseDateTime(upcomingEventItem.calendarEvent.calendarEventHeader.startDate)
            val endDateTime =
                dtf.parseDateTime(upcomingEventItem.calendarEvent.calendarEventHeader.endDate)
            // Both comparisons are strict, so an event that has not started yet, or whose end
            // equals the current instant, leaves the indicator INVISIBLE.
            if(startDateTime.isBeforeNow && endDateTime.isAfterNow) {
                upcomingEventHolder.isNowIndicator.visibility = View.VISIBLE
            } else {
                upcomingEventHolder.isNowIndicator.visibility = View.INVISIBLE
            }

            // The start string is parsed again for the month, day and time; the Calendar only
            // carries the instant, and SimpleDateFormat renders it in the device time zone, not in
            // the offset written in the string.
            val cal = Calendar.getInstance()
            cal.time = dtf
                .parseDateTime(
                    upcomingEventItem.calendarEvent.calendarEventHeader.startDate
                )
                .toDate()

            (holder as UpcomingEventViewHolder).textMonth.text = sdfMonth.format(cal.time)

            cal.time = dtf
                .parseDateTime(
                    upcomingEventItem.calendarEvent.calendarEventHeader.startDate
                )
                .toDate()

            (holder as UpcomingEventViewHolder).textDay.text = sdfDay.format(cal.time)

            if (upcomingEventItem.calendarEvent.calendarEventHeader.allDay) {
                (holder as UpcomingEventViewHolder).eventTime.visibility = View.GONE
            } else {
                // Formatted as HH:mm, so an event starting at half past six in the evening shows
                // 18:30 followed by the suffix.
                cal.time = dtf
                    .parseDateTime(
                        upcomingEventItem.calendarEvent.calendarEventHeader.startDate
                    )
                    .toDate()
                (holder as UpcomingEventViewHolder).eventTime.text = "${sdfTime.format(cal.time)} Uhr"
            }

            Log.d(TAG, "upcomingEventIcon: ${upcomingEventItem.icon}")

            // Glide loads the image asynchronously into eventIcon; a null or empty icon hides the
            // view with GONE so it takes no space.
            if (!upcomingEventItem.icon.isNullOrEmpty()) {
                (holder as UpcomingEventViewHolder).eventIcon.visibility = View.VISIBLE
                Glide.with(context).load(upcomingEventItem.icon).into((holder as UpcomingEventViewHolder).eventIcon)
            } else {
                (holder as UpcomingEventViewHolder).eventIcon.visibility = View.GONE
            }

            // The details icon and the row click exist only when the event has content; otherwise
            // the fresh view has no click listener at all.
            if (upcomingEventItem.calendarEvent.content.isNullOrEmpty()) {
                (holder as UpcomingEventViewHolder).detailsIcon.visibility = View.GONE
            } else {
                (holder as UpcomingEventViewHolder).detailsIcon.visibility = View.VISIBLE
                (holder as UpcomingEventViewHolder).itemView.setOnClickListener {
                    rowClickListener.onItemClick(
                        it,
                        position
                    )
                }
            }
        } else if (holder.itemViewType == BaseCalendarListItem.CalendarListRowType.EMPTY_STATE.ordinal) {
            //do nothing
        }
        else {
            val calendarItem = item as CalendarListItem
            val calendarViewHolder = holder as CalendarViewHolder
            calendarViewHolder.title.text = calendarItem.calendar.calendarHeader.title

            // Subscription state is read from PreferenceHelper on every bind, so after a subscribe
            // click the icon only changes once this row is bound again.
            val isSubscribed =
                PreferenceHelper.isCalendarSubscribed(calendarItem.calendar.calendarHeader.id, context)
            Log.d(
                TAG,
                calendarItem.calendar.calendarHeader.id.toString()
                        + "/" + calendarItem.calendar.calendarHeader.title
                        + " isSubscribed: " + isSubscribed
            )

            // A subscribed calendar shows the icon untinted; an unsubscribed one gets a fixed
            // color filter.
            if (isSubscribed) {
                (holder as CalendarViewHolder).favoriteIcon.clearColorFilter()

            } else {
                (holder as CalendarViewHolder).favoriteIcon.setColorFilter(
                    Color.parseColor(
                        "#c7c7cc"
                    )
                )
            }

            (holder as CalendarViewHolder).favoriteIcon.setOnClickListener {
                // The subscribe click is registered whether or not the calendar is subscribed; the
                // listener decides what to do with the position.
                subscribeClickListener.onItemClick(
                    it,
                    position
                )
            }
            // The chevron and row click appear only when at least one event starts after now; a
            // calendar with no events, or only past or running ones, gets neither.
            if(doesCalendarHaveFutureEvents(calendarItem.calendar)) {
                (holder as CalendarViewHolder).chevronIcon.visibility = View.VISIBLE
                (holder as CalendarViewHolder).itemView.setOnClickListener {
                    rowClickListener.onItemClick(
                        it,
                        position
                    )
                }
            } else {
                (holder as CalendarViewHolder).chevronIcon.visibility = View.GONE
                Log.d(TAG, "cant open calendar details - no calendar events")
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * getItemByPosition and getItem both return the same list entry and throw
     * IndexOutOfBoundsException for a position outside the list.
     */
    fun getItemByPosition(pos: Int): BaseCalendarListItem {
        return list[pos]
    }

    fun getItem(pos: Int): BaseCalendarListItem {
        return list[pos]
    }


    /**
     * The returned value must equal one of the CalendarListRowType ordinals, since
     * onCreateViewHolder, onBindViewHolder and the decoration all compare against those.
     */
    override fun getItemViewType(position: Int): Int {
        return list[position].getViewType()
    }

    /**
     * Returns true on the first event whose start is strictly after now; a null or empty event
     * list gives false, and an event already in progress does not count.
     */
    private fun doesCalendarHaveFutureEvents(calendar: EventbertCalendar): Boolean {
        if (calendar.calendarEvents.isNullOrEmpty()) {
            return false
        } else {
            for (calendarEvent in calendar.calendarEvents!!) {
                if(dtf.parseDateTime(calendarEvent.calendarEventHeader.startDate).isAfterNow) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * The id is just the position, so an item's id changes whenever items before it are inserted
     * or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each holder looks up its views once in init; findViewById infers the declared field type, so
     * a layout whose view has a different type throws ClassCastException at creation.
     */
    private class SectionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerTitle: TextView
        init {
            headerTitle = itemView.findViewById(R.id.calendar_list_header_title)
        }
    }

    private class CalendarTitleViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val title: TextView

        init {
           title = itemView.findViewById(R.id.calendar_list_cell_title)
        }
    }

    private class CalendarViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val title: TextView
        val favoriteIcon: ImageView
        val chevronIcon: ImageView

        init {
            favoriteIcon = itemView.findViewById(R.id.calendar_list_cell_favorite_icon)
            chevronIcon = itemView.findViewById(R.id.calendar_list_cell_chevron)
            title = itemView.findViewById(R.id.calendar_list_cell_title)
        }
    }

    private class UpcomingEventViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val textMonth: TextView
        val textDay: TextView
        val eventIcon: ImageView
        val detailsIcon: ImageView
        val eventTitle: TextView
        val eventTime: TextView
        val seperator: LinearLayout
        /**
         * Declared as ConstraintLayout and seperator as LinearLayout, so the upcoming event layout
         * must use exactly those view types for these ids.
         */
        val isNowIndicator: ConstraintLayout

        init {
            textMonth = itemView.findViewById(R.id.calendar_list_upcoming_event_month_text)
            textDay = itemView.findViewById(R.id.calendar_list_upcoming_event_day_text)
            eventIcon = itemView.findViewById(R.id.calendar_list_upcoming_event_icon)
            detailsIcon = itemView.findViewById(R.id.calendar_list_upcoming_event_details_icon)
            eventTitle = itemView.findViewById(R.id.calendar_list_upcoming_event_title)
            eventTime = itemView.findViewById(R.id.calendar_list_upcoming_event_time)
            seperator = itemView.findViewById(R.id.calendar_list_upcoming_event_seperator)
            isNowIndicator = itemView.findViewById(R.id.calendar_list_upcoming_event_now_indicator)
        }
    }

    /**
     * Has no views to look up, and onBindViewHolder binds nothing for this type.
     */
    private class CalendarEmptyStateViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    /**
     * Patterns for the SimpleDateFormat fields: two-digit day, abbreviated month, 24-hour time.
     */
    companion object {
        const val TIME_FORMAT = "HH:mm"
        const val MONTH_FORMAT = "MMM"
        const val DAY_FORMAT = "dd"
    }

    /**
     * Offsets are set as raw pixels, not density-independent units, so the spacing looks smaller
     * on denser screens. When the adapter is null, viewType is null, no branch matches and outRect
     * is left as passed in.
     */
    class CalendarListItemDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {

            val position = parent.getChildAdapterPosition(view)
            val viewType = parent.adapter?.getItemViewType(position)

            when (viewType) {
                BaseCalendarListItem.CalendarListRowType.TITLE.ordinal -> {
                    outRect.left = 8
                    outRect.right = 8
                    outRect.top = 20
                }
                BaseCalendarListItem.CalendarListRowType.HEADER.ordinal -> {
                    outRect.left = 8
                    outRect.right = 8
                    // A header gets 80 pixels above, 10 below and 8 on each side, separating
                    // sections more than the title row, which only gets 20 above.
                    outRect.top = 80
                    outRect.bottom = 10
                }
                // Upcoming event rows get no offset, so consecutive event rows touch each other.
                BaseCalendarListItem.CalendarListRowType.UPCOMING_EVENT.ordinal -> {
                }
                BaseCalendarListItem.CalendarListRowType.CALENDAR.ordinal -> {
                    // Calendar rows get spacing only below, 16 pixels, so two calendar rows are 16
                    // pixels apart.
                    outRect.bottom = 16
                }
                BaseCalendarListItem.CalendarListRowType.EMPTY_STATE.ordinal -> {
                    outRect.top = 8
                }
            }
        }
    }
}
