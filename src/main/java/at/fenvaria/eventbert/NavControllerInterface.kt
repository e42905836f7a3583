package at.fenvaria.eventbert

import androidx.fragment.app.Fragment

/**
 * Pushes a detail screen onto the back stack of the tab that is currently shown.
 */
interface NavControllerInterface {
    fun addChildFragment(fragment: Fragment?)
}
