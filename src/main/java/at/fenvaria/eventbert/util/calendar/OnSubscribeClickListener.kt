/*
 * Callback for a subscribe tap on the row at a position.
 */
package at.fenvaria.eventbert.util.calendar

import android.view.View

interface OnSubscribeClickListener {
    fun onItemClick(view: View, pos: Int)
}
