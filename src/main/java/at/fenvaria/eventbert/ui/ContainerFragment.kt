/*
 * Hosts one child screen inside a fixed container view and picks which child to show from its
 * argument bundle. The companion factories write a class-name string, a key taken from the menu
 * item id and per-screen extras into the arguments, with lists and objects stored as Gson JSON
 * strings. onViewCreated reads them back and does one of two things: it builds the matching child
 * through that child's own newInstance and passes it to showFragment, or, when RESUME_WITH_STATE
 * is set, it only looks up the child the fragment manager already restored. showFragment caches
 * the child in currentFragment and, when a key exists, pushes it onto the child back stack under
 * the key plus the next depth, while a back stack listener keeps that depth in count.
 * onBackPressed forwards the back press to the cached child if it implements OnBackPressed.
 */
package at.fenvaria.eventbert.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.Collection
import at.fenvaria.eventbert.data.ContentObject
import at.fenvaria.eventbert.data.Quiz
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoom
import at.fenvaria.eventbert.data.menuitem.MenuItem
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.ui.calendar.CalendarListFragment
import at.fenvaria.eventbert.ui.quiz.QuizFragment
import at.fenvaria.eventbert.ui.quiz.QuizListFragment
import at.fenvaria.eventbert.ui.timeline.TimelineFragmentCompose
import at.fenvaria.eventbert.util.OnBackPressed
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Locale

class ContainerFragment : Fragment() {

    val TAG: String = javaClass.simpleName

    /**
     * The child last shown or found in R.id.container_fragment. It is null until onViewCreated
     * sets it, after clearCurrentContainerFragment, or when a restore lookup fails its cast;
     * onBackPressed reads the container again whenever it is null.
     */
    var currentFragment: Fragment? = null

    /**
     * Depth of the child back stack, used by showFragment to number the next entry. It is
     * refreshed by backStackChangeListener and, on recreation, in onCreateView; a new instance
     * starts at 0.
     */
    private var count = 0

    /**
     * Base for back stack entry names, read from the KEY argument (the menu item id as text). It
     * stays empty when the factory put no KEY, and then showFragment replaces the child without
     * adding a back stack entry.
     */
    private var key: String = ""

    /**
     * Class-name string that selects the branch in onViewCreated; it must equal one of the
     * literals there exactly, case included.
     */
    private var fragmentClass: String = ""

    /**
     * Keeps count equal to the child back stack size each time an entry is pushed or popped, so
     * the next name built in showFragment follows the real depth.
     */
    private var backStackChangeListener = FragmentManager.OnBackStackChangedListener {
        count = childFragmentManager.backStackEntryCount
    }

