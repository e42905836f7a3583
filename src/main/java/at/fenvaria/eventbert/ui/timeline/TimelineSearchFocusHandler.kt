/*
 * Mirrors focus changes into a shared boolean state and hides the software keyboard once focus is
 * lost.
 */
package at.fenvaria.eventbert.ui.timeline

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.text.input.TextInputService

internal class TimelineSearchFocusHandler(
    val focus: MutableState<Boolean>,
    val inputService: TextInputService?
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        // Acts only when focus actually changes, so repeated callbacks with an unchanged focus
        // leave the state and keyboard alone.
        if (focus.value != focusState.isFocused) {
            focus.value = focusState.isFocused
            // Losing focus also hides the soft keyboard
            if (!focusState.isFocused) {
                inputService?.hideSoftwareKeyboard()
            }
        }
    }
}
