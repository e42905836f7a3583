/*
 * Draws the trailing icon slot, a close button that clears the query through the callback, and
 * draws nothing while the query is empty.
 */
package at.fenvaria.eventbert.ui.timeline

import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class TimelineSearchIconContent(
    val state: String,
    val onSearchQuery: (String) -> Unit
) {
    @Composable operator fun invoke() {
        // The clear button is only shown while a query is entered
        if (state.length > 0) {
            // Keying remember on the callback keeps one click handler across recompositions,
            // recreating it only when the callback changes.
            val onClear = remember(onSearchQuery) { TimelineSearchClearAction(onSearchQuery) }
            IconButton(
                onClick = onClear,
                content = TimelineComposableSingletons.TimelineFragmentComposeKt.closeIcon
            )
        }
    }
}