    /**
     * Drops the cached child without touching the fragment manager, so the next onBackPressed
     * looks it up again from the container.
     */
    fun clearCurrentContainerFragment() {
        currentFragment = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // On recreation the child fragment manager has already restored its back stack, so count
        // is resynced here before any new entry is pushed and numbered from it.
        if (savedInstanceState != null) count = childFragmentManager.backStackEntryCount
        return inflater.inflate(R.layout.container_fragment_layout, container, false)
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments nothing is shown and the container stays empty; every factory in the
        // companion sets a bundle.
        if (arguments != null) {
            // A missing KEY becomes the empty string, which sends showFragment down the
            // no-back-stack path.
            key = requireArguments().getString(KEY) ?: ""
            // FRAGMENT_CLASS is required here: the !! throws if the bundle lacks it.
            fragmentClass = requireArguments().getString(FRAGMENT_CLASS)!!
            Log.d(TAG, "fragmentClass: " + fragmentClass)

            // Each branch has two modes. With RESUME_WITH_STATE false or absent (getBoolean
            // defaults to false), a new child is built from the arguments and shown. With it true,
            // the child the fragment manager restored is only looked up and cached. A class string
            // that matches no branch leaves the container empty.
            if (fragmentClass == "AgendaFragment") {
                if (!requireArguments().getBoolean(RESUME_WITH_STATE)) {
                    val title = requireArguments().getString(TITLE)
                    showFragment(AgendaFragment.newInstance(title))
                } else {
                    // The cast throws when the container holds another type or holds nothing,
                    // because casting null to a non-null type throws in Kotlin. The exception is
                    // caught, and currentFragment keeps its previous value, which onBackPressed
                    // then has to look up again.
                    try {
                        this.currentFragment =
                            childFragmentManager.findFragmentById(R.id.container_fragment) as AgendaFragment
                    } catch (e: Exception) {
                        Log.d(TAG, "failed to find and cast currentFragment")
                        e.printStackTrace()
                    }
                }
            } else if (fragmentClass == "MapFragment") {
                if (!requireArguments().getBoolean(RESUME_WITH_STATE)) {
                    // The map child is always created with false here; no argument feeds this
                    // flag.
                    showFragment(MapFragment.newInstance(false))
                } else {
                    try {
                        this.currentFragment =
                            childFragmentManager.findFragmentById(R.id.container_fragment) as MapFragment
                    } catch (e: Exception) {
                        Log.d(TAG, "failed to find and cast currentFragment")
                        e.printStackTrace()
                    }
                }
            } else if (fragmentClass == "ContentListFragment") {
                if (!requireArguments().getBoolean(RESUME_WITH_STATE)) {
                    val title = requireArguments().getString(TITLE)
                    val headerImg = requireArguments().getString(HEADER_IMAGE)
                    // FRAGMENT_BACK defaults to false when the factory did not put it.
                    val fragmentBack = requireArguments().getBoolean(FRAGMENT_BACK)
                    // Holds the enum name written by the content-list factory through
                    // listType.name.
                    val listTypeForArg = requireArguments().getString(ContentListFragment.LIST_TYPE)
                    val swipeToRefresh =
                        requireArguments().getBoolean(DISABLE_SWIPE_TO_REFRESH, false)

                    // The list arrives as the JSON that the matching factory wrote from an
                    // ArrayList<ContentObject>. It is decoded with ContentListFragment's type
                    // token and then cast to ArrayList for newInstance.
                    val jsonString = requireArguments().getString(ContentListFragment.CONTENT_LIST)
                    val tmpList =
                        Gson().fromJson(
                            jsonString,
                            ContentListFragment.CONTEN_LIST_TYPE
                        ) as ArrayList<ContentObject>

                    // The list type string is compared case-insensitively. For example,
                    // "blog_list" becomes BLOG_LIST, while null or any unknown name becomes
                    // DEFAULT.
                    val fragment = ContentListFragment.newInstance(
                        tmpList,
                        null,
                        headerImage = headerImg,
                        title = title,
                        type = when (listTypeForArg?.uppercase(Locale.ROOT)) {
                            "AGENDA_LIST".uppercase(Locale.ROOT) -> ContentListFragment.Companion.ListType.AGENDA_LIST
                            "BLOG_LIST".uppercase(Locale.ROOT) -> ContentListFragment.Companion.ListType.BLOG_LIST
                            else -> ContentListFragment.Companion.ListType.DEFAULT
                        },
                        fragmentBack = fragmentBack,
                        disableSwipeToRefresh = swipeToRefresh
                    )

                    showFragment(fragment)
                } else {
                    try {
                        this.currentFragment =
                            childFragmentManager.findFragmentById(R.id.container_fragment) as ContentListFragment
                    } catch (e: Exception) {
                        Log.d(TAG, "failed to find and cast currentFragment")
                        e.printStackTrace()
                    }
                }
            } else if (fragmentClass == "BlogFragment") {
                if (!requireArguments().getBoolean(RESUME_WITH_STATE)) {
                    val title = requireArguments().getString(TITLE)
                    val fragmentBack = requireArguments().getBoolean(FRAGMENT_BACK)
                    val jsonString = requireArguments().getString(BLOG_ITEM)
                    val headerImg = requireArguments().getString(HEADER_IMAGE)

                    // The blog id was stored by its factory as Gson JSON of a Long (17 becomes the
                    // string "17"), so it is decoded back to a Long here.
                    val blog: Long =
                        Gson().fromJson<Long>(jsonString, object : TypeToken<Long>() {}.type)

                    val fragment = BlogFragment.newInstance(
                        blog = blog,
                        title = title,
                        headerImage = headerImg,
                        fragmentBack = fragmentBack
                    )

                    showFragment(fragment)

                } else {
                    try {
                        this.currentFragment =
                            childFragmentManager.findFragmentById(R.id.container_fragment) as BlogFragment
                    } catch (e: Exception) {
                        Log.d(TAG, "failed to find and cast currentFragment")
                        e.printStackTrace()
                    }
                }
            } else if (fragmentClass == "BlogListFragment") {
                if (!requireArguments().getBoolean(RESUME_WITH_STATE)) {
                    val title = requireArguments().getString(TITLE)
                    val fragmentBack = requireArguments().getBoolean(FRAGMENT_BACK)
                    val jsonString = requireArguments().getString(ID_LIST)
                    // ID_LIST holds a JSON array of ids, such as "[3,5]", decoded with
                    // BlogListFragment's own type token into an ArrayList<Long>.
                    val blogList: ArrayList<Long> =
                        Gson().fromJson(jsonString, BlogListFragment.BLOG_ID_LIST_TYPE)

                    val fragment = BlogListFragment.newInstance(
                        blogList,
                        title,
                        fragmentBack
                    )

                    showFragment(fragment)

                } else {
                    try {
                        this.currentFragment =
                            childFragmentManager.findFragmentById(R.id.container_fragment) as BlogListFragment
                    } catch (e: Exception) {
                        Log.d(TAG, "failed to find and cast currentFragment")
                        e.printStackTrace()
                    }
                }
            } else if (fragmentClass == "CalendarListFragment") {
                // Logs which mode the calendar branch takes before choosing it.
                Log.d(
                    TAG,
                    "calendarListFragment state: " + requireArguments().getBoolean(RESUME_WITH_STATE)
                )

                if (!requireArguments().getBoolean(RESUME_WITH_STATE)) {
                    val title = requireArguments().getString(TITLE)
                    val fragmentBack = requireArguments().getBoolean(FRAGMENT_BACK)
                    val jsonString = requireArguments().getString(ID_LIST)
                    // The same ID_LIST JSON array is decoded here with CalendarListFragment's type
                    // token.
                    val calList: ArrayList<Long> =
                        Gson().fromJson(jsonString, CalendarListFragment.EVENTBERT_CALENDAR_LIST_TYPE)

                    val fragment = CalendarListFragment.newInstance(
                        title,
                        calList,
                        fragmentBack
                    )

                    showFragment(fragment)

                } else {
                    // foundFragment is declared outside the try so that the failure log can show
                    // what the container actually held when the cast failed.
                    var foundFragment: Fragment? = null
                    try {
                        foundFragment = childFragmentManager.findFragmentById(R.id.container_fragment)
                        this.currentFragment = foundFragment as CalendarListFragment
                    } catch (e: Exception) {
                        Log.d(TAG, "failed to find and cast currentFragment -> " + foundFragment)
                        e.printStackTrace()
                    }
                }
            } else if (fragmentClass == "QuizFragment") {
                if (!requireArguments().getBoolean(RESUME_WITH_STATE)) {
                    val title = requireArguments().getString(TITLE)
                    val fragmentBack = requireArguments().getBoolean(FRAGMENT_BACK)
                    // The quiz stays a JSON string and is passed to QuizFragment without parsing.
                    // The !! requires QUIZ to be present; Gson writes a null quiz as the string
                    // "null", which is non-null here.
                    val jsonString = requireArguments().getString(QUIZ)
                    val fragment = QuizFragment.newInstance(
                        title = title,
                        serializedQuiz = jsonString!!,
                        fragmentBack = fragmentBack,
                        context = requireContext()
                    )

                    showFragment(fragment)

                } else {
                    try {
                        this.currentFragment =
                            childFragmentManager.findFragmentById(R.id.container_fragment) as QuizFragment
                    } catch (e: Exception) {
                        Log.d(TAG, "failed to find and cast currentFragment")
                        e.printStackTrace()
                    }
                }
            } else if (fragmentClass == "QuizListFragment") {
                if (!requireArguments().getBoolean(RESUME_WITH_STATE)) {
                    val title = requireArguments().getString(TITLE)
                    val fragmentBack = requireArguments().getBoolean(FRAGMENT_BACK)
                    // The quiz list is likewise passed on as raw JSON; it must be present for the
                    // !! below.
                    val jsonString = requireArguments().getString(QUIZ_LIST)

                    val fragment = QuizListFragment.newInstance(
                        quizList = jsonString!!,
                        title = title,
                        fragmentBack = fragmentBack
                    )

                    showFragment(fragment)

                } else {
                    try {
                        this.currentFragment =
                            childFragmentManager.findFragmentById(R.id.container_fragment) as QuizListFragment
                    } catch (e: Exception) {
                        Log.d(TAG, "failed to find and cast currentFragment")
                        e.printStackTrace()
                    }
                }
            } else if (fragmentClass == "CollectionListFragment") {
                if (!requireArguments().getBoolean(RESUME_WITH_STATE)) {
                    val title = requireArguments().getString(TITLE)
                    val fragmentBack = requireArguments().getBoolean(FRAGMENT_BACK)
                    // COLLECTION_LIST and QUIZ_POSITION must both be non-null for the !! calls
                    // below; the collection list stays JSON and is parsed by the child.
                    val collectionList = requireArguments().getString(COLLECTION_LIST)
                    val quizPosition = requireArguments().getString(QUIZ_POSITION)

                    val fragment = CollectionListFragment.newInstance(
                        collectionList = collectionList!!,
                        title = title,
                        quizPosition = quizPosition!!,
                        fragmentBack = fragmentBack
                    )

                    showFragment(fragment)

                } else {
                    try {
                        this.currentFragment =
                            childFragmentManager.findFragmentById(R.id.container_fragment) as CollectionListFragment
                    } catch (e: Exception) {
                        Log.d(TAG, "failed to find and cast currentFragment")
                        e.printStackTrace()
                    }
                }

            } else if (fragmentClass == "ContentFragment") {
                if (!requireArguments().getBoolean(RESUME_WITH_STATE)) {
                    // Marks the path that builds a new ContentFragment rather than restoring one.
                    Log.d(TAG, "getFragment without savedInstanceState")

                    val title = requireArguments().getString(TITLE)
                    // CONTENT_URL is required; the !! in the call below throws if it is absent.
                    val url = requireArguments().getString(CONTENT_URL)
                    val fragmentBack = requireArguments().getBoolean(FRAGMENT_BACK)
                    val isExternalLink = requireArguments().getBoolean(IS_EXTERNAL_LINK)
                    // getLong yields 0 when COLLECTION_ID is absent; the ContentFragment factory
                    // below stores -1 for a null collection id, so 0 and -1 reach the child from
                    // different sources.
                    val collectionId = requireArguments().getLong(COLLECTION_ID)
                    // Both flags default to false when not put, so swipe-to-refresh stays enabled
                    // and the page is not treated as a blog.
                    val swipeToRefresh = requireArguments().getBoolean(DISABLE_SWIPE_TO_REFRESH, false)
                    val isBlog = requireArguments().getBoolean(IS_BLOG, false)

                    val fragment = ContentFragment.newInstance(
                        title = title,
                        url = url!!,
                        collectionId = collectionId,
                        fragmentBack = fragmentBack,
                        disableSwipeToRefresh = swipeToRefresh,
                        isExternalLink = isExternalLink,
                        isBlog = isBlog
                    )
                    showFragment(fragment)

                } else {
                    Log.d(TAG, "getFragment from savedInstanceState")
                    try {
                        this.currentFragment =
                            childFragmentManager.findFragmentById(R.id.container_fragment) as ContentFragment
                    } catch (e: Exception) {
                        Log.d(TAG, "failed to find and cast currentFragment to containerFragment")
                        e.printStackTrace()
                    }
                }
            } else if (fragmentClass == "MarkdownContentFragment") {
                if (!requireArguments().getBoolean(RESUME_WITH_STATE)) {
                    // The title is required in this branch only; the !! throws if TITLE is
                    // missing.
                    val title = requireArguments().getString(TITLE)!!
                    val content = requireArguments().getString(MARKDOWN_CONTENT)
                    val fragmentBack = requireArguments().getBoolean(FRAGMENT_BACK)
                    val fragment = MarkdownContentFragment.newInstance(
                        title = title,
                        content = content,
                        fragmentBack = fragmentBack
                    )
                    showFragment(fragment)

                } else {
                    try {
                        this.currentFragment =
                            childFragmentManager.findFragmentById(R.id.container_fragment) as MarkdownContentFragment
                    } catch (e: Exception) {
                        Log.d(TAG, "failed to find and cast currentFragment to MarkdownContentFrament")
                        e.printStackTrace()
                    }
                }

            } else if (fragmentClass == "FavoritesFragment") {
                if (!requireArguments().getBoolean(RESUME_WITH_STATE)) {
                    val title = requireArguments().getString(TITLE)
                    val fragmentBack = requireArguments().getBoolean(FRAGMENT_BACK)
                    showFragment(FavoritesFragment.newInstance(title, fragmentBack))
                } else {
                    try {
                        this.currentFragment =
                            childFragmentManager.findFragmentById(R.id.container_fragment) as FavoritesFragment
                    } catch (e: Exception) {
                        Log.d(TAG, "failed to find and cast currentFragment")
                        e.printStackTrace()
                    }
                }
            } else if (fragmentClass == "SettingsFragment") {
                if (!requireArguments().getBoolean(RESUME_WITH_STATE)) {
                    // SettingsFragment is always created with true here, whatever the arguments
                    // hold.
                    showFragment(SettingsFragment.newInstance(true))
                } else {
                    try {
                        this.currentFragment =
                            childFragmentManager.findFragmentById(R.id.container_fragment) as SettingsFragment
                    } catch (e: Exception) {
                        Log.d(TAG, "failed to find and cast currentFragment")
                        e.printStackTrace()
                    }
                }

            } else if (fragmentClass == "MoreFragment") {
                if (!requireArguments().getBoolean(RESUME_WITH_STATE)) {
                    // MoreFragment takes no arguments, so only the class string matters for this
                    // branch.
                    showFragment(MoreFragment.newInstance())
                } else {
                    try {
                        this.currentFragment =
                            childFragmentManager.findFragmentById(R.id.container_fragment) as MoreFragment
                    } catch (e: Exception) {
                        Log.d(TAG, "failed to find and cast currentFragment")
                        e.printStackTrace()
                    }
                }
            } else if (fragmentClass == "RoomsFragment") {
                if (!requireArguments().getBoolean(RESUME_WITH_STATE)) {
                    val title = requireArguments().getString(TITLE)
                    val fragmentBack = requireArguments().getBoolean(FRAGMENT_BACK)
                    val headerImg = requireArguments().getString(HEADER_IMAGE)
                    // The room list is filled at this point rather than passed in the arguments.
                    val tmpList = ArrayList<AgendaItemRoom>()

                    // Rooms come from SyncManager when its list is non-null and non-empty.
                    // Otherwise they are read from the database's non-deleted rooms, so an empty
                    // in-memory list also falls back to the database.
                    if (SyncManager.getRoomList() != null && SyncManager.getRoomList()!!.isNotEmpty()){
                        tmpList.addAll(SyncManager.getRoomList()!!)
                    } else {
                        val roomList = DatabaseHandler.DB.roomDao().getAllNonDeletedRoomsAsync()
                        tmpList.addAll(roomList)
                    }

                    val fragment = RoomsFragment.newInstance(
                        roomList = tmpList,
                        headerImage = headerImg,
                        title = title,
                        isMoreMenuItem = fragmentBack
                    )

                    showFragment(fragment)

                } else {
                    try {
                        this.currentFragment =
                            childFragmentManager.findFragmentById(R.id.container_fragment) as RoomsFragment
                    } catch (e: Exception) {
                        Log.d(TAG, "failed to find and cast currentFragment")
                        e.printStackTrace()
                    }
                }
            } else if (fragmentClass == "MarketPlaceListFragment"){
                if (!requireArguments().getBoolean(RESUME_WITH_STATE)) {
                    val gson = Gson()
                    val title = requireArguments().getString(TITLE)
                    val fragmentBack = requireArguments().getBoolean(FRAGMENT_BACK)
                    val jsonString = requireArguments().getString(ID_LIST)
                    // Decodes the ID_LIST JSON array with this class's own ID_LIST_TYPE token.
                    val list: ArrayList<Long> =
                        gson.fromJson(jsonString, ID_LIST_TYPE)

                    val fragment = MarketPlaceListFragment.newInstance(
                        list,
                        title,
                        fragmentBack
                    )

                    showFragment(fragment)

                } else {
                    try {
                        this.currentFragment =
                            childFragmentManager.findFragmentById(R.id.container_fragment) as MarketPlaceListFragment
                    } catch (e: Exception) {
                        Log.d(TAG, "failed to find and cast currentFragment to containerFragment")
                        e.printStackTrace()
                    }
                }
            } else if(fragmentClass == "TimelineFragmentCompose"){
                if (!requireArguments().getBoolean(RESUME_WITH_STATE)) {
                    val title = requireArguments().getString(TITLE)
                    val fragmentBack = requireArguments().getBoolean(FRAGMENT_BACK)
                    // Both ids fall back to 0 when their keys are absent, since getLong defaults
                    // to 0.
                    val timeline = requireArguments().getLong(TIMELINE)
                    val timelineTargetPosting = requireArguments().getLong(TIMELINE_TARGET_POSTING)

                    val fragment = TimelineFragmentCompose.newInstance(
                        title = title,
                        timelineId = timeline,
                        fragmentBack = fragmentBack,
                        targetPosting = timelineTargetPosting
                    )

                    showFragment(fragment)
                } else {
                    try {
                        this.currentFragment =
                            childFragmentManager.findFragmentById(R.id.container_fragment) as TimelineFragmentCompose
                    } catch (e: Exception) {
                        Log.d(TAG, "failed to find and cast currentFragment")
                        e.printStackTrace()
                    }
                }
            }
        }


    }

