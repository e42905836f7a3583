/*
 * Drives the app's main screen from the menu stored in the local database. onCreate either opens
 * an event chooser or calls showMainScreen, which loads styling and the menu, builds the
 * bottom-navigation tabs and opens any link that arrived before the screen existed. Tab switches
 * go through showTab, which keeps the outgoing container's fragment state in savedTabStates and
 * replaces the one fragment in main_container; rebuilding the tabs drops those states. Syncs
 * started in onResume report back through onFullSyncSuccess, which re-reads the menu and rebuilds
 * the tabs only when the shown tab items serialize differently. Notification taps and links pass
 * through handleIntent and openAppLink, which either push a screen onto the current container or
 * switch to the tab that holds the target.
 */
package at.fenvaria.eventbert

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import at.fenvaria.eventbert.apiclient.FullSyncCallback
import at.fenvaria.eventbert.apiclient.SyncFlagManager
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.ContentType
import at.fenvaria.eventbert.data.menuitem.MenuItem
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.notification.MyFirebaseMessagingService
import at.fenvaria.eventbert.notification.ProximityNotificationUtils
import at.fenvaria.eventbert.notification.ReminderReceiver
import at.fenvaria.eventbert.onboarding.OnBoardingActivity
import at.fenvaria.eventbert.ui.ContainerFragment
import at.fenvaria.eventbert.ui.ContentFragment
import at.fenvaria.eventbert.ui.ContentListFragment
import at.fenvaria.eventbert.ui.EventChooserActivity
import at.fenvaria.eventbert.ui.EventChooserListActivity
import at.fenvaria.eventbert.ui.MoreFragment
import at.fenvaria.eventbert.ui.NotificationInboxFragment
import at.fenvaria.eventbert.util.DeepLinkParser
import at.fenvaria.eventbert.util.MyCookieHandler
import at.fenvaria.eventbert.util.PreferenceHelper
import at.fenvaria.eventbert.util.calendar.CalendarReceiver
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.Properties

/**
 * Launcher and hub. Without a chosen event it opens the event chooser; otherwise it shows the
 * event's first menu items plus More as bottom-navigation tabs, each a ContainerFragment with its
 * own back stack, and routes notification taps and deep links into them.
 */
class MainActivity : AppCompatActivity(), NavControllerInterface, FullSyncCallback {

    /**
     * Log tag, taken from the runtime class's simple name.
     */
    val TAG: String = javaClass.simpleName

    /**
     * The event's published menu sorted by seqnbr; the first MAX_TABS shown items are the tabs.
     */
    var menuList: List<MenuItem> = ArrayList()

    /**
     * A resume starts a full sync only while this is true; screens returning from a file chooser
     * clear it, and every resume sets it back.
     */
    var doInitialSync = true

    /**
     * Assigned in onCreate before any other method reads it.
     */
    private lateinit var bottomNavigation: BottomNavigationView
    /**
     * The shown menu tabs in order. Tab id n maps to tabItems[n - 1], so menu tab ids start at 1
     * and MORE_TAB_ID lies outside that range.
     */
    private var tabItems: List<MenuItem> = ArrayList()
    /**
     * Keyed by fragment tag TAB_TAG + tab id, e.g. "tab_2". An entry is removed when its tab is
     * shown again, so each saved state is restored at most once.
     */
    private val savedTabStates = HashMap<String, Fragment.SavedState?>()
    /**
     * Weak references, so badges of toolbars whose views are gone are not kept alive; dead entries
     * are pruned in updateNotificationBadgeInToolbar.
     */
    private val notificationBadges = ArrayList<WeakReference<View>>()
    /**
     * Set by showMainScreen. Until then, resume syncs, sync refreshes and link handling are held
     * back, and links are stored for later instead.
     */
    private var mainScreenShown = false
    /**
     * Stops a second onboarding launch while one is open; cleared when it returns.
     */
    private var onboardingShown = false

    // The messaging service broadcasts after each stored push; the badge follows it while shown.
    private val messageReceivedReceiver = object : BroadcastReceiver() {
        // Registered only between onResume and onPause, so it fires only while this screen is in
        // the foreground.
        override fun onReceive(context: Context, intent: Intent) = updateNotificationBadgeInToolbar()
    }

