/*
 * A header row for the favourites list: it reports the header row type and fills a view with the
 * section title. A passed convertView is reused as is and only inflated when null. If the reused
 * view has no title view, the null-checked call skips setting the text.
 */
package at.fenvaria.eventbert.util.favorites

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import at.fenvaria.eventbert.R

/**
 * The Item contains a
 * title of a section header
 *
 */
class FavouriteSectionHeader(val title: String): FavouriteListItem {

    override fun getViewType(): Int {
        return FavouriteSectionListAdapter.RowType.HEADER_ITEM.ordinal
    }

    override
    fun getView(inflater: LayoutInflater, convertView: View?): View? {
        var retConvertView = convertView
        if (retConvertView == null) {
            retConvertView = inflater.inflate(R.layout.favourite_section_header, null)
        }
        retConvertView?.findViewById<TextView>(R.id.favourite_section_header_title)?.apply {
            text = title
        }
        return retConvertView
    }

}
