/*
 * Binds a list of calendar items into RecyclerView rows of two kinds. One is a header row with a
 * title, images loaded through Glide and a subscribe star; the other is an event row with a date
 * badge, a time, a live indicator and an optional details marker. getItemViewType passes on each
 * item's own type, onCreateViewHolder matches it against the CalendarRowType ordinals to pick a
 * layout, and onBindViewHolder casts both holder and item to match. Taps are forwarded to the two
 * listeners the caller supplies. Event dates arrive as ISO strings, are parsed with Joda and are
 * shown with SimpleDateFormat patterns.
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
import androidx.recyclerview.widget.RecyclerView

import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.util.PreferenceHelper

import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.Calendar

import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat

class CalendarViewAdapter(
    val list: ArrayList<BaseCalendarItem>,
    val calendarId: Long,
    val subscribeClickListener: OnSubscribeClickListener,
    val rowClickListener: OnRowClickListener,
    val context: Context
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Runtime class name, used as the tag of the debug log written on a subscribe tap.
     */
    val TAG = this::class.java.simpleName

    /**
     * Patterns: two-digit day, abbreviated month name and 24-hour time, so 9:05 in the morning
     * shows as 09:05.
     */
    companion object {
        const val DAY_FORMAT = "dd"
        const val MONTH_FORMAT = "MMM"
        const val TIME_FORMAT = "HH:mm"
    }

    val inflater = LayoutInflater.from(context)

    /**
     * SimpleDateFormat built from a pattern alone uses the default locale, so month names follow
     * the device language.
     */
    val sdfDay = SimpleDateFormat(DAY_FORMAT)
    val sdfMonth = SimpleDateFormat(MONTH_FORMAT)
    val sdfTime = SimpleDateFormat(TIME_FORMAT)

    /**
     * Expects strings with seconds and a zone offset but no fractional seconds; Joda's
     * parseDateTime throws IllegalArgumentException on any other shape.
     */
    val dtf: DateTimeFormatter = ISODateTimeFormat.dateTimeNoMillis()

    /**
     * Looks up every event-cell view once, when the holder is created.
     */
    private class CalendarEventViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val textMonth: TextView = itemView.findViewById(R.id.calendar_event_month_text)
        val textDay: TextView = itemView.findViewById(R.id.calendar_event_day_text)
        val eventIcon: ImageView = itemView.findViewById(R.id.calendar_event_icon)
        val eventTitle: TextView = itemView.findViewById(R.id.calendar_event_title)
        val eventTime: TextView = itemView.findViewById(R.id.calendar_event_time)
        val detailsIcon: ImageView = itemView.findViewById(R.id.calendar_event_details_icon)
        val separator: LinearLayout = itemView.findViewById(R.id.calendar_event_seperator)
        val isNowIndicator: ConstraintLayout = itemView.findViewById(R.id.calendar_event_now_indicator)
    }

    private class CalendarHeaderViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val headerImage: ImageView = itemView.findViewById(R.id.calendar_header_image)
        val headerTitle: TextView = itemView.findViewById(R.id.calendar_header_title)
        val headerIcon: ImageView = itemView.findViewById(R.id.calendar_header_icon)
        val headerFavoriteIcon: ImageView = itemView.findViewById(R.id.calendar_header_favorite_icon)
    }

    /**
     * Only the HEADER ordinal gets the header layout; every other view type, EVENT included, gets
     * the event layout. Both holders are marked non-recyclable, so they are not placed in the pool
     * for reuse at other positions. Some bind branches only hide views and never show them again.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // create a new view
        if (viewType == BaseCalendarItem.CalendarRowType.HEADER.ordinal) {
            val view = inflater.inflate(R.layout.calendar_header_cell, parent, false)
            val vh = CalendarHeaderViewHolder(view)
            vh.setIsRecyclable(false)
            return vh

        } else  {
            val view = inflater.inflate(R.layout.calendar_event_cell, parent, false)
            val vh = CalendarEventViewHolder(view)
            vh.setIsRecyclable(false)
            return vh
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item is read at bindingAdapterPosition, while the row click listener further down
        // captures the position parameter.
        val listItem = list[holder.bindingAdapterPosition]

        when (holder.itemViewType) {
            BaseCalendarItem.CalendarRowType.HEADER.ordinal ->{
                // Throws ClassCastException if an item's class does not match the view type it
                // reports.
                listItem as CalendarHeaderItem
                (holder as CalendarHeaderViewHolder).headerTitle.text = listItem.title

                // An untinted star means subscribed and a grey tint means not subscribed; the
                // state is read at bind time, so it changes on screen only after a rebind.
                if (PreferenceHelper.isCalendarSubscribed(calendarId, context)) {
                    holder.headerFavoriteIcon.clearColorFilter()
                } else {
                    holder.headerFavoriteIcon.setColorFilter(Color.parseColor("#c7c7cc"))
                }

                holder.headerFavoriteIcon.setOnClickListener {
                    Log.d(TAG, "onSubscribeClick")
                    // There is only the one header, so the listener always gets position 0 along
                    // with the star view.
                    subscribeClickListener.onItemClick(it, 0)
                }

                // With no URL, Glide is not called and the image view keeps whatever the layout
                // gives it.
                if (!listItem.headerImg.isNullOrEmpty()) {
                    Glide.with(context)
                        .load(listItem.headerImg)
                        .into(holder.headerImage)
                }

                if (!listItem.icon.isNullOrEmpty()) {
                    Glide.with(context)
                        .load(listItem.icon)
                        .into(holder.headerIcon)
                } else {
                    holder.headerIcon.visibility = View.GONE
                }

            }
            BaseCalendarItem.CalendarRowType.EVENT.ordinal ->{
                listItem as CalendarEventItem
                (holder as CalendarEventViewHolder).eventTitle.maxLines = if (listItem.calendarEvent.calendarEventHeader.allDay) {
                    2
                } else {
                    1
                }
                holder.eventTitle.text = listItem.calendarEvent.calendarEventHeader.title


                val startDate = (dtf.parseDateTime(listItem.calendarEvent.calendarEventHeader.startDate))
                val endDate = (dtf.parseDateTime(listItem.calendarEvent.calendarEventHeader.endDate))
                // isBeforeNow and isAfterNow are strict. With a start of 10:00, an end of 12:00
                // and now at 11:00 the indicator shows; at 12:00 exactly it does not. INVISIBLE
                // keeps the indicator's space in the layout.
                if (startDate.isBeforeNow && endDate.isAfterNow) {
                    holder.isNowIndicator.visibility = View.VISIBLE
                } else {
                    holder.isNowIndicator.visibility = View.INVISIBLE
                }

                val cal = Calendar.getInstance()
                // Joda converts the parsed time to the default zone and SimpleDateFormat also
                // formats in it, so day, month and time follow the device zone rather than the
                // offset in the string.
                cal.time = (dtf.parseDateTime(listItem.calendarEvent.calendarEventHeader.startDate)).toDate()
                holder.textMonth.text = sdfMonth.format(cal.time)

                cal.time = (dtf.parseDateTime(listItem.calendarEvent.calendarEventHeader.startDate)).toDate()
                holder.textDay.text = sdfDay.format(cal.time)

                if (listItem.calendarEvent.calendarEventHeader.allDay) {
                    holder.eventTime.visibility = View.GONE
                } else {
                    cal.time = (dtf.parseDateTime(listItem.calendarEvent.calendarEventHeader.startDate)).toDate()
                    // A 09:05 start is shown as "09:05 Uhr".
                    holder.eventTime.text = sdfTime.format(cal.time) + " Uhr"
                }

                // Only rows with content get the details icon and a click listener; rows without
                // content do nothing when tapped.
                if (listItem.calendarEvent.content.isNullOrEmpty()) {
                    holder.detailsIcon.visibility = View.GONE
                } else {
                    holder.detailsIcon.visibility = View.VISIBLE
                    holder.itemView.setOnClickListener {
                        rowClickListener.onItemClick(it, position)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Returns the same element as getItem; both throw IndexOutOfBoundsException for a position
     * outside the list.
     */
    fun getItemByPosition(pos: Int): BaseCalendarItem {
        return list[pos]
    }

    fun getItem(pos: Int): BaseCalendarItem {
        return list[pos]
    }

    override fun getItemViewType(position: Int): Int {
        // The item's own type must match the CalendarRowType ordinals that onCreateViewHolder and
        // onBindViewHolder compare against.
        return list[position].getViewType()
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so an item's id shifts when items before it are added or
        // removed.
        return position.toLong()
    }

    /**
     * Finds each child's adapter position and asks the attached adapter for its view type.
     */
    class CalendarItemDecoration() : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemPosition: Int = parent.getChildAdapterPosition(view)
            val adapter: RecyclerView.Adapter<*>? = parent.adapter
            val viewType: Int? = adapter?.getItemViewType(itemPosition)
            // No offsets are applied for any row type
            when (viewType) {
                BaseCalendarItem.CalendarRowType.HEADER.ordinal -> {
                }
                BaseCalendarItem.CalendarRowType.EVENT.ordinal -> {
                }
            }
        }
    }
}
