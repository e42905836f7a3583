/*
 * Drives the demo event's reading screens under Robolectric against a local event server: the News
 * blog list with markdown, web content and search, a pending blog link, and the Tours collection
 * list. joinDemo gives each test a fresh server, a joined "demo" event and a set-up MainActivity,
 * and stop shuts the server and closes the database afterwards. Pages that open in a web view are
 * checked by the URL the Robolectric shadow last recorded, built from flavorUrl.
 */
package at.fenvaria.eventbert.ui

import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.TestHost
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.util.DeepLinkParser
import eventserver.EventServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class ReadingTest {
    private lateinit var server: EventServer
    private lateinit var activity: MainActivity
    /**
     * A getter, so server is read only after joinDemo has set it; for example flavorUrl plus
     * "content/15/" is the page expected for post 15.
     */
    private val flavorUrl get() = server.baseUrl() + "at.fenvaria.eventbert.demo/"

    @Before
    fun joinDemo() {
        server = TestHost.startServer()
        assertTrue(TestHost.joinEvent("demo"))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleMain()
    }

    @After
    fun stop() {
        TestHost.stopServer()
        DatabaseHandler.getDB().close()
    }

    private fun RecyclerView.titles(id: Int) =
        (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString() }

    @Test
    fun blogListsPostsOpensAMarkdownPostSearchesAndOpensAPage() {
        // Waits until the blog has its content list before reading rows; it is called again after
        // going back because the shown BlogFragment is looked up anew.
        fun BlogFragment.loadedList(): RecyclerView {
            TestHost.waitUntil { contentList != null }
            idleMain()
            return requireView().findViewById(R.id.blogRecyclerView)
        }
        var blog = activity.openFromMore("News") as BlogFragment
        var list = blog.loadedList()
        assertEquals(listOf("Lunch menu", "Doors open at 8"), list.titles(R.id.blog_list_cell_title))

        // a markdown post is rendered in the app
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleMain()
        val markdown = activity.shownScreen() as MarkdownContentFragment
        assertEquals("Soup, pasta and cake.", markdown.markdownTextView!!.text.toString().trim())
        activity.onBackPressed()
        idleMain()
        blog = activity.shownScreen() as BlogFragment
        list = blog.loadedList()

        // The query is set without being submitted. Neither title contains "foyer", yet "Doors
        // open at 8" stays, so the filter also matches text beyond the titles.
        blog.requireView().findViewById<SearchView>(R.id.blogSearch).setQuery("foyer", false)
        idleMain()
        assertEquals(listOf("Doors open at 8"), list.titles(R.id.blog_list_cell_title))

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleMain()
        val post = activity.shownScreen() as ContentFragment
        // Unlike the markdown post at position 0, this post opens in a ContentFragment web view at
        // content/15/.
        assertEquals(flavorUrl + "content/15/", shadowOf(post.webView).lastLoadedUrl)
    }

    @Test
    fun aPendingBlogPostLinkOpensThePostFromTheBlogList() {
        TestHost.waitUntil { !SyncManager.fullSyncInProgress }
        idleMain()
        // The navigation id is set before the list fragment is added, and the test passes only
        // once a shown ContentFragment has loaded content/15/.
        DeepLinkParser.setBlogNavigationId(15, activity)
        activity.addChildFragment(BlogListFragment.newInstance(arrayListOf(1L), "News", true))
        // the list opens the blog, and the blog opens the post
        TestHost.waitUntil { (activity.shownScreen() as? ContentFragment)?.webView?.let { shadowOf(it).lastLoadedUrl } == flavorUrl + "content/15/" }
    }

    @Test
    fun collectionsListTheCollectionsAndOpenOne() {
        val collections = activity.openFromMore("Tours") as CollectionListFragment
        val list = collections.requireView().findViewById<RecyclerView>(R.id.collection_list_recycler_view)
        assertEquals(listOf("Exhibition", "Old town tour"), list.titles(R.id.collectionListCellTitle))

        // Position 1 is "Old town tour", which opens collection/1/.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleMain()
        val page = activity.shownScreen() as ContentFragment
        assertEquals(flavorUrl + "collection/1/", shadowOf(page.webView).lastLoadedUrl)
    }
}
