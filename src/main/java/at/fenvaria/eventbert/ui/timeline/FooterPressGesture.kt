/*
 * A suspending press-gesture handler that receives the gesture scope and press offset and returns
 * immediately, without waiting for release.
 */
package at.fenvaria.eventbert.ui.timeline

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

class FooterPressGesture : suspend (PressGestureScope, Offset) -> Unit {

    override suspend fun invoke(
        scope: PressGestureScope,
        offset: Offset
    ) = Unit
}
