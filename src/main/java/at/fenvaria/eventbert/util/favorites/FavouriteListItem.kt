package at.fenvaria.eventbert.util.favorites

import android.view.LayoutInflater
import android.view.View

/**
 * A row of the favourites list; getViewType returns a FavouriteSectionListAdapter.RowType ordinal.
 */
interface FavouriteListItem {
    fun getViewType(): Int
    fun getView(inflater: LayoutInflater, convertView: View?): View?
}
