/*
 * Shows the overflow menu: stored menu items that come after the first MainActivity.MAX_TABS
 * entries in seqnbr order and that MainActivity says should be shown, followed by a settings row.
 * Tapping a row branches on the item's header type, opens a matching child fragment through
 * MainActivity.addChildFragment, and then logs an analytics event with the item's index in the
 * full sorted menu. On resume it reads a pending menu item id from the default shared preferences
 * and simulates a tap on that row. The fragment registers for styling sync callbacks in onCreate
 * and deregisters in onDestroy; both sync outcomes restyle the toolbar.
 */
package at.fenvaria.eventbert.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.StylingSyncCallback
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.Styling
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoom
import at.fenvaria.eventbert.data.menuitem.MenuItem
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.ui.calendar.CalendarListFragment
import at.fenvaria.eventbert.ui.quiz.QuizFragment
import at.fenvaria.eventbert.ui.quiz.QuizListFragment
import at.fenvaria.eventbert.ui.timeline.TimelineFragment
import at.fenvaria.eventbert.util.MenuListViewAdapter
import at.fenvaria.eventbert.util.PreferenceHelper
import com.google.gson.Gson
import java.util.Locale
import retrofit2.Call
import retrofit2.Response

/**
 * Acts as a StylingSyncCallback so it can restyle its toolbar after SyncManager finishes a styling
 * sync, whether the sync succeeds or fails.
 */
class MoreFragment : Fragment(), StylingSyncCallback {
    val TAG: String = this::class.java.simpleName
    /**
     * Set in onCreateView; navigateToMenuItemIdFromArguments reads it in onResume, which runs
     * after the view has been created.
     */
    lateinit var listAdapter: MenuListViewAdapter
    /**
     * -1 means no pending navigation target. Each onResume overwrites it with the value stored in
     * preferences.
     */
    var navigateToId: Long = -1L

