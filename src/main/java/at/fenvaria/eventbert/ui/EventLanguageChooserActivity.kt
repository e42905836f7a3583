/*
 * Shows a two-column grid of languages passed in as JSON and returns the tapped entry to the
 * caller as an activity result. onCreate binds the views, sets up the toolbar from the BACK_BUTTON
 * extra, decodes the LANGUAGES extra with Gson and hands the list to a LanguageAdapter. The
 * adapter's click listener stores the chosen language in preferences, sets RESULT_OK and finishes.
 * Toolbar, title and status bar colours come from SyncManager.styling when it is present. Unless
 * BACK_BUTTON is true, the toolbar is hidden and the back key is ignored.
 */
package at.fenvaria.eventbert.ui

import android.content.Intent
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.EventCode
import at.fenvaria.eventbert.util.LanguageAdapter
import at.fenvaria.eventbert.util.PreferenceHelper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.util.ArrayList

class EventLanguageChooserActivity : AppCompatActivity() {

    val TAG: String = javaClass.simpleName

    var headerImageView: ImageView? = null
    var headerBoxTitle: TextView? = null
    var headerBoxButton: Button? = null
    var loginButton: Button? = null
    var loginButtonCardView: CardView? = null
    var toolbar: androidx.appcompat.widget.Toolbar? = null
    var loadingLayout: ConstraintLayout? = null
    var mainLayout: ConstraintLayout? = null
    var loadingIndicator: ProgressBar? = null
    var languageRecyclerView: RecyclerView? = null
    var emptyStateLayout: ConstraintLayout? = null
    var emptyStateRefreshButton: ImageView? = null

    var eventCode: String = ""
    var languageList: ArrayList<EventCode.Language> = arrayListOf()
    var languageAdapter: LanguageAdapter? = null

    /**
     * Intent extra keys shared with callers: LANGUAGES holds a JSON array, BACK_BUTTON a boolean,
     * and CHOSEN_LANGUAGE names the result extra.
     */
    companion object {
        const val EVENT_CODE: String = "event_code_input"
        const val LANGUAGES = "event_code_languages"
        const val CHOSEN_LANGUAGE = "chosen_language"
        const val BACK_BUTTON = "back_button"

        /**
         * Gson needs this captured generic type because ArrayList<EventCode.Language> is erased at
         * runtime; without it the elements would come back as generic maps rather than
         * EventCode.Language objects.
         */
        val LANGUAGE_TYPE: Type = object : TypeToken<ArrayList<EventCode.Language>>() {}.type
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.event_language_chooser_activity)
        super.onCreate(savedInstanceState)

        emptyStateLayout = findViewById(R.id.eventLanguageChooserEmptyStateLayout)
        emptyStateRefreshButton = findViewById(R.id.eventLanguageListReloadButton)
        // Tints the empty-state reload icon with the platform's darker grey.
        emptyStateRefreshButton?.setColorFilter(
            ResourcesCompat.getColor(
                resources,
                android.R.color.darker_gray,
                null
            )
        )

        headerImageView = findViewById(R.id.headerBoxImage)
        headerBoxTitle = findViewById(R.id.headerBoxTitle)
        headerBoxButton = findViewById(R.id.headerBoxButton)
        loginButton = findViewById(R.id.loginButton)
        loginButtonCardView = findViewById(R.id.loginButtonCardView)
        toolbar = findViewById(R.id.eventLanguageChooserToolbar)
        loadingLayout = findViewById(R.id.loadingLayout)
        mainLayout = findViewById(R.id.mainLayout)
        loadingIndicator = findViewById(R.id.loadingIndicator)
        languageRecyclerView = findViewById(R.id.eventLanguageRecyclerView)

        headerBoxTitle?.setText(R.string.language_chooser_title)

        // Must come after the findViewById calls, because initToolbar dereferences toolbar with !!
        // when a back button is requested.
        initToolbar(intent)

