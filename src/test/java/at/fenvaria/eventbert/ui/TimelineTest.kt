/*
 * Tests the demo event's social wall against a local server: listing and search, a failed sync for
 * an unknown timeline, likes with and without a web session, deleting, tapping a posting in the
 * RecyclerView timeline, and viewing and sharing an image. joinDemo only starts the server and
 * joins the event; the activity is built later in each test, so that a test can first log in
 * through webLogin, which posts the login form with OkHttp and puts the session cookie into the
 * web view's CookieManager. Most tests then reach the Compose timeline through openTimeline and
 * act on its TimelineViewModel.
 */
package at.fenvaria.eventbert.ui

import android.Manifest
import android.app.Application
import android.content.ContentUris
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.CookieManager
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.recyclerview.widget.RecyclerView
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.TestHost
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.apiclient.TimelineSyncCallback
import at.fenvaria.eventbert.data.timeline.TimelineDto
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.login.LoginActivity
import at.fenvaria.eventbert.util.timeline.TimelineAdapter
import at.fenvaria.eventbert.ui.timeline.FooterPressLike
import at.fenvaria.eventbert.ui.timeline.HeaderDeleteMenuAction
import at.fenvaria.eventbert.ui.timeline.TimelineFragment
import at.fenvaria.eventbert.ui.timeline.TimelineFragmentCompose
import at.fenvaria.eventbert.ui.timeline.ShowBigPictureAction
import at.fenvaria.eventbert.ui.timeline.TimelineViewModel
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.Call
import retrofit2.Response
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class TimelineTest {
    /**
     * Set by openTimeline or by the test itself; a test must do one of these before reading it.
     */
    private lateinit var activity: MainActivity

    @Before
    fun joinDemo() {
        TestHost.startServer()
        assertTrue(TestHost.joinEvent("demo"))
    }

    @After
    fun stop() {
        TestHost.stopServer()
        DatabaseHandler.getDB().close()
    }

    /** The login page as the login web view submits it; its session cookie lands in the web view's cookie jar. */
    private fun webLogin(user: String, password: String) {
        // Redirects are not followed, so the returned response is the login response itself and
        // its Set-Cookie headers are read here instead of being lost behind a redirect target.
        val response = OkHttpClient.Builder().followRedirects(false).build().newCall(
            Request.Builder().url(SyncManager.styling!!.eventApp!!.login_url!!)
                .post(FormBody.Builder().add("login", user).add("password", password).build()).build()
        ).execute()
        // Each cookie is stored under the server's base URL, so later requests to other paths on
        // that server carry the session.
        response.headers("Set-Cookie").forEach { CookieManager.getInstance().setCookie(TestHost.server!!.baseUrl(), it) }
        response.close()
        // Runs after the cookie is stored and passes the current valid token, or null when there
        // is none.
        SyncManager.resetUrl(TestHost.context, SyncManager.getValidToken(TestHost.context)?.token)
    }

    /**
     * Every test that logs in does so before this call, because the activity is created here.
     */
    private fun openTimeline(): TimelineFragmentCompose {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestHost.waitUntil { !SyncManager.fullSyncInProgress }
        activity.selectTab("Social wall")
        val timeline = activity.shownScreen() as TimelineFragmentCompose
        // Three is the demo wall: two postings and the one comment "Me too.", so the wait also
        // ensures the synced data is shown.
        TestHost.waitUntil { timeline.viewModel.getShownPostings().value?.size == 3 }
        return timeline
    }

    /**
     * Throws if no postings have been published yet.
     */
    private fun TimelineViewModel.shownTexts() = getShownPostings().value!!.map { it.text }

    @Test
    fun timelineShowsPostingsAndSearchFiltersThem() {
        val viewModel = openTimeline().viewModel
        assertEquals("Social wall", viewModel.timelineTitle.value)
        // newest first, each followed by its comments
        assertEquals(listOf("Who joins the city walk?", "Looking forward to the keynote!", "Me too."), viewModel.shownTexts())

        viewModel.toggleSearch()
        viewModel.onSearchQueryChanged("city", activity)
        assertEquals(listOf("Who joins the city walk?"), viewModel.shownTexts())
        // a matching comment keeps its posting; the author's name matches too
        viewModel.onSearchQueryChanged("me too", activity)
        assertEquals(listOf("Looking forward to the keynote!", "Me too."), viewModel.shownTexts())
        viewModel.onSearchQueryChanged("Berger", activity)
        // "Me too." is not listed, so an author match on a posting does not bring its comments
        // along.
        assertEquals(listOf("Looking forward to the keynote!"), viewModel.shownTexts())
        viewModel.toggleSearch()
        // Closing the search drops the "Berger" filter, and all three entries show again.
        assertEquals(3, viewModel.shownTexts().size)
    }

    @Test
    fun aTimelineTheServerDoesNotKnowEndsItsSyncAsAFailure() {
        var failure: Throwable? = null
        // Only the failure is recorded; success and update calls are ignored.
        val listener = object : TimelineSyncCallback {
            override fun onTimelineSyncSuccess(call: Call<TimelineDto>, response: Response<TimelineDto>) {}
            override fun onTimelineUpdate(updateTimelineId: Long) {}
            override fun onTimelineSyncFailure(call: Call<TimelineDto>?, t: Throwable) { failure = t }
        }
        SyncManager.registerTimelineSyncCallback(listener)
        // The finally deregisters the listener even when waitUntil throws, so it does not outlive
        // this test.
        try {
            // 999 is an id the demo server does not know; the failure message is expected to end
            // with the HTTP status 404.
            SyncManager.syncTimelineByIdWidthTokenCheck(999, TestHost.context)
            TestHost.waitUntil { failure != null }
        } finally {
            SyncManager.deregisterTimelineSyncCallback(listener)
        }
        assertTrue(failure!!.message!!.endsWith("404"))
    }

    @Test
    fun likePostsReactionAndShowsIt() {
        webLogin("anna", "anna-pw")
        val timeline = openTimeline()
        val viewModel = timeline.viewModel
        val keynote = viewModel.getShownPostings().value!!.first { it.id == 900L }
        // Before the like, only author 2 has reacted to posting 900.
        assertEquals(listOf(2L), keynote.reactions!!.map { it.author })

        // Offset.Zero is passed as the tap position.
        FooterPressLike(viewModel, keynote, activity).invoke(Offset.Zero)
        TestHost.waitUntil { viewModel.getShownPostings().value!!.first { it.id == 900L }.reactions!!.size == 2 }

        // The new reaction's author is 1, the id the logged-in "anna" has, so the set grows from
        // {2} to {1, 2}.
        assertEquals(setOf(1L, 2L), viewModel.getShownPostings().value!!.first { it.id == 900L }.reactions!!.map { it.author }.toSet())
        // Once the reaction is shown, the progress indicator state is back at -1.
        assertEquals(-1L, viewModel.reactionProgressIndicatorState.value)
    }

    @Test
    fun likeWithoutSessionOpensLoginPage() {
        // No webLogin here, so the cookie jar holds no session.
        val viewModel = openTimeline().viewModel
        viewModel.onLike(900, activity)
        // peekNextStartedActivity leaves the intent queued; nextStartedActivity below takes it.
        TestHost.waitUntil { shadowOf(TestHost.context as Application).peekNextStartedActivity() != null }

        val login = shadowOf(TestHost.context as Application).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(SyncManager.styling!!.eventApp!!.login_url, login.getStringExtra(LoginActivity.EXTRA_LOGIN_URL))
        // Without a session the like changes nothing: author 2 is still the only reaction.
        assertEquals(listOf(2L), viewModel.getShownPostings().value!!.first { it.id == 900L }.reactions!!.map { it.author })
    }

    @Test
    fun tappingAListedPostingWithNeitherTextNorImageShowsNoPicture() {
        // The server's copy of posting 900 gets an empty text before login and before the activity
        // syncs, so the synced posting has neither text nor image.
        TestHost.server!!.change("demo", "time_line_posting", 900) { it.addProperty("text", "") }
        webLogin("anna", "anna-pw")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestHost.waitUntil { !SyncManager.fullSyncInProgress }
        // The RecyclerView-based TimelineFragment is used here, not the Compose one.
        activity.addChildFragment(TimelineFragment.newInstance("Social wall", 1, true))
        idleMain()
        val timeline = activity.shownScreen() as TimelineFragment
        val list = timeline.requireView().findViewById<RecyclerView>(R.id.timelineRecyclerView)
        TestHost.waitUntil { (list.adapter as? TimelineAdapter)?.list?.any { it.id == 900L && it.text == "" } == true }
        val adapter = list.adapter as TimelineAdapter
        // The row bound is the list index plus one, so adapter positions run one ahead of list
        // indexes.
        val position = adapter.list.indexOfFirst { it.id == 900L } + 1
        // The holder is created and bound by hand, so the test does not depend on which rows are
        // laid out.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)

        holder.itemView.findViewById<View>(R.id.contentImage).performClick()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun tappedImageOpensFullScreenAndSharesTheImage() {
        // The host's media store: the next inserted image becomes row 1, its bytes land in [stored].
        val resolver = shadowOf(TestHost.context.contentResolver)
        val imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)
        val stored = ByteArrayOutputStream()
        resolver.setNextDatabaseIdForInserts(0)
        resolver.registerOutputStream(imageUri, stored)
        val timeline = openTimeline()
        val image = timeline.viewModel.getShownPostings().value!!.first { it.id == 901L }.image!!
        // Posting 901 carries the image, and the action is invoked directly with it.
        ShowBigPictureAction(timeline).invoke(image)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)

        dialog.findViewById<View>(R.id.shareBigImageViewButton).performClick()
        // Sharing first asks for WRITE_EXTERNAL_STORAGE; the test reads that request instead of an
        // intent.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // Android answers only a permission that the manifest declares for its SDK
        val declared = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in declared)
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val started = shadowOf(TestHost.context as Application)
        // Earlier started activities are cleared so the wait below sees only what follows the
        // grant.
        started.clearNextStartedActivities()
        // The test answers the recorded request itself, passing back its code and permissions with
        // PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        TestHost.waitUntil { started.peekNextStartedActivity() != null }

        val chooser = started.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "image/png", share.action to share.type)
        // The shared stream is the media store row 1 prepared above, and stored.size() > 0 proves
        // the image bytes were written there.
        assertEquals(imageUri, share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        assertTrue(stored.size() > 0)
    }

    @Test
    fun deletingOwnPostingRemovesIt() {
        webLogin("anna", "anna-pw")
        val timeline = openTimeline()
        val viewModel = timeline.viewModel
        val own = viewModel.getShownPostings().value!!.first { it.id == 900L }

        // The delete goes through the fragment's timelineMenuListener for the logged-in user's own
        // posting 900.
        HeaderDeleteMenuAction(timeline.timelineMenuListener, own, mutableStateOf(true)).invoke()
        TestHost.waitUntil { viewModel.getShownPostings().value!!.none { it.id == 900L } }

        // its comment goes with it; the row stays marked deleted
        assertEquals(listOf("Who joins the city walk?"), viewModel.shownTexts())
        // The local row stays in the database with deleted set, rather than being removed.
        assertTrue(DatabaseHandler.getDB().timelinePostingDao().getTimelinePostingByIdAsync(900)!!.deleted)
    }
}
