/*
 * Receives key events that an edit text passes on; event may be null.
 */
package at.fenvaria.eventbert.util.edittext

import android.view.KeyEvent

interface DispatchKeyEventListener {
    fun onDispatchKeyEvent(event: KeyEvent?)
}