    /**
     * RESULT_OK means an event was chosen, so its tabs start without the states kept for the
     * previous event. Any other result while there is still no event code finishes the activity,
     * because there is nothing to show.
     */
    private val eventChooserLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                resetSavedFragmentStates()
                showMainScreen()
            } else if (!PreferenceHelper.checkEventCodeSet(this)) {
                finish()
            }
        }

    /**
     * onboardingShown is cleared first so that onboarding can be launched again. The version is
     * stored only when the user finished or skipped, so any other result lets
     * showOnboardingIfNeeded offer it again on the next refresh.
     */
    private val onboardingLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onboardingShown = false
            val version = SyncManager.styling?.eventApp?.onBoarding?.version
            if (version != null && (result.resultCode == OnBoardingActivity.FINISH_WITH_RESULT_OK ||
                        result.resultCode == OnBoardingActivity.FINISH_WITH_RESULT_SKIP)) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(ONBOARDING_VERSION, version).apply()
            }
        }

    /**
     * The chosen_language extra carries an event code. A cancel, or a missing or empty code,
     * changes nothing.
     */
    private val languageChooserLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            val eventCode = result.data?.getStringExtra("chosen_language")
            if (result.resultCode == Activity.RESULT_OK && !eventCode.isNullOrEmpty()) {
                switchEvent(eventCode)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        bottomNavigation = findViewById(R.id.bottom_navigation)
        bottomNavigation.labelVisibilityMode = NavigationBarView.LABEL_VISIBILITY_LABELED
        // Returning true marks the tapped item as selected after its container is shown.
        bottomNavigation.setOnItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }
        // The database must exist before showMainScreen reads styling and the menu from it.
        DatabaseHandler.createDBIfNecessary(this)
        // Paired with the deregistration in onDestroy.
        SyncManager.registerFullSyncCallback(this)
        // A container restored by the fragment manager must reuse its restored child.
        (supportFragmentManager.findFragmentById(R.id.main_container) as? ContainerFragment)
            ?.arguments?.putBoolean(ContainerFragment.RESUME_WITH_STATE, true)

        // With a stored event code, the tab id from the saved state is passed on and is used only
        // if that tab still exists. Otherwise the chooser opens with no warning and no back
        // button.
        if (PreferenceHelper.checkEventCodeSet(this)) {
            showMainScreen(savedInstanceState?.getInt(SELECTED_TAB))
        } else {
            startEventChooser(false, false, false)
        }
    }

    // After onStart: the tab's container has built its root screen, which a link's screen goes on top of.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Only a first start handles the launching intent. A recreated activity would otherwise
        // act on the same notification or link a second time.
        if (savedInstanceState == null) {
            handleIntent(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes getIntent return this intent from now on.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        MyApplication.mainActivityResumed()
        // Needs the main screen to exist and no full sync to be running. A screen that cleared
        // doInitialSync skips exactly one resume.
        if (doInitialSync && mainScreenShown && !SyncManager.fullSyncInProgress) {
            // incremental unless a full sync was asked for (app update, push while in background)
            SyncManager.startFullSync(this, SyncManager.getValidToken(this), false,
                !SyncFlagManager.getShouldDoFullSyncFlag(this))
        }
        // Reset after the check, so only the single resume right after such a screen is skipped.
        doInitialSync = true
        // Refreshed before the receiver is registered, which covers pushes that arrived while
        // paused.
        updateNotificationBadgeInToolbar()
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceivedReceiver,
            IntentFilter(MyFirebaseMessagingService.MESSAGE_RECEIVED_UPDATE))
    }

    override fun onPause() {
        // Balances the registration in onResume. Pushes that arrive while paused do not touch the
        // badges; the next onResume refreshes them instead.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceivedReceiver)
        MyApplication.mainActivityPaused()
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores 1..n for a menu tab or MORE_TAB_ID for More. buildTabs checks this id against the
        // rebuilt menu before using it.
        outState.putInt(SELECTED_TAB, bottomNavigation.selectedItemId)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        SyncManager.deregisterFullSyncCallback(this)
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first goes to the container's own handling, then pops one screen of the tab's stack
        // while keeping its root entry. With one entry or fewer left, the activity's default back
        // runs.
        val container = supportFragmentManager.findFragmentById(R.id.main_container) as? ContainerFragment
        if (container != null) {
            if (container.onBackPressed()) return
            if (container.childFragmentManager.backStackEntryCount > 1) {
                container.childFragmentManager.popBackStack()
                return
            }
        }
        super.onBackPressed()
    }

    private fun showMainScreen(restoredTabId: Int? = null) {
        // Styling and the sync manager's shared menu are filled from the database only when no
        // sync has set them yet.
        if (SyncManager.styling == null) {
            SyncManager.styling = DatabaseHandler.getStylingObject(this)
        }
        // The local menu is re-read on every call and sorted by seqnbr.
        menuList = DatabaseHandler.getCompleteMenuItems(this).sortedWith(InitMenuSeqnbrComparator<MenuItem>())
        if (SyncManager.menuList == null) {
            SyncManager.menuList = menuList
        }
        // The tabs are built before mainScreenShown is set and before a stored link is opened, so
        // the link finds its tab.
        buildTabs(restoredTabId)
        mainScreenShown = true
        showOnboardingIfNeeded()
        // A link that handleIntent stored before the main screen existed is taken out once and
        // opened here.
        val pendingLink = PreferenceHelper.consumeDeepLinkUrl(this)
        if (pendingLink.isNotEmpty()) {
            openAppLink(pendingLink)
        }
    }

    /**
     * Re-reads the menu after a sync; the tabs are rebuilt only when a tab's menu item (with its
     * contents, collections, blogs, calendars and quizzes) changed.
     */
    private fun refreshMainScreen() {
        // The old tabs are kept as Gson JSON, so a change in any serialized field of a tab's item
        // counts as a change.
        val oldTabs = Gson().toJson(tabItems)
        menuList = DatabaseHandler.getCompleteMenuItems(this).sortedWith(InitMenuSeqnbrComparator<MenuItem>())
        // The selection is the same as in buildTabs: first take MAX_TABS items, then drop hidden
        // ones. For example, with items 1 to 5 and item 2 deleted, only 1, 3 and 4 are tabs; item
        // 5 never moves up.
        if (Gson().toJson(menuList.take(MAX_TABS).filter { checkIfMenuItemShouldBeShown(it) }) != oldTabs) {
            resetSavedFragmentStates()
            buildTabs(null)
        } else {
            // Unchanged tabs keep their containers and saved states; only colours and label size
            // are applied again.
            styleBottomNavigation()
        }
        updateNotificationBadgeInToolbar()
        // A sync may bring styling with a new onboarding version.
        showOnboardingIfNeeded()
    }

    private fun buildTabs(restoredTabId: Int?) {
        // Each tab gets menu id index + 1, so showTab maps an id back to tabItems[id - 1]. More
        // gets MORE_TAB_ID and the last position.
        tabItems = menuList.take(MAX_TABS).filter { checkIfMenuItemShouldBeShown(it) }
        val menu = bottomNavigation.menu
        menu.clear()
        tabItems.forEachIndexed { index, item ->
            val iconId = item.menuItemHeader.icon?.let {
                // Icon names become drawable names by replacing hyphens with underscores, e.g.
                // "ic-home" becomes ic_home. getIdentifier returns 0 when no drawable matches.
                resources.getIdentifier(it.replace("-", "_"), "drawable", packageName)
            } ?: 0
            menu.add(Menu.NONE, index + 1, index, item.menuItemHeader.title).setIcon(iconId)
        }
        menu.add(Menu.NONE, MORE_TAB_ID, tabItems.size, getString(R.string.title_more_fragment))
        styleBottomNavigation()

        // A restored id is used only if that tab still exists after the rebuild. Otherwise the
        // first item is used, which is More when no menu tab is shown. Without a restored id, the
        // tab is built fresh.
        val tabId = if (restoredTabId != null && menu.findItem(restoredTabId) != null) restoredTabId
            else menu.getItem(0).itemId
        showTab(tabId, restoredTabId == null)
        // Setting the selection also fires the item listener. Its showTab call returns early,
        // because the container with this tag is already current.
        bottomNavigation.selectedItemId = tabId
    }

    /**
     * Shows the container of a tab; the tab's saved state is restored unless a fresh one is wanted.
     * A fresh tab comes with rebuilt tabs, so the outgoing container's state is not kept either.
     */
    private fun showTab(tabId: Int, fresh: Boolean = false) {
        // For example "tab_2" for the second menu tab and "tab_100" for More.
        val tag = TAB_TAG + tabId
        val current = supportFragmentManager.findFragmentById(R.id.main_container)
        if (current != null && current.tag == tag && !fresh) return
        // The outgoing tab's state is kept only on a plain switch. The tag is non-null for
        // containers added by this method.
        if (current != null && current.tag != tag && current.isAdded && !fresh) {
            savedTabStates[current.tag!!] = supportFragmentManager.saveFragmentInstanceState(current)
        }
        val container = if (tabId == MORE_TAB_ID) {
            ContainerFragment.newInstance(getString(R.string.title_more_fragment), MORE_MENU_ITEM_ID, "MoreFragment")
        } else {
            // If an id has no tab item, or createContainer does not handle the item's type,
            // nothing changes and the current container stays.
            tabItems.getOrNull(tabId - 1)?.let { createContainer(it) }
        } ?: return
        // The entry is removed even when fresh is true, so a fresh build throws the old state
        // away.
        val state = savedTabStates.remove(tag)
        if (state != null && !fresh) {
            container.setInitialSavedState(state)
            // Tells the container to reuse the child restored from that state instead of building
            // its root screen again.
            container.requireArguments().putBoolean(ContainerFragment.RESUME_WITH_STATE, true)
        }
        // commitNow makes the new container current at once, so the next findFragmentById and tag
        // check already see it.
        supportFragmentManager.beginTransaction().replace(R.id.main_container, container, tag).commitNow()
    }

    private fun createContainer(item: MenuItem): Fragment? {
        val header = item.menuItemHeader
        val title = header.title
        val id = header.id
        // Markdown is shown inline only when the item has exactly one content and that content is
        // of MARKDOWN type.
        val markdown = item.content?.singleOrNull()?.takeIf { it.type == ContentType.MARKDOWN.name }?.markdown
        // Types are matched case-insensitively. An unknown type gives null, and showTab then keeps
        // the current screen.
        return when (header.type.uppercase(Locale.ROOT)) {
            "CONTENT" -> if (markdown != null) {
                ContainerFragment.newInstance(title, markdown, id, "MarkdownContentFragment", false)
            } else if (item.content?.size == 1 || header.url != null) {
                urlFromMenuItem(item)?.let {
                    ContainerFragment.newInstance(title, it, id, "ContentFragment", null, header.disable_pull_to_refresh, false)
                }
            } else {
                // Zero or several contents give a list of the item's contents.
                ContainerFragment.newInstance(title, id, ArrayList(item.content ?: emptyList()), header.headerImg,
                    header.disable_pull_to_refresh, "ContentListFragment", false, ContentListFragment.Companion.ListType.DEFAULT)
            }
            "AGENDA" -> ContainerFragment.newInstance(title, id, "AgendaFragment")
            "CALENDAR" -> ContainerFragment.newInstance(title, id, item.calendar ?: ArrayList(), "CalendarListFragment", false)
            "FAVOURITES" -> ContainerFragment.newInstance(title, id, "FavoritesFragment", false)
            "ROOMS" -> ContainerFragment.newInstance(title, id, header.headerImg, "RoomsFragment", false)
            "MAP" -> ContainerFragment.newInstance(title, id, "MapFragment")
            "EXTERNAL" -> header.url?.let {
                // Needs a header url; without one the result is null.
                ContainerFragment.newInstance(title, it, id, "ContentFragment", null, true, false, isExternalLink = true)
            }
            "COLLECTION" -> if (item.collection == null || item.collection!!.size <= 1) {
                urlFromMenuItem(item)?.let {
                    ContainerFragment.newInstance(title, it, id, "ContentFragment",
                        item.collection?.firstOrNull()?.collectionHeader?.id, header.disable_pull_to_refresh, false)
                }
            } else {
                // A missing quiz position falls back to MenuItem.QuizPositionTop.
                ContainerFragment.newInstance(item.collection, title, id, header.quiz_position ?: MenuItem.QuizPositionTop,
                    "CollectionListFragment", false)
            }
            "BLOG" -> if (item.blog?.size == 1) {
                ContainerFragment.newInstance(title, id, item.blog!![0], header.headerImg, "BlogFragment", false)
            } else {
                ContainerFragment.newInstance(title, id, item.blog ?: ArrayList(), "BlogListFragment", false)
            }
            "TIME_LINE" -> ContainerFragment.newInstance(title, header.time_line, id,
                DeepLinkParser.getTimelineTargetPosting(), "TimelineFragmentCompose", false)
            "QUIZ" -> if ((item.quiz?.size ?: 0) <= 1) {
                ContainerFragment.newInstance(title, item.quiz?.firstOrNull(), id, "QuizFragment", false)
            } else {
                ContainerFragment.newInstance(title, ArrayList(item.quiz!!), id, "QuizListFragment", false)
            }
            "SETTINGS" -> ContainerFragment.newInstance(title, id, "SettingsFragment", false)
            else -> null
        }
    }

    /**
     * Same priority as the More list: header url, first content, first collection.
     */
    private fun urlFromMenuItem(item: MenuItem): String? {
        // The first non-null value wins. For example, a null header url with contents [a, b] gives
        // a's contentUrl.
        return item.menuItemHeader.url
            ?: item.content?.firstOrNull()?.contentUrl
            ?: item.collection?.firstOrNull()?.collectionHeader?.contentCollectionUrl
    }

    private fun styleBottomNavigation() {
        val styling = SyncManager.styling ?: return
        // Color.parseColor throws IllegalArgumentException on a malformed string, so every styling
        // colour used here must parse.
        bottomNavigation.setBackgroundColor(Color.parseColor(styling.tabBarBarTintColor))
        // The first matching state set wins. Checked items use tabBarTintColor, and the empty set
        // matches every other item, which then uses tabBarItemTextColor.
        val itemColors = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(Color.parseColor(styling.tabBarTintColor), Color.parseColor(styling.tabBarItemTextColor))
        )
        bottomNavigation.itemIconTintList = itemColors
        bottomNavigation.itemTextColor = itemColors
        // A size of 0 or less keeps the default label size.
        if (styling.tabBarItemFontSize > 0) {
            setTextSize(bottomNavigation, styling.tabBarItemFontSize.toFloat())
        }
    }

    private fun setTextSize(view: View, size: Float) {
        // Walks the whole subtree depth-first and sets the size on each TextView found, in scaled
        // pixels.
        if (view is TextView) view.textSize = size
        if (view is ViewGroup) for (i in 0 until view.childCount) setTextSize(view.getChildAt(i), size)
    }

    /**
     * Hidden: deleted items and items whose kind of content is missing (the More list filters
     * with this too).
     */
    fun checkIfMenuItemShouldBeShown(item: MenuItem): Boolean {
        val header = item.menuItemHeader
        // Deleted items are hidden whatever their type.
        if (header.deleted) return false
        // CONTENT and COLLECTION items are shown with a header url alone, while EXTERNAL needs a
        // non-empty url. Types not listed, such as FAVOURITES, ROOMS and SETTINGS, are always
        // shown.
        return when (header.type.uppercase(Locale.ROOT)) {
            "CONTENT" -> header.url != null || item.getNumberOfUndeletedContents() > 0
            "COLLECTION" -> header.url != null || item.getNumberOfUndeletedCollections() > 0
            "QUIZ" -> item.getNumberOfUndeletedQuiz() > 0
            "BLOG" -> item.getNumberOfUndeletedBlog() > 0
            "CALENDAR" -> item.getNumberOfUndeletedCalendar() > 0
            "MAP" -> item.getNumberOfUndeletedMapViewItems() > 0
            "AGENDA" -> item.getNumberOfUndeletedAgendaItems() > 0
            "TIME_LINE" -> item.hasTimelineItem()
            "EXTERNAL" -> !header.url.isNullOrEmpty()
            else -> true
        }
    }

    private fun showOnboardingIfNeeded() {
        val styling = SyncManager.styling ?: return
        val onboarding = styling.eventApp?.onBoarding ?: return
        // -1 when nothing is stored, so on a first run any version other than -1 is shown.
        val storedVersion = PreferenceManager.getDefaultSharedPreferences(this).getInt(ONBOARDING_VERSION, -1)
        if (onboardingShown || onboarding.pages.isNullOrEmpty() || storedVersion == onboarding.version) return
        onboardingShown = true
        val intent = Intent(this, OnBoardingActivity::class.java)
        // The event app part of the styling is passed as JSON.
        intent.putExtra(OnBoardingActivity.EVENT_APP, Gson().toJson(styling.eventApp))
        intent.putExtra(OnBoardingActivity.ONBOARDING_BACKGROUND_COLOR, styling.onboardingBackgroundColor)
        intent.putExtra(OnBoardingActivity.ONBOARDING_TITLE_COLOR, styling.onboardingTitleColor)
        intent.putExtra(OnBoardingActivity.ONBOARDING_TEXT_COLOR, styling.onboardingTextColor)
        onboardingLauncher.launch(intent)
    }

    override fun addChildFragment(fragment: Fragment?) {
        // A null fragment is ignored. The fragment goes onto the current tab's container, so
        // nothing happens when no ContainerFragment is shown.
        if (fragment == null) return
        (supportFragmentManager.findFragmentById(R.id.main_container) as? ContainerFragment)?.showFragment(fragment)
    }

    fun setToolbarStyle(toolbar: Toolbar, title: String?) {
        val titleView: TextView? = toolbar.findViewById(R.id.toolbar_title)
        titleView?.text = title ?: ""
        val styling = SyncManager.styling
        // Without styling, only the title is set and the bell is still added.
        if (styling != null) {
            titleView?.textSize = styling.navBarTitleFontSize.toFloat()
            titleView?.setTextColor(Color.parseColor(styling.navBarTitleColor))
            // toolbars without a title view (content lists, blogs) show their own title
            toolbar.setTitleTextColor(Color.parseColor(styling.navBarTitleColor))
            toolbar.setBackgroundColor(Color.parseColor(styling.navBarBackgroundColor))
            // The flag is needed for statusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor(styling.navBarBackgroundColor)
            // statusBarDarkMode asks for dark status bar icons
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars =
                styling.statusBarDarkMode == true
        }
        addNotificationBell(toolbar)
    }

    /**
     * Re-styles a toolbar after a sync, keeping its title.
     */
    fun setToolbarStyle(toolbar: Toolbar) {
        setToolbarStyle(toolbar, toolbar.findViewById<TextView>(R.id.toolbar_title)?.text?.toString())
    }

    /**
     * Shows a back arrow tinted in the styling's tint colour, or removes it.
     */
    fun setToolbarStyle(toolbar: Toolbar, showBack: Boolean) {
        if (!showBack) {
            toolbar.navigationIcon = null
            return
        }
        // mutate keeps the colour filter from tinting other users of the shared drawable.
        val backArrow = ResourcesCompat.getDrawable(resources, R.drawable.baseline_arrow_back, null)?.mutate()
        SyncManager.styling?.let {
            backArrow?.colorFilter = PorterDuffColorFilter(Color.parseColor(it.navBarTintColor), PorterDuff.Mode.SRC_ATOP)
        }
        toolbar.navigationIcon = backArrow
        toolbar.setNavigationContentDescription(R.string.content_label_toolbar_back_button)
    }

    private fun addNotificationBell(toolbar: Toolbar) {
        var item = toolbar.menu.findItem(R.id.toolbar_notification_action)
        // The bell is added once per toolbar. Later calls find it by id and only tint it again and
        // refresh its badge.
        if (item == null) {
            item = toolbar.menu.add(Menu.NONE, R.id.toolbar_notification_action, Menu.NONE, "")
            item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS)
            item.setActionView(R.layout.toolbar_notification_action)
            item.actionView?.setOnClickListener { openNotificationInbox() }
            item.actionView?.findViewById<View>(R.id.toolbar_notification_badge)?.let {
                // Only new bells are tracked, so a toolbar that is restyled many times adds a
                // single reference.
                notificationBadges.add(WeakReference(it))
            }
        }
        SyncManager.styling?.let {
            item.actionView?.findViewById<ImageView>(R.id.toolbar_notification_bell)
                ?.setColorFilter(Color.parseColor(it.navBarTintColor))
        }
        item.actionView?.findViewById<View>(R.id.toolbar_notification_badge)?.visibility =
            if (hasUnreadNotifications()) View.VISIBLE else View.GONE
    }

    private fun hasUnreadNotifications(): Boolean {
        // Any unread stored notification shows the badge; an empty table hides it.
        return DatabaseHandler.getDB().notificationDao().getAllNotificationsAsync().any { !it.isRead }
    }

    private fun openNotificationInbox() {
        NotificationInboxFragment.newInstance().show(supportFragmentManager, NotificationInboxFragment::class.java.simpleName)
    }

    fun updateNotificationBadgeInToolbar() {
        // Pruning first means the database is not read at all when no badge view is still alive.
        notificationBadges.removeAll { it.get() == null }
        if (notificationBadges.isEmpty()) return
        val visibility = if (hasUnreadNotifications()) View.VISIBLE else View.GONE
        notificationBadges.forEach { it.get()?.visibility = visibility }
    }

    fun logFirebaseEvent(eventCode: String,
                         itemId: Long = -1,
                         itemName: String = "",
                         menuItemIndex: Long = -1,
                         fromWhere: String = "") {
        (application as MyApplication).logFirebaseEvent(eventCode, itemId, itemName, menuItemIndex, fromWhere)
    }

    /**
     * Reads a key of res/raw/config (java.util.Properties); null for a missing key or file.
     */
    fun readPropertyByName(context: Context, name: String): String? {
        try {
            val properties = Properties()
            // use closes the stream even when load throws.
            context.resources.openRawResource(R.raw.config).use { properties.load(it) }
            return properties.getProperty(name, null)
        } catch (e: Resources.NotFoundException) {
            Log.e(TAG, "Unable to find the config file: " + e.message)
        } catch (e: IOException) {
            Log.e(TAG, "Failed to open config file")
        }
        return null
    }

    /**
     * The event-list chooser when res/raw/config has event_chooser_list=true, else the code chooser; both take
     * the same extras and answer RESULT_OK.
     */
    fun startEventChooser(ignoreSetEventCode: Boolean, showWarning: Boolean, backButton: Boolean) {
        // Only the exact value "true" picks the list. A missing key, a missing file or "TRUE"
        // picks the code chooser.
        val chooser = if (readPropertyByName(this, "event_chooser_list") == "true") EventChooserListActivity::class.java
            else EventChooserActivity::class.java
        val intent = Intent(this, chooser)
        intent.putExtra(EventChooserActivity.IGNORE_SET_EVENTCODE, ignoreSetEventCode)
        intent.putExtra(EventChooserActivity.SHOW_WARNING, showWarning)
        intent.putExtra(EventChooserActivity.BACK_BUTTON, backButton)
        eventChooserLauncher.launch(intent)
    }

    fun startLanguageChooser(intent: Intent) {
        languageChooserLauncher.launch(intent)
    }

    /**
     * Drops the kept tab states, so every tab is built anew from the menu.
     */
    fun resetSavedFragmentStates() {
        savedTabStates.clear()
    }

    /**
     * Registers this device's current push token with the event server.
     */
    fun updateFCM() {
        // The token is stored first and then the server update runs. A failed token request stores
        // and sends nothing.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(MyFirebaseMessagingService.FCM_TOKEN, task.result).apply()
                SyncManager.updateFCMDevice(applicationContext)
            }
        }
    }

    /**
     * Switches to the event code of a chosen language, dropping everything of the previous one.
     */
    private fun switchEvent(eventCode: String) {
        // The base url becomes the flavor prefix + event code + "/", e.g. code "abc" gives prefix
        // + "abc/".
        PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putString("url_key", getString(R.string.FLAVOR_URL_PREFIX) + eventCode + "/").apply()
        // The new url is set before the reset and before the closing sync. The old event's alerts,
        // cookies, flags and tables are cleared before the new event is fetched.
        SyncManager.resetUrl(this, null)
        ProximityNotificationUtils.cancelProximityAlerts(this)
        SyncManager.setUnreadNotification(false, this)
        PreferenceHelper.clearOnboardingVersion(this)
        PreferenceHelper.clearSubscribedCalendars(this)
        // Cookies are removed using the stored favourites, so this must run before clearFavorites
        // empties them.
        MyCookieHandler.removeAllFavouriteCookies(PreferenceHelper.loadFavorites(this), this)
        PreferenceHelper.clearFavorites(this)
        SyncFlagManager.clearAllSyncFlagsAndTimestamps(this)
        DatabaseHandler.clearAllTables(this)
        resetSavedFragmentStates()
        updateFCM()
        // Fetches the new event without a token; on success onFullSyncSuccess refreshes the tabs.
        SyncManager.startFullSync(this, null, false)
    }

    fun openExternalUrl(url: String) {
        try {
            // When no app can open the url, the exception is printed and nothing opens.
            CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(url))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the tab of a menu item, or More (which then opens the item) when it is not a tab.
     * With clearBackStack the tab starts at its root screen, which picks up pending targets.
     */
    fun navigateToAppLinkTarget(menuItemId: Long, clearBackStack: Boolean) {
        // -1 means there is no target, and the call does nothing.
        if (menuItemId == -1L) return
        // A tab item maps to its tab id index + 1, e.g. index 2 gives id 3. Any other item is
        // stored under NAVIGATE_TO_ID for MoreFragment, and More is shown.
        val index = tabItems.indexOfFirst { it.menuItemHeader.id == menuItemId }
        val tabId = if (index != -1) {
            index + 1
        } else {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putLong(MoreFragment.NAVIGATE_TO_ID, menuItemId).apply()
            MORE_TAB_ID
        }
        // Dropping the kept state makes the tab start again from its root screen.
        if (clearBackStack) savedTabStates.remove(TAB_TAG + tabId)
        showTab(tabId, clearBackStack)
        // The listener's showTab call then returns early, because this tab's container is already
        // current.
        bottomNavigation.selectedItemId = tabId
    }

    private fun handleIntent(intent: Intent?) {
        intent ?: return
        val title = intent.getStringExtra(ReminderReceiver.NOTIFICATION_TITLE)
        val message = intent.getStringExtra(ReminderReceiver.NOTIFICATION_MESSAGE)
        // Reminder intents carry a title and a message; either one shows a dialog, whatever the
        // url handling below does.
        if (title != null || message != null) {
            AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.default_ok_button, null).show()
        }
        // A push tap carries the url as an extra, and a VIEW intent carries it as its data.
        val url = when (intent.action) {
            MyFirebaseMessagingService.NOTIFICATION_ACTION -> intent.getStringExtra(MyFirebaseMessagingService.URL_DATA_KEY)
            Intent.ACTION_VIEW -> intent.dataString
            else -> null
        }
        // Before the main screen exists, only the url is kept for showMainScreen. The favourites
        // and calendar flags are not acted on.
        if (!mainScreenShown) {
            if (!url.isNullOrEmpty()) PreferenceHelper.setDeepLinkUrl(url, this)
            return
        }
        when {
            // A url wins over both flags. Without a url, the favourites flag is checked before the
            // calendar flag.
            !url.isNullOrEmpty() -> openAppLink(url)
            intent.getBooleanExtra("notification", false) -> navigateToMenuType("FAVOURITES")
            intent.getBooleanExtra(CalendarReceiver.CALENDAR_NOTIFICATION, false) -> navigateToMenuType("CALENDAR")
        }
    }

    private fun navigateToMenuType(type: String) {
        // Takes the first item of that type in seqnbr order, even a hidden one, which then opens
        // through More. Nothing happens if no item has the type.
        menuList.firstOrNull { it.menuItemHeader.type.equals(type, ignoreCase = true) }?.let {
            navigateToAppLinkTarget(it.menuItemHeader.id, true)
        }
    }

    /**
     * App links (quiz, agenda item, reminder) open their screen; content, quiz and timeline paths
     * open the menu item holding them; any other web url opens as a content page.
     */
    private fun openAppLink(url: String) {
        // When handleAppLink takes the url, the screen it left behind is taken out, cleared and
        // pushed onto the current tab.
        if (DeepLinkParser.handleAppLink(this, url, BASE_URL)) {
            addChildFragment(DeepLinkParser.getAndClearLastLinkFragment())
            return
        }
        // Segments are matched anywhere in the path, in the order content, quiz, timeline. For
        // example, a path that holds both /content/ and /quiz/ counts as content.
        val path = Uri.parse(url).path ?: ""
        val menuItemId = when {
            path.contains("/content/") ->
                DeepLinkParser.getMenuItemIdByContentId(DeepLinkParser.parseContentAppLink(path), this)
            path.contains("/quiz/") -> DeepLinkParser.getMenuItemIdByQuizId(DeepLinkParser.parseQuizAppLink(path))
            path.contains("/time_line/") -> {
                val postingId = DeepLinkParser.parseTimelineAppLink(url)
                // Set before navigating, so createContainer hands this posting to the timeline
                // tab's fresh container.
                DeepLinkParser.setTimelineTargetPosting(postingId)
                DeepLinkParser.getMenuItemIdByTimelinePostingId(postingId, this)
            }
            else -> -1L
        }
        if (menuItemId != -1L) {
            navigateToAppLinkTarget(menuItemId, true)
        } else if (url.startsWith("http")) {
            addChildFragment(ContentFragment.newInstance("", url, null, true, false))
        }
    }

    override fun onFullSyncSuccess(queuedSyncs: ArrayList<String>, responseMap: HashMap<String, Any>) {
        // Posted to the UI thread because the refresh touches views. While the activity is stopped
        // the refresh is skipped, and onResume starts a new sync.
        runOnUiThread {
            if (mainScreenShown && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                refreshMainScreen()
            }
        }
    }

    override fun onFullSyncFailure(queuedSyncs: ArrayList<String>, responseMap: HashMap<String, Any>) {
        // The screen keeps showing what the database holds; nothing is retried here.
        Log.d(TAG, "initial sync failed, showing the stored data: $queuedSyncs")
    }

    companion object {
        /**
         * The base handed to handleAppLink to recognise the app's own links.
         */
        const val BASE_URL = "https://app.example/"
        /**
         * At most four menu tabs plus More, so the bar has up to five items.
         */
        const val MAX_TABS = 4
        /**
         * Lies above every menu tab id (1..MAX_TABS), so it cannot clash with one.
         */
        private const val MORE_TAB_ID = 100
        /**
         * The menu item id given to the More container.
         */
        private const val MORE_MENU_ITEM_ID = -2L
        private const val TAB_TAG = "tab_"
        private const val SELECTED_TAB = "selected_tab"
        private const val ONBOARDING_VERSION = "onboarding_version"
    }
}
