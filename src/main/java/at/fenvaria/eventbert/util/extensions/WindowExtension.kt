/*
 * Reads the soft input mode flags from the window's current layout attributes.
 */
package at.fenvaria.eventbert.util.extensions

import android.view.Window

val Window.softInputMode: Int
    get() = attributes.softInputMode
