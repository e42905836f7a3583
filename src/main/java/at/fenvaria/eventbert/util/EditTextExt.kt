package at.fenvaria.eventbert.util

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.widget.EditText
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Extension of EditText which makes it a datepicker
 *
 * @param context
 * @param format  according to which the text should be formatted acc. to SimpleDateFormat
 * @param locale  the Locale. Can be left out and then Locale.getDefault() will be used.
 */
fun EditText.transformIntoDatePicker(
    context: Context,
    format: String,
    maxDate: Date? = null,
    locale: Locale = Locale.getDefault()
) {
    // Not focusable, so a tap opens the dialog instead of the keyboard; the text changes only
    // through the picker.
    isFocusableInTouchMode = false
    isClickable = true
    isFocusable = false

    // One Calendar per field, captured by the listener, so the dialog reopens at the last chosen
    // date. It starts at the current moment.
    val myCalendar = Calendar.getInstance()
    val datePickerOnDataSetListener =
        DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            // MONTH is zero-based, as DatePicker delivers it, so no offset is needed.
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            // Formats the whole Calendar, so the time of day stays as it was when the field was
            // set up.
            val sdf = SimpleDateFormat(format, locale)
            setText(sdf.format(myCalendar.time))
        }

    setOnClickListener {
        DatePickerDialog(
            context, datePickerOnDataSetListener, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
            myCalendar.get(Calendar.DAY_OF_MONTH)
        ).apply {
            if (maxDate != null) {
                // Only an upper bound is set; earlier dates stay selectable.
                datePicker.maxDate = maxDate.time
            }
            show()
        }
    }
}

/**
 * Extension of EditText which makes it a timepicker
 *
 * @param context
 * @param format  according to which the text should be formatted acc. to SimpleDateFormat
 * @param locale  the Locale. Can be left out and then Locale.getDefault() will be used.
 */
fun EditText.transformIntoTimePicker(
    context: Context,
    format: String,
    locale: Locale = Locale.getDefault()
) {
    isFocusableInTouchMode = false
    isClickable = true
    isFocusable = false

    val myCalendar = Calendar.getInstance()
    val timePickerOnDataSetListener =
        TimePickerDialog.OnTimeSetListener { _, hourOfDay, minuteOfHour ->
            myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            myCalendar.set(Calendar.MINUTE, minuteOfHour)
            val sdf = SimpleDateFormat(format, locale)
            setText(sdf.format(myCalendar.time))
        }

    setOnClickListener {
        // true forces 24-hour mode whatever the locale.
        TimePickerDialog(
            context, timePickerOnDataSetListener, myCalendar
                .get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), true
        ).apply {
            show()
        }
    }
}

/**
 * Extension of EditText which makes it a datetimepicker
 *
 * @param context
 * @param format  according to which the text should be formatted acc. to SimpleDateFormat
 * @param locale  the Locale. Can be left out and then Locale.getDefault() will be used.
 */
fun EditText.transformIntoDateTimePicker(
    context: Context,
    format: String,
    maxDate: Date? = null,
    locale: Locale = Locale.getDefault()
) {
    isFocusableInTouchMode = false
    isClickable = true
    isFocusable = false

    val myCalendar = Calendar.getInstance()
    val timePickerOnDataSetListener =
        TimePickerDialog.OnTimeSetListener { _, hourOfDay, minuteOfHour ->
            myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            myCalendar.set(Calendar.MINUTE, minuteOfHour)
            val sdf = SimpleDateFormat(format, locale)
            setText(sdf.format(myCalendar.time))
        }

    val datePickerOnDataSetListener =
        DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            // The time dialog opens only after a date is set. Cancelling it keeps the new date in
            // the calendar but leaves the text unchanged.
            TimePickerDialog(
                context, timePickerOnDataSetListener, myCalendar
                    .get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), true
            ).apply {
                show()
            }
        }

    setOnClickListener {
        DatePickerDialog(
            context, datePickerOnDataSetListener, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
            myCalendar.get(Calendar.DAY_OF_MONTH)
        ).apply {
            if (maxDate != null) {
                datePicker.maxDate = maxDate.time
            }
            show()
        }
    }
}
