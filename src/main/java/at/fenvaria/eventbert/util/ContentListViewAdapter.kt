/*
 * Adapts a list of ContentObject items to a ListView, showing each item's title. Each row is
 * inflated from content_list_cell or reuses the recycled convertView. It is then wrapped in a new
 * ContentListViewHolder, filled with the item at that position, and returned.
 */
package at.fenvaria.eventbert.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.ContentObject

class ContentListViewAdapter(
    context: Context,
    resource: Int,
    list: ArrayList<ContentObject>
) : ArrayAdapter<ContentObject>(context, resource, list) {

    val contentList: ArrayList<ContentObject> = list

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val contentObject = contentList[position]
        if (convertView == null) {
            // attachToRoot is false because the ListView attaches the returned row itself.
            val view =
                LayoutInflater.from(context).inflate(R.layout.content_list_cell, parent, false)
            val holder = ContentListViewHolder(view)
            holder.setContentObject(contentObject)
            return holder.container
        } else {
            // The holder is not kept as a view tag, so every call creates one and looks up the
            // title view again.
            val holder = ContentListViewHolder(convertView)
            holder.setContentObject(contentObject)
            return holder.container
        }
    }

}