    /**
     * Returns true only when the current child handled the back press. false lets the caller
     * handle it, including when the container holds no child or a child without OnBackPressed.
     */
    fun onBackPressed(): Boolean {
        Log.d(TAG, "onBackPressed currentFragment: " + currentFragment)
        // After clearCurrentContainerFragment or a failed restore cast the cache is empty, so the
        // child is taken directly from the container before deciding.
        if (currentFragment == null) {
            currentFragment = childFragmentManager.findFragmentById(R.id.container_fragment)
        }

        if (currentFragment != null && currentFragment is OnBackPressed) {
            Log.d(TAG, "currentFragment is OnBackPressed")
            return (currentFragment as OnBackPressed).onBackPressed()
        }
        return false
    }

    /**
     * Shows a child in R.id.container_fragment and caches it. Both paths use replace, so at most
     * one child is visible in the container at a time.
     */
    fun showFragment(fragment: Fragment) {
        Log.d(TAG, "showFragment")

        // Empty key: the child replaces the container content with no back stack entry, so a back
        // press cannot return to the previous child through the child fragment manager.
        if (key.isEmpty()) {
            if (this.currentFragment != null) {
                val fragmentTransaction =
                    childFragmentManager.beginTransaction()
                fragmentTransaction.remove(this.currentFragment!!)
            }
            // The new child is cached before the commit, so onBackPressed reaches it even while
            // the transaction is still pending.
            this.currentFragment = fragment

            Log.d(javaClass.simpleName, "SHOW FRAGMENT key is EMPTY")
            childFragmentManager.beginTransaction().replace(R.id.container_fragment, fragment)
                .commit()

        } else {
            Log.d(javaClass.simpleName, "SHOW FRAGMENT key is NOT EMPTY")
            this.currentFragment = fragment
            // Back stack entries are named key plus the next depth as text. With key "42" and
            // count 0 the name is "421"; with count 1 it is "422".
            val fragKey: String = key + (count + 1).toString()
            // The entry name is also written into the child's arguments, but only if the child
            // already has an arguments bundle; otherwise this call does nothing.
            fragment.arguments?.putString(KEY, fragKey)
            // The same string serves as the fragment tag and the back stack entry name, so the
            // entry can be found by tag or popped by name.
            childFragmentManager.beginTransaction().replace(R.id.container_fragment, fragment, fragKey)
                .addToBackStack(fragKey).commit()
            // Registers the listener that updates count whenever this back stack changes.
            childFragmentManager.addOnBackStackChangedListener(backStackChangeListener)
        }
        // commit runs asynchronously, so the count logged here is the depth before this push takes
        // effect.
        Log.d(TAG, "childFragmentManager backstackEntryCount: " +count)
    }

