/*
 * Serves a fixed list of onboarding fragments to a ViewPager2, where itemsCount, not
 * fragments.size, sets the page count, so itemsCount must not exceed the list size.
 */
package at.fenvaria.eventbert.onboarding.ui.main

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class OnBoardingViewPagerAdapter(
    activity: AppCompatActivity,
    private val itemsCount : Int,
    val fragments: ArrayList<Fragment>
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = itemsCount

    override fun createFragment(position: Int): Fragment = fragments[position]
}
