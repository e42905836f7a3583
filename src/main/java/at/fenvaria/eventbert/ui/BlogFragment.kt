/*
 * Shows one blog's entries as a searchable list under a header with a title, an image and the date
 * of the latest entry. newInstance stores the blog id as JSON in the arguments, and onCreateView
 * decodes it and builds the toolbar, search field and list. onResume starts collecting the blog
 * from the database. Each emission is cut down to entries inside their publish window, sorted, and
 * used to build a new adapter and header on the UI thread. It then reapplies any active search and
 * may open a deep-linked entry. Swipe-to-refresh asks SyncManager to sync the blog, and the sync
 * callbacks registered in onCreate clear the refresh state.
 */
package at.fenvaria.eventbert.ui

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.InsetDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.NavControllerInterface
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.BlogSyncCallback
import at.fenvaria.eventbert.apiclient.MenuItemSyncCallback
import at.fenvaria.eventbert.apiclient.StylingSyncCallback
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.ContentObject
import at.fenvaria.eventbert.data.ContentType
import at.fenvaria.eventbert.data.Styling
import at.fenvaria.eventbert.data.blog.Blog
import at.fenvaria.eventbert.data.blog.BlogDto
import at.fenvaria.eventbert.data.menuitem.MenuItemDto
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.util.DeepLinkParser
import at.fenvaria.eventbert.util.PreferenceHelper
import at.fenvaria.eventbert.util.blog.BlogListViewAdapter

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.comparisons.nullsLast
import kotlin.comparisons.reverseOrder

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

import org.joda.time.format.ISODateTimeFormat

import retrofit2.Call
import retrofit2.Response

/**
 * Implements three SyncManager callback interfaces; only the styling and blog callbacks do
 * anything beyond logging.
 */
