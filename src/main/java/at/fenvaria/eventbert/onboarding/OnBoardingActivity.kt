/*
 * Builds a swipeable onboarding flow from an EventApp that arrives as JSON in the launching
 * intent. onCreate decodes the event with Gson and reads optional color strings. It keeps the
 * non-deleted pages ordered by seqnbr and wraps each one in an OnBoardingFragment shown in a
 * ViewPager2, with a dot TabLayout. The companion writes and reads a consent timestamp in the
 * default shared preferences, and isLegalAccepted is derived from it. The activity finishes at
 * once when the intent has no extras or the event carries no page list.
 */
package at.fenvaria.eventbert.onboarding

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.viewpager2.widget.ViewPager2
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.EventApp
import at.fenvaria.eventbert.data.OnboardingPage
import at.fenvaria.eventbert.onboarding.ui.main.OnBoardingFragment
import at.fenvaria.eventbert.onboarding.ui.main.OnBoardingViewPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Calendar

class OnBoardingActivity : AppCompatActivity() {

    companion object {
        val EVENT_APP: String = "event_app"
        /**
         * Gson needs the full Type of EventApp, captured through TypeToken, to decode the intent
         * extra in onCreate.
         */
        val EVENT_APP_TYPE: Type = object : TypeToken<EventApp>() {}.type
        val LEGAL_TIMESTAMP = "legal_timestamp_key"
        val FINISH_WITH_RESULT_OK: Int = 1
        val FINISH_WITH_RESULT_SKIP: Int = -1

        val ONBOARDING_BACKGROUND_COLOR = "background_color"
        val ONBOARDING_TITLE_COLOR = "title_color"
        val ONBOARDING_TEXT_COLOR = "text_color"

        /**
         * Returns the legal timestamp set by calling [saveLegalTimestamp]
         * @return Timestamp in milliseconds or -1 if onboarding hasn't finished yet
         */
        fun getStoredLegalTimestamp(context: Context) =
            PreferenceManager.getDefaultSharedPreferences(context).getLong(LEGAL_TIMESTAMP, -1L)

        /**
         * Call when the user has finished the onboarding successfully
         */
        fun saveLegalTimestamp(context: Context) {
            // The stored value is the current wall-clock time in milliseconds, and apply writes it
            // asynchronously.
            val calendar = Calendar.getInstance()
            val timeInMillis = calendar.timeInMillis
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(LEGAL_TIMESTAMP, timeInMillis).apply()
        }
    }

    /**
     * Holds one fragment per shown page in display order, and the adapter and the page callback
     * index into it by position.
     */
    private val fragments: ArrayList<Fragment> = ArrayList()

    /**
     * Stays null until onCreate reads the event, and isStrictMode reads null as false.
     */
    private var strictMode: Boolean? = null

    /**
     * These raw color strings come from the intent. The background one goes through
     * Color.parseColor, and the title and text colors are handed to every page fragment.
     */
    var backgroundColor: String? = null
    var titleColor: String? = null
    var textColor: String? = null

    private var onBoardingPageChangedCallback: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val fragment = fragments[position]
            }
        }

    lateinit var viewPager: ViewPager2
    /**
     * Filled from the event's privacy_policy_url in onCreate, and can be null when the event has
     * none.
     */
    var legalUrl: String? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        var event: EventApp? = null
        if (intent != null && intent.extras != null) {
            // If the extra is missing, getStringExtra returns null and Gson yields null, so the
            // page check below finishes the activity.
            event = Gson().fromJson(intent.getStringExtra(EVENT_APP), EVENT_APP_TYPE)
            backgroundColor = intent.getStringExtra(ONBOARDING_BACKGROUND_COLOR)
            titleColor = intent.getStringExtra(ONBOARDING_TITLE_COLOR)
            textColor = intent.getStringExtra(ONBOARDING_TEXT_COLOR)
        } else {
            finish()
            return
        }
        // A missing or malformed color string makes parseColor throw, and the layout then keeps
        // its default background.
        try {
            findViewById<CoordinatorLayout>(R.id.onboarding_main_layout).setBackgroundColor(
                Color.parseColor(backgroundColor)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var pages: java.util.ArrayList<OnboardingPage>? =
            if (event != null && event.onBoarding != null) event.onBoarding!!.pages else null
        if (pages == null) {
            finish()
            return
        }


        // sortBy is stable and ascending, so pages with equal seqnbr keep their incoming order.
        if (pages.size > 1) {
            pages.sortBy { it.seqnbr }
        }

        // Deleted pages are dropped after sorting, so seqnbr 3, 1, 2 with page 2 deleted shows
        // pages 1 then 3.
        val sortedPages = ArrayList<OnboardingPage>()
        for (page in pages!!) {
            if (!page.deleted) {
                sortedPages.add(page)
            }
        }


        strictMode = if (event != null && event.onBoarding != null) event.onBoarding!!.strict_mode else null

        legalUrl = if (event != null) event.privacy_policy_url else null

        for (page in sortedPages) {
            val onBoardingFragment =
                OnBoardingFragment.newInstance(page.title,  page.description, page.image, page.action, titleColor, textColor)
            // Only the final page gets the finish button. If every page is deleted, no fragment is
            // made and the pager starts empty.
            if (page == sortedPages.last()) {
                (onBoardingFragment as OnBoardingFragment).shouldShowFinishButton = true
            }
            fragments.add(onBoardingFragment)
        }

        val viewPagerAdapter =
            OnBoardingViewPagerAdapter(this, fragments.size, fragments)
        viewPager = findViewById(R.id.view_pager)
        viewPager.adapter = viewPagerAdapter
        viewPager.registerOnPageChangeCallback(onBoardingPageChangedCallback)
        val tabLayout: TabLayout = findViewById(R.id.tabDots)
        // The mediator creates one dot per page and keeps it synced with the pager, and disabling
        // clicks makes the dots a position indicator only.
        TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, i: Int ->
            tab.view.isClickable = false
        }.attach()

    }

    override fun onDestroy() {
        // Unregisters the callback registered in onCreate, looking the pager up by id again.
        this.findViewById<ViewPager2>(R.id.view_pager).unregisterOnPageChangeCallback(onBoardingPageChangedCallback)
        super.onDestroy()
    }

    /**
     * Only blocks swipe input, while code can still change pages through viewPager.
     */
    fun disableViewPager() {
        viewPager.isUserInputEnabled = false
    }

    fun enableViewPager() {
        viewPager.isUserInputEnabled = true
    }

    val isStrictMode get() = strictMode ?: false

    private var legalAccepted: Boolean? = null;
    /**
     * The getter ignores legalAccepted and is true only once saveLegalTimestamp has stored a
     * timestamp.
     */
    var isLegalAccepted: Boolean
        set(accepted) {
        legalAccepted = accepted
    }

    /**
     * Checks persisted flag depending on user's consent
     */
        get() {
        return getStoredLegalTimestamp(this) != -1L
    }
}
