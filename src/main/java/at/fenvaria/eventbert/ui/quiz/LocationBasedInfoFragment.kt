/*
 * An empty fragment: newInstance only calls the constructor, and onCreate only defers to Fragment.
 */
package at.fenvaria.eventbert.ui.quiz

import android.os.Bundle

import androidx.fragment.app.Fragment

class LocationBasedInfoFragment : Fragment() {
    companion object {
        fun newInstance(): LocationBasedInfoFragment {
            return LocationBasedInfoFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
