/*
 * Binds one favorite list row. It looks up the row's text views, checkbox, checkbox layout and
 * delete button once, and setFavorite then fills in the title, start time and location from the
 * favorite's agenda item.
 */
package at.fenvaria.eventbert.util

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.FavoriteReference
import java.text.SimpleDateFormat
import java.util.Date

class FavoriteListViewHolder(val container: View) {

    val dateFormatString = "EEE dd.MM.yy HH:mm"
    val textViewTitle: TextView = container.findViewById(R.id.favorite_cell_title)
    val textViewDate: TextView = container.findViewById(R.id.favorite_cell_date)
    val textViewLocation: TextView = container.findViewById(R.id.favorite_cell_location)
    val checkBox: CheckBox = container.findViewById(R.id.favorite_list_cell_item_selected)
    val checkBoxLayout: LinearLayout = container.findViewById(R.id.deleteCheckBoxLayout)
    val deleteButton: ImageView = container.findViewById(R.id.deleteButton)


    /**
     * Throws a NullPointerException if the agenda item, its content or its start time is null, and
     * fails on empty content because it reads the first entry. Location alone may be null. A new
     * SimpleDateFormat in the default locale is created on each call.
     */
    fun setFavorite(favoriteReference: FavoriteReference) {
        val dateFormat = SimpleDateFormat(dateFormatString)
        textViewTitle.text = favoriteReference.agendaItem?.content!![0].title
        textViewDate.text = dateFormat.format(Date(favoriteReference.agendaItem?.agendaItemHeader?.startTime!!.timeInMillis))
        textViewLocation.text = favoriteReference.agendaItem?.agendaItemHeader?.location
    }

}