    private fun logEvent() {
        Log.d(TAG, "logging Event")
        val event = getString(R.string.fa_menuItem_selected)

        val title = arguments?.getString(TITLE, "")!!
        val menuItemId = arguments?.getLong(MENU_ITEM_ID, -1L)!!

        val menuItems: List<MenuItem> =
            DatabaseHandler.DB.menuItemDao().getAllMenuItemsAsync()
        var menuItemPosition: Long = -1
        if (menuItems.isNotEmpty()) {
            // position of the menu item within the menu ordered by sequence number
            val sortedMenuItems = menuItems.sortedBy { it.menuItemHeader.seqnbr }
            sortedMenuItems.forEach {
                if (it.menuItemHeader.id == menuItemId) {
                    menuItemPosition = sortedMenuItems.indexOf(it).toLong()
                }
            }
        }

        if (menuItemPosition != -1L) {
            try {
                (activity as MainActivity).logFirebaseEvent(
                    event,
                    menuItemId,
                    title,
                    menuItemPosition
                )
            } catch (e: Exception) {
                Log.d(TAG, "Failed to log firebase event: $event")
                e.printStackTrace()
            }
        }
    }

    /**
     * The listener is removed and the cached child dropped so that neither keeps a reference once
     * this fragment is destroyed.
     */
    override fun onDestroy() {
        Log.d(TAG, "onDestroy called")
        childFragmentManager.removeOnBackStackChangedListener(backStackChangeListener)
        clearCurrentContainerFragment()
        System.gc()
        super.onDestroy()
    }

