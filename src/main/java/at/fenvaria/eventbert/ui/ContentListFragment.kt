/*
 * Shows a two-column grid of content objects, either as a plain content list or as the contents of
 * one agenda item with that item's header. newInstance serializes the list and agenda item to JSON
 * in the arguments; onCreateView reads the list type and builds one of two views, each
 * deserializing and filtering the list before handing it to its adapter. The fragment registers
 * for styling sync in onCreate and deregisters in onDestroy, restyling the toolbar when a sync
 * result arrives. onResume handles the new-data flag, logs an analytics event for plain lists and
 * replays a pending deep-link by clicking the matching item.
 */
package at.fenvaria.eventbert.ui

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.StylingSyncCallback
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.ContentObject
import at.fenvaria.eventbert.data.Styling
import at.fenvaria.eventbert.data.agendaitem.AgendaItem
import at.fenvaria.eventbert.util.ContentListViewAdapter
import at.fenvaria.eventbert.util.DeepLinkParser
import at.fenvaria.eventbert.util.PreferenceHelper
import at.fenvaria.eventbert.util.blog.BlogListViewAdapter
import at.fenvaria.eventbert.util.content.ContentAgendaListAdapter
import at.fenvaria.eventbert.util.content.ContentListAdapter
import at.fenvaria.eventbert.util.content.ContentObjectUtil
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import retrofit2.Call
import retrofit2.Response

class ContentListFragment : Fragment(), StylingSyncCallback{

    companion object {
        const val NAVIGATE_TO_ID = "navigate_to_id"
        /**
         * TypeToken keeps the generic element type that erasure would drop, so Gson can rebuild
         * ContentObject elements rather than untyped maps.
         */
        val CONTEN_LIST_TYPE: Type = object: TypeToken<List<ContentObject>>() {}.type
        val AGENDA_ITEM_TYPE: Type = object: TypeToken<AgendaItem>() {}.type
        val AGENDA_ITEM = "agenda_item"
        val CONTENT_LIST = "content_list"
        val LIST_TYPE = "list_type"
        val TITLE = "title"
        val DISABLE_SWIPE_TO_REFRESH = "disable_swipe_to_refresh"
        val FRAGMENT_BACK = "showBackButton"
        val HEADER_IMAGE = "header_image"
        val TIME_FORMAT = "HH:mm"
        val BLOG_HEADER_DATE_FORMAT = "dd.MMMM.yyyy"

        /**
         * Everything goes into the Bundle as strings, booleans and an int. A null agendaItem is
         * written as the JSON text "null", which Gson reads back as null. A null fragmentBack is
         * stored as false.
         */
        fun newInstance(contentList: ArrayList<ContentObject>, agendaItem: AgendaItem?, headerImage: String?, title: String?, type: ListType, fragmentBack: Boolean?, disableSwipeToRefresh : Boolean): ContentListFragment{
            val fragment = ContentListFragment()
            val args = Bundle()

            val gson = Gson()
            val contentListJson = gson.toJson(contentList)
            val agendaItemJson = gson.toJson(agendaItem)

            args.putString(CONTENT_LIST, contentListJson)
            args.putString(AGENDA_ITEM, agendaItemJson)
            // Only the ordinal is stored, so reordering ListType changes how arguments saved
            // earlier are read.
            args.putInt(LIST_TYPE, type.ordinal)
            args.putString(TITLE, title)
            args.putString(HEADER_IMAGE, headerImage)
            args.putBoolean(FRAGMENT_BACK, fragmentBack ?: false)
            args.putBoolean(DISABLE_SWIPE_TO_REFRESH, disableSwipeToRefresh)

            fragment.arguments = args
            return fragment
        }

        enum class ListType {
            DEFAULT,
            AGENDA_LIST,
            BLOG_LIST
        }
    }

    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    val TAG = javaClass.simpleName

