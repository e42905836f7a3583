/*
 * Callback for a tap on a list row at the given position.
 */
package at.fenvaria.eventbert.util.calendar

import android.view.View

interface OnRowClickListener {
    fun onItemClick(view: View, pos: Int)
}
