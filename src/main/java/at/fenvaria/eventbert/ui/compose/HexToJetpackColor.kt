/*
 * Turns an optional color string into a Compose Color, passing null through.
 */
package at.fenvaria.eventbert.ui.compose

import androidx.compose.ui.graphics.Color

object HexToJetpackColor {
    
    fun getColor(colorString: String?): Color? =
        colorString?.let { Color(android.graphics.Color.parseColor(it)) }
}