class BlogFragment : Fragment(),
    StylingSyncCallback,
    MenuItemSyncCallback, BlogSyncCallback {

    /**
     * Tapping this icon toggles whether blogSearch is shown.
     */
    var blogSearchIcon: ImageView? = null
    var blogSearch: SearchView? = null
    var inflater: LayoutInflater? = null
    val TAG = this::class.java.simpleName
    var container: ViewGroup? = null
    /**
     * Assigned in getBlogListView only when arguments exist; onDestroy checks isInitialized before
     * touching it.
     */
    lateinit var recyclerView: RecyclerView
    /**
     * Assigned only when the database flow emits a non-empty list, together with contentList;
     * filterBlog reaches it only after contentList is non-null, so the two stay in step.
     */
    lateinit var blogAdapter: BlogListViewAdapter
    /**
     * Kept so the flow collector can read the menu-item header image long after onCreateView
     * returns.
     */
    var savedArguments: Bundle? = null
    /**
     * Set true when a swipe starts a sync and reset by the blog sync callbacks, so further swipes
     * during a sync start no second request.
     */
    var isRefreshing = false

    /**
     * Full sorted list from the latest emission; search always filters against this list, not
     * against the adapter's current rows.
     */
    var contentList: ArrayList<ContentObject>? = null
    /**
     * Stays -1 until onCreateView decodes the id from the arguments.
     */
    var blogItemId : Long = -1
    var blogFlow: Flow<Blog> = emptyFlow()
    /**
     * Handle to the running collection, kept so setupDatabaseFlow can cancel it before starting
     * another.
     */
    private var blogFlowJob: Job? = null

    companion object {

        /**
         * Gson needs a Type to decode the stored JSON back into a Long.
         */
        val BLOG_ID_TYPE: Type = object : TypeToken<Long>() {}.type
        val BLOG_TYPE: Type = object : TypeToken<Blog>() {}.type
        /**
         * Arguments key holding the blog id as JSON text.
         */
        val BLOG_ITEM: String = "blog_item"
        val FRAGMENT_BACK = "showBackButton"
        val TITLE = "title"
        val HEADER_IMAGE = "header_image"
        /**
         * Two-digit day, a dot, the full month name in the device's default locale, then the year.
         */
        val BLOG_HEADER_DATE_FORMAT = "dd.MMMM yyyy"

        /**
         * @param blog The Blog id
         * @param title The title of the navigation list
         * @return A new instance of BlogFragment.
         */
        fun newInstance(blog: Long, title: String?, headerImage: String?, fragmentBack: Boolean?): BlogFragment {
            val fragment = BlogFragment()
            val args = Bundle()
            // Gson turns the Long into a plain JSON number string, so an id of 42 is stored as
            // "42"; a null fragmentBack is stored as false.
            val itemToJson = Gson().toJson(blog)
            args.putString(HEADER_IMAGE, headerImage)
            args.putString(BLOG_ITEM, itemToJson)
            args.putString(TITLE, title)
            args.putBoolean(FRAGMENT_BACK, fragmentBack?:false)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Opens the entry's contentUrl in a ContentFragment under the entry's title; the boolean flags
     * are passed by position to ContentFragment.newInstance.
     */
    fun createNavigationTargetContentFragment(contentObject: ContentObject, context: Context): ContentFragment {
        val url = contentObject.contentUrl
        return ContentFragment.newInstance(contentObject.title, url, null, true, false, false, true)
    }

    /**
     * Shows the entry's markdown text directly instead of loading a URL.
     */
    fun createNavigationTargetMarkdownFragment(contentObject: ContentObject, context: Context): MarkdownContentFragment {
        return MarkdownContentFragment.newInstance(contentObject.title, contentObject.markdown, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Registered for the whole fragment lifetime, not just while a view exists, and removed
        // again in onDestroy.
        SyncManager.registerStylingCallBack(this)
        SyncManager.registerMenuCallback(this)
        SyncManager.registerBlogSyncCallback(this)

        super.onCreate(savedInstanceState)


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Without arguments no view is created at all, so neither the toolbar nor the list is set
        // up.
        if (arguments == null) {
            return null
        }

        this.inflater = inflater
        this.container = container
        savedArguments = arguments

        val blogListView = getBlogListView(arguments, inflater, container)
        val blogItemJson = arguments?.getString(BLOG_ITEM)
        // Decodes the JSON stored by newInstance, so "42" becomes 42L.
        blogItemId = Gson().fromJson(blogItemJson, BLOG_ID_TYPE)

        blogSearch = blogListView.findViewById(R.id.blogSearch)
        // Expanding the field and then clearing focus shows the search box open without leaving it
        // focused.
        blogSearch?.onActionViewExpanded()
        blogSearch?.clearFocus()
        blogSearch?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean = false
            // Refilters on every keystroke; returning false leaves SearchView's own handling in
            // place.
            override fun onQueryTextChange(newText: String?): Boolean {
                filterBlog(newText)
                return false
            }
        })

        blogSearchIcon = blogListView.findViewById(R.id.blogHeaderSearchIcon)
        blogSearchIcon?.setOnClickListener {
            // read once so that hiding does not immediately show the search again
            val visibility = blogSearch?.visibility
            if(visibility == View.VISIBLE){
                hideBlogSearch()
            }
            if(visibility == View.GONE){
                showBlogSearch()
            }
        }
        return blogListView
    }

    /**
     * Shows the field again and rewires its close button. That button sets an empty query with
     * submit true. The resulting text change calls filterBlog(""), and because every title
     * contains the empty string, the whole list comes back before the keyboard is hidden.
     */
    private fun showBlogSearch(){
        blogSearch?.onActionViewExpanded()
        blogSearch?.clearFocus()
        blogSearch?.visibility = View.VISIBLE
        val closeButton = blogSearch?.findViewById<View>(androidx.appcompat.R.id.search_close_btn)
        closeButton?.setOnClickListener(View.OnClickListener {
            blogSearch?.setQuery("", true)
            blogSearch?.clearFocus()
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view?.windowToken, 0)
        })
    }

    private fun hideBlogSearch(){
        blogSearch?.clearFocus()
        blogSearch?.onActionViewCollapsed()
        blogSearch?.visibility = View.GONE
    }

    /**
     * Inflates the list layout, wires swipe-to-refresh, and styles the toolbar. It also sets up
     * the optional tinted back button and the single-column RecyclerView. The title and back flag
     * are read under ContentListFragment's keys.
     */
    private fun getBlogListView(arguments: Bundle?, inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.content_blog_list, container, false)
        val title = arguments?.getString(ContentListFragment.TITLE)
        val tb: Toolbar = view.findViewById(R.id.toolbar)
        val swipeRefreshLayout =
            view.findViewById<SwipeRefreshLayout>(R.id.blog_swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener)

        // styling
        try {
            (activity as MainActivity).setToolbarStyle(tb, title)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (arguments != null) {

            tb.title = title
            val showBackButton = arguments.getBoolean(ContentListFragment.FRAGMENT_BACK)
            if (showBackButton) {
                val icon =
                    ResourcesCompat.getDrawable(
                        resources, R.drawable.baseline_arrow_back, null
                    )
                // The back arrow is tinted only after styling has been synced; otherwise it keeps
                // its drawable's own colour.
                if (SyncManager.styling != null) {
                    // BlendModeColorFilter exists only from API 29, hence the split.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        icon?.colorFilter = BlendModeColorFilter(
                            Color.parseColor(SyncManager.styling?.navBarTintColor), BlendMode.SRC_ATOP
                        )
                    } else { // conditional use of deprecated method for older api
                        icon?.setColorFilter(
                            Color.parseColor(SyncManager.styling?.navBarTintColor),
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }
                }
                tb.navigationIcon = icon
                tb.setNavigationContentDescription(R.string.content_label_toolbar_back_button)
                tb.setNavigationOnClickListener {
                    // Hands the back tap to the activity's normal back handling.
                    requireActivity().onBackPressed()
                }
            }

            recyclerView = view.findViewById(R.id.blogRecyclerView)
            // A span count of 1 lays the grid out as a single column.
            val layoutManager = GridLayoutManager(requireContext(), 1)
            recyclerView.layoutManager = layoutManager
            recyclerView.addItemDecoration(BlogListViewAdapter.BlogListItemDecoration())

        }

        return view
    }

    /**
     * Keeps entries whose title or markdown contains the query, ignoring case; a null markdown
     * never matches. For example, "ev" matches a title "Event". With no matches, the search empty
     * state hides the list without updating the adapter. Nothing happens while contentList is null
     * (no non-empty emission yet) or the query is null.
     */
    private fun filterBlog(query: String?) {
        val filteredList = ArrayList<ContentObject>()
        if(contentList != null && query != null) {
            for (item in contentList!!) {
                if (item.title.contains(query, true) || item.markdown?.contains(query, true) == true) {
                    filteredList.add(item)
                }
            }
            if (filteredList.isEmpty()) {
                showEmptyStateScreen(true)
            } else {
                hideEmptyStateScreen()
                blogAdapter.filterList(filteredList)
            }
        }
    }

    /**
     * Creates the BlogListViewAdapter
     */
    fun initBlogAdapter(itemList: ArrayList<ContentObject>, context: Context): BlogListViewAdapter {
        val adapter = BlogListViewAdapter(itemList, context)
        adapter.setHasStableIds(true)
        return adapter
    }

    /**
     * Uses ContentObject's natural ordering reversed, so the greatest element comes first and
     * nulls go last; this matches the sort in the flow collector.
     */
    fun getSortedContentList(blogList: List<ContentObject>): List<ContentObject> {
        return if (blogList.isNotEmpty()) {
            blogList.sortedWith(nullsLast(reverseOrder()))
        } else blogList
    }

    /**
     * The position refers to the adapter's current, possibly filtered, rows. The type is compared
     * against the enum's name string to choose between the markdown and URL fragments, which are
     * pushed through the host's NavControllerInterface.
     */
    val blogListItemCLickListener =
        object : BlogListViewAdapter.BlogListItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                val contentItem = blogAdapter.getItem(position)
                (activity as NavControllerInterface).addChildFragment(
                    if (contentItem.type == ContentType.MARKDOWN.name) createNavigationTargetMarkdownFragment(contentItem, context!!)
                    else createNavigationTargetContentFragment(contentItem, context!!))
            }
        }

    /**
     * Takes the theme's list divider and insets it by 25 pixels above and below; the TypedArray is
     * recycled as soon as the drawable has been read.
     */
    fun getItemDecoration(): DividerItemDecoration {
        val attrs = intArrayOf(android.R.attr.listDivider)
        val ta = requireContext().obtainStyledAttributes(attrs)
        val divider = InsetDrawable(ta.getDrawable(0), 0, 25, 0, 25)
        ta.recycle()

        val decoration = DividerItemDecoration(
            context, DividerItemDecoration.VERTICAL
        )
        decoration.setDrawable(divider)
        return decoration
    }

    /**
     * The guard keeps a second swipe from starting another sync while one is pending.
     */
    val swipeRefreshListener = SwipeRefreshLayout.OnRefreshListener {
        Log.d(TAG,"onSwipeRefresh")
        if (!isRefreshing) {
            isRefreshing = true
            SyncManager.syncBlogByIdWithTokenCheck(blogItemId, requireContext())
        }
    }

    /**
     * Blog List Header Image
     * 1. Take Blog Header Image
     * 2. If no Blog Header Image is set, take Image of Blog Menu Item
     * 3. if no Menu Item Image is set, take the placeholder image
     */
    fun getBlogListHeaderDrawableId(blogHeaderImage: String?, menuItemHeaderImage: String?): Any? {
        // Returns either an image URL (String) or a drawable resource id (Int), hence Any?. For
        // example, a blog image of "" and a menu-item image of null yield the placeholder id; a
        // non-empty blog image always wins.
        val blogPlaceholder = R.drawable.blog_placeholder
        val menuItemImg = if(menuItemHeaderImage.isNullOrEmpty()) blogPlaceholder else menuItemHeaderImage
        return if(blogHeaderImage.isNullOrEmpty()) menuItemImg else blogHeaderImage!!
    }

    /**
     * BlogList Header
     * 1. set title to blog title
     * 2. set image to blog image (fallback to menuItem then to placeholder image)
     * 3. set blog published Date to the latest published item
     */
    fun setBlogListHeader(root: View, title: String, latestItem: ContentObject?, blogHeaderImageUrl: String?, menuItemHeaderImage: String?) {
        val blogTitleTextView = root.findViewById<TextView>(R.id.blogHeaderTitle)
        val blogTimeTextView = root.findViewById<TextView>(R.id.blogHeaderTimeText)
        val blogSubTitleLayout = root.findViewById<ConstraintLayout>(R.id.blogHeaderSubtitle)
        val blogHeaderImgView = root.findViewById<ImageView>(R.id.blogHeaderImage)

        // BlogList Header title
        blogTitleTextView.text = title

        // BlogList Header Image
        val blogHeaderDrawableId = getBlogListHeaderDrawableId(blogHeaderImageUrl, menuItemHeaderImage)
        // Narrows the result to a String or an Int, both of which Glide can load.
        val blogHeaderImage: Any = if (blogHeaderDrawableId is String) blogHeaderDrawableId.toString() else blogHeaderDrawableId as Int
        Glide.with(requireContext())
            .load(blogHeaderImage)
            .centerCrop()
            .into(blogHeaderImgView)

        // BlogList Header Subtitle
        val headerSubTitle = getFormattedHeaderSubtitle(latestItem, requireContext())
        if(headerSubTitle == null) { // no subtitle
            // INVISIBLE keeps the subtitle's space in the layout, unlike GONE.
            blogSubTitleLayout.visibility = View.INVISIBLE
        } else {
            blogSubTitleLayout.visibility = View.VISIBLE
            blogTimeTextView.text = headerSubTitle
        }
    }

    /**
     * Parses the latest entry's ISO date-time (no millis) with Joda and converts it to a java
     * Date. It then formats the date with BLOG_HEADER_DATE_FORMAT and prefixes the blog_last_entry
     * string. A null item or publish date returns null, which hides the subtitle.
     */
    fun getFormattedHeaderSubtitle(latestItem: ContentObject?, context: Context): String? {

        val latestItemPublishDate = latestItem?.publishDate?: return null
        val dateFormat = ISODateTimeFormat.dateTimeNoMillis()
        val cal = Calendar.getInstance()
        cal.time = dateFormat.parseDateTime(latestItemPublishDate).toDate()
        val simpleDateFormat = SimpleDateFormat(BLOG_HEADER_DATE_FORMAT)
        val formattedDate = simpleDateFormat.format(cal.time)
        return "${context.getString(R.string.blog_last_entry)} $formattedDate"
    }

    /**
     * Toolbar styling is reapplied only when the new-data flag is set, and the flag is cleared
     * right after so it is not applied again on the next resume.
     */
    override fun onResume() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val newDataPresent = prefs.getBoolean(PreferenceHelper.NEW_DATA_KEY, false)

        if (newDataPresent) {
            (activity as MainActivity).setToolbarStyle(view?.findViewById<Toolbar>(R.id.toolbar)!!)
            PreferenceHelper.removeNewDataFlag(requireContext())
        }
        // Each call cancels the previous collection and launches a new one in lifecycleScope.
        setupDatabaseFlow(blogItemId)
        super.onResume()
    }

    /**
     * Consumes a pending deep-link id; it is cleared at once so it acts only once, and -1 means
     * none. A pre-draw listener then waits, frame by frame, until the entry's row is laid out and
     * the entry is published before clicking it and removing itself.
     */
    private fun navigateToContentIdFromDeepLinkParser() {
        val navigateToId = DeepLinkParser.getBlogNavigationId(requireContext())
        DeepLinkParser.clearBlogNavigationId(requireContext())
        Log.d(TAG, "navigateToBlogFromDeepLinkParser id: $navigateToId")
        if (navigateToId != -1L) {
            val pos = blogAdapter.getItemPositionByContentId(navigateToId)
            Log.d(TAG, "position: $pos")
            if (pos != -1 && blogAdapter != null) {
                Log.d(TAG, "clickOnPosition: $pos")
                val preDrawListener: ViewTreeObserver.OnPreDrawListener = object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        Log.d(TAG, "onPreDrawListener")
                        val viewHolder = recyclerView.findViewHolderForAdapterPosition(pos) as BlogListViewAdapter.BlogListViewHolder?
                        val itemView = viewHolder?.itemView
                        val isPublished = blogAdapter.getContentItemByContentId(navigateToId)?.isContentPublished()
                        Log.d(TAG, "isPublished: $isPublished")
                        Log.d(TAG, "viewHolder: $viewHolder / itemView: $itemView")
                        if (isPublished == true && itemView != null) {
                            Log.d(TAG, "remove preDrawListener")
                            recyclerView.viewTreeObserver.removeOnPreDrawListener(this)
                            itemView.performClick()
                        }
                        // Returning true lets each frame draw normally while the listener is still
                        // waiting.
                        return true
                    }
                }
                recyclerView.viewTreeObserver.addOnPreDrawListener(preDrawListener)
                val handler = Handler(Looper.getMainLooper())
                // If the row never becomes clickable, the listener is removed after 5000 ms so it
                // does not run on every frame indefinitely.
                handler.postDelayed({
                    Log.d(TAG, "handler removed pre draw listener")
                    recyclerView.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                }, 5000)
            }
        }
    }

    override fun onDestroy() {
        Log.d(TAG,"onDestroy")
        // Detaching the adapter releases it from the RecyclerView before the fragment goes away.
        if(this::recyclerView.isInitialized)
            recyclerView.adapter = null
        SyncManager.deregisterStylingCallback(this)
        SyncManager.deregisterMenuCallback(this)
        SyncManager.deregisterBlogSyncCallback(this)
        super.onDestroy()
    }

    /**
     * Success and failure both restyle the toolbar with whatever styling SyncManager holds; the
     * view check skips this when no layout exists.
     */
    override fun onStylingSyncSucess(call: Call<List<Styling>>, response: Response<List<Styling>>) {
        if (activity != null && view != null) {
            (activity as MainActivity).setToolbarStyle(view?.findViewById<Toolbar>(R.id.toolbar)!!)
        }
    }

    override fun onStylingSyncFailure(call: Call<List<Styling>>?, t: Throwable) {
        if (activity != null && view != null) {
            (activity as MainActivity).setToolbarStyle(view?.findViewById<Toolbar>(R.id.toolbar)!!)
        }
    }

    /**
     * Menu syncs need no action in this screen.
     */
    override fun onMenuSyncSucess(call: Call<List<MenuItemDto>>,response: Response<List<MenuItemDto>>) {

    }

    override fun onMenuSyncFailure(call: Call<List<MenuItemDto>>?,t: Throwable) {
        Log.d(TAG, "onMenuSyncFailure: ${t.message}")
    }

    override fun onBlogSyncSuccess(call: Call<BlogDto>, response: Response<BlogDto>) {
        Log.d(TAG, "onBlogSyncSuccess: ${response.code()} / ${response.isSuccessful}")
        // isRefreshing is reset inside hideRefreshIndicator, but only while the fragment is added.
        hideRefreshIndicator()
    }

    override fun onBlogSyncFailure(call: Call<BlogDto>?, t: Throwable) {
        Log.d(TAG, "onBlogSyncFailure: ${t.message}")
        val request = call?.request()
        val url = request?.url
        Log.d(TAG, "call: $url")
        hideRefreshIndicator()
        // Reset again unconditionally, so a failure that arrives while the fragment is detached
        // still allows the next swipe.
        isRefreshing = false
    }

    /**
     * The list is refreshed by the database flow collected in setupDatabaseFlow rather than here.
     */
    override fun onBlogUpdate(updatedBlogId: Long) {
    }

    private fun hideRefreshIndicator() {
        // Sync callbacks can arrive after the fragment is detached or its view is destroyed, so
        // the view may be missing.
        if(isAdded) {
            val swipeRefreshLayout =
                view?.findViewById<SwipeRefreshLayout>(R.id.blog_swipe_refresh_layout)
            swipeRefreshLayout?.isRefreshing = false
            isRefreshing = false
        }
    }

    /**
     * Collects the blog row from the database in lifecycleScope, so collection ends when the
     * fragment's lifecycle is destroyed. Every emission is filtered by publish window and then
     * rendered.
     */
    private fun setupDatabaseFlow(blogId: Long){
        blogFlowJob?.cancel()
        blogFlowJob = lifecycleScope.launch {
            blogFlow = DatabaseHandler.DB.blogDao().getBlogFlowByIdAsync(blogId)
            blogFlow.collect {
                val list = ArrayList<ContentObject>()
                // Drops deleted items and items outside their publish window. An item stays only
                // if published strictly before now and unpublished strictly after now. A null
                // publishDate or unpublishDate drops the item.
                if(it.content != null && it.content!!.isNotEmpty()){

                    it.content!!.forEach { item ->
                        if(!item.deleted && item.publishDate != null && item.unpublishDate != null){
                            val curDate = Calendar.getInstance()
                            val publishDate = Calendar.getInstance()
                            val publishDateFormat = SimpleDateFormat(
                                SyncManager.ISO_8601_DATE_FORMAT_NO_MILLIS,
                                Locale.getDefault()
                            )
                            publishDate.time = publishDateFormat.parse(item.publishDate!!)!!
                            val unPublishDate = Calendar.getInstance()
                            val unPublishDateFormat = SimpleDateFormat(
                                SyncManager.ISO_8601_DATE_FORMAT_NO_MILLIS,
                                Locale.getDefault()
                            )
                            unPublishDate.time = unPublishDateFormat.parse(item.unpublishDate!!)!!
                            // For example, an entry published yesterday and unpublished tomorrow
                            // is kept, while one whose unpublish date has already passed is
                            // dropped.
                            if (publishDate.before(curDate) && unPublishDate.after(curDate)) {
                                list.add(item)
                            }
                        }
                    }
                    // From here on, content holds only visible entries; an empty result leads to
                    // the empty state below.
                    it.content = list
                }
                // lifecycleScope collects on the main thread, so runOnUiThread runs this block
                // immediately.
                requireActivity().runOnUiThread {
                    // Emissions can arrive while the fragment has no view; they are then ignored
                    // until the next emission.
                    if(view != null){
                        // With no visible entries, the header is shown without a date and the
                        // non-search empty state appears; contentList and the adapter are left as
                        // they were.
                        if(it.content == null || it.content.isNullOrEmpty()){
                            setBlogListHeader(requireView(), it.blogHeader.title, null, it.blogHeader.headerImg, savedArguments?.getString(
                                HEADER_IMAGE))
                            showEmptyStateScreen(false)
                        } else {
                            val contentItems = ArrayList<ContentObject>()
                            contentItems.addAll(it.content as ArrayList<ContentObject>)
                            val filteredItems = contentItems.filter { blogItem -> !blogItem.deleted }
                            val sortedContentList = filteredItems.sortedWith(nullsLast(reverseOrder())).toCollection(ArrayList())
                            // After the descending sort, the first element is passed to the header
                            // as the latest entry.
                            val latestBlogItem = sortedContentList.firstOrNull()
                            setBlogListHeader(requireView(), it.blogHeader.title, latestBlogItem, it.blogHeader.headerImg, savedArguments?.getString(
                                HEADER_IMAGE))
                            contentList = ArrayList(sortedContentList)
                            // A fresh adapter is built for every emission, so the click listener
                            // must be attached again each time.
                            blogAdapter = initBlogAdapter(contentList!!, requireContext())
                            // onItemClickListener
                            blogAdapter.setItemClickListener(blogListItemCLickListener)
                            recyclerView.adapter = blogAdapter
                            // Reapplies an active query so a database update does not silently
                            // drop the user's filter.
                            if (blogSearch != null) {
                                val query = blogSearch?.getQuery()
                                if (!query.isNullOrEmpty()) {
                                    filterBlog(query.toString())
                                }
                            }
                            blogAdapter.notifyDataSetChanged()
                            if(sortedContentList.isEmpty()){
                                showEmptyStateScreen(false)
                            } else if (blogSearch?.getQuery().isNullOrEmpty()) {
                                hideEmptyStateScreen()
                            }
                            // Runs after the new adapter is attached so that content ids can be
                            // resolved to row positions.
                            navigateToContentIdFromDeepLinkParser()
                        }
                    }
                }
            }
        }
    }

    /**
     * Both variants hide the list and show the same layout; isSearch only picks the title and
     * text, either "no search results" or "no articles".
     */
    private fun showEmptyStateScreen(isSearch: Boolean) {
        Log.d(TAG, "No Blog Articles found, show empty state screen.")
        if(isSearch){
            recyclerView.visibility = View.GONE
            view?.findViewById<TextView?>(R.id.blog_empty_state_title)?.text = getString(
                R.string.blog_empty_state_title_search)
            view?.findViewById<TextView?>(R.id.blog_empty_state_text)?.text = getString(
                R.string.blog_empty_state_text_search)
            view?.findViewById<ConstraintLayout?>(R.id.blog_empty_state_screen_layout)?.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.GONE
            view?.findViewById<TextView?>(R.id.blog_empty_state_title)?.text = getString(
                R.string.blog_empty_state_title)
            view?.findViewById<TextView?>(R.id.blog_empty_state_text)?.text = getString(
                R.string.blog_empty_state_text)
            view?.findViewById<ConstraintLayout?>(R.id.blog_empty_state_screen_layout)?.visibility = View.VISIBLE
        }
    }

    /**
     * Undoes showEmptyStateScreen by hiding the empty layout and showing the list again.
     */
    private fun hideEmptyStateScreen() {
        view?.findViewById<ConstraintLayout?>(R.id.blog_empty_state_screen_layout)?.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }
}
