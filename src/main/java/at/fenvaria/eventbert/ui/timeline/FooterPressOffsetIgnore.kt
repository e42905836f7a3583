/*
 * A press handler that accepts an offset and does nothing.
 */
package at.fenvaria.eventbert.ui.timeline

import androidx.compose.ui.geometry.Offset

object FooterPressOffsetIgnore : (Offset) -> Unit {

    override fun invoke(offset: Offset) = Unit
}
