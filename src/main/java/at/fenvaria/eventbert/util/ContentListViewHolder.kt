/*
 * Finds the title TextView of a content list cell once and writes a ContentObject's title into it.
 */
package at.fenvaria.eventbert.util

import android.view.View
import android.widget.TextView
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.ContentObject

class ContentListViewHolder(val container: View) {

    val textViewTitle: TextView = container.findViewById(R.id.content_list_cell_title)

    fun setContentObject(contentObject: ContentObject) {
        textViewTitle.text = contentObject.title
    }

}
