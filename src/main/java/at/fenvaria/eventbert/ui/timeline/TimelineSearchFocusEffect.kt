/*
 * Suspending effect body that moves input focus to the given requester.
 */
package at.fenvaria.eventbert.ui.timeline

import androidx.compose.ui.focus.FocusRequester

internal suspend fun timelineSearchFocusEffect(focusRequester: FocusRequester): Unit {
    focusRequester.requestFocus()
}