    companion object {
        /**
         * Used as a key in the default shared preferences, not in the arguments bundle;
         * navigateToMenuItemIdFromArguments reads this key and resets it.
         */
        const val NAVIGATE_TO_ID = "navigate_to_id"
        /**
         * Attaches an empty arguments bundle; nothing is put into it.
         */
        fun newInstance(): MoreFragment {
            val fragment = MoreFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        // Registered before the view exists and removed only in onDestroy, so callbacks can arrive
        // while there is no view; both callback methods check for this.
        SyncManager.registerStylingCallBack(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d(this::class.java.simpleName, "onCreate")
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(R.layout.more_fragment, container, false)
        (activity as MainActivity).setToolbarStyle(
            rootView.findViewById<View>(R.id.toolbar) as Toolbar,
            getString(R.string.title_more_fragment)
        )
        val listView = rootView.findViewById<View>(R.id.moreMenuListView) as ListView
        val menuListFromDatabase = DatabaseHandler.getCompleteMenuItems(requireContext())
        val menuListFromMainActivity = (activity as MainActivity).menuList
        val moreMenuListItems = ArrayList<MenuItem>()
        val sortedMenuListFromDatabase =
            menuListFromDatabase.sortedBy { it.menuItemHeader.seqnbr }
        Log.d(TAG, "menuListFromMainActivity: ${menuListFromMainActivity.size}/$menuListFromMainActivity")
        Log.d(TAG, "menuListFromDatabase    : ${sortedMenuListFromDatabase.size}/$sortedMenuListFromDatabase")

        // Only items past the first MAX_TABS belong here. For example, with MAX_TABS of 4 and 6
        // stored items, the items at indices 4 and 5 are copied. When the database holds MAX_TABS
        // items or fewer, the list gets only the settings row.
        if (sortedMenuListFromDatabase.size > MainActivity.MAX_TABS) {
            moreMenuListItems.addAll(sortedMenuListFromDatabase.subList(MainActivity.MAX_TABS, sortedMenuListFromDatabase.size))
            // Hidden items are collected first and removed afterwards, because removing them while
            // iterating moreMenuListItems would throw ConcurrentModificationException.
            val shouldNotShow = ArrayList<MenuItem>()
            for (item in moreMenuListItems) {
                if (!(activity as MainActivity).checkIfMenuItemShouldBeShown(item)) {
                    shouldNotShow.add(item)
                }
            }
            moreMenuListItems.removeAll(shouldNotShow.toSet())
        }

        // Add Settings MenuItem
        val settingsMenuItem = MenuItem(
            getString(R.string.settings_title),
            getString(R.string.settings_icon_fontawesome_name),
            "settings",
            R.id.navigation_settings
        )
        // Appended after filtering, so the settings row is never filtered out and is always the
        // last row.
        moreMenuListItems.add(settingsMenuItem)

        listAdapter =
            MenuListViewAdapter(activity as Context, R.layout.more_fragment_list_cell, moreMenuListItems)
        listView.adapter = listAdapter

        // Looks up the tapped item by position in the adapter's own list, so the positions match
        // what is displayed.
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                val menuItemListItem = listAdapter.menuItemList[position]
                // Uppercasing with Locale.ROOT lets a lower-case type such as "time_line" match
                // "TIME_LINE" on any device locale. A type not listed here opens nothing, but
                // logEvent still runs afterwards.
                when (menuItemListItem.menuItemHeader.type.uppercase(Locale.ROOT)) {
                    "CONTENT" -> {
                        val contentList = menuItemListItem.content
                        // A single content entry or a header url opens one ContentFragment. For
                        // example, no header url and three content entries opens
                        // ContentListFragment, while no header url and an empty content list opens
                        // nothing.
                        if (contentList!!.size == 1 || menuItemListItem.menuItemHeader.url != null) {
                            // urlFromMenuItem prefers the header url over the first content's url,
                            // so a header url wins even when there are several content entries.
                            val contentUrl = urlFromMenuItem(menuItemListItem)
                            // A null url means no fragment opens for this tap.
                            if (contentUrl != null) {
                                (activity as MainActivity).addChildFragment(
                                    ContentFragment.newInstance(
                                        menuItemListItem.menuItemHeader.title,
                                        contentUrl,
                                        null,
                                        fragmentBack = true,
                                        disableSwipeToRefresh = menuItemListItem.menuItemHeader.disable_pull_to_refresh
                                    )
                                )
                            }
                        } else if (contentList.size > 1) {
                            (activity as MainActivity).addChildFragment(
                                ContentListFragment.newInstance(
                                    contentList = ArrayList(contentList),
                                    agendaItem = null,
                                    headerImage = menuItemListItem.menuItemHeader.headerImg,
                                    title = menuItemListItem.menuItemHeader.title,
                                    type = ContentListFragment.Companion.ListType.DEFAULT,
                                    fragmentBack = true,
                                    disableSwipeToRefresh = menuItemListItem.menuItemHeader.disable_pull_to_refresh
                                )
                            )
                        }
                    }
                    "AGENDA" -> {
                        (activity as MainActivity).addChildFragment(
                            AgendaFragment.newInstance(menuItemListItem.menuItemHeader.title)
                        )
                    }
                    "CALENDAR" -> {
                        (activity as MainActivity).addChildFragment(
                            CalendarListFragment.newInstance(
                                    menuItemListItem.menuItemHeader.title,
                                    menuItemListItem.calendar!!,
                                    fragmentBack = true
                            )
                        )
                    }
                    "FAVOURITES" -> {
                        (activity as MainActivity).addChildFragment(
                            FavoritesFragment.newInstance(
                                menuItemListItem.menuItemHeader.title,fragmentBack = true
                            )
                        )
                    }
                    "ROOMS" -> {
                        // Uses the rooms SyncManager already holds in memory. It falls back to the
                        // non-deleted rooms in the database only when that list is null or empty.
                        val roomList = ArrayList<AgendaItemRoom>()
                        if (SyncManager.roomList.isNullOrEmpty()) {
                            roomList.addAll(DatabaseHandler.getDB().roomDao().getAllNonDeletedRoomsAsync())
                        } else {
                            roomList.addAll(SyncManager.roomList!!)
                        }
                        (activity as MainActivity).addChildFragment(
                            RoomsFragment.newInstance(
                                roomList, menuItemListItem.menuItemHeader.title,
                                menuItemListItem.menuItemHeader.headerImg, isMoreMenuItem = true
                            )
                        )
                    }
                    "MAP" -> {
                        (activity as MainActivity).addChildFragment(MapFragment.newInstance(isMoreMenuItem = true))
                    }
                    "EXTERNAL" -> {
                        // External links open inside a ContentFragment with pull-to-refresh always
                        // disabled. A null or empty url opens nothing.
                        val externalLink = menuItemListItem.menuItemHeader.url
                        if (externalLink != null && externalLink.isNotEmpty()) {
                            (activity as MainActivity).addChildFragment(
                                ContentFragment.newInstance(
                                    menuItemListItem.menuItemHeader.title,
                                    externalLink,
                                    null,
                                    fragmentBack = true,
                                    disableSwipeToRefresh = true
                                )
                            )
                        }
                    }
                    "COLLECTION" -> {
                        val collectionMenuItem = menuItemListItem.collection
                        //  if collection menu item has more than 1 collection-item show collection-list,
                        //  else show the content of the menu item
                        val gson = Gson()
                        // A null or empty collection passes a null collection id. A single
                        // collection passes its header id. In both cases the url can come from the
                        // collection branch of urlFromMenuItem, because the type here is
                        // "collection" when compared ignoring case.
                        if (collectionMenuItem == null || collectionMenuItem.size <= 1) {
                            val url = urlFromMenuItem(menuItemListItem)
                            if (url != null) {
                                (activity as MainActivity).addChildFragment(
                                    ContentFragment.newInstance(
                                            menuItemListItem.menuItemHeader.title,
                                            url,
                                            collectionMenuItem?.firstOrNull()?.collectionHeader?.id,
                                            fragmentBack = true,
                                            disableSwipeToRefresh = menuItemListItem.menuItemHeader.disable_pull_to_refresh
                                    )
                                )
                            }
                        } else {
                            // The whole collection list is passed to CollectionListFragment as a
                            // JSON string rather than as objects.
                            val collection: String = gson.toJson(menuItemListItem.collection)
                            (activity as MainActivity).addChildFragment(
                                CollectionListFragment.newInstance(
                                        collection,
                                        menuItemListItem.menuItemHeader.title,
                                        menuItemListItem.menuItemHeader.quiz_position,
                                        fragmentBack = true
                                )
                            )
                        }
                    }
                    "BLOG" -> {
                        val blogList = menuItemListItem.blog
                        // Exactly one blog entry opens BlogFragment for that entry, a null or
                        // empty list opens nothing, and two or more entries open BlogListFragment.
                        if (blogList == null || blogList.size <= 1) {
                            if (blogList != null && blogList.isNotEmpty()) {
                                val blogItem = blogList[0]
                                (activity as MainActivity).addChildFragment(
                                    BlogFragment.newInstance(
                                        blogItem,
                                        menuItemListItem.menuItemHeader.title,
                                        menuItemListItem.menuItemHeader.headerImg,
                                        fragmentBack = true
                                    )
                                )
                            }
                        } else if (blogList.size > 1) {
                            (activity as MainActivity).addChildFragment(
                                BlogListFragment.newInstance(
                                        blogList,
                                        menuItemListItem.menuItemHeader.title,
                                        fragmentBack = true
                                )
                            )
                        }
                    }
                    "TIME_LINE" -> {
                        (activity as MainActivity).addChildFragment(
                                TimelineFragment.newInstance(
                                        menuItemListItem.menuItemHeader.title,
                                        menuItemListItem.menuItemHeader.time_line,
                                        fragmentBack = true
                                )
                        )
                    }
                    "QUIZ" -> {
                        val quizMenuItem = menuItemListItem.quiz
                        val gson = Gson()
                        // A null or single-entry quiz list takes the single-quiz path. A null or
                        // empty quiz list opens nothing.
                        if (quizMenuItem == null || quizMenuItem.size <= 1) {
                            if (!quizMenuItem.isNullOrEmpty()) {
                            // Only the first quiz is serialized, because this branch holds at most
                            // one quiz.
                            val json = gson.toJson(quizMenuItem.first())
                            (activity as MainActivity).addChildFragment(
                                    QuizFragment.newInstance(
                                            menuItemListItem.menuItemHeader.title,
                                            json,
                                            fragmentBack = true,
                                            requireContext()
                                    )
                            )
                            }
                        } else {
                            // Two or more quizzes are serialized together as one JSON array for
                            // the list screen.
                            val quiz: String = gson.toJson(menuItemListItem.quiz)
                            (activity as MainActivity).addChildFragment(
                                QuizListFragment.newInstance(
                                        quiz,
                                        menuItemListItem.menuItemHeader.title, fragmentBack = true
                                )
                            )
                        }
                    }
                    "SETTINGS" -> {
                        (activity as MainActivity).addChildFragment(SettingsFragment.newInstance(fragmentBack = true))
                    }
                }
                // Runs after every tap, including taps whose branch opened no fragment.
                logEvent(menuItemListItem.menuItemHeader.id, menuItemListItem.menuItemHeader.title)
            }
        return rootView
    }

    /**
     * tabIndex is the item's position among all stored menu items sorted by seqnbr, hidden ones
     * and tab items included, and stays -1 when no stored item has this id. For example, if the
     * stored seqnbrs are 10, 20 and 30 and the id belongs to seqnbr 30, tabIndex is 2.
     */
    private fun logEvent(id: Long, title: String) {
        Log.d(this::class.java.simpleName, "Logging event")
        val itemName = getString(R.string.fa_menuItem_selected)
        var tabIndex = -1L
        val allMenuItems = DatabaseHandler.getDB().menuItemDao().getAllMenuItemsAsync()
        if (allMenuItems.isNotEmpty()) {
            val sortedMenuItems = allMenuItems.sortedBy { it.menuItemHeader.seqnbr }
            for (item in sortedMenuItems) {
                if (item.menuItemHeader.id == id) {
                    tabIndex = sortedMenuItems.indexOf(item).toLong()
                }
            }
        }
        // Analytics failures are caught and printed, so a failed log call does not end the tap
        // handling.
        try {
            (activity as MainActivity).logFirebaseEvent(itemName, id, title, tabIndex)
        } catch (ex: Exception) {
            Log.d(this::class.java.simpleName, "Failed to log firebase event: $itemName")
            ex.printStackTrace()
        }
    }

    /**
     * Priority is the header url, then the first content's url, then the first collection's url.
     * The collection url is used only when the type is "collection", compared ignoring case.
     * Otherwise the result is null.
     */
    private fun urlFromMenuItem(menuItem: MenuItem): String? {
        return when {
            // The header url is returned even when it is empty; only null moves on to the next
            // case.
            menuItem.menuItemHeader.url != null -> {
                menuItem.menuItemHeader.url
            }
            menuItem.content != null && menuItem.content!!.isNotEmpty() -> {
                menuItem.content!![0].contentUrl
            }
            menuItem.menuItemHeader.type.equals("collection", ignoreCase = true) -> {
                // A collection that is non-null but empty yields null, the same as a missing
                // collection.
                menuItem.collection?.let {
                    if (it.isNotEmpty()) {
                        it[0].collectionHeader.contentCollectionUrl
                    } else {
                        null
                    }
                }
            }
            else -> {
                null
            }
        }

    }

    /**
     * Builds a base url: the stored host url, or MainActivity.BASE_URL when none is stored,
     * followed by SyncManager's flavor path and a trailing slash. For example, host H and flavor
     * path F give H + F + "/".
     */
    private fun getCurrentUrl(context: Context): String {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        val defaultUrl = MainActivity.BASE_URL
        // The non-null default makes a missing key read as empty, so it falls back to BASE_URL the
        // same way an empty stored value does.
        val currentHostUrl = sharedPref.getString("current_host_url", "")!!
        return (if (currentHostUrl == "") defaultUrl else currentHostUrl) + SyncManager.getFlavorUrl(context) + "/"
    }

    override fun onResume() {
        Log.d(this::class.java.simpleName, "onResume")
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val newData = sharedPref.getBoolean(PreferenceHelper.NEW_DATA_KEY, false)
        // The new-data flag is cleared after restyling, so the toolbar is restyled once each time
        // the flag is set.
        if (newData) {
            (activity as MainActivity).setToolbarStyle(
                    view?.findViewById<View>(R.id.toolbar) as Toolbar
            )
            PreferenceHelper.removeNewDataFlag(requireContext())
        }
        // Runs on every resume, so a target id stored while this fragment was in the background is
        // still handled when it returns.
        navigateToMenuItemIdFromArguments()
        super.onResume()
    }

    private fun navigateToMenuItemIdFromArguments() {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // The id is read from shared preferences, not from the fragment arguments.
        navigateToId = sharedPref.getLong(NAVIGATE_TO_ID, -1L)
        if (navigateToId != -1L) {
            Log.d(this::class.java.simpleName, "navigateToMenuItemId: $navigateToId")
            val position = listAdapter.getItemPositionByMenuItemId(navigateToId)
            val list = requireView().findViewById<ListView>(R.id.moreMenuListView)
            Log.d(this::class.java.simpleName, "Navigate To MenuItemFromArguments")
            Log.d(this::class.java.simpleName, "position: $position")
            // A position of -1 means no row holds that id. In that case the preference is left
            // set, so the target is tried again on the next resume.
            if (position != -1 && view != null && list.adapter != null) {
                // Cleared before the simulated click, so returning to this fragment does not open
                // the same item again.
                sharedPref.edit().putLong(NAVIGATE_TO_ID, -1L).apply()
                // The first getView call is only a probe. If building the cell throws, no click is
                // simulated, but the preference has already been cleared.
                val cellView = try {
                    list.adapter.getView(position, null, list)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d(this::class.java.simpleName, "cellView == null")
                    null
                }
                if (cellView != null) {
                    // Posting delays the click until the list has handled its pending layout work.
                    // performItemClick then calls the click listener set in onCreateView with a
                    // freshly built cell.
                    list.post {
                        list.performItemClick(
                                list.adapter.getView(position, null, list),
                                position,
                                list.getItemIdAtPosition(position)
                        )
                    }
                }
            }
        } else {
            Log.d(TAG, "noNavigationTarget - show 'more' menuItem list")
        }
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        if (view != null) {
        // Empties the parent that holds this fragment's view, which also removes any other views
        // in that parent.
        val parent = view!!.parent as ViewGroup
        parent.removeAllViews()
        }
        // Matches the registration in onCreate, so SyncManager stops calling this fragment after
        // it is destroyed.
        SyncManager.deregisterStylingCallback(this)
        super.onDestroy()
    }


    override fun onStylingSyncSucess(call: Call<List<Styling>>, response: Response<List<Styling>>) {
        // Does nothing when the fragment is detached or has no view, because the toolbar cannot be
        // looked up then.
        if (activity == null || view == null) {
        } else {
            (activity as MainActivity).setToolbarStyle(
                    view?.findViewById<View>(R.id.toolbar) as Toolbar
            )
        }
    }

    /**
     * A failed sync also restyles the toolbar, so it shows whatever styling MainActivity currently
     * holds, just as after a successful sync.
     */
    override fun onStylingSyncFailure(call: Call<List<Styling>>?, t: Throwable) {
        if (activity == null || view == null) {
        } else {
            (activity as MainActivity).setToolbarStyle(
                    view?.findViewById<View>(R.id.toolbar) as Toolbar
            )
        }
    }
}
