/*
 * Tests the first run of the onboarding flow. Before joining, the demo event's styling is given an
 * onboarding block with version 3 and two pages listed out of seqnbr order. The test follows
 * MainActivity launching OnBoardingActivity, moves to the last page and presses its finish button.
 * It then hands the result back to MainActivity and checks that the onboarding version was saved.
 */
package at.fenvaria.eventbert.onboarding

import android.os.Looper
import android.widget.TextView
import androidx.preference.PreferenceManager
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.TestHost
import at.fenvaria.eventbert.onboarding.ui.main.OnBoardingFragment
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnBoardingTest {

    @Before
    fun setUp() {
        TestHost.startServer()
    }

    @After
    fun tearDown() {
        TestHost.stopServer()
    }

    @Test
    fun firstRunShowsThePagesAndFinishStoresTheVersion() {
        // The onboarding block must be on the server before joinEvent, so that joining loads it.
        TestHost.server!!.change("demo", "styling", 1) { styling ->
            styling.getAsJsonObject("eventApp").add("onBoarding", JsonParser.parseString("""{"version": 3, "strict_mode": false, "pages": [
                {"title": "Stay in touch", "description": "News as they happen.", "image": "{base}media/push.png", "action": "info", "seqnbr": 2, "deleted": false},
                {"title": "Welcome", "description": "Your event in one app.", "image": "{base}media/welcome.png", "action": "info", "seqnbr": 1, "deleted": false}]}"""))
        }
        assertTrue(TestHost.joinEvent("demo"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // MainActivity must have started the onboarding activity on its own first start.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(OnBoardingActivity::class.java.name, intent.component?.className)
        val onboarding = Robolectric.buildActivity(OnBoardingActivity::class.java, intent).setup().get()
        // Both pages are shown.
        assertEquals(2, onboarding.viewPager.adapter!!.itemCount)
        // Moving to the second page and idling creates that page's fragment.
        onboarding.viewPager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one page fragment may show the finish button; single() fails otherwise.
        val last = onboarding.supportFragmentManager.fragments.filterIsInstance<OnBoardingFragment>().single { it.shouldShowFinishButton }
        // The last page is "Stay in touch", the page with seqnbr 2, although it is listed first:
        // pages are shown in seqnbr order.
        assertEquals("Stay in touch", last.requireView().findViewById<TextView>(R.id.onboarding_page_title).text.toString())
        // Pressing finish must end the onboarding activity.
        last.onboardingButton!!.performClick()
        assertTrue(onboarding.isFinishing)

        // Robolectric does not return the result on its own, so it is passed to MainActivity by
        // hand.
        shadowOf(main).receiveResult(intent, shadowOf(onboarding).resultCode, shadowOf(onboarding).resultIntent)
        // The default of -1 keeps a missing value apart from any stored version.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(main).getInt("onboarding_version", -1))
    }
}
