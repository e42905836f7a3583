/*
 * Lets the user choose an event by typing a code, scanning a QR code, tapping a demo button or
 * through a Play Store install referrer, and then switches the app over to that event. Every path
 * ends in the OK button's click listener. When no language is stored, that listener first fetches
 * the event apps list through SyncManager and may route through EventLanguageChooserActivity;
 * otherwise processEventCode stores the new url, wipes the previous event's data and chains FCM
 * token, device update, access token and full sync. The preference "url_key" ties the steps
 * together: it is written when a code is processed, removed on every failure or warning, and
 * decides whether the screen finishes at once and whether back closes it. SyncManager callbacks
 * are registered in onCreate and removed in onDestroy, and syncInProgress blocks a second
 * processing run until a failure resets it.
 */
package at.fenvaria.eventbert.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.preference.PreferenceManager
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.AccessTokenCallback
import at.fenvaria.eventbert.apiclient.AccessTokenResponse
import at.fenvaria.eventbert.apiclient.EventAppsSyncCallback
import at.fenvaria.eventbert.apiclient.FcmUpdateCallback
import at.fenvaria.eventbert.apiclient.FullSyncCallback
import at.fenvaria.eventbert.apiclient.SyncFlagManager
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.MyApplication
import at.fenvaria.eventbert.data.EventCode
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.notification.ProximityNotificationUtils
import at.fenvaria.eventbert.qrcode.QrCodeScannerActivity
import at.fenvaria.eventbert.util.MultiTapDetector
import at.fenvaria.eventbert.util.MyCookieHandler
import at.fenvaria.eventbert.util.PreferenceHelper
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import java.io.IOException
import java.util.Properties
import retrofit2.Call
import retrofit2.Response

