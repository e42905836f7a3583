/*
 * Shows a list of blogs whose ids arrive as a Gson JSON string in the fragment arguments.
 * newInstance packs the ids, title and back-button flag. onCreateView inflates the layout, styles
 * the toolbar and decodes the ids into blogIdList. onResume starts a database flow that merges one
 * flow per blog, filters each blog's content and rebuilds the adapter on every emission, then
 * tries to open a deep-linked blog. The fragment is registered with SyncManager for styling and
 * blog sync callbacks between onCreate and onDestroy, so those callbacks check that a view exists
 * before touching it.
 */
package at.fenvaria.eventbert.ui

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.BlogSyncCallback
import at.fenvaria.eventbert.apiclient.StylingSyncCallback
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.ContentObject
import at.fenvaria.eventbert.data.Styling
import at.fenvaria.eventbert.data.blog.Blog
import at.fenvaria.eventbert.data.blog.BlogDto
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.util.DeepLinkParser
import at.fenvaria.eventbert.util.blog.BlogListListAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import kotlin.comparisons.naturalOrder
import kotlin.comparisons.nullsLast
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import retrofit2.Call
import retrofit2.Response

class BlogListFragment: Fragment(), StylingSyncCallback, BlogSyncCallback {
    /**
     * Holds the runtime class's simple name, used as the log tag.
     */
    val TAG = this::class.java.simpleName

    var blogList: ArrayList<Blog>? = null
    var listView: ListView? = null
    var listAdapter: BlogListListAdapter? = null
    var inflater: LayoutInflater? = null
    var container: ViewGroup? = null

    /**
     * Filled from the arguments in getBlogListView; onResume passes it to setupDatabaseFlow, so
     * the view must be created before the flow starts.
     */
    var blogIdList = ArrayList<Long>()
    /**
     * Handle to the running collection, kept so the next setupDatabaseFlow can cancel it before
     * starting another.
     */
    private var blogListFlowJob: Job? = null

    companion object {
        /**
         * Gson needs the generic type captured through TypeToken because ArrayList's element type
         * is erased at runtime.
         */
        val BLOG_LIST_TYPE: Type = object : TypeToken<ArrayList<Blog>>() {}.type
        val BLOG_ID_LIST_TYPE: Type = object : TypeToken<ArrayList<Long>>() {}.type

        val BLOG_LIST = "id_list"
        val TITLE = "title"
        val FRAGMENT_BACK = "showBackButton"

        /**
         * The ids are stored as a JSON string, so [3, 7] becomes "[3,7]" under BLOG_LIST; a null
         * fragmentBack is stored as false.
         */
        fun newInstance(blogList: ArrayList<Long>, title: String?, fragmentBack: Boolean?): BlogListFragment{
            val fragment = BlogListFragment()
            val arguments = Bundle()
            val blogListString = Gson().toJson(blogList)
            arguments.putString(BLOG_LIST, blogListString)
            arguments.putString(TITLE, title)
            arguments.putBoolean(FRAGMENT_BACK, fragmentBack?:false)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registering before super.onCreate and deregistering in onDestroy means callbacks can
        // arrive while no view exists.
        SyncManager.registerStylingCallBack(this)
        SyncManager.registerBlogSyncCallback(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "onCreateView")
        // With no arguments, no view is created and blogIdList stays empty.
        if (arguments == null) return null
        this.inflater = inflater
        this.container = container
        return getBlogListView(arguments, inflater, container)
    }

    override fun onResume() {
        //log event in firebase
        try {
            val activity = requireActivity() as MainActivity
            val eventString = getString(R.string.fa_blog_list_opened)
            activity.logFirebaseEvent(eventString)
        } catch (e: Exception) {
            Log.d(TAG, "Failed to log firebase event.")
            e.printStackTrace()
        }

        // blogIdList is filled in getBlogListView, so onCreateView must have run first. Collection
        // stops when the view lifecycle ends or the next resume starts a new one.
        setupDatabaseFlow(blogIdList)

        super.onResume()
    }

    private fun getBlogListView(arguments: Bundle?, inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.blog_list_fragment, container, false)

        // The title and back flag are read with ContentListFragment's key constants, not this
        // class's own.
        val title = arguments?.getString(ContentListFragment.TITLE)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        try {
            (activity as MainActivity).setToolbarStyle(toolbar, title)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val fragmentBack = arguments?.getBoolean(ContentListFragment.FRAGMENT_BACK)
        if (fragmentBack == true) {
            val upArrow = ResourcesCompat.getDrawable(resources, R.drawable.baseline_arrow_back, null)
            // The arrow is tinted only once styling has been loaded; API 29 and newer use
            // BlendModeColorFilter, older versions use the PorterDuff overload. Color.parseColor
            // throws IllegalArgumentException if navBarTintColor cannot be parsed.
            if (SyncManager.styling != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    upArrow?.colorFilter = BlendModeColorFilter(Color.parseColor(SyncManager.styling?.navBarTintColor), BlendMode.SRC_ATOP)
                } else {
                    upArrow?.setColorFilter(Color.parseColor(SyncManager.styling?.navBarTintColor), PorterDuff.Mode.SRC_ATOP)
                }
            }
            toolbar.navigationIcon = upArrow
            toolbar.setNavigationContentDescription(R.string.content_label_toolbar_back_button)
            toolbar.setNavigationOnClickListener {
                requireActivity().onBackPressed()
            }
        }
        val gson = Gson()
        // Replaces the list built at construction with the ids decoded from the BLOG_LIST
        // argument.
        blogIdList = gson.fromJson(arguments?.getString(BLOG_LIST), BLOG_ID_LIST_TYPE)
        listView = view?.findViewById<ListView>(R.id.blogListView)
        return view
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        SyncManager.deregisterStylingCallback(this)
        SyncManager.deregisterBlogSyncCallback(this)
        // Drops the view and adapter references when the fragment is destroyed.
        listView = null
        listAdapter = null
        super.onDestroy()
    }

