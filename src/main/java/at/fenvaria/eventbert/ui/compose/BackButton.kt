/*
 * Draws a white back-arrow icon button that runs the given callback when tapped, with an optional
 * modifier for placement.
 */
package at.fenvaria.eventbert.ui.compose

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun BackButton(
    modifier: Modifier = Modifier,
    onBackAction: () -> Unit
) {
    IconButton(
        onClick = onBackAction,
        modifier = modifier
    ) {
        // The fixed description "Back" is what accessibility services announce for this icon.
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back",
            tint = Color.White
        )
    }
}
