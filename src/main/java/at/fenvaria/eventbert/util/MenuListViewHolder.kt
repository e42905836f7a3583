/*
 * Holds the title and icon views of one menu row, looked up once in init, and fills them from a
 * MenuItem's header.
 */
package at.fenvaria.eventbert.util

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.menuitem.MenuItem

class MenuListViewHolder(val container: View) {
    val textViewTitle: TextView
    val imageViewIcon: ImageView

    /**
     * iconId must be a drawable resource id, or 0 to show no image.
     */
    fun setMenuItem(menuItem: MenuItem, iconId: Int) {
        textViewTitle.text = menuItem.menuItemHeader.title
        imageViewIcon.setImageResource(iconId)
    }

    // sets only the title, the icon is left unchanged
    fun setMenuItem(menuItem: MenuItem) {
        textViewTitle.text = menuItem.menuItemHeader.title
    }

    init {
        textViewTitle = container.findViewById(R.id.menu_list_cell_title)
        imageViewIcon = container.findViewById(R.id.menu_list_icon)
    }
}