    override fun onStylingSyncSucess(call: Call<List<Styling>>, response: Response<List<Styling>>) {
        // Styling can finish before or after the view exists, so the toolbar is restyled only
        // while both the activity and the view are present. The failure callback below does the
        // same so the toolbar still gets a style.
        if (activity != null && view != null) {
            (activity as MainActivity).setToolbarStyle(getView()?.findViewById<Toolbar>(R.id.toolbar)!!)
        }
    }

    override fun onStylingSyncFailure(call: Call<List<Styling>>?, t: Throwable) {
        if (activity != null && view != null) {
            (activity as MainActivity).setToolbarStyle(getView()?.findViewById<Toolbar>(R.id.toolbar)!!)
        }
    }

    /**
     * Only logs; the list itself is driven by the database flow.
     */
    override fun onBlogSyncSuccess(call: Call<BlogDto>, response: Response<BlogDto>) {
        Log.d(TAG, "onBlogSyncSuccess")
    }

    override fun onBlogUpdate(updatedBlogId: Long) {
        Log.d(TAG, "onBlogUpdate")
    }

    override fun onBlogSyncFailure(call: Call<BlogDto>?, t: Throwable) { }

     private fun setupDatabaseFlow(idList: ArrayList<Long>) {
        // Without this cancel, each resume would add another collector that rebuilds the adapter.
        blogListFlowJob?.cancel()
        blogListFlowJob = collectMergedBlogs(idList)
            .onEach { blogList ->
                listAdapter?.clear()
                // A new adapter is built on every emission, and the old one is cleared first. The
                // item click listener is then rebound to the new adapter.
                listAdapter = BlogListListAdapter(requireContext(), R.layout.blog_list_fragment, ArrayList(blogList))
                listView?.adapter = listAdapter
                setListViewClickListener(listView!!, listAdapter!!)
                //Check arguments for "blog to navigate to", once the adapter holds the blogs
                navigateToBlogFromArguments()
            }
            .launchIn(this.viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Builds one DAO flow per id, in the order of idList. The list is wrapped in a single-emission
     * flow so that flatMapLatest can switch to combining those flows.
     */
    private fun collectBlogs(idList: ArrayList<Long>): Flow<ArrayList<Flow<Blog>>> {
        val blogFlows = ArrayList<Flow<Blog>>()
        for (blogId in idList) {
            val blogFlow = DatabaseHandler.DB.blogDao().getBlogFlowByIdAsync(blogId)
            blogFlows.add(blogFlow)
        }

        return flow { emit(blogFlows) }
    }

    /**
     * combine emits only after every blog flow has emitted at least once, and then again whenever
     * any single blog changes. The combined list keeps the order of blogIds.
     */
    fun collectMergedBlogs(blogIds: ArrayList<Long>): Flow<List<Blog>> {
        return collectBlogs(blogIds)
            .flatMapLatest { blogFlows ->
                combine(blogFlows) { blogs ->
                    blogs.toList()
                }
            }
            .map { blogList ->
                // keep only content that is not deleted and currently within its publish window
                val blogListReturn = ArrayList<Blog>()
                // Blogs are kept even when all their content is filtered out. The Blog objects
                // emitted by the DAO are changed in place by assigning a new content list.
                for (blog: Blog in blogList) {
                    val contentList = ArrayList<ContentObject>()
                    if (!blog.content.isNullOrEmpty()) {
                        for (contentObject: ContentObject in blog.content!!) {
                            if (!contentObject.deleted) {
                                // Both dates are parsed with the no-millis ISO 8601 pattern in the
                                // default locale. A null date throws at !!, and an unparseable one
                                // throws ParseException, which ends the flow. The window is strict
                                // on both ends: with publish at 10:00, unpublish at 12:00 and now
                                // at 11:00, the item is kept, but at exactly 10:00 before() is
                                // false and the item is dropped.
                                val now = Calendar.getInstance()
                                val publishDate = Calendar.getInstance()
                                publishDate.time =
                                    SimpleDateFormat(
                                        SyncManager.ISO_8601_DATE_FORMAT_NO_MILLIS,
                                        Locale.getDefault()
                                    ).parse(
                                        contentObject.publishDate!!
                                    )!!

                                val unpublishDate = Calendar.getInstance()
                                unpublishDate.time =
                                    SimpleDateFormat(
                                        SyncManager.ISO_8601_DATE_FORMAT_NO_MILLIS,
                                        Locale.getDefault()
                                    ).parse(
                                        contentObject.unpublishDate!!
                                    )!!
                                if (publishDate.before(now) && unpublishDate.after(now)) {
                                    contentList.add(contentObject)
                                }
                            }
                        }
                        // Assigned only when the blog had content, so null or empty content is
                        // left untouched.
                        blog.content = contentList
                    }
                    blogListReturn.add(blog)
                }
                blogListReturn
            }
    }

    private fun setListViewClickListener(listView: ListView, listAdapter: BlogListListAdapter) {
        // Tapping a row opens a BlogFragment for that blog as a child fragment of MainActivity.
        listView.setOnItemClickListener { parent, view, position, id ->
            val blog = listAdapter.getItem(position)
            (activity as MainActivity).addChildFragment(createNavigationTargetFragment(blog!!))
        }
    }

    /**
     * A value of -1 from DeepLinkParser means there is no target blog. The position is also -1
     * when the adapter is missing or does not contain the id.
     */
    private fun navigateToBlogFromArguments() {
        val navigateToBlogId = DeepLinkParser.getBlogNavigationId(requireContext())
        Log.d(TAG, "navgitateToBlogFromArguments id: $navigateToBlogId")
        if (navigateToBlogId != (-1).toLong()) {
            val position = listAdapter?.getItemPositionByContentId(navigateToBlogId) ?: -1
            val listView = requireView().findViewById<ListView>(R.id.blogListView)
            Log.d(TAG, "position: $position")
            if (listView != null && position != -1 && listView.adapter != null) {
                var viewForPosition: View? = null
                try {
                    // A row view is built with no recycled view because performItemClick needs one
                    // for the click callback.
                    viewForPosition = listView.adapter.getView(position, null, listView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (viewForPosition != null) {
                    Log.d(TAG, "clickOnPosition: $position")
                    val finalPosition = position
                    // Posting defers the click until the current work on the UI thread has
                    // finished.
                    listView.post {
                        listView.performItemClick(viewForPosition, finalPosition, listView.getItemIdAtPosition(finalPosition))
                    }
                }
            }
        }
    }

    /**
     * Builds the target from the blog header's id, title and header image.
     */
    fun createNavigationTargetFragment(blog: Blog): BlogFragment {
        return BlogFragment.newInstance(
            blog.blogHeader.id,
            blog.blogHeader.title,
            blog.blogHeader.headerImg,
            true
        )
    }

    /**
     * The order comes from Blog's own natural ordering, not from a date field read here; nullsLast
     * places null entries at the end, and an empty list is returned as is.
     */
    fun sortBlogListByPublishDate(blogList: List<Blog>): List<Blog> {
        return if (blogList.isNotEmpty()) {
            blogList.sortedWith(nullsLast(naturalOrder()))
        } else {
            blogList
        }
    }
}