    /**
     * Set only in the agenda branch of onCreateView, before getAgendaListView reads it for the
     * header.
     */
    var agendaItem: AgendaItem? = null

    /**
     * Read from the arguments in onCreateView and passed on to every ContentFragment opened from a
     * click.
     */
    var disableSwipeToRefresh = false

    /**
     * Assigned only for DEFAULT lists; navigateToContentItemIdFromArguments checks isInitialized
     * before using it.
     */
    lateinit var contentListAdapter: ContentListAdapter

    /**
     * Assigned only for AGENDA_LIST views, and read lazily by agendaListItemClickListener.
     */
    lateinit var agendaListAdapter: ContentAgendaListAdapter

    lateinit var listAdapter: ContentListViewAdapter

    lateinit var blogListAdapter: BlogListViewAdapter

    /**
     * Assigned by whichever view builder runs; onResume restyles it, so onResume needs
     * onCreateView to have produced a view.
     */
    lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG,"onCreate")
        // Registering before super.onCreate means sync results can arrive before any view exists;
        // the callbacks check for that.
        SyncManager.registerStylingCallBack(this)
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val arguments = arguments
        // getInt falls back to 0 for a missing key, which is the DEFAULT ordinal, and the elvis
        // covers a null Bundle.
        val listType = arguments?.getInt(ContentListFragment.LIST_TYPE) ?: ListType.DEFAULT.ordinal
        Log.d(TAG,"onCreateView")

        disableSwipeToRefresh = arguments?.getBoolean(DISABLE_SWIPE_TO_REFRESH, false) ?: false

        if(arguments == null) return null

        // Only DEFAULT and AGENDA_LIST build a view; any other ordinal reaches the final return
        // null.
        if(listType == ListType.DEFAULT.ordinal){
            val view = requireArguments().let { args ->
                getContentListView(args, inflater, container)
            }
            return view
        }

        if(listType == ListType.AGENDA_LIST.ordinal){
            // get agenda item from arguments
            val gson = Gson()
            val agendaItemJson = arguments?.getString(AGENDA_ITEM)
            if(agendaItemJson != null){
                // Must run before getAgendaListView, whose header fields all read agendaItem.
                agendaItem = gson.fromJson(agendaItemJson, AGENDA_ITEM_TYPE)
            }

            val view = requireArguments().let { args ->
                getAgendaListView(args, inflater, container)
                }
            return view
        }

        return null
    }

    private fun getContentListView(arguments: Bundle, inflater: LayoutInflater, container: ViewGroup?): View {
        // Both list types inflate the same layout; this variant hides the time and location parts
        // of the header.
        val view = inflater.inflate(R.layout.content_agenda_list, container, false)

        val title = arguments.getString(TITLE)

        toolbar = view.findViewById(R.id.toolbar)
        // The cast assumes the host is MainActivity; any exception is printed and the title is
        // still set below.
        try{
            (activity as MainActivity).setToolbarStyle(toolbar, title)
        } catch (e: Exception){
            e.printStackTrace()
        }
        toolbar.title = title

        // add back button if needed
        val showBackButton = arguments.getBoolean(FRAGMENT_BACK)
        if(showBackButton){
            val backIcon = ResourcesCompat.getDrawable(resources, R.drawable.baseline_arrow_back,null)
            // The back arrow is tinted only once styling has been synced. BlendModeColorFilter
            // exists from API 29 (Q); older devices use the PorterDuff overload. Color.parseColor
            // throws IllegalArgumentException on a string it cannot parse.
            if(SyncManager.styling != null){
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    backIcon?.colorFilter = BlendModeColorFilter(Color.parseColor(SyncManager.styling?.navBarTintColor), BlendMode.SRC_ATOP)
                }else{
                    backIcon?.setColorFilter(Color.parseColor(SyncManager.styling?.navBarTintColor), PorterDuff.Mode.SRC_ATOP)
                }
            }
            toolbar.setNavigationIcon(backIcon)
            toolbar.setNavigationContentDescription(R.string.content_label_toolbar_back_button)
            toolbar.setNavigationOnClickListener {
                // Back is delegated to the activity, which pops this fragment like the system back
                // key.
                requireActivity().onBackPressed()
            }
        }

        // get content list from arguments
        val gson = Gson()

        val contentListExtra = arguments.getString(CONTENT_LIST)
        val fullContentList: ArrayList<ContentObject> = gson.fromJson(contentListExtra, CONTEN_LIST_TYPE)

        // filter deleted or unpublished content
        val contentList = ContentObjectUtil.getPublishedUndeletedContent(fullContentList)

        val headerImage = view.findViewById<ImageView>(R.id.headerImage)
        Log.d(TAG,"Loading Header")
        val headerImageUrl = arguments.getString(HEADER_IMAGE)

        if(headerImageUrl.isNullOrEmpty()){
            headerImage.setImageResource(R.drawable.agenda_list_header_image)
            // The tag records which source is shown: the drawable id as a string here, the URL in
            // the else branch.
            headerImage.tag = R.drawable.agenda_list_header_image.toString()
        }else{
            // load header from url
            Glide.with(requireContext())
                .load(headerImageUrl)
                .centerCrop()
                .placeholder(R.drawable.agenda_list_header_image)
                .into(headerImage)

            headerImage.tag = headerImageUrl
        }

        val headerTitle = view.findViewById<TextView>(R.id.headerTitle)
        headerTitle?.text = title

        val headerTimeLayout = view.findViewById<RelativeLayout>(R.id.headerTimeLayout)
        // A plain list has no time or location, so both rows are hidden.
        headerTimeLayout?.visibility = View.GONE

        val headerLocationLayout = view.findViewById<RelativeLayout>(R.id.headerLocationLayout)
        headerLocationLayout?.visibility = View.GONE


        val recyclerView = view.findViewById<RecyclerView>(R.id.agendaListRecyclerView)
        val context = requireContext()
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        // The spacing decoration from the agenda adapter is reused, so both list types space their
        // grids alike.
        recyclerView.addItemDecoration(ContentAgendaListAdapter.ContentAgendaListItemDecoration(14))

        contentListAdapter = ContentListAdapter(contentList, context)
        // setHasStableIds must be called before the adapter is attached, because RecyclerView
        // throws once the adapter has observers.
        contentListAdapter.setHasStableIds(true)
        contentListAdapter.setItemClickListener(contentListItemClickListener)
        recyclerView.adapter = contentListAdapter

        return view
    }

    private fun getAgendaListView(arguments: Bundle, inflater: LayoutInflater, container: ViewGroup?): View {

        val view = inflater.inflate(R.layout.content_agenda_list, container, false)

        val title = arguments.getString(TITLE)

        toolbar = view.findViewById(R.id.toolbar)
        (activity as MainActivity).setToolbarStyle(toolbar, title)

        val headerImageUrl = arguments.getString(HEADER_IMAGE)

        toolbar.title = title

        // add back button if needed
        val showBackButton = arguments.getBoolean(FRAGMENT_BACK)
        if(showBackButton){
            val backIcon = ResourcesCompat.getDrawable(resources, R.drawable.baseline_arrow_back,null)
            if(SyncManager.styling != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    backIcon?.colorFilter = BlendModeColorFilter(Color.parseColor(SyncManager.styling?.navBarTintColor), BlendMode.SRC_ATOP)
                } else {
                    backIcon?.setColorFilter(Color.parseColor(SyncManager.styling?.navBarTintColor), PorterDuff.Mode.SRC_ATOP)
                }
            }
            toolbar.setNavigationIcon(backIcon)
            toolbar.setNavigationOnClickListener {
                requireActivity().onBackPressed()
            }
        }

        // get content list for this agenda item
        val gson = Gson()

        val contentListExtra = arguments.getString(CONTENT_LIST)
        val fullContentList: ArrayList<ContentObject> = gson.fromJson(contentListExtra, CONTEN_LIST_TYPE)

        // filter deleted or unpublished content
        val contentList = ContentObjectUtil.getPublishedUndeletedContent(fullContentList)

        // prepare agenda item time for header
        val timeFormat = SimpleDateFormat(TIME_FORMAT)

        // No rooms gives "" and a null rooms list gives null. Otherwise the first room's header
        // title is used; with rooms [Hall A, Hall B], "Hall A" is shown.
        val locationText = if(agendaItem?.rooms?.isEmpty() == true) "" else agendaItem?.rooms?.first()?.agendaItemRoomHeader?.title


        val headerTitle = view.findViewById<TextView>(R.id.headerTitle)
        headerTitle?.text = agendaItem?.agendaItemHeader?.name

        val headerTimeText = view.findViewById<TextView>(R.id.headerTimeText)
        if(headerTimeText != null){
            // The !! assertions need agendaItem and both header times to be present whenever the
            // layout has headerTimeText. For example, 09:30 and 11:00 are shown as "09:30 Uhr -
            // 11:00 Uhr".
            val startTime = timeFormat.format(agendaItem?.agendaItemHeader?.startTime?.time!!)
            val endTime = timeFormat.format(agendaItem?.agendaItemHeader?.endTime?.time!!)
            headerTimeText.text = startTime + " Uhr" + " - " + endTime + " Uhr"
        }

        val headerLocationText = view.findViewById<TextView>(R.id.headerLocationText)
        headerLocationText?.text = locationText

        val headerImage = view.findViewById<ImageView>(R.id.headerImage)
        if(!headerImageUrl.isNullOrEmpty()){
            headerImage?.visibility = ImageView.VISIBLE
            Log.d(TAG,"Loading Header")

            // Glide.with(this) ties the load to the fragment lifecycle; the plain-list branch uses
            // the context instead.
            Glide.with(this)
                .load(headerImageUrl)
                .centerCrop()
                .placeholder(R.drawable.agenda_list_header_image)
                .into(headerImage)
        }else{
            Log.d(TAG,"Setting default Header")
            headerImage?.setImageResource(R.drawable.agenda_list_header_image)
        }


        val recyclerView = view.findViewById<RecyclerView>(R.id.agendaListRecyclerView)
        val context = requireContext()
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.addItemDecoration(ContentAgendaListAdapter.ContentAgendaListItemDecoration(14))

        agendaListAdapter = ContentAgendaListAdapter(contentList, context)
        agendaListAdapter.setHasStableIds(true)
        agendaListAdapter.setItemClickListener(agendaListItemClickListener)
        recyclerView.adapter = agendaListAdapter

        return view
    }

    override fun onResume() {
        // The flag is set outside this file. Clearing it after restyling makes the restyle run
        // once for each batch of new data.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val newDataAvailable = sharedPreferences.getBoolean(PreferenceHelper.NEW_DATA_KEY, false)
        if(newDataAvailable) {
            (activity as MainActivity).setToolbarStyle(toolbar)
            PreferenceHelper.removeNewDataFlag(requireContext())
        }

        // log firebase event if this fragment is a content list
        val listType = arguments?.getInt(ContentListFragment.LIST_TYPE) ?: ListType.DEFAULT.ordinal
        // Only plain content lists log the opened event. A logging failure is caught so that
        // onResume still finishes.
        if(listType == ListType.DEFAULT.ordinal){
            val event = getString(R.string.fa_content_List_opened)
            try{
                Log.d(TAG,"logging event")
                (activity as MainActivity).logFirebaseEvent(event)
            } catch (e: Exception){
                Log.d(TAG, "Failed to log firebase event: $event")
                e.printStackTrace()
            }
        }

        // Runs on every resume, so a deep link set while the fragment was paused is still acted
        // on.
        navigateToContentItemIdFromArguments()

        super.onResume()
    }

    /**
     * DeepLinkParser holds a pending content id, with -1 meaning none. Only plain lists take part,
     * because agenda lists never initialize contentListAdapter. The id is cleared only when a
     * matching position exists, so an id not in this list stays pending for later.
     */
    private fun navigateToContentItemIdFromArguments() {
        val context = requireContext()

        val contentNavigationId = DeepLinkParser.getContentNavigationId(context)
        Log.d(TAG, "navigateToContentItemIdFromArguments: $contentNavigationId")

        if(contentNavigationId == -1L || !::contentListAdapter.isInitialized) return

        val position = contentListAdapter.getItemPositionByContentId(contentNavigationId)
        val view = requireView().findViewById<RecyclerView>(R.id.agendaListRecyclerView)

        if(position != -1 && view?.adapter != null) {
            DeepLinkParser.clearContentNavigationId(context)

            Log.d(TAG, "clickOnPosition: $position")

            try {
                // post defers the click until after the pending layout pass. If the holder is
                // still unbound, for example scrolled off screen, findViewHolderForAdapterPosition
                // returns null and nothing is clicked, though the id has already been cleared.
                view.post {
                    val holder = view.findViewHolderForAdapterPosition(position)
                    holder?.itemView?.performClick()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun onDestroy() {
        // Matches the registration in onCreate, so SyncManager stops calling back once the
        // fragment is destroyed.
        SyncManager.deregisterStylingCallback(this)
        super.onDestroy()
    }

    /**
     * The adapters are read only when a click happens, after onCreateView has assigned them. Each
     * click pushes a ContentFragment built from the entry's title and URL onto the host activity.
     */
    val agendaListItemClickListener = object: ContentAgendaListAdapter.AgendaListItemClickListener{
        override fun onItemClick(view: View?, pos: Int) {
            val entry = agendaListAdapter.getItem(pos)

            val url = entry.contentUrl

            val hostActivity = activity as MainActivity
            hostActivity.addChildFragment(ContentFragment.newInstance(entry.title, url,null,true, disableSwipeToRefresh))
        }
    }

    /**
     * Same flow as the agenda listener, but for the plain content list adapter.
     */
    val contentListItemClickListener = object: ContentListAdapter.ContentListItemClickListener{
        override fun onItemClick(view: View?, pos: Int) {
            val entry = contentListAdapter.getItem(pos)

            val url = entry.contentUrl

            val hostActivity = activity as MainActivity
            hostActivity.addChildFragment(ContentFragment.newInstance(entry.title, url,null,true, disableSwipeToRefresh))
        }
    }

    /**
     * Follows the same flow as the other listeners, reading from blogListAdapter.
     */
    val blogListItemCLickListener = object: BlogListViewAdapter.BlogListItemClickListener{
        override fun onItemClick(view: View?, pos: Int) {
            val entry = blogListAdapter.getItem(pos)

            val url = entry.contentUrl

            val hostActivity = activity as MainActivity
            hostActivity.addChildFragment(ContentFragment.newInstance(entry.title, url,null,true, disableSwipeToRefresh))
        }
    }

    /**
     * Restyles only while attached and with a view, since callbacks can arrive before onCreateView
     * or after onDestroyView.
     */
    override fun onStylingSyncSucess(call: Call<List<Styling>>, response: Response<List<Styling>>) {
        val v = view
        if(activity != null && v != null){
            val mainActivity = activity as MainActivity
            val toolbar = v?.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
            mainActivity.setToolbarStyle(toolbar!!)
        }

    }

    /**
     * A failed sync is handled like a success: the toolbar is restyled from whatever styling
     * SyncManager already holds.
     */
    override fun onStylingSyncFailure(call: Call<List<Styling>>?, t: Throwable) {
        val v = view
        if(activity != null && v != null){
            val mainActivity = activity as MainActivity
            val toolbar = v?.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
            mainActivity.setToolbarStyle(toolbar!!)
        }

    }


}