    companion object {
        /**
         * Base factory: KEY is the menu item id as text, so children shown by this instance go on
         * the back stack. It also stores the title, the numeric menu item id and the class string.
         */
        fun newInstance(
            title: String,
            menuItemId: Long,
            fragmentClass: String
        ): Fragment {
            val fragment = ContainerFragment()

            val args = Bundle()

            args.putString(KEY, menuItemId.toString())
            args.putString(TITLE, title)
            args.putLong(MENU_ITEM_ID, menuItemId)
            args.putString(FRAGMENT_CLASS, fragmentClass)
            fragment.arguments = args

            return fragment
        }

        /**
         * Same as the base factory but with no TITLE, so branches that read TITLE get null.
         */
        fun newInstance(
            menuItemId: Long,
            fragmentClass: String
        ): Fragment {
            val fragment = ContainerFragment()

            val args = Bundle()

            args.putString(KEY, menuItemId.toString())
            args.putString(FRAGMENT_CLASS, fragmentClass)
            fragment.arguments = args

            return fragment
        }

        /**
         * Adds FRAGMENT_BACK on top of the untitled factory; the bundle is the one that factory
         * just attached.
         */
        fun newInstance(
            menuItemId: Long,
            fragmentClass: String,
            fragmentBack: Boolean
        ): Fragment {
            val fragment = ContainerFragment.newInstance(menuItemId, fragmentClass)
            fragment.requireArguments().putBoolean(FRAGMENT_BACK, fragmentBack)
            return fragment
        }

        /**
         * Factory for ContentListFragment. The content list is stored as Gson JSON and the list
         * type as its enum name, which onViewCreated maps back case-insensitively.
         */
        fun newInstance(
            title: String,
            menuItemId: Long,
            contentList: ArrayList<ContentObject>,
            headerImg: String?,
            disableSwipeToRefresh: Boolean,
            fragmentClass: String,
            fragmentBack: Boolean,
            listType: ContentListFragment.Companion.ListType
        ): Fragment {
            val fragment = ContainerFragment.newInstance(title, menuItemId, fragmentClass)
            val toJson = Gson().toJson(contentList)
            fragment.requireArguments().putString(HEADER_IMAGE, headerImg)
            fragment.requireArguments().putString(CONTENT_LIST, toJson)
            fragment.requireArguments().putBoolean(DISABLE_SWIPE_TO_REFRESH, disableSwipeToRefresh)
            fragment.requireArguments().putBoolean(FRAGMENT_BACK, fragmentBack)
            fragment.requireArguments().putString(ContentListFragment.LIST_TYPE, listType.name)
            return fragment
        }

        /**
         * Titled base factory plus FRAGMENT_BACK; several factories below build on it.
         */
        fun newInstance(
            title: String,
            menuItemId: Long,
            fragmentClass: String,
            fragmentBack: Boolean
        ): Fragment {
            val fragment = ContainerFragment.newInstance(title, menuItemId, fragmentClass)
            fragment.requireArguments().putBoolean(FRAGMENT_BACK, fragmentBack)
            return fragment
        }

        /**
         * Adds a header image, which may be null; getString then returns null in onViewCreated.
         */
        fun newInstance(
            title: String,
            menuItemId: Long,
            headerImg: String?,
            fragmentClass: String,
            fragmentBack: Boolean
        ): Fragment {
            val fragment = ContainerFragment.newInstance(title, menuItemId, fragmentClass)
            fragment.requireArguments().putBoolean(FRAGMENT_BACK, fragmentBack)
            fragment.requireArguments().putString(HEADER_IMAGE, headerImg)
            return fragment
        }

        /**
         * Stores markdown text under MarkdownContentFragment.MARKDOWN_CONTENT on top of the titled
         * factory with FRAGMENT_BACK.
         */
        fun newInstance(
            title: String,
            markDownContent: String,
            menuItemId: Long,
            fragmentClass: String,
            fragmentBack: Boolean
        ): Fragment {
            val fragment = ContainerFragment.newInstance(title, menuItemId, fragmentClass, fragmentBack)
            fragment.requireArguments().putString(MarkdownContentFragment.MARKDOWN_CONTENT, markDownContent)
            return fragment
        }

        /**
         * Factory for ContentFragment. A null collectionId is stored as -1, and isExternalLink and
         * isBlog default to false when not passed.
         */
        fun newInstance(
            title: String,
            contentUrl: String,
            menuItemId: Long,
            fragmentClass: String,
            collectionId: Long?,
            disableSwipeToRefresh: Boolean,
            fragmentBack: Boolean,
            isExternalLink: Boolean = false,
            isBlog: Boolean = false
        ): Fragment {
            val fragment = ContainerFragment.newInstance(title, menuItemId, fragmentClass)
            fragment.requireArguments().putString(CONTENT_URL, contentUrl)
            fragment.requireArguments().putBoolean(FRAGMENT_BACK, fragmentBack)
            fragment.requireArguments().putBoolean(IS_EXTERNAL_LINK, isExternalLink)
            fragment.requireArguments().putBoolean(DISABLE_SWIPE_TO_REFRESH, disableSwipeToRefresh)
            fragment.requireArguments().putLong(COLLECTION_ID, collectionId ?: -1L)
            fragment.requireArguments().putBoolean(IS_BLOG, isBlog)
            return fragment
        }

        /**
         * The blog id is stored as Gson JSON of a Long and decoded again in the BlogFragment
         * branch.
         */
        fun newInstance(
            title: String,
            menuItemId: Long,
            blog: Long,
            headerImage: String?,
            fragmentClass: String,
            fragmentBack: Boolean
        ): Fragment {
            val fragment = ContainerFragment.newInstance(title, menuItemId, fragmentClass, fragmentBack)
            val toJson = Gson().toJson(blog)
            fragment.requireArguments().putString(BLOG_ITEM, toJson)
            fragment.requireArguments().putString(HEADER_IMAGE, headerImage)
            return fragment
        }

        /**
         * Shared by the id-list screens (blog list, calendar list, marketplace list): the ids go
         * in as one JSON array under ID_LIST, and the class string decides which branch decodes
         * them.
         */
        fun newInstance(
            title: String,
            menuItemId: Long,
            idList: ArrayList<Long>,
            fragmentClass: String,
            fragmentBack: Boolean
        ): Fragment {
            val fragment = ContainerFragment.newInstance(title, menuItemId, fragmentClass, fragmentBack)

            val toJson = Gson().toJson(idList)
            fragment.requireArguments().putString(ID_LIST, toJson)
            return fragment
        }

        /**
         * This quiz factory puts no KEY and no MENU_ITEM_ID, so key is empty in onViewCreated and
         * showFragment replaces the child without a back stack entry.
         */
        fun newInstance(
            title: String,
            quiz: Quiz,
            fragmentClass: String,
            fragmentBack: Boolean
        ): Fragment {
            val fragment = ContainerFragment()

            val args = Bundle()
            fragment.arguments = args
            fragment.requireArguments().putString(TITLE, title)
            fragment.requireArguments().putString(FRAGMENT_CLASS, fragmentClass)
            fragment.requireArguments().putBoolean(FRAGMENT_BACK, fragmentBack)

            val toJson = Gson().toJson(quiz)
            fragment.requireArguments().putString(QUIZ, toJson)
            return fragment
        }

        /**
         * Quiz factory with a menu item id, so the child goes on the back stack under that id. A
         * null quiz is written by Gson as "null".
         */
        fun newInstance(
            title: String,
            quiz: Quiz?,
            menuItemId: Long,
            fragmentClass: String,
            fragmentBack: Boolean
        ): Fragment {
            val fragment = ContainerFragment.newInstance(title, menuItemId, fragmentClass, fragmentBack)
            val toJson = Gson().toJson(quiz)
            fragment.requireArguments().putString(QUIZ, toJson)
            return fragment
        }

        /**
         * Stores the whole quiz list as one JSON string under QUIZ_LIST; a null list is written as
         * "null".
         */
        fun newInstance(
            title: String,
            quiz: ArrayList<Quiz>?,
            menuItemId: Long,
            fragmentClass: String,
            fragmentBack: Boolean
        ): Fragment {
            val fragment = ContainerFragment.newInstance(title, menuItemId, fragmentClass, fragmentBack)
            val toJson = Gson().toJson(quiz)
            fragment.requireArguments().putString(QUIZ_LIST, toJson)
            return fragment
        }

        /**
         * Stores the collections as JSON and quizPosition as given; quizPosition may be null here,
         * but the CollectionListFragment branch needs it non-null.
         */
        fun newInstance(
            collections: ArrayList<Collection>?,
            title: String,
            menuItemId: Long,
            quizPosition: String?,
            fragmentClass: String,
            fragmentBack: Boolean
        ): Fragment {
            val fragment = ContainerFragment.newInstance(title, menuItemId, fragmentClass, fragmentBack)
            val toJson = Gson().toJson(collections)
            fragment.requireArguments().putString(QUIZ_POSITION, quizPosition)
            fragment.requireArguments().putString(COLLECTION_LIST, toJson)
            return fragment
        }

        /**
         * Stores the timeline id and target posting id as plain longs, read back with getLong in
         * the timeline branch.
         */
        fun newInstance(
            title: String,
            timelineId: Long,
            menuItemId: Long,
            targetPostingId: Long,
            fragmentClass: String,
            fragmentBack: Boolean
        ): Fragment {
            val fragment = ContainerFragment.newInstance(title, menuItemId, fragmentClass, fragmentBack)
            fragment.requireArguments().putLong(TIMELINE, timelineId)
            fragment.requireArguments().putLong(TIMELINE_TARGET_POSTING, targetPostingId)
            return fragment
        }


        /**
         * Keys for the argument bundle shared by the factories and onViewCreated. Each value must
         * be read with the same key and the same getter type it was put with, or the getter
         * returns its default.
         */
        const val KEY = "fragment_key"
        const val TITLE = "title"
        const val MENU_ITEM_ID = "menu_item_id"
        const val CONTENT_URL = "content_url"
        const val CONTENT_LIST = "content_list"
        const val BLOG_ITEM = "blog_item"
        const val HEADER_IMAGE = "header_image"
        const val FRAGMENT_CLASS = "fragment_class"
        const val FRAGMENT_BACK = "fragment_back"
        const val IS_EXTERNAL_LINK = "is_external_link"
        const val COLLECTION_ID = "collection_id"
        const val DISABLE_SWIPE_TO_REFRESH = "disable_swipe_to_refresh"
        const val ID_LIST = "id_list"
        const val QUIZ = "quiz"
        const val QUIZ_LIST = "quiz_list"
        const val QUIZ_POSITION = "quiz_position"
        const val COLLECTION_LIST = "collection_list"
        /**
         * None of the factories here set this flag, so an instance created through them always
         * builds a new child.
         */
        const val RESUME_WITH_STATE = "fragment_resume_with_state"
        const val MARKDOWN_CONTENT = "markdown_content"
        const val TIMELINE = "timeline"
        const val TIMELINE_TARGET_POSTING = "timeline_posting_target"
        const val IS_BLOG = "is_blog"
        const val MARKETPLACE_LIST = "marketplace_list"

        val CONTEN_LIST_TYPE: Type =
            object : TypeToken<List<ContentObject>>() {}.type

        /**
         * Type token for decoding the ID_LIST JSON array into an ArrayList<Long>; used by the
         * marketplace branch.
         */
        val ID_LIST_TYPE: Type =
            object : TypeToken<ArrayList<Long>>() {}.type
    }
}
