/*
 * Shows the user's saved favorites as a list grouped by day, or a rotating three-step tutorial
 * when there are none. Favorites come from PreferenceHelper, are sorted, turned into header and
 * item rows by getFavouriteListWithHeaders, and handed to FavouriteSectionListAdapter;
 * updateListView rebuilds that adapter after changes. Tapping an item clears its updated flag in
 * the stored favorites and opens its content through MainActivity. One main-thread Handler drives
 * the tutorial loop, and hideTutorial, onPause and onResume clear its callbacks. The fragment
 * registers for styling sync in onCreate, deregisters in onDestroy, and restyles the toolbar on
 * either sync result.
 */
package at.fenvaria.eventbert.ui

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.StylingSyncCallback
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.FavoriteReference
import at.fenvaria.eventbert.data.Styling
import at.fenvaria.eventbert.data.agendaitem.AgendaItem
import at.fenvaria.eventbert.util.PreferenceHelper
import at.fenvaria.eventbert.util.favorites.FavouriteListItem
import at.fenvaria.eventbert.util.favorites.FavouriteSectionHeader
import at.fenvaria.eventbert.util.favorites.FavouriteSectionItem
import at.fenvaria.eventbert.util.favorites.FavouriteSectionListAdapter

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.joda.time.Days
import org.joda.time.LocalDate

import retrofit2.Call
import retrofit2.Response

class FavoritesFragment : Fragment(), StylingSyncCallback {
    var selectedItemCount = 0
    lateinit var listView: ListView
    lateinit var adapter: FavouriteSectionListAdapter
    /**
     * Bound to the main looper so tutorial runnables can touch views;
     * removeCallbacksAndMessages(null) clears everything posted here, so this handler carries only
     * tutorial work.
     */
    var handler = Handler(Looper.getMainLooper())
    /**
     * Assigned in onCreateView and reused by onResume, which therefore needs the view to have been
     * created first.
     */
    lateinit var toolbar: Toolbar



