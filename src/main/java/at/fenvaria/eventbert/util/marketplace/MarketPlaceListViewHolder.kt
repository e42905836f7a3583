/*
 * Holds a list cell's root view together with its title text and image views, each looked up once
 * at construction.
 */
package at.fenvaria.eventbert.util.marketplace

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import at.fenvaria.eventbert.R

class MarketPlaceListViewHolder(val container: View) {
    val title: TextView = container.findViewById(R.id.marketplace_cell_title)
    val image: ImageView = container.findViewById(R.id.marketplace_cell_image)
}
