/*
 * Adapts a list of MenuItem objects to rows of a list view, each bound through MenuListViewHolder
 * to a title and an icon. The icon is picked in order: a title equal to "Feedbackr" ignoring case
 * gets the feedbackr drawable, otherwise the header's icon name is turned into a drawable resource
 * id, otherwise no specific icon is set.
 */
package at.fenvaria.eventbert.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.menuitem.MenuItem
import java.util.ArrayList

class MenuListViewAdapter(
    context: Context,
    resource: Int,
    list: ArrayList<MenuItem>,
) : ArrayAdapter<MenuItem>(context, resource, list) {
    /**
     * The same list object passed to the constructor, which is also the list handed to
     * ArrayAdapter.
     */
    val menuItemList = list

    override fun getCount(): Int {
        return menuItemList.size
    }

    override fun getItem(position: Int): MenuItem {
        return menuItemList[position]
    }

    /**
     * The position serves as the id, so ids shift when items are inserted or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Linear scan returning the first index whose header id matches, or -1 when none matches or
     * the list is empty.
     */
    fun getItemPositionByMenuItemId(menuItemId: Long): Int {
        var position = -1
        for (index in 0 until menuItemList.size) {
            if (menuItemList[index].menuItemHeader.id == menuItemId) {
                position = index
                break
            }
        }
        return position
    }

    /**
     * Both branches pick the icon the same way; they differ only when the header has no icon. A
     * new row then keeps the layout's default image, while a recycled row passes 0 to clear the
     * previous one.
     */
    override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View {
        val menuItem = getItem(pos)
        return if (convertView == null) {
            val inflater =
                LayoutInflater.from(context)
            val view = inflater.inflate(
                R.layout.more_fragment_list_cell,
                parent,
                false
            )
            // icon names use dashes, drawable resource names use underscores
            val iconId = menuItem.menuItemHeader.icon?.let { href ->
                context.resources.getIdentifier(
                    href.replace("-", "_"),
                    "drawable",
                    context.packageName
                )
            } ?: -1
            val menuListViewHolder =
                MenuListViewHolder(view).also {
                    // The Feedbackr check comes first, so it overrides whatever icon the header
                    // names.
                    if (menuItem.menuItemHeader.title.lowercase() == "Feedbackr".lowercase()) {
                        it.setMenuItem(menuItem, R.drawable.feedbackr)
                    } else if (iconId != -1) {
                        it.setMenuItem(menuItem, iconId)
                    } else {
                        it.setMenuItem(menuItem)
                    }
                }
            menuListViewHolder.container
        } else {
            val iconId = menuItem.menuItemHeader.icon?.let { href ->
                context.resources.getIdentifier(
                    href.replace("-", "_"),
                    "drawable",
                    context.packageName
                )
            } ?: -1
            (MenuListViewHolder(convertView).also {
                if (menuItem.menuItemHeader.title.lowercase() == "Feedbackr".lowercase()) {
                    it.setMenuItem(menuItem, R.drawable.feedbackr)
                } else if (iconId != -1) {
                    it.setMenuItem(menuItem, iconId)
                } else {
                    // resource 0 clears the icon that the recycled row still shows
                    it.setMenuItem(menuItem, 0)
                }
            }
                    ).container
        }
    }
}