        // Decodes the extra's JSON array into EventCode.Language objects through LANGUAGE_TYPE;
        // the adapter is built from this list, so decoding has to happen first.
        languageList =
            Gson().fromJson(intent.getStringExtra(LANGUAGES), LANGUAGE_TYPE)
        updateListAdapter()

    }

    /**
     * Back is honoured only when the launching intent sets BACK_BUTTON to true; otherwise the
     * press is consumed and the activity stays open, which matches the toolbar being hidden in
     * initToolbar.
     */
    override fun onBackPressed() {
        if (intent.hasExtra(BACK_BUTTON) && intent.getBooleanExtra(BACK_BUTTON, false)) {
            super.onBackPressed()
        }
    }

    private fun updateListAdapter() {
        languageAdapter =
            LanguageAdapter(languageList, this)
        // Two items per row, spaced by the decoration that LanguageAdapter supplies.
        val layout = GridLayoutManager(this, 2)
        languageRecyclerView?.layoutManager = layout
        languageRecyclerView?.addItemDecoration(LanguageAdapter.LanguageListItemDecoration())
        languageAdapter?.setHasStableIds(true)
        languageAdapter?.setItemClickListener(languageChooserClickListener)
        languageRecyclerView?.adapter = languageAdapter
    }

    /**
     * Property initialisers run when the activity object is constructed, so this listener already
     * exists when onCreate calls updateListAdapter, even though it is declared further down.
     */
    val languageChooserClickListener: LanguageAdapter.LanguageClickListener =
        object : LanguageAdapter.LanguageClickListener {
            override fun onItemClick(language: String?, eventCode: String?) {
                // A tap with a null language or event code is ignored and the screen stays open.
                // The language string is persisted through PreferenceHelper, while the result
                // extra under CHOSEN_LANGUAGE carries the eventCode argument.
                if (eventCode != null && language != null) {
                    PreferenceHelper.setChosenLanguage(language, this@EventLanguageChooserActivity)

                    val data = Intent()
                    data.putExtra(CHOSEN_LANGUAGE, eventCode)
                    setResult(RESULT_OK, data)
                    finish()
                }

            }
        }

    /**
     * The toolbar is shown and styled only when BACK_BUTTON is present and true; a missing or
     * false extra hides it with GONE, which also removes up navigation.
     */
    private fun initToolbar(intent: Intent) {
        if (intent.hasExtra(BACK_BUTTON)) {
            if (intent.getBooleanExtra(BACK_BUTTON, false)) {
                setToolbarStyle(toolbar!!, getString(R.string.settings_title))
                val upArrow =
                    ResourcesCompat.getDrawable(resources, R.drawable.baseline_arrow_back, null)

                // Without styling the arrow keeps its drawable colour. Color.parseColor throws
                // IllegalArgumentException if navBarTintColor is not a parsable colour string.
                if (SyncManager.styling != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //BlendMode is API 29+
                        upArrow?.colorFilter = BlendModeColorFilter(
                            Color.parseColor(SyncManager.styling?.navBarTintColor),
                            BlendMode.SRC_ATOP
                        )
                    } else {
                        // Releases before API 29 use the PorterDuff overload with the same
                        // SRC_ATOP mode, so the tint replaces the icon's colour while keeping its
                        // shape.
                        upArrow?.setColorFilter(
                            Color.parseColor(SyncManager.styling?.navBarTintColor),
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }
                }

                toolbar?.navigationIcon = upArrow
                toolbar?.setNavigationContentDescription(R.string.content_label_toolbar_back_button)
                // Up navigation goes through onBackPressed, which lets the press through here
                // because this branch runs only when BACK_BUTTON is true.
                toolbar?.setNavigationOnClickListener { onBackPressed() }
            } else {
                toolbar?.visibility = View.GONE
            }

        } else {
            toolbar?.visibility = View.GONE
        }
    }

    /**
     * Does nothing when styling is absent, leaving the layout's default title, colours and status
     * bar. The title view is looked up inside the toolbar, so the toolbar layout must contain
     * R.id.toolbar_title.
     */
    private fun setToolbarStyle(toolbar: androidx.appcompat.widget.Toolbar, title: String?) {
        if (SyncManager.styling != null) {
            val titleTextView = toolbar.findViewById<TextView>(R.id.toolbar_title)
            titleTextView.textSize = SyncManager.styling!!.navBarTitleFontSize.toFloat()
            titleTextView.text = title ?: ""
            // The window has to draw system bar backgrounds for the colour set in
            // setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            titleTextView.setTextColor(Color.parseColor(SyncManager.styling?.navBarTitleColor))
            toolbar.setBackgroundColor(Color.parseColor(SyncManager.styling?.navBarBackgroundColor))
            setStatusBarColor()
        }
    }

    /**
     * Paints the status bar in the navigation bar background colour. A statusBarDarkMode of true
     * requests the light-status-bar appearance, which means dark icons; a false value or missing
     * styling gives light icons.
     */
    private fun setStatusBarColor() {
        window.setStatusBarColor(Color.parseColor(SyncManager.styling?.navBarBackgroundColor))
        if (SyncManager.styling?.statusBarDarkMode == true) {
            Log.d(javaClass.simpleName, "statusBarColor darkmode TRUE")
            WindowInsetsControllerCompat(window, findViewById(android.R.id.content))
                .isAppearanceLightStatusBars = true
        } else {
            Log.d(javaClass.simpleName, "statusBarColor darkmode FALSE")
            WindowInsetsControllerCompat(window, findViewById(android.R.id.content))
                .isAppearanceLightStatusBars = false
        }
    }

}