    companion object {
        val TITLE = "title"
        val FRAGMENT_BACK = "showBackButton"

        val SECTION_HEADER_DATE_FORMAT = "EEEE, dd. MMMM yyyy"
        val CELL_DATE_FORMAT = "HH:mm"

        /**
         * Create a new Fragment to be placed in the activity layout
         */
        fun newInstance(title: String?, fragmentBack: Boolean?): FavoritesFragment {
            // A null fragmentBack is stored as false; the title is stored as given, and
            // onCreateView throws if it is null.
            val fav = FavoritesFragment()
            val args = Bundle()
            args.putString(TITLE, title)
            args.putBoolean(FRAGMENT_BACK, fragmentBack ?: false)
            fav.arguments = args
            return fav
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(javaClass.simpleName, "onCreate")
        // Stays registered until onDestroy, so sync callbacks can arrive while no view exists; the
        // callbacks check for that.
        SyncManager.registerStylingCallBack(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.favorites_fragment, container, false)
        // A null result shows the tutorial and also skips creating the adapter below, so adapter
        // stays uninitialized.
        val favoriteList: MutableList<FavoriteReference>? = PreferenceHelper.loadFavorites(requireContext())
// Show tutorial as long as no favorites are selected
        if (favoriteList?.isNotEmpty() == true) hideTutorial(rootView)
        else showFavoriteTutorial(rootView)
        val title: String = requireArguments().getString(TITLE)!!

        toolbar = rootView.findViewById(R.id.toolbar)
        // 1. Tell the host activity about the toolbar.
        (activity as MainActivity).setToolbarStyle(toolbar, title)
        // 2. Enable the up navigation
        val showBackButton: Boolean = requireArguments().getBoolean(FRAGMENT_BACK)
        if (showBackButton) {
            // 1. load the back button drawable
            val backButtonDrawable = ResourcesCompat.getDrawable(resources, R.drawable.baseline_arrow_back, null)
            // 2. set color filter
            if (SyncManager.getStyling() != null) {
                // Both branches tint with SRC_ATOP; API 29 and above use BlendModeColorFilter, and
                // older levels use the PorterDuff overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    backButtonDrawable?.setColorFilter(BlendModeColorFilter(Color.parseColor(SyncManager.getStyling()?.navBarTintColor), BlendMode.SRC_ATOP))
                else
                    backButtonDrawable?.setColorFilter(Color.parseColor(SyncManager.getStyling()?.navBarTintColor), PorterDuff.Mode.SRC_ATOP)
            }
            // 3. set Navigation Icon
            toolbar.navigationIcon = backButtonDrawable
            toolbar.setNavigationContentDescription(R.string.content_label_toolbar_back_button)
            toolbar.setNavigationOnClickListener { // Handle the back button click event here
                requireActivity().onBackPressed()
            }
        }
        listView = rootView.findViewById(R.id.favoriteListView)

        val markAsReadButton = rootView?.findViewById<Button>(R.id.mark_as_read)
        // Marks every favorite as read, hides the button and rebuilds the list so the updated
        // markers disappear.
        markAsReadButton?.setOnClickListener {
            PreferenceHelper.setAllFavoriteChangesToRead(requireContext())
            markAsReadButton.visibility = View.GONE
            updateListView()
        }

        if (favoriteList != null) {
            // Sorts a copy; the header grouping starts a new section only when an item is on a
            // later day, so it works only if this sort yields ascending start times.
            val sortedList = favoriteList.toMutableList()
            sortedList.sort()
            adapter = FavouriteSectionListAdapter(requireContext(), getFavouriteListWithHeaders(sortedList), this)
            listView.adapter = adapter
        }
        if (favoriteList != null) {
            if (favoriteList.any { it.wasUpdated }) markAsReadButton?.visibility = View.VISIBLE
            else markAsReadButton?.visibility = View.GONE

            // onClickListener for favorite
            listView.setOnItemClickListener { _, _, position, _ ->
                if (adapter.getItemViewType(position) != FavouriteSectionListAdapter.RowType.LIST_ITEM.ordinal) return@setOnItemClickListener


                val favouriteItem = adapter.getItem(position) as FavouriteSectionItem
                val agendaItem: AgendaItem? = SyncManager.getAgendaItemById(favouriteItem.agendaItemId)

                // mark listitem as read
                val storedFavorites = PreferenceHelper.loadFavorites(requireContext()) ?: ArrayList()
                for (favoriteReference in storedFavorites) {
                    // A stored entry matches only when both agendaItemId and contentId are equal;
                    // only the first match is cleared and saved, and nothing is saved if none
                    // matches.
                    if (!((favouriteItem.agendaItemId == favoriteReference.agendaItemId) && (favouriteItem.contentId == favoriteReference.contentId))) continue
                    favoriteReference.wasUpdated = false
                    // Also clears the flag on the row object so it agrees with the stored state
                    // without a rebuild.
                    favouriteItem.wasUpdated = false
                    PreferenceHelper.saveFavorites(requireContext(), storedFavorites) // persist the change...
                    break
                }

                // open Content of Agenda Item
                if (agendaItem?.content?.isNotEmpty() == true) {
                    // With several content entries, the one whose id equals the favorite's
                    // contentId is opened, and nothing opens if none matches; a single entry is
                    // opened regardless of contentId.
                    if (agendaItem.content!!.size > 1) {
                        for (tempContent in agendaItem.content!!) {
                            if (tempContent.id == favouriteItem.contentId) {
                                (activity as MainActivity).addChildFragment(
                                    ContentFragment.newInstance(agendaItem.agendaItemHeader.name, tempContent.contentUrl, null,true,  false))
                            }
                        }
                    } else {
                        (activity as MainActivity).addChildFragment(ContentFragment.newInstance(agendaItem.agendaItemHeader.name, agendaItem.content!![0].contentUrl, null, true,  false))
                    }
                }
            }
        }
        return rootView
    }

    /**
     * For items at Mon 10:00, Mon 14:00 and Tue 09:00 the result is header Mon, item, item, header
     * Tue, item. Each favorite needs an agendaItem with a startTime, otherwise the !! below
     * throws.
     */
    fun getFavouriteListWithHeaders(mutableList: MutableList<FavoriteReference>): MutableList<FavouriteListItem> {
        // Day and month names follow the device's default locale.
        val sectionHeaderFormat: SimpleDateFormat = SimpleDateFormat(SECTION_HEADER_DATE_FORMAT, Locale.getDefault())
        val dateFormat = SimpleDateFormat(CELL_DATE_FORMAT, Locale.getDefault())

        val genericFavouriteList: MutableList<FavouriteListItem> = mutableListOf()

        var currentHeaderDate: Calendar? = null
        mutableList.forEach { fav: FavoriteReference ->
            if (currentHeaderDate == null || nextDailyHeader(currentHeaderDate, fav.agendaItem?.agendaItemHeader?.startTime)) {
                // The header date moves only when a new section starts, so later items are
                // compared with the first item of the current day.
                currentHeaderDate = fav.agendaItem?.agendaItemHeader?.startTime
                val formattedDate = sectionHeaderFormat.format(currentHeaderDate?.time!!)
                genericFavouriteList.add(FavouriteSectionHeader(formattedDate))
            }

            // A null or empty rooms list, or a first room without a title, gives an empty
            // location.
            val location = if (fav.agendaItem?.rooms?.isEmpty() != true)
                fav.agendaItem?.rooms?.first()?.agendaItemRoomHeader?.title ?: ""
            else
                ""

            // The agenda header name is used when the content list is missing or empty.
            // Otherwise the first content entry's title is used.
            val title = if (fav.agendaItem?.content?.isEmpty() != false)
                fav.agendaItem?.agendaItemHeader?.name
            else
                fav.agendaItem?.content!![0].title

            // HH:mm gives 24-hour time, for example 14:05.
            val formattedTime = dateFormat.format(fav.agendaItem?.agendaItemHeader?.startTime?.time!!)
            genericFavouriteList.add(FavouriteSectionItem(title, location, formattedTime, fav.agendaItemId, fav.contentId, fav.agendaItem, fav.wasUpdated))
        }
        return genericFavouriteList
    }

    // True if date2 lies on a later day than date1
    private fun nextDailyHeader(date1: Calendar?, date2: Calendar?): Boolean {
        // Calendar days in the default time zone, as the headers show them. For example, 10:00
        // and 09:59 the next day are 1 day apart and start a header.
        val diffInDays = Days.daysBetween(LocalDate(date1!!.timeInMillis), LocalDate(date2!!.timeInMillis)).days

        // An earlier day gives a negative difference and returns false, so out-of-order input adds
        // no header.
        return diffInDays > 0
    }

    /**
     * Shows a tutorial for the favoriteTab as long as no favorites are selected
     */
    fun showFavoriteTutorial(rootView: View?) {
        if (rootView == null) return

        // Captured by the runnable below; it cycles 0, 1, 2 and back to 0, one frame every 3000
        // ms.
        var state = 0
        val tutorialImage = rootView.findViewById<ImageView>(R.id.fav_tutorial_image)
        val tutorialText = rootView.findViewById<TextView>(R.id.fav_tutorial_text)
        rootView.findViewById<ListView>(R.id.favoriteListView).visibility = View.GONE
        rootView.findViewById<RelativeLayout>(R.id.placeholderText).visibility = View.VISIBLE

        // A delay of 0 shows the first frame on the next main-loop pass.
        handler.postDelayed(object : Runnable {
            override fun run() {
                when (state) {
                    0 -> {
                        tutorialImage.setImageDrawable(context?.getDrawable(R.drawable.tutorial_fav_1))
                        tutorialText.text = getString(R.string.favorite_tutorial_1)
                        state++
                    }
                    1 -> {
                        tutorialImage.setImageDrawable(context?.getDrawable(R.drawable.tutorial_fav_2))
                        tutorialText.text = getString(R.string.favorite_tutorial_2)
                        state++
                    }
                    2 -> {
                        tutorialImage.setImageDrawable(context?.getDrawable(R.drawable.tutorial_fav_3))
                        tutorialText.text = getString(R.string.favorite_tutorial_3)
                        state = 0
                    }
                }
                // Reposts itself, so the loop runs until the handler's callbacks are removed.
                handler.postDelayed(this, 3000)
            }
        }, 0)
    }

    /**
     * Removes the favorites tutorial and shows the list again.
     */
    fun hideTutorial(rootView : View?) {
        // Runs before the null check so the animation stops even when there is no view.
        handler.removeCallbacksAndMessages(null)
        if (rootView == null) return
        rootView.findViewById<RelativeLayout>(R.id.placeholderText).visibility = View.GONE
        rootView.findViewById<ListView>(R.id.favoriteListView).visibility = View.VISIBLE
    }

    private fun resetItemClickListener() {
        // Before onCreateView the lateinit field is unset, so this returns instead of throwing.
        if (!::listView.isInitialized) return
        listView.onItemClickListener = null
    }

    override fun onResume() {
        // The new-data flag restyles the toolbar once and is then cleared, so later resumes skip
        // the restyle until it is set again.
        if (PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean(PreferenceHelper.NEW_DATA_KEY, false)) {
            (activity as MainActivity).setToolbarStyle(toolbar)
            PreferenceHelper.removeNewDataFlag(requireContext())
        }
        if (PreferenceHelper.loadFavorites(requireContext()).isNullOrEmpty()) {
            // onPause stopped the loop; clearing again before restarting keeps two loops from
            // running at once.
            handler.removeCallbacksAndMessages(null)
            showFavoriteTutorial(view)
        }

        super.onResume()
    }

    override fun onPause() {
        handler.removeCallbacksAndMessages(null) // stops the tutorial
        // The count starts again from 0 on each pause.
        selectedItemCount = 0
        super.onPause()
    }

    override fun onDestroy() {
        SyncManager.deregisterStylingCallback(this)
        super.onDestroy()
    }

    override fun onStylingSyncSucess(call: Call<List<Styling>>, response: Response<List<Styling>>) {
        // The sync result can arrive after the view is destroyed or before it exists, in which
        // case nothing is restyled.
        if ((activity == null || view == null)) return
        (activity as MainActivity).setToolbarStyle(view?.findViewById<Toolbar>(R.id.toolbar)!!)
    }

    override fun onStylingSyncFailure(call: Call<List<Styling>>?, t: Throwable) {
        // Failure restyles the same way as success, using whatever styling SyncManager currently
        // holds.
        if ((activity == null || view == null)) return
        (activity as MainActivity).setToolbarStyle(view?.findViewById<Toolbar>(R.id.toolbar)!!)
    }

    fun updateListView() {
        // Read fresh so changes saved by item taps or the mark-as-read button are shown.
        var currentOpenCells: MutableList<FavoriteReference>? = PreferenceHelper.loadFavorites(requireContext())
        if (currentOpenCells != null) {
            // The mark-as-read button is shown only while at least one favorite still has its
            // updated flag set.
            if (currentOpenCells.any { it.wasUpdated }) view?.findViewById<AppCompatButton>(R.id.mark_as_read)?.visibility = View.VISIBLE
            else view?.findViewById<AppCompatButton>(R.id.mark_as_read)?.visibility = View.GONE

            val sortedCells = currentOpenCells.toMutableList()
            sortedCells.sort()
            adapter = FavouriteSectionListAdapter(requireContext(), getFavouriteListWithHeaders(sortedCells), this)
            listView.adapter = adapter
        }
        // A null or empty list starts the tutorial; a non-empty list does not hide a running one
        // here.
        if (currentOpenCells == null || currentOpenCells.isEmpty())
            showFavoriteTutorial(view)
    }
}
