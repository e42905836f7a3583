// Stand-in for the com.alamkanak.weekview WeekView fork the agenda uses (the served 1.2.6 lacks the
// fork's members): a day/hour grid of a few days that scrolls by day and by hour, pulls its events
// month by month from the MonthChangeListener and draws each one as a block in the event's colour.
package com.alamkanak.weekview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class WeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface EventClickListener {
        fun onEventClick(event: WeekViewEvent?, eventRect: RectF?)
    }

    interface EventLongPressListener {
        fun onEventLongPress(event: WeekViewEvent?, eventRect: RectF?)
    }

    interface EmptyViewLongPressListener {
        fun onEmptyViewLongPress(time: Calendar?)
    }

    interface ScrollListener {
        fun onFirstVisibleDayChanged(newFirstVisibleDay: Calendar?, oldFirstVisibleDay: Calendar?)
    }

    var xScrollingSpeed = 1f
    var eventCornerRadius = 0
        set(value) { field = value; invalidate() }
    var timeTextSize = sp(12)
        set(value) { field = value; invalidate() }
    var showNowLine = true
        set(value) { field = value; invalidate() }
    var dateTimeInterpreter: DateTimeInterpreter = object : DateTimeInterpreter {
        override fun interpretDate(date: Calendar): String = SimpleDateFormat("EEE d.M.", Locale.getDefault()).format(date.time)
        override fun interpretTime(hour: Int): String = "%02d:00".format(hour)
    }
        set(value) { field = value; invalidate() }
    var hourHeight = (50 * resources.displayMetrics.density).toInt()
        private set

    /** The leftmost visible day, or null while the view has not been laid out. */
    val firstVisibleDay: Calendar?
        get() = if (width == 0) null else dayAt(floor(dayOffset).toInt())
    val firstVisibleHour: Double
        get() = scrollHour.toDouble()

    /**
     * Fixed at three here; the library's WeekView lets the number of visible days be set with
     * setNumberOfVisibleDays.
     */
    private val visibleDays = 3
    private val today: Calendar = dayStart(Calendar.getInstance())
    private var dayOffset = 0f
    private var scrollHour = 0f
    private var gridTop = 0f
    private var minDate: Calendar? = null
    private var maxDate: Calendar? = null
    private var locationTextSize = sp(12)
    private val eventTextSize = sp(12)
    private var monthLoader: MonthLoader? = null
    private var eventClickListener: EventClickListener? = null
    private var scrollListener: ScrollListener? = null
    private var verticalFling = true
    private var horizontalFling = true
    private var refresh = false
    private var lastFirstDay: Calendar? = null
    private val drawnEvents = ArrayList<Pair<RectF, WeekViewEvent>>()
    private val pad = 4 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val scroller = OverScroller(context)
    private var horizontalGesture: Boolean? = null
    private var flung = false

    /**
     * Only down, scroll, fling and single tap are handled. Unlike the library's WeekView, there is
     * no pinch zoom of the hour height and no long press, so the long-press listener interfaces
     * above are never called, and a tap outside an event reaches no listener.
     */
    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            scroller.forceFinished(true)
            horizontalGesture = null
            flung = false
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            val horizontal = horizontalGesture ?: (abs(distanceX) > abs(distanceY)).also { horizontalGesture = it }
            if (horizontal) dayOffset = clampDays(dayOffset + distanceX * xScrollingSpeed / dayWidth())
            else scrollHour += distanceY / hourHeight
            invalidate()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (horizontalGesture == true && horizontalFling) {
                scroller.fling((dayOffset * dayWidth()).toInt(), 0, (-velocityX * xScrollingSpeed).toInt(), 0,
                    Int.MIN_VALUE, Int.MAX_VALUE, 0, 0)
                val target = clampDays((scroller.finalX / dayWidth()).roundToInt().toFloat())
                scroller.forceFinished(true)
                snapTo(target)
                flung = true
            } else if (horizontalGesture == false && verticalFling) {
                scroller.fling(0, (scrollHour * hourHeight).toInt(), 0, -velocityY.toInt(), 0, 0, 0, 24 * hourHeight)
                postInvalidateOnAnimation()
                flung = true
            }
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val hit = drawnEvents.lastOrNull { it.first.contains(e.x, e.y) } ?: return false
            eventClickListener?.onEventClick(hit.second, hit.first)
            return true
        }
    })

    fun setOnEventClickListener(listener: EventClickListener?) {
        eventClickListener = listener
    }

    fun setMonthChangeListener(listener: MonthLoader.MonthChangeListener?) {
        monthLoader = listener?.let { MonthLoader(it) }
        invalidate()
    }

    fun setScrollListener(listener: ScrollListener?) {
        scrollListener = listener
    }

    fun setVerticalFlingEnabled(enabled: Boolean) {
        verticalFling = enabled
    }

    fun setHorizontalFlingEnabled(enabled: Boolean) {
        horizontalFling = enabled
    }

    fun setLocationTextSize(size: Int) {
        locationTextSize = size
        invalidate()
    }

    fun setNewHourHeight(height: Int) {
        hourHeight = height
        invalidate()
    }

    /** Earliest day that can be shown; null removes the limit. */
    fun setMinDate(date: Calendar?) {
        minDate = date?.clone() as Calendar?
        invalidate()
    }

    /** Latest day that can be shown; null removes the limit. */
    fun setMaxDate(date: Calendar?) {
        maxDate = date?.clone() as Calendar?
        invalidate()
    }

    fun goToDate(date: Calendar) {
        scroller.forceFinished(true)
        dayOffset = clampDays(dayOffsetOf(date).toFloat())
        invalidate()
    }

    fun goToHour(hour: Double) {
        scrollHour = hour.toFloat()
        invalidate()
    }

    /** Drops the loaded months, so the listener is asked again on the next draw. */
    fun notifyDatasetChanged() {
        refresh = true
        invalidate()
    }

    fun reload() = notifyDatasetChanged()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val handled = gestures.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_UP && horizontalGesture == true && !flung) {
            snapTo(dayOffset.roundToInt().toFloat())
        }
        return handled || super.onTouchEvent(event)
    }

    override fun computeScroll() {
        if (!scroller.computeScrollOffset()) return
        if (horizontalGesture == true) {
            val days = scroller.currX / dayWidth()
            dayOffset = if (scroller.isFinished) days.roundToInt().toFloat() else days
        } else {
            scrollHour = scroller.currY.toFloat() / hourHeight
        }
        postInvalidateOnAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawnEvents.clear()
        dayOffset = clampDays(dayOffset)
        val first = floor(dayOffset).toInt()
        val days = (first..first + visibleDays).map { dayAt(it) }
        val events = loadEvents(days)
        val allDay = days.map { day -> events.filter { it.isAllDay && covers(it, day) } }

        val timeWidth = timeColumnWidth()
        val dayWidth = dayWidth()
        val allDayHeight = if (allDay.any { it.isNotEmpty() }) eventTextSize * 2f else 0f
        gridTop = timeTextSize + 2 * pad + allDayHeight
        scrollHour = scrollHour.coerceIn(0f, max(0f, 24 - (height - gridTop) / hourHeight))
        val midnightY = gridTop - scrollHour * hourHeight

        val gridArea = RectF(timeWidth, gridTop, width.toFloat(), height.toFloat())
        canvas.save()
        canvas.clipRect(gridArea)
        paint.color = LINE_COLOR
        paint.strokeWidth = 1f
        for (h in 0..24) canvas.drawLine(timeWidth, midnightY + h * hourHeight, width.toFloat(), midnightY + h * hourHeight, paint)
        days.forEachIndexed { i, day ->
            val left = timeWidth + (first + i - dayOffset) * dayWidth
            paint.color = LINE_COLOR
            canvas.drawLine(left, gridTop, left, height.toFloat(), paint)
            for (slot in slotsOf(events, day)) {
                val columnWidth = dayWidth / slot.columns
                drawEvent(canvas, slot.event, RectF(left + slot.column * columnWidth + 1, midnightY + slot.start / 60 * hourHeight,
                    left + (slot.column + 1) * columnWidth - 1, midnightY + slot.end / 60 * hourHeight), gridArea)
            }
            if (showNowLine && day.timeInMillis == today.timeInMillis) {
                val nowY = midnightY + (System.currentTimeMillis() - day.timeInMillis) / 3_600_000f * hourHeight
                paint.color = NOW_LINE_COLOR
                paint.strokeWidth = pad / 2
                canvas.drawLine(left, nowY, left + dayWidth, nowY, paint)
            }
        }
        canvas.restore()

        canvas.save()
        canvas.clipRect(0f, gridTop, timeWidth, height.toFloat())
        textPaint.color = TEXT_COLOR
        textPaint.textSize = timeTextSize.toFloat()
        textPaint.textAlign = Paint.Align.RIGHT
        for (h in 0..23) canvas.drawText(dateTimeInterpreter.interpretTime(h), timeWidth - pad, midnightY + h * hourHeight + timeTextSize, textPaint)
        canvas.restore()

        paint.color = HEADER_COLOR
        canvas.drawRect(0f, 0f, width.toFloat(), gridTop, paint)
        val headerArea = RectF(timeWidth, 0f, width.toFloat(), gridTop)
        canvas.save()
        canvas.clipRect(headerArea)
        days.forEachIndexed { i, day ->
            val left = timeWidth + (first + i - dayOffset) * dayWidth
            textPaint.color = TEXT_COLOR
            textPaint.textSize = timeTextSize.toFloat()
            textPaint.textAlign = Paint.Align.CENTER
            val title = TextUtils.ellipsize(dateTimeInterpreter.interpretDate(day), textPaint, dayWidth - 2 * pad, TextUtils.TruncateAt.END)
            canvas.drawText(title, 0, title.length, left + dayWidth / 2, pad + timeTextSize, textPaint)
            val blockWidth = dayWidth / max(1, allDay[i].size)
            allDay[i].forEachIndexed { j, event ->
                drawEvent(canvas, event, RectF(left + j * blockWidth + 1, gridTop - allDayHeight + 1, left + (j + 1) * blockWidth - 1, gridTop - 1), headerArea)
            }
        }
        canvas.restore()

        val firstDay = dayAt(first)
        if (lastFirstDay?.timeInMillis != firstDay.timeInMillis) {
            val old = lastFirstDay
            lastFirstDay = firstDay
            scrollListener?.onFirstVisibleDayChanged(firstDay, old)
        }
    }

    /** Draws [event] in [rect]; the part inside [area] (the visible region it is clipped to) can be tapped. */
    private fun drawEvent(canvas: Canvas, event: WeekViewEvent, rect: RectF, area: RectF) {
        paint.color = if (event.color != 0) event.color else DEFAULT_EVENT_COLOR
        canvas.drawRoundRect(rect, eventCornerRadius.toFloat(), eventCornerRadius.toFloat(), paint)
        val visible = RectF(rect)
        if (visible.intersect(area)) drawnEvents.add(visible to event)
        val textWidth = (rect.width() - 2 * pad).toInt()
        if (textWidth <= 0) return
        textPaint.color = event.textColor
        textPaint.textSize = eventTextSize.toFloat()
        textPaint.textAlign = Paint.Align.LEFT
        val text = SpannableStringBuilder().append(event.name, StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (event.location.isNotEmpty()) {
            text.append("\n").append(event.location, AbsoluteSizeSpan(locationTextSize), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        canvas.save()
        canvas.clipRect(rect)
        canvas.translate(rect.left + pad, rect.top + pad)
        StaticLayout.Builder.obtain(text, 0, text.length, textPaint, textWidth).build().draw(canvas)
        canvas.restore()
    }

    private fun loadEvents(days: List<Calendar>): List<WeekViewEvent> {
        val loader = monthLoader ?: return emptyList()
        if (refresh) loader.clear()
        // A listener may report a change while it is asked; what it hands back is already the new state.
        val events = days.map { it.get(Calendar.YEAR) to it.get(Calendar.MONTH) }.distinct()
            .flatMap { (year, month) -> loader.events(year, month) }
            .distinctBy { it.id }
        refresh = false
        return events
    }

    private class Slot(val event: WeekViewEvent, val start: Float, val end: Float) {
        var column = 0
        var columns = 1
    }

    /** Timed events of [day] in minutes of the day; overlapping ones share the width in columns. */
    private fun slotsOf(events: List<WeekViewEvent>, day: Calendar): List<Slot> {
        val dayMs = day.timeInMillis
        val nextMs = dayAt(dayOffsetOf(day) + 1).timeInMillis
        val slots = events.filter { !it.isAllDay && touches(it, dayMs, nextMs) }.map {
            val start = ((it.startTime.timeInMillis - dayMs) / 60_000f).coerceIn(0f, MINUTES_PER_DAY)
            val end = ((it.endTime.timeInMillis - dayMs) / 60_000f).coerceIn(0f, MINUTES_PER_DAY)
            Slot(it, start, max(end, start + 15))
        }.sortedBy { it.start }
        val group = ArrayList<Slot>()
        val columnEnds = ArrayList<Float>()
        var groupEnd = 0f
        for (slot in slots) {
            if (group.isNotEmpty() && slot.start >= groupEnd) {
                group.forEach { it.columns = columnEnds.size }
                group.clear()
                columnEnds.clear()
            }
            var column = columnEnds.indexOfFirst { it <= slot.start }
            if (column < 0) {
                column = columnEnds.size
                columnEnds.add(slot.end)
            } else {
                columnEnds[column] = slot.end
            }
            slot.column = column
            groupEnd = if (group.isEmpty()) slot.end else max(groupEnd, slot.end)
            group.add(slot)
        }
        group.forEach { it.columns = columnEnds.size }
        return slots
    }

    private fun touches(event: WeekViewEvent, dayMs: Long, nextMs: Long): Boolean {
        val start = event.startTime.timeInMillis
        val end = event.endTime.timeInMillis
        return start < nextMs && (end > dayMs || start >= dayMs)
    }

    private fun covers(event: WeekViewEvent, day: Calendar): Boolean =
        dayOffsetOf(event.startTime) <= dayOffsetOf(day) && dayOffsetOf(day) <= dayOffsetOf(event.endTime)

    private fun snapTo(days: Float) {
        val dayWidth = dayWidth()
        scroller.startScroll((dayOffset * dayWidth).toInt(), 0, ((days - dayOffset) * dayWidth).toInt(), 0, SNAP_MILLIS)
        postInvalidateOnAnimation()
    }

    private fun clampDays(offset: Float): Float {
        var days = offset
        maxDate?.let { days = min(days, (dayOffsetOf(it) - visibleDays + 1).toFloat()) }
        minDate?.let { days = max(days, dayOffsetOf(it).toFloat()) }
        return days
    }

    private fun timeColumnWidth(): Float {
        textPaint.textSize = timeTextSize.toFloat()
        return (0..23).maxOf { textPaint.measureText(dateTimeInterpreter.interpretTime(it)) } + 2 * pad
    }

    private fun dayWidth(): Float = max(1f, (width - timeColumnWidth()) / visibleDays)

    private fun dayAt(offset: Int): Calendar = (today.clone() as Calendar).apply { add(Calendar.DATE, offset) }

    private fun dayOffsetOf(date: Calendar): Int =
        ((dayStart(date).timeInMillis - today.timeInMillis) / 86_400_000.0).roundToInt()

    private fun sp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value.toFloat(), resources.displayMetrics).toInt()

    private companion object {
        const val MINUTES_PER_DAY = 1440f
        const val SNAP_MILLIS = 250
        const val LINE_COLOR = 0xFFE0E0E0.toInt()
        const val HEADER_COLOR = 0xFFF5F5F5.toInt()
        const val TEXT_COLOR = 0xFF333333.toInt()
        const val NOW_LINE_COLOR = 0xFFE53935.toInt()
        const val DEFAULT_EVENT_COLOR = 0xFF9FC6E7.toInt()

        fun dayStart(date: Calendar): Calendar = (date.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }
}
