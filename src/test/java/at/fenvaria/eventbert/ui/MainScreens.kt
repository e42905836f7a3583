package at.fenvaria.eventbert.ui

import android.os.Looper
import android.widget.ListView
import androidx.fragment.app.Fragment
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.util.MenuListViewAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Navigation as a user does it on the main screen, shared by the screen tests of this package. */
internal fun idleMain() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

internal fun MainActivity.shownScreen(): Fragment? =
    (supportFragmentManager.findFragmentById(R.id.main_container) as ContainerFragment)
        .childFragmentManager.findFragmentById(R.id.container_fragment)

internal fun MainActivity.selectTab(title: String) {
    val navigation = findViewById<BottomNavigationView>(R.id.bottom_navigation)
    val menu = navigation.menu
    navigation.selectedItemId = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == title }.itemId
    idleMain()
}

/** Opens the More tab and taps its entry [title]; returns the screen that opened. */
internal fun MainActivity.openFromMore(title: String): Fragment? {
    selectTab(getString(R.string.title_more_fragment))
    val list = (shownScreen() as MoreFragment).requireView().findViewById<ListView>(R.id.moreMenuListView)
    val position = (0 until list.adapter.count).first { (list.adapter as MenuListViewAdapter).menuItemList[it].menuItemHeader.title == title }
    list.performItemClick(list.adapter.getView(position, null, list), position, list.getItemIdAtPosition(position))
    idleMain()
    return shownScreen()
}