class EventChooserActivity : AppCompatActivity(), TextView.OnEditorActionListener, FullSyncCallback,
                             EventAppsSyncCallback {
    val TAG = javaClass.simpleName
    lateinit var tvWarning: TextView
    lateinit var tvMore: TextView
    lateinit var etEventCode: EditText
    lateinit var btnOk: Button
    lateinit var progressBar: ProgressBar
    lateinit var demoButtonLayout: LinearLayout
    lateinit var bannerView: ImageView
    lateinit var marketingText: TextView
    lateinit var emojiTv: TextView
    lateinit var demoButton: Button
    lateinit var separatorLine: LinearLayout
    lateinit var separator: View
    lateinit var qrCodeButton: ImageButton
    /**
     * Created in initListeners on the separator row; its callback gets a tap count and a flag and
     * is handled by tapDetectorCallback.
     */
    var multiTapDetector: MultiTapDetector? = null
    val emoji = 0x1F4C8
    /**
     * Holds the last event apps list from SyncManager.syncEventCodes. It is replaced on a
     * successful response with a body, set to null on failure, and in this file read only while
     * matching the typed code.
     */
    var eventCodes: ArrayList<EventCode>? = null
    /**
     * Guards processEventCode so a second OK click while a run is active does nothing. It is set
     * to true there and set back to false in the FCM, access token and full sync failure
     * callbacks.
     */
    var syncInProgress: Boolean = false
    /**
     * Trimmed text of the last accepted OK click. It is matched case-insensitively against the
     * event apps list and passed to the language chooser.
     */
    private var eventCodeInput: String = ""
    /**
     * Both launchers are assigned in onCreate, because registerForActivityResult has to be called
     * before the activity reaches the started state and cannot be called lazily inside a click
     * listener.
     */
    var qrCodeScanResultLauncher: ActivityResultLauncher<Intent>? = null
    var languageChooserResultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Built anew in each processEventCode run and handed to SyncManager; onDestroy deregisters it.
     */
    var fcmUpdateCallback: FcmUpdateCallback? = null
    /**
     * While true, the OK click saves its text as the original event code. The language chooser
     * result sets it to false, so the language text submitted afterwards does not overwrite the
     * code the user entered. Nothing in this file sets it back to true.
     */
    var storeOriginalEventCode = true
    /**
     * Lateinit because it is built in onCreate. The listener reads installReferrer from it and
     * ends the connection only after an OK response.
     */
    private lateinit var referrerClient: InstallReferrerClient

    /**
     * Finishes right away if an event code is already set,
     * unless the caller asks to ignore it.
     */
    override fun onNewIntent(intent: Intent) {
        // If the intent has no extras, the chain yields null, and null == false is false, so the
        // screen stays open just as it does for an explicit true. Only a present extras bundle
        // without the flag, or with the flag false, can lead to finish().
        val ignoreSetEventCode = intent?.extras?.getBoolean(IGNORE_SET_EVENTCODE, false)
        Log.d(TAG, "ignoreSetEventCode: $ignoreSetEventCode")
        if (ignoreSetEventCode == false) {
            if (checkEventCodeSet()) {
                Log.d(TAG, "eventCode already set - finish")
                finish()
            }
        }
        super.onNewIntent(intent)
    }

    override fun onCreate(icicle: Bundle?) {
        // The layout is set before super.onCreate, and every findViewById call below depends on it
        // having been inflated.
        setContentView(R.layout.activity_event_chooser)
        super.onCreate(icicle)

        /**
         * Finish right away if an event code is already set,
         * unless the caller asks to ignore it.
         */
        val ignoreSetEventCode = intent?.extras?.getBoolean(IGNORE_SET_EVENTCODE, false)
        // Same check as onNewIntent. finish() does not end onCreate, so the rest still runs and
        // registers callbacks that onDestroy removes again.
        Log.d(TAG, "ignoreSetEventCode: $ignoreSetEventCode")
        if (ignoreSetEventCode == false) {
            if (checkEventCodeSet()) {
                Log.d(TAG, "eventCode already set - finish")
                finish()
            }
        }
        // Paired with the deregistration in onDestroy. Full sync and event apps results come back
        // through the interface methods at the end of the class.
        SyncManager.registerFullSyncCallback(this)
        SyncManager.registerEventAppSyncCallback(this)

        val context = this

        /**
         * Install referrer api: used for automatic login in case it is set in the Google Play Store
         */
        referrerClient = InstallReferrerClient.newBuilder(context).build()
        referrerClient.startConnection(object: InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        Log.d(TAG, "install referrer: response ok")
                        val response = referrerClient.installReferrer
                        val referrer: String? = response.installReferrer
                        Log.d(TAG, "referrer string: $referrer")
                        // The referrer is used once and only under three conditions: it is not yet
                        // consumed, it is not empty, and it contains no '='. A plain code such as
                        // "demo" is submitted automatically, while a key=value string such as
                        // "utm_source=x" is ignored.
                        if (PreferenceHelper.isReferrerConsumed(this@EventChooserActivity).not()) {
                            if (!referrer.isNullOrEmpty()) {
                                if (!referrer.contains("=")) {
                                    // to prevent auto login after replay of install intent
                                    PreferenceHelper.setReferrerConsumed(this@EventChooserActivity, true)
                                    // Filling the field and clicking OK reuses the normal
                                    // submission path, so the language lookup and original-code
                                    // storage still happen.
                                    etEventCode.setText(referrer)
                                    btnOk.performClick()
                                }
                            }
                        }
                        // The connection is ended only after an OK response; for the other two
                        // codes the result is just logged.
                        referrerClient.endConnection()
                    }
                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                        Log.d(TAG, "install referrer: service unavailable")
                    }
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                        Log.d(TAG, "install referrer: feature not supported")
                    }
                }
            }

            override fun onInstallReferrerServiceDisconnected() {
                Log.d(TAG, "install referrer: service disconnected")
            }
        })

        tvWarning = findViewById(R.id.tvEventChooserWarning)
        tvMore = findViewById(R.id.tvEventChooserMore)
        etEventCode = findViewById(R.id.etEventCode)
        btnOk = findViewById(R.id.eventChooserButton)
        progressBar = findViewById(R.id.eventChooserProgressBar)
        demoButtonLayout = findViewById(R.id.demoButtonLayout)
        bannerView = findViewById(R.id.eventBertLogo)
        marketingText = findViewById(R.id.marketingText)
        emojiTv = findViewById(R.id.marketingEmoji)
        demoButton = findViewById(R.id.demoButton)
        separatorLine = findViewById(R.id.separatorLayout)
        separator = findViewById(R.id.separator)
        qrCodeButton = findViewById(R.id.qr_code_scan)

        qrCodeScanResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // On RESULT_OK, the scanner's QR_CODE_RESULT extra is parsed. A missing extra
                // becomes an empty string, which parseScannedCode ignores.
                Log.d(TAG, "QrCode result: ${result.data?.getStringExtra(QrCodeScannerActivity.QR_CODE_RESULT)}")
                val qrCodeScanResult = result.data?.getStringExtra(QrCodeScannerActivity.QR_CODE_RESULT) ?: ""
                parseScannedCode(qrCodeScanResult)
            } else {
                Log.d(TAG, "QR Code scan cancelled")
            }
        }
        languageChooserResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // language was chosen - the event code input is stored as original eventCode
                storeOriginalEventCode = false
                // The chosen_language extra replaces the field text and is submitted like a typed
                // code. A null extra leaves the field empty, and the click listener then returns
                // early.
                var chosenLanguage = result.data?.getStringExtra("chosen_language")
                etEventCode.setText(chosenLanguage)
                btnOk.performClick()
            }
        }

        // applyConfig must run before initListeners. It may make tvMore invisible, and
        // initListeners attaches the "more" link listener only while tvMore is still VISIBLE.
        applyConfig(context)
        initListeners()
        val toolbar = findViewById<Toolbar>(R.id.eventChooserToolbar)
        val showWarning = intent.getBooleanExtra(SHOW_WARNING, false)

        // The toolbar is shown only when BACK_BUTTON is present and true. A missing extra or false
        // hides it; INVISIBLE keeps its space in the layout.
        if (intent != null && intent.hasExtra(BACK_BUTTON)) {
            if (intent.getBooleanExtra(BACK_BUTTON, false)) {
                // back navigation only when requested by the caller
                setToolbarStyle(toolbar, getString(R.string.event_chooser_title))
                val mutableBackArrow = ResourcesCompat.getDrawable(resources, R.drawable.baseline_arrow_back, null)
                // The back arrow is tinted with the styling's navBarTintColor. From Android Q the
                // BlendModeColorFilter is used; older versions use the PorterDuff overload of
                // setColorFilter.
                if (SyncManager.styling != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mutableBackArrow?.colorFilter = BlendModeColorFilter(Color.parseColor(SyncManager.styling?.navBarTintColor), BlendMode.SRC_ATOP)
                    } else {
                        mutableBackArrow?.setColorFilter(Color.parseColor(SyncManager.styling?.navBarTintColor), PorterDuff.Mode.SRC_ATOP)
                    }
                }
                toolbar.setNavigationIcon(mutableBackArrow)
                toolbar.setNavigationContentDescription(R.string.content_label_toolbar_back_button)
                // This goes to the overridden onBackPressed below, so the arrow closes the screen
                // only when a url is stored.
                toolbar.setNavigationOnClickListener {
                    onBackPressed()
                }
            } else {
                toolbar.visibility = View.INVISIBLE
            }
        } else {
            toolbar.visibility = View.INVISIBLE
        }
        // SHOW_WARNING shows the incorrect-code message on opening. showWarning also removes
        // url_key, so the screen no longer counts as having an event set.
        if (showWarning) {
            val warningText = getString(R.string.event_chooser_incorrect_event_code_message)
            showWarning(warningText)
        }
    }

    override fun onStart() {
        MyApplication.mainActivityResumed()
        super.onStart()
    }
    /**
     * Removes the three callbacks registered in onCreate and processEventCode before the activity
     * is destroyed.
     */
    override fun onDestroy() {
        SyncManager.deregisterFullSyncCallback(this)
        SyncManager.deregisterEventAppsSyncCallback(this)
        SyncManager.deregisterFcmUpdateCallback()
        super.onDestroy()
    }

    /**
     * Shows a warning text on the event chooser.
     * When shown, we remove the stored url, so the user is allowed
     * to input a new eventCode
     */
    fun showWarning(text: String) {
        // Removing url_key makes checkEventCodeSet return false and makes onBackPressed keep the
        // user on this screen.
        PreferenceManager.getDefaultSharedPreferences(this).edit().remove("url_key").apply()
        tvWarning.text = text
        tvWarning.visibility = View.VISIBLE
    }
    /**
     * Back closes the screen only when url_key holds a non-empty value. With no stored event, back
     * does nothing, and super.onBackPressed is never called.
     */
    override fun onBackPressed() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val url = preferences.getString("url_key", "")
        if (!url.isNullOrEmpty()) {
            finish() // only close the dialog if there was a previous url set - otherwise, let the user stay on the chooser page
        }
    }

    override fun onPause() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // NEW_EVENT_CHOSEN is set to true in processEventCode and to false on each failure path.
        // While it is false, pausing this screen sets RETURN_FROM_INTENT_CHOOSER to true.
        if (!preferences.getBoolean(NEW_EVENT_CHOSEN, false)) {
            // if user is using back navigation without selecting a new event - we do not reset this to false
            preferences.edit().putBoolean(RETURN_FROM_INTENT_CHOOSER, true).apply()
        }
        super.onPause()
    }

    /**
     * Accepts only text ending in "join" (any case) whose host contains one of four listed names
     * and whose path segment before "join" starts with "at.fenvaria.eventbert". Anything else is
     * dropped without a message. Parse errors, including a path too short for the index, are
     * caught and only printed.
     */
    private fun parseScannedCode(input : String) {
        var scannedCode = input

        if (scannedCode.isNotEmpty()) {
            if (scannedCode.endsWith("join", ignoreCase = true)) {
                try {
                    val uri = Uri.parse(scannedCode)
                    val host = uri.host
                    val pathSegments = uri.pathSegments
                    // The event code is the segment just before the trailing "join". For
                    // ".../at.fenvaria.eventbert.demo/join" this is "at.fenvaria.eventbert.demo". A
                    // path with fewer than two segments throws here and is caught below.
                    val eventCode = pathSegments[pathSegments.size -2]
                    if (host != null) {
                        if (host.contains("qr.example") ||
                            host.contains("portal.example")||
                            host.contains("portal-stg.example") ||
                            host.contains("portal-dev.example")) {
                            if (eventCode.startsWith("at.fenvaria.eventbert")) {
                                // Only the text after the last dot is used as the code.
                                // "at.fenvaria.eventbert.demo" gives "demo".
                                val eventCodeSplit = eventCode.split(".")
                                val eventCodePart = eventCodeSplit.last()
                                // With an event already stored, the user confirms the switch in a
                                // dialog whose message format receives the new code. Otherwise the
                                // code is submitted at once.
                                if (checkEventCodeSet()) {
                                    val switchToEventMessage = getString(R.string.qr_code_switch_to_new_event_message)
                                    val switchToEventMessageWithoutReplacement = String.format(switchToEventMessage, eventCodePart)
                                    val alert = AlertDialog.Builder(this)
                                        .setTitle(getString(R.string.qr_code_switch_to_new_event_title))
                                        .setMessage(switchToEventMessageWithoutReplacement)
                                        .setPositiveButton(getString(R.string.default_ok_button)) { _, _ ->
                                            etEventCode.setText(eventCodePart)
                                            // Confirming submits through the normal click path,
                                            // which replaces all data of the current event.
                                            btnOk.performClick()
                                        }
                                        .setNegativeButton(getString(R.string.default_cancel_button)) { dialog,_ ->
                                            dialog.dismiss()
                                        }
                                        .create()
                                    alert.show()
                                } else {
                                    etEventCode.setText(eventCodePart)
                                    btnOk.performClick()
                                }
                            }
                        }
                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
    /**
     * Reads each key from the raw config properties and adjusts the screen; an absent or empty key
     * keeps the layout default. Each lookup reopens and re-parses the file through
     * readPropertyByName. All four color values go through Color.parseColor inside try blocks, so
     * a malformed color is logged and skipped. Drawable values are resolved by resource name in
     * the app's package.
     */
    fun applyConfig(context: Context) {
        /**
         * Apply config
         */

        /**
         * Demo code and button
         */
        val demoCode = readPropertyByName(context,"demo_code")
        // With a demo code, the "more" link is made INVISIBLE, so initListeners also skips its
        // listener. Without a demo code, the whole demo row is removed.
        if (demoCode.isNullOrEmpty()) {
            demoButtonLayout.visibility = View.GONE
        } else {
            tvMore.visibility = View.INVISIBLE // hide the more link when demo button available
        }

        // The listener is attached even without a demo code; the check inside makes it do nothing
        // then. callOnClick runs the OK listener directly.
        demoButton.setOnClickListener {
            if (!demoCode.isNullOrEmpty()) {
                etEventCode.setText(demoCode)
                btnOk.callOnClick()
            }
        }

        /**
         * App logo
         */

        val appLog = readPropertyByName(context,"app_logo")
        if (!appLog.isNullOrEmpty()) {
            // getIdentifier finds the drawable by its resource name; for example, a value "banner"
            // resolves to R.drawable.banner in the app's package.
            val resourseId: Int =
                resources.getIdentifier(appLog, "drawable", context.applicationInfo.packageName)
            val mutableBannerLogo = ResourcesCompat.getDrawable(resources, resourseId, null)
            bannerView.setImageDrawable(mutableBannerLogo)
        }

        /**
         * set link for app logo
         */
        val appLogLink = readPropertyByName(context, "app_logo_link")
        if (!appLogLink.isNullOrEmpty()) {
            bannerView.setOnClickListener {
                val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                // The flag is set before the chooser opens because onPause sets it only while
                // NEW_EVENT_CHOSEN is false.
                preferences.edit().putBoolean(RETURN_FROM_INTENT_CHOOSER, true).apply()
                val viewIntent = Intent("android.intent.action.VIEW")
                viewIntent.data = Uri.parse(appLogLink)
                startActivity(Intent.createChooser(viewIntent, appLogLink))
            }
        }

        /**
         * Marketing icon.
         */
        val marketingIcon = readPropertyByName(context,"marketing_icon")
        if (!marketingIcon.isNullOrEmpty()) {
            // Integer.decode accepts a decimal value or a hex value with a 0x or # prefix.
            // Character.toChars turns the code point into one char, or into a surrogate pair for
            // values above 0xFFFF.
            val emojiCode = Integer.decode(marketingIcon)
            emojiTv.text = String(Character.toChars(emojiCode))
        }

        /**
         * Marketing text.
         */
        val marketingTextFromConfig = readPropertyByName(context,"marketing_text")
        if (!marketingTextFromConfig.isNullOrEmpty()) {
            // The text is encoded as UTF-8 bytes and then turned back into a String with the
            // default charset before display.
            marketingText.text = String(marketingTextFromConfig.toByteArray(Charsets.UTF_8))
        }

        /**
         * Demo button text color
         */
        val demoButtonColor = readPropertyByName(context, "demo_button_foreground_color")
        if (!demoButtonColor.isNullOrEmpty()) {
            try {
                demoButton.setTextColor(Color.parseColor(demoButtonColor))
            } catch (e: Exception) {
                Log.d(TAG, "Error parsing button text color")
            }
        }

        /**
         * Demo button background color
         */
        val demoButtonBackgroundColor = readPropertyByName(context, "demo_button_background_color")
        if (!demoButtonBackgroundColor.isNullOrEmpty()) {
            try {
                demoButton.setBackgroundColor(Color.parseColor(demoButtonBackgroundColor))
            } catch (e: Exception) {
                Log.d(TAG, "Error parsing button background color")
            }
        }

        /**
         * Foreground color
         */
        val textColor = readPropertyByName(context, "foreground_color")
        if (!textColor.isNullOrEmpty()) {
            try {
                marketingText.setTextColor(Color.parseColor(textColor))
                // One foreground color tints both the marketing text and the separator. If parsing
                // fails on the first call, neither view changes.
                separator.setBackgroundColor(Color.parseColor(textColor))
            } catch (e: Exception) {
                Log.d(TAG, "Error parsing foreground color")
            }
        }

        /**
         * Background image / color
         */
        val bgImage = readPropertyByName(context, "bg_image")
        // A background image takes precedence; background_color is read only when bg_image is
        // absent or empty.
        if (!bgImage.isNullOrEmpty()) {
            val resourseId: Int =
                resources.getIdentifier(bgImage, "drawable", context.applicationInfo.packageName)
            val mutableBgImage = ResourcesCompat.getDrawable(resources, resourseId, null)
            findViewById<ConstraintLayout>(R.id.eventChooserMainLAyout).setBackground(mutableBgImage)
        } else {
            // no background image -> see if there is a background color defined
            val backgroundColor = readPropertyByName(context, "background_color")
            if (!backgroundColor.isNullOrEmpty()) {
                try {
                    findViewById<ConstraintLayout>(R.id.eventChooserMainLAyout).setBackgroundColor(Color.parseColor(backgroundColor))
                } catch (e: Exception) {
                    Log.d(TAG, "Error parsing background color")
                }
            }

        }

        /**
         * Define event code hint - or use standard when empty
         */
        val defaultEventCodeHint = getString(R.string.event_code_hint)
        val eventCodeHint = readPropertyByName(this, "event_code_hint")
        val finalEventCodeHint =
            if (!eventCodeHint.isNullOrEmpty()) {
                eventCodeHint
            } else {
                defaultEventCodeHint
            }
        etEventCode.hint = finalEventCodeHint
    }

    /**
     * Opens the raw config resource and loads it as a Java properties file on every call,
     * returning the named value or null when the key is absent. A missing resource or read error
     * is logged and also gives null, so callers treat a missing file the same as a missing key.
     * use closes the stream whether load succeeds or throws.
     */
    fun readPropertyByName(context: Context, name: String): String? {
        val resources: Resources = context.getResources()
        var properties: Properties

        try {
            val rawResource = resources.openRawResource(R.raw.config)
            properties = Properties()
            rawResource.use { properties.load(it) }
            return properties.getProperty(name, null)
        } catch (e: Resources.NotFoundException) {
            Log.e(TAG, "Unable to find the config file: " + e.message)
        } catch (e: IOException) {
            Log.e(TAG, "Failed to open config file")
        }
        return null
    }


    /**
     * Wires the OK button, the optional "more" link, the keyboard action, the tap detector and the
     * QR button. It must run after applyConfig, which sets tvMore's visibility, and after the
     * result launchers are registered.
     */
    private fun initListeners() {
        btnOk.setOnClickListener {
            // Blank input is ignored; " demo " is accepted as "demo".
            val etEventCodeText = etEventCode.text.toString().trim()
            if (etEventCodeText.isEmpty()) {
                return@setOnClickListener
            }
            eventCodeInput = etEventCodeText
            // Typed, scanned, demo and referrer codes are saved as the original code; the language
            // chooser result turns this off before its own submission.
            if (storeOriginalEventCode) {
                PreferenceHelper.setOriginalEventCode(eventCodeInput, this)
            }
            if (PreferenceHelper.getChosenLanguage(this) == null) {
                // if user has no language preference set in preferences, we need to fetch the event apps list -
                // maybe there is a corresponding app code - else we just process the event code
                syncEventApps()
            } else {
                processEventCode()
            }


        }
        // The listener is attached only if the link is still visible at this point; applyConfig
        // hides it when a demo code exists.
        if (tvMore.visibility == View.VISIBLE) {
            tvMore.setOnClickListener {
                val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                preferences.edit().putBoolean(RETURN_FROM_INTENT_CHOOSER, true).apply()
                val viewIntent = Intent("android.intent.action.VIEW")
                val settingsLink = getString(R.string.settings_link_eventbert)
                viewIntent.data = Uri.parse(settingsLink)
                startActivity(Intent.createChooser(viewIntent, settingsLink))
            }
        }
        etEventCode.setOnEditorActionListener(this)
        multiTapDetector = MultiTapDetector(separatorLine, tapDetectorCallback)

        // The scan result comes back in qrCodeScanResultLauncher's callback and goes to
        // parseScannedCode.
        qrCodeButton.setOnClickListener {
            val intent = Intent(this, QrCodeScannerActivity::class.java)
            qrCodeScanResultLauncher?.launch(intent)
        }
    }

    /**
     * Stores the new base url, then clears proximity alerts, the unread flag, onboarding,
     * calendars, favorites with their cookies, sync flags and all database tables, and marks
     * NEW_EVENT_CHOSEN. It then requests the FCM token; a token is stored and sent with
     * updateFCMDevice, whose outcome arrives through fcmUpdateCallback. On FCM success an access
     * token is fetched and the full sync started, reporting to onFullSyncSuccess or
     * onFullSyncFailure. Every failure hides the progress bar, warns, frees syncInProgress,
     * removes url_key and clears NEW_EVENT_CHOSEN.
     */
    private fun processEventCode() {
        val context = this
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        if (etEventCode.text.toString().isNotEmpty()) {
            if (!syncInProgress) {
                syncInProgress = true
                // The url is the flavor prefix, the cleaned code and a slash; code "demo" gives
                // prefix + "demo/".
                val eventCodeInput: String = processInput(etEventCode.text.toString())
                defaultSharedPreferences.edit().putString("url_key",getString(
                    R.string.FLAVOR_URL_PREFIX) + eventCodeInput + "/").apply()
                // resetUrl is called with null before any token exists and again with the access
                // token once it arrives.
                SyncManager.resetUrl(context, null)
                ProximityNotificationUtils.cancelProximityAlerts(context) // cancel all current proximity alerts
                SyncManager.setUnreadNotification(false, context) // set notification flag to false
                PreferenceHelper.clearOnboardingVersion(context)
                PreferenceHelper.clearSubscribedCalendars(context)
                // Favorites are loaded before clearFavorites runs, so the list can still be handed
                // to removeAllFavouriteCookies.
                val favorites = PreferenceHelper.loadFavorites(context)
                MyCookieHandler.removeAllFavouriteCookies(favorites, context)
                PreferenceHelper.clearFavorites(context)
                SyncFlagManager.clearAllSyncFlagsAndTimestamps(context)
                // All clearing happens before the network calls, so the old event's data is gone
                // even if the new code later fails.
                DatabaseHandler.clearAllTables(context)

                defaultSharedPreferences.edit().putBoolean(NEW_EVENT_CHOSEN, true).apply()

                // The callback is registered before the token request so it is in place when
                // updateFCMDevice reports back.
                fcmUpdateCallback = object : FcmUpdateCallback {
                    override fun onFcmUpdated() {
                        SyncManager.getToken(object : AccessTokenCallback{
                            override fun onAccessTokenSuccess(
                                call: Call<AccessTokenResponse>,
                                response: Response<AccessTokenResponse>,
                                context: Context
                            ) {
                                Log.d(TAG, "EventChooser onAccessTokenSuccess")
                                // The url is reset again, now with the access token, before the
                                // full sync starts.
                                SyncManager.resetUrl(this@EventChooserActivity, SyncManager.accessToken?.token)
                                SyncManager.startFullSync(this@EventChooserActivity, SyncManager.accessToken, false)
                            }

                            override fun onAccessTokenFailure(
                                call: Call<AccessTokenResponse>,
                                t: Throwable,
                                context: Context
                            ) {
                                progressBar.visibility = View.GONE
                                showWarning(getString(R.string.event_chooser_connection_failed))
                                syncInProgress = false
                                // Two apply() edits undo the url and the NEW_EVENT_CHOSEN mark
                                // written above, leaving the user on this screen with no stored
                                // event.
                                defaultSharedPreferences.edit().remove("url_key").apply()
                                defaultSharedPreferences.edit().putBoolean(NEW_EVENT_CHOSEN, false).apply()
                            }
                        }, this@EventChooserActivity)
                    }

                    override fun onFcmUpdateFailed() {
                        Log.d(TAG, "onFcmUpdateFailed")
                        progressBar.visibility = View.GONE
                        showWarning(getString(R.string.event_chooser_connection_failed))
                        syncInProgress = false
                        defaultSharedPreferences.edit().remove("url_key").apply()
                        defaultSharedPreferences.edit().putBoolean(NEW_EVENT_CHOSEN, false).apply()
                    }
                }
                SyncManager.registerFcmUpdateCallback(fcmUpdateCallback)

                // The token request is asynchronous. Its listener runs later, while the lines
                // below clear the warning, hide the keyboard and show the progress bar right away.
                FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        progressBar.visibility = View.GONE
                        showWarning(getString(R.string.event_chooser_connection_failed))
                        syncInProgress = false
                        defaultSharedPreferences.edit().remove("url_key").apply()
                        defaultSharedPreferences.edit().putBoolean(NEW_EVENT_CHOSEN, false).apply()
                        return@OnCompleteListener
                    }

                    val token = task.result

                    // The token is saved under fcm_token before updateFCMDevice is called with the
                    // application context.
                    defaultSharedPreferences.edit().putString("fcm_token", token).apply()
                    SyncManager.updateFCMDevice(applicationContext)
                })

                tvWarning.visibility = View.GONE

                //Hide keyboard
                val imm: InputMethodManager? =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                // The root view's window token closes the keyboard whichever view has focus.
                imm?.hideSoftInputFromWindow(window.decorView.rootView.windowToken, 0)
                progressBar.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Locks input while the event apps list is fetched; both onEventAppsSync callbacks unlock it.
     * Setting isFocusable to false also clears focusable-in-touch-mode, which is why the callbacks
     * restore both flags.
     */
    private fun syncEventApps() {
        etEventCode.isFocusable = false
        btnOk.isEnabled = false
        qrCodeButton.isEnabled = false
        SyncManager.syncEventCodes(this)
    }

    // cycles the host url (staging -> dev -> production -> staging) after enough taps on the separator
    private val tapDetectorCallback: (Int, Boolean) -> Unit = { i, b ->
        if (b) {
            // Acts only when the flag is set and at least five taps were counted. A stored value
            // matching none of the three hosts, including the empty default, is written back
            // unchanged. syncEventApps then runs and locks input until its callbacks arrive.
            val context = this
            val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            var currentHostUrl = defaultSharedPreferences.getString("current_host_url", "")
            when {
                i >= 5 -> {
                    when (currentHostUrl) {
                        "https://portal-stg.example/" -> {
                            Toast.makeText(this, "dev", Toast.LENGTH_SHORT).show()
                            Log.d(TAG, "environment switched to: development")
                            currentHostUrl = "https://portal-dev.example/"
                        }
                        "https://portal-dev.example/" -> {
                            Toast.makeText(this, "production", Toast.LENGTH_SHORT).show()
                            Log.d(TAG, "environment switched to: production")
                            currentHostUrl = "https://portal.example/"
                        }
                        "https://portal.example/" -> {
                            Toast.makeText(this, "staging", Toast.LENGTH_SHORT).show()
                            Log.d(TAG, "environment switched to: staging")
                            currentHostUrl = "https://portal-stg.example/"
                        }
                    }
                    defaultSharedPreferences.edit().putString("current_host_url", currentHostUrl).apply()
                    syncEventApps()
                }
            }
        }
    }

    /**
     * Trims surrounding whitespace and removes every newline; " de\nmo " becomes "demo". An empty
     * string is returned as it is.
     */
    fun processInput(input: String): String {
        if (input.isNotEmpty()) {
            val trimmed = input.trim()
            return trimmed.replace("\n", "")
        }
        return input
    }

    override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        val text = textView?.text.toString()
        // && binds tighter than ||, so the Enter case needs both key-down and KEYCODE_ENTER. The
        // outer parentheses then require non-empty text for either case; returning true consumes
        // the event.
        if ((actionId == EditorInfo.IME_ACTION_DONE || event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) && text.isNotEmpty()) {
            btnOk.callOnClick()
            return true
        }
        return false
    }

    /**
     * Applies styling only when SyncManager.styling is set; otherwise the toolbar keeps its layout
     * defaults and the title is not set. The title size and color and the toolbar background come
     * from the styling, and the status bar gets the same background color.
     */
    fun setToolbarStyle(toolbar: Toolbar, title: String?) {
        if (SyncManager.styling != null) {
            val titleView: TextView = toolbar.findViewById(R.id.toolbar_title)
            titleView.textSize = SyncManager.styling!!.navBarTitleFontSize.toFloat()
            titleView.text = title ?: ""
            this.getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            titleView.setTextColor(Color.parseColor(SyncManager.styling?.navBarTitleColor))
            toolbar.setBackgroundColor(
                Color.parseColor(SyncManager.styling?.navBarBackgroundColor)
            )
            setStatusBarColor()
        }
    }
    private fun setStatusBarColor() {
        window.setStatusBarColor(Color.parseColor(SyncManager.styling?.navBarBackgroundColor))
        // Light status bar appearance means dark icons. A true statusBarDarkMode requests it, and
        // any other value, including null styling, turns it off.
        if (SyncManager.styling?.statusBarDarkMode == true) {
            WindowInsetsControllerCompat(
                window,
                findViewById(android.R.id.content)
            ).setAppearanceLightStatusBars(true)
        } else {
            WindowInsetsControllerCompat(
                window,
                findViewById(android.R.id.content)
            ).setAppearanceLightStatusBars(false)
        }
    }

    /**
     * The activity finishes with RESULT_OK and sets CORRECT_EVENT_CODE only if MENU_ITEMS is among
     * the queued syncs; other sync names are only logged. Only the progress bar change is posted
     * with runOnUiThread.
     */
    override fun onFullSyncSuccess(
        queuedSyncs: ArrayList<String>,
        responseMap: HashMap<String, Any>
    ) {
        Log.d(TAG, "full sync success")
        runOnUiThread(Runnable {
            progressBar.visibility = View.GONE
        })

        // The flag collects the outcome so finish runs once after the loop, even if MENU_ITEMS
        // appears more than once.
        var finishActivity = false
        for (queuedSync: String? in queuedSyncs) {
            Log.d(TAG, "onFullSyncSuccess for: $queuedSync")
            if ("MENU_ITEMS" == queuedSync) { //Event code exists, event chosen successfully. User can go to menu
                val defaultPreference = PreferenceManager.getDefaultSharedPreferences(this)
                defaultPreference.edit().putBoolean(CORRECT_EVENT_CODE, true).apply()
                setResult(Activity.RESULT_OK, Intent())
                finishActivity = true
            }
        }

        if (finishActivity) {
            finish()
        }
    }

    override fun onFullSyncFailure(
        queuedSyncs: ArrayList<String>,
        responseMap: HashMap<String, Any>
    ) {
        // syncInProgress is reset so the user can try again. The incorrect-code warning appears
        // only when MENU_ITEMS failed, but url_key and NEW_EVENT_CHOSEN are cleared for any failed
        // sync.
        Log.d(TAG, "full sync failed")
        syncInProgress = false
        progressBar.visibility = View.GONE

        queuedSyncs.forEach {
            if ("MENU_ITEMS" == it) { //Event code does not exist, remains on the event chooser screen
                runOnUiThread(Runnable {
                    showWarning(getString(R.string.event_chooser_incorrect_event_code_message))
                })
            }
        }

        //Deletes the saved url
        val defaultPreference = PreferenceManager.getDefaultSharedPreferences(this)
        defaultPreference.edit().remove("url_key").apply()
        defaultPreference.edit().putBoolean(NEW_EVENT_CHOSEN, false).apply()
    }

    /**
     * Matches the typed code against the fetched list only when no language is stored yet. A match
     * with languages opens EventLanguageChooserActivity with the languages as JSON, and its result
     * re-submits through languageChooserResultLauncher. A match without languages, no match, or an
     * empty body goes straight to processEventCode, while an unsuccessful response processes
     * nothing. The input controls are unlocked at the end in every case.
     */
    override fun onEventAppsSyncSuccess(
        call: Call<List<EventCode>>,
        response: Response<List<EventCode>>
    ) {
        if (response.isSuccessful) {
            if (response.body() != null) {
                eventCodes = ArrayList<EventCode>(response.body()!!)
                val context = this
                if (PreferenceHelper.getChosenLanguage(context) == null) {
                    var setAnyMatch = false
                    for (eventCodeWithLanguages in eventCodes!!) {
                        // The comparison ignores case, so a typed "Demo" matches the list entry
                        // "demo".
                        eventCodeWithLanguages.eventCode?.let { eventCodeFromList ->
                            if (eventCodeFromList.equals(eventCodeInput, true)) {
                                // eventCode exists
                                if (!eventCodeWithLanguages.languages.isNullOrEmpty()) {
                                    val intent =
                                        Intent(context, EventLanguageChooserActivity::class.java)
                                    intent.putExtra(BACK_BUTTON, false)
                                    val listAsJson = Gson().toJson(eventCodeWithLanguages.languages)
                                    intent.putExtra("event_code_languages", listAsJson)
                                    intent.putExtra("event_code_input", eventCodeInput)
                                    languageChooserResultLauncher?.launch(intent)
                                    setAnyMatch = true
                                } else {
                                    processEventCode()
                                } // no languages defined - just continue with the event chooser
                            }
                        }
                    }
                    // eventCode does not exist in the list - just process the event code as before
                    if (!setAnyMatch) {
                        processEventCode()
                    }
                }
            } else {
                processEventCode() // no event apps list received
            }
        }
        etEventCode.isFocusableInTouchMode = true
        etEventCode.isFocusable = true
        btnOk.isEnabled = true
        qrCodeButton.isEnabled = true
    }
    override fun onEventAppsSyncFailure(call: Call<List<EventCode>>, t: Throwable) {
        // The list is dropped and the controls unlocked. The typed code is not processed, so the
        // user sees the connection warning and can retry.
        eventCodes = null
        etEventCode.isFocusableInTouchMode = true
        etEventCode.isFocusable = true
        btnOk.isEnabled = true
        qrCodeButton.isEnabled = true
        showWarning(getString(R.string.event_chooser_connection_failed))
    }

    /**
     * An event counts as set when url_key holds a non-empty string. processEventCode writes it,
     * and showWarning and the failure paths remove it.
     */
    private fun checkEventCodeSet(): Boolean {
        val defaultPreference = PreferenceManager.getDefaultSharedPreferences(this)
        val url = defaultPreference.getString("url_key", null)
        Log.d(TAG, "checkEventCodeSet: $url")
        if (url == null || url.isEmpty()) {
            return false
        }
        return true
    }

    /**
     * IGNORE_SET_EVENTCODE, BACK_BUTTON and SHOW_WARNING name intent extras; the other three are
     * keys in the default shared preferences.
     */
    companion object {
        const val IGNORE_SET_EVENTCODE = "ignore_set_eventcode"
        const val NEW_EVENT_CHOSEN = "event_chosen"
        const val RETURN_FROM_INTENT_CHOOSER = "return_from_intent_chooser"
        const val BACK_BUTTON = "back_button"
        const val SHOW_WARNING = "show_warning"
        const val CORRECT_EVENT_CODE = "correct_eventcode"
    }
}
