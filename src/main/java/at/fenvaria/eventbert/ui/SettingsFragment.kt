package at.fenvaria.eventbert.ui

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.preference.PreferenceManager

import at.fenvaria.eventbert.EVBBaseFragment
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.AccessTokenCallback
import at.fenvaria.eventbert.apiclient.AccessTokenResponse
import at.fenvaria.eventbert.apiclient.EventAppsSyncCallback
import at.fenvaria.eventbert.apiclient.FullSyncCallback
import at.fenvaria.eventbert.apiclient.SyncFlagManager
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.apiclient.SyncTypeObject
import at.fenvaria.eventbert.data.EventCode
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.util.DeepLinkParser
import at.fenvaria.eventbert.util.LocationServiceManager
import at.fenvaria.eventbert.util.MultiTapDetector
import at.fenvaria.eventbert.util.MyCookieHandler
import at.fenvaria.eventbert.util.PreferenceHelper
import at.fenvaria.eventbert.util.calendar.CalendarNotificationUtils

import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Response

/**
 * Implements both sync callback interfaces so SyncManager can report full-sync and event-list
 * results straight to this screen.
 */
class SettingsFragment : EVBBaseFragment(), FullSyncCallback, EventAppsSyncCallback {

    val TAG: String = this::class.java.simpleName

    /**
     * Set only by the multi-tap host switch, read and cleared in onFullSyncSuccess and cleared in
     * onFullSyncFailure, so only the sync that follows a host switch calls updateFCM.
     */
    private var fcmUpdateAfterSync = false
    /**
     * Blocks a second reload while one runs; set in reloadData and reset by either full-sync
     * callback or by a failed token request.
     */
    var reloadDataInProgress = false

    companion object {
        /**
         * Bundle key for the flag that asks onCreateView to show a back arrow in the toolbar.
         */
        val FRAGMENT_BACK = "showBackButton"

        /**
         * Stores the back-arrow flag in the arguments; onCreateView only shows the arrow when the
         * flag is true and SyncManager.styling is present.
         */
        fun newInstance(fragmentBack: Boolean): SettingsFragment {
            val fragment = SettingsFragment()
            val args = Bundle()
            args.putBoolean(FRAGMENT_BACK, fragmentBack)
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var tvAppVersion: TextView
    lateinit var tvCopyright: TextView
    lateinit var tvReloadData: TextView
    lateinit var tvPrivacyPolicy: TextView
    lateinit var tvFeedback: TextView
    lateinit var tvNotification: TextView
    lateinit var tvSwitchEvent: TextView
    lateinit var toolbar: Toolbar
    lateinit var swNotification: SwitchCompat
    lateinit var reloadDataProgressBar: ProgressBar
    lateinit var ivEventbertBanner: ImageView
    lateinit var ivSecondaryAppLogo: ImageView
    /**
     * Created in initListeners on the version text view and wired to tapDetectorCallback.
     */
    lateinit var multiTapDetector: MultiTapDetector

    /**
     * On Create
     */
    override fun onCreate(savedInstanceState: Bundle?) {
       Log.d(TAG, "onCreate")
       // Registration happens before super.onCreate; the false, true flags match the
       // deregistration call in onDestroy.
       SyncManager.registerFullSyncCallback(this)
       SyncManager.registerEventAppSyncCallback(this,false,true)
        super.onCreate(savedInstanceState)

    }

    /**
     * Override from [EVBBaseFragment] to handle logic after a PermissionRequest
     */
    override fun onPermissionRequestResult(permission: String, isGranted: Boolean) {
        // Only the notification permission is handled here; results for other permissions are
        // ignored.
        if (permission == Manifest.permission.POST_NOTIFICATIONS) {
            // Keeps the switch and the stored setting in line with the grant result. The switch is
            // usually checked already when the grant arrives, so its listener does not run and the
            // setting is stored here.
            swNotification.isChecked = isGranted
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                .putBoolean(getString(R.string.pref_notifications_active), isGranted)
                .apply()
            // The rationale flag is only logged and does not change the UI.
            val showRationale = shouldShowRequestPermissionRationale(permission)
            Log.d(TAG, "showRationale: $showRationale")
        }
    }

    /**
     * On Create View
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root: View = inflater.inflate(R.layout.settings_fragment, container, false)
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // Defaults to true, so notifications count as enabled until the user turns them off.
        var notifications_enabled =
            sharedPref.getBoolean(getString(R.string.pref_notifications_active), true)

        toolbar = root.findViewById(R.id.toolbar)
        (activity as MainActivity).setToolbarStyle(
            toolbar,
            getString(R.string.settings_title)
        )

        // Null when the fragment was built without newInstance; null is not equal to true, so no
        // back arrow is shown.
        val showToolbarBackNavigation = arguments?.getBoolean(FRAGMENT_BACK)
        if (showToolbarBackNavigation == true) {
            // Without styling data the back arrow is skipped entirely, even when the arguments ask
            // for it.
            if (SyncManager.styling != null) {
                val backArrow = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.baseline_arrow_back, null
                )
                if (SyncManager.styling != null) {
                    // API 29 and above use BlendModeColorFilter; older versions fall back to the
                    // PorterDuff overload. Both tint the arrow with the styling nav bar colour.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        backArrow?.colorFilter = BlendModeColorFilter(
                            Color.parseColor(
                                SyncManager.styling?.navBarTintColor
                            ), BlendMode.SRC_ATOP
                        )
                    } else {
                        backArrow?.setColorFilter(
                            Color.parseColor(
                                SyncManager.styling?.navBarTintColor
                            ), PorterDuff.Mode.SRC_ATOP
                        )
                    }
                }
                toolbar.navigationIcon = backArrow
                toolbar.setNavigationContentDescription(R.string.content_label_toolbar_back_button)
                toolbar.setNavigationOnClickListener {
                    // Delegates to the activity's back handling rather than popping a fragment
                    // directly.
                    requireActivity().onBackPressed()
                }
            }
        }

        tvNotification = root.findViewById(R.id.tvSwitchNotification)

        swNotification = root.findViewById(R.id.swNotification)
        // Initial state from the stored preference; on Android 13 and above
        // checkAndSetNotificationButtonState overrides it with the permission check.
        swNotification.isChecked = notifications_enabled
        tvAppVersion = root.findViewById(R.id.tvAppVersion)
        tvCopyright = root.findViewById(R.id.tvCopyright)
        ivSecondaryAppLogo = root.findViewById(R.id.ivSecondaryAppLogo)
        ivEventbertBanner = root.findViewById(R.id.ivEventbertBanner)
        tvFeedback = root.findViewById(R.id.tvFeedbackMail)
        tvPrivacyPolicy = root.findViewById(R.id.tvPrivacyPolicy)
        tvReloadData = root.findViewById(R.id.tvReloadData)
        reloadDataProgressBar = root.findViewById(R.id.reloadDataProgressBar)
        tvSwitchEvent = root.findViewById(R.id.tvSwitchEvent)
        if("".isEmpty()){
            tvSwitchEvent.visibility = View.VISIBLE
        }else{
            tvSwitchEvent.visibility = View.GONE
        }
        setSwitchEventName(tvSwitchEvent)

        // Requests the event code list; the result reaches onEventAppsSyncSuccess or
        // onEventAppsSyncFailure, which may retext, reassign or hide tvSwitchEvent.
        SyncManager.syncEventCodes(requireContext(),null,true,false)

        //set eventbert banner drawable
        val logoName: String? = (activity as MainActivity).readPropertyByName(
            requireContext(),
            "app_logo_settings"
        )
        // The banner keeps its layout image when the property is missing or empty; otherwise the
        // named drawable is looked up in the app package.
        if (!logoName.isNullOrEmpty()) {
            val drawableId = this.resources.getIdentifier(
                logoName,
                "drawable",
                requireContext().applicationInfo.packageName
            )
            val logo = ResourcesCompat.getDrawable(
                this.resources,
                drawableId,
                null
            )
            ivEventbertBanner.setImageDrawable(logo)
        }

        val versionName = "2023.3.1"
        // The version line is the app name and version inserted into the settings format string.
        var text =
            String.format(
                getString(R.string.settings_app_version_format),
                getString(R.string.app_name),
                versionName
            )

        tvAppVersion.text = text

        // The stored host adds a label to the version line: the staging host appends " - Staging",
        // the dev host appends " - DEV". The third host, an empty value or any unknown value
        // leaves the plain text.
        val currentHostUrl = sharedPref.getString("current_host_url", "")
        when (currentHostUrl) {
            "https://events-stg.example/" -> {
                text =
                    String.format(
                        getString(R.string.settings_app_version_format),
                        getString(R.string.app_name),
                        versionName
                    )
                tvAppVersion.text = text + " - Staging"
            }
            "https://events-dev.example/" -> {
                text =
                    String.format(
                        getString(R.string.settings_app_version_format),
                        getString(R.string.app_name),
                        versionName
                    )
                tvAppVersion.text = text + " - DEV"
            }
            "https://events.example/" -> {}
        }

        val copyrightText =  (activity as MainActivity).readPropertyByName(requireContext(),"copyright_text")
        tvCopyright.text = copyrightText

        // Runs last so that every view it attaches listeners to is already bound.
        initListeners()

        return root
    }

    /**
     * On Pause
     */
    override fun onPause() {
        super.onPause()

        // Hides the bar while paused; onResume shows it again if a full sync is still running.
        reloadDataProgressBar.visibility = View.GONE
    }

    private fun setSwitchEventName(tvSwitchEvent: TextView) {
        tvSwitchEvent.setText(getString(R.string.settings_switch_eventbert_code))
    }

    /**
     * Initialize all Listeners associated to Buttons etc. of this Fragment.
     */
    private fun initListeners() {
        // Also called from onResume, so the switch state and listener are rebuilt each time the
        // screen returns.
        checkAndSetNotificationButtonState()

       // The string resource is the default link; a non-empty app_logo_link_settings property
       // replaces it.
       var primaryAppLogoLink = getString(R.string.settings_link_eventbert)

        val app_logo_link_settings =  (activity as MainActivity).readPropertyByName(requireContext(),"app_logo_link_settings")
         if(!app_logo_link_settings.isNullOrEmpty()){
             primaryAppLogoLink = app_logo_link_settings
         }


        ivEventbertBanner.setOnClickListener {
            val swa = Intent(Intent.ACTION_VIEW)
            swa.data = Uri.parse(primaryAppLogoLink)
            // The link itself is used as the chooser title.
            startActivity(Intent.createChooser(swa, primaryAppLogoLink))
        }

        val secondaryAppLogoLink =  (activity as MainActivity).readPropertyByName(requireContext(),"secondary_logo_link")
        var secondaryAppLogoImage =  (activity as MainActivity).readPropertyByName(requireContext(),"secondary_logo_settings")

        // The secondary logo appears only when the property names an existing drawable
        // (getIdentifier returns 0 otherwise). It is clickable only when a link property is also
        // set.
        if(!secondaryAppLogoImage.isNullOrEmpty()) {
            val logoId = requireContext().resources.getIdentifier(
                secondaryAppLogoImage,
                "drawable",
                requireContext().packageName
            )
            if(logoId != 0){
                ivSecondaryAppLogo.setImageResource(logoId)
                ivSecondaryAppLogo.visibility = View.VISIBLE
                if(!secondaryAppLogoLink.isNullOrEmpty()){
                    ivSecondaryAppLogo.setOnClickListener {
                        val swa = Intent(Intent.ACTION_VIEW)
                        try {
                            swa.data = Uri.parse(secondaryAppLogoLink)
                            startActivity(Intent.createChooser(swa, secondaryAppLogoLink))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }else{
                ivSecondaryAppLogo.visibility = View.GONE
            }
        }else{
            ivSecondaryAppLogo.visibility = View.GONE
        }


        tvFeedback.setOnClickListener {
            composeFeedbackEmail()
        }

        tvPrivacyPolicy.setOnClickListener {
            // Uses the privacy URL from the event app styling when it is non-empty, otherwise the
            // bundled link. The page opens inside a ContentFragment.
            var privacyUrl = SyncManager.styling?.eventApp?.privacy_policy_url

            if(privacyUrl.isNullOrEmpty()) {
                privacyUrl = getString(R.string.PRIVACY_POLICY_LINK)
            } else{
                privacyUrl = SyncManager.styling?.eventApp?.privacy_policy_url
            }
            (activity as MainActivity).addChildFragment(
                ContentFragment.newInstance(
                    getString(R.string.settings_privacy_policy),
                    privacyUrl!!, null, true, false
                )
            )
        }



        // Ignored while a reload runs. With stored favorites the user must confirm first, because
        // reloadData deletes them. Without favorites the reload starts at once. Both paths log the
        // event, show the bar and call reloadData.
        tvReloadData.setOnClickListener {

            val favorites = PreferenceHelper.loadFavorites(requireContext())

            if (!reloadDataInProgress) {
                if(!favorites.isNullOrEmpty() ) {
                    val alertDialog: AlertDialog = AlertDialog.Builder(requireContext())
                        .setTitle(R.string.settings_reload_data_confirmation_title)
                        .setMessage(R.string.settings_reload_data_confirmation_message)
                        .setNegativeButton(R.string.default_cancel_button) { dialog, which ->
                            dialog.dismiss()
                        }
                        .setPositiveButton(R.string.default_ok_button) { _, _ ->
                            try {
                                (requireActivity() as MainActivity).logFirebaseEvent(
                                    getString(R.string.fa_reload_all_data)
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            reloadDataProgressBar.visibility = View.VISIBLE
                            reloadData()
                        }.create()
                    alertDialog.show()

                }else{
                    try {
                        (requireActivity() as MainActivity).logFirebaseEvent(
                            getString(R.string.fa_reload_all_data)
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    reloadDataProgressBar.visibility = View.VISIBLE
                    reloadData()
                }
            }
        }

        tvSwitchEvent.setOnClickListener {

            // Clear chosenLanguage as well to make sure the default language of the event eventcode shows up
            PreferenceHelper.setChosenLanguage(null, requireContext())
            (activity as MainActivity).startEventChooser(true, false,true)
        }

        // Replaces any earlier detector each time initListeners runs.
        multiTapDetector = MultiTapDetector(tvAppVersion, tapDetectorCallback)

    }


    // Tapping the version text at least five times cycles through the host environments
    private val tapDetectorCallback: (Int, Boolean) -> Unit =
        { tapCount: Int, isWithinAllowedIntervals: Boolean ->
            if (isWithinAllowedIntervals) {

                // Acts only on taps within the allowed intervals and at least five of them. Each
                // trigger cycles the host staging to dev to the unsuffixed host and back to
                // staging. Example: stored staging host and five quick taps give a "- DEV" label,
                // switch to the dev host and set fcmUpdateAfterSync. An empty or unknown host
                // matches no branch, so the switch reruns with the unchanged value.
                val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
                var currentHostUrl: String = sharedPref.getString("current_host_url", "")!!

                if (tapCount >= 5) {
                    when (currentHostUrl) {
                        "https://events-stg.example/" -> {
                            var text =
                                String.format(
                                    getString(R.string.settings_app_version_format),
                                    getString(R.string.app_name),
                                    "2023.3.1"
                                )
                            tvAppVersion.text = "$text - DEV"
                            currentHostUrl = "https://events-dev.example/"
                        }
                        "https://events-dev.example/" -> {
                            val text =
                                String.format(
                                    getString(R.string.settings_app_version_format),
                                    getString(R.string.app_name),
                                    "2023.3.1"
                                )
                            tvAppVersion.text = text
                            currentHostUrl = "https://events.example/"
                        }
                        "https://events.example/" -> {
                            val text =
                                String.format(
                                    getString(R.string.settings_app_version_format),
                                    getString(R.string.app_name),
                                    "2023.3.1"
                                )
                            tvAppVersion.text = "$text - Staging"

                            currentHostUrl = "https://events-stg.example/"
                        }
                    }
                    // The flag is set after the switch call, so a sync started by it still finds
                    // fcmUpdateAfterSync true only if its callback arrives later.
                    executeEnvironmentSwitch(currentHostUrl)

                    fcmUpdateAfterSync = true
                }
            }
        }

    /**
     * Wipes everything bound to the old host in order: location updates, favorite cookies and
     * favorites, onboarding version, calendar alarms and subscriptions, database tables, sync
     * flags, SyncManager state and token. It then stores the new host, resets the URL with a null
     * argument, clears the unread marker and agenda scroll states, and reloads.
     */
    private fun executeEnvironmentSwitch(currentHostUrl: String){
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        Log.d(TAG,"EXECUTE ENVIRONMENT SWITCH")
        Log.d(TAG, "new host url: $currentHostUrl")

            reloadDataProgressBar.visibility = View.VISIBLE
            // Delete StoredLocationUpdateIntent
            LocationServiceManager.deleteStoredLocationUpdateIntent(requireContext())
            // Stop Location Service
            LocationServiceManager.stopService(requireContext())

            val favourites = PreferenceHelper.getFavourites(requireContext())
            MyCookieHandler.removeAllFavouriteCookies(favourites, requireContext())
            PreferenceHelper.clearFavorites(requireContext())
            PreferenceHelper.clearOnboardingVersion(requireContext())

            CalendarNotificationUtils.cancelAllCalendarAlarms(requireContext())
            PreferenceHelper.clearSubscribedCalendars(requireContext())

            DatabaseHandler.clearAllTables(requireContext())
            SyncFlagManager.clearAllSyncFlagsAndTimestamps(requireContext())
            SyncManager.clearSyncManager()
            SyncManager.clearCurrentToken(requireContext())
            // Written before resetUrl and reloadData, which both run after the new host is in the
            // preferences.
            sharedPref.edit().putString("current_host_url", currentHostUrl).apply()
            SyncManager.resetUrl(
                requireContext(),
                null
            )
            SyncManager.setUnreadNotification(false, requireContext())

            AgendaFragment.resetSavedScrollingStates(requireContext())

            reloadData()


    }

    /**
     * The address is taken from the resource, then from the fallback resource if empty, then from
     * a non-empty styling feedbackMail, which wins. The subject joins app name, event code, device
     * maker, model, "android", OS release and version. Example: code ABC, maker M, model X1,
     * release 13 gives "[App Feedback], ABC M X1 android 13, 2023.3.1", URI-encoded.
     */
    private fun composeFeedbackEmail() {
        var feedbackEmail = getString(R.string.feedbackEmailAddress)
        if(feedbackEmail.isEmpty()){
            feedbackEmail = getString(R.string.feedbackEmailFallback)
        }

        if(SyncManager.styling?.eventApp?.feedbackMail != null && SyncManager.styling?.eventApp?.feedbackMail!!.isNotEmpty()) {
            feedbackEmail = SyncManager.styling?.eventApp?.feedbackMail!!
        }
        val model = android.os.Build.MODEL
        val manufacturer = android.os.Build.MANUFACTURER
        val version = android.os.Build.VERSION.RELEASE
        val eventCode = PreferenceHelper.getEventCodeFromFlavorUrl(requireContext())
        val versionName = "2023.3.1"

        val lat = "android"
        val uriText =
            "mailto:" + feedbackEmail +
                    "?subject=" + Uri.encode("[" + getString(R.string.app_name) + " Feedback], " + eventCode + " " + manufacturer + " " + model + " " + lat + " " + version + ", " + versionName)

        val uri = Uri.parse(uriText)

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail addresses.
        val sendIntent = Intent(Intent.ACTION_SENDTO)
        sendIntent.data = uri

        startActivity(
            Intent.createChooser(
                sendIntent,
                getString(R.string.feedback_chooseEmail)
            )
        )
    }

    /**
     * Marks a reload as running, then clears sync flags, deep link ids, favorites with their
     * cookies, all tables and saved fragment states. It then starts a full sync with a valid
     * token, or fetches a token first. The outcome arrives in onFullSyncSuccess or
     * onFullSyncFailure, which reset the flag and hide the bar.
     */
    private fun reloadData() {
        this.reloadDataInProgress = true
        SyncFlagManager.clearAllSyncFlagsAndTimestamps(requireContext())

        DeepLinkParser.clearBlogNavigationId(requireContext())
        DeepLinkParser.clearContentNavigationId(requireContext())

        val favorites = PreferenceHelper.loadFavorites(requireContext())

        MyCookieHandler.removeAllFavouriteCookies(favorites, requireContext())
        PreferenceHelper.clearFavorites(requireContext())

        DatabaseHandler.clearAllTables(requireContext())
        (activity as MainActivity).resetSavedFragmentStates()

        val valid_token = SyncManager.getValidToken(requireContext())
        if (valid_token != null) {
            SyncManager.startFullSync(requireContext(), valid_token, false)
        }else{

            // in case we are not authenticated (accessToken is null) token request is executed which triggers a fullSync
            SyncManager.getToken(object : AccessTokenCallback {
                override fun onAccessTokenSuccess(
                    call: Call<AccessTokenResponse>,
                    response: Response<AccessTokenResponse>,
                    context: Context
                ) {
                    // Uses SyncManager.accessToken and the callback's context, not this
                    // fragment's, because the fragment may no longer be attached.
                    SyncManager.startFullSync(
                        context,
                        SyncManager.accessToken,  false
                    )
                }

                override fun onAccessTokenFailure(
                    call: Call<AccessTokenResponse>,
                    t: Throwable,
                    context: Context
                ) {
                    Log.d(javaClass.simpleName, "onAccessTokenFailure")
                    // No full sync starts on this path, so the flag and bar are reset here.
                    // activity is nullable and the bar is checked for initialization, because the
                    // reply can arrive after the view is gone.
                    reloadDataInProgress = false
                    activity?.runOnUiThread {
                        if (this@SettingsFragment::reloadDataProgressBar.isInitialized) {
                            reloadDataProgressBar.visibility = View.GONE
                        }
                    }
                }
            }, requireContext())

        }

    }

    /**
     * Function to initialize the state of the Notification Button in the settings
     * Also checks for permissions on Android versions (SDK_INT) > 32 (Android 13 -> Tiramisu)
     * and requests the required permissions if necessary.
     */
    private fun checkAndSetNotificationButtonState() {

        // Clears the click listener before rebuilding the checked-change listener. On Android 13
        // and above the switch shows on only when the permission is granted and the preference is
        // true. Turning it off always stores false. Turning it on stores true only if already
        // granted; otherwise it requests the permission and onPermissionRequestResult stores the
        // result.
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        swNotification.setOnClickListener(null)

        // Need to check for POST_NOTIFICATIONS for Android 13 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            // Check for permission
            swNotification.isChecked =
                checkPermission(Manifest.permission.POST_NOTIFICATIONS) &&
                    sharedPref.getBoolean(getString(R.string.pref_notifications_active), true)

            // Register a listener for changes on the switch that takes into account the permission requests
            swNotification.setOnCheckedChangeListener { _, isChecked ->
                if(isChecked){

                    // Only check for permission when activating the button, write to shared preferences if we already have the necessary permissions
                    if(checkPermission(Manifest.permission.POST_NOTIFICATIONS)){
                        sharedPref.edit()
                            .putBoolean(getString(R.string.pref_notifications_active), isChecked)
                            .apply()
                    }else{
                        requestPermission(Manifest.permission.POST_NOTIFICATIONS, "Test")
                    }
                }else{

                    // only write to shared preferences when deactivating the button as
                    // the disable button does not trigger a permission request
                    sharedPref.edit()
                        .putBoolean(getString(R.string.pref_notifications_active), isChecked)
                        .apply()
                }
            }
        } else {

            //For phones with SDK_INT < 33 there is no permission needed so we can write to shared prefs right away
            swNotification.setOnCheckedChangeListener { _, isChecked ->
                sharedPref.edit()
                    .putBoolean(getString(R.string.pref_notifications_active), isChecked)
                    .apply()
            }
        }

    }

    /**
     * On Resume
     */
    override fun onResume() {
        // If a full sync outlived a pause, deregister and register again so the callback is not
        // added twice, and show the bar again.
        if (SyncManager.fullSyncInProgress) {
           SyncManager.deregisterFullSyncCallback(this)
           SyncManager.registerFullSyncCallback(this)
            if(this::reloadDataProgressBar.isInitialized) {
                reloadDataProgressBar.visibility = View.VISIBLE
            }
        }
        // A stored new-data flag means a sync finished while the screen was away. The toolbar is
        // restyled and the flag removed so this happens once.
        val newData: Boolean =
            PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getBoolean(PreferenceHelper.NEW_DATA_KEY, false)

        val chosenEvent: Boolean =
            PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getBoolean("event_chosen", false)

        //If the Fragment gets initialized after sync is completed
        if (newData) {
            (activity as MainActivity).setToolbarStyle(toolbar)
            PreferenceHelper.removeNewDataFlag(requireContext())
        }
        if (chosenEvent) {
            (activity as MainActivity).setToolbarStyle(toolbar, false)
        }

        // Applies the styling button colour to the four action texts; without styling or a colour
        // they keep their layout colour.
        if(SyncManager.styling != null){
            if(SyncManager.styling?.settingsButtonColor != null) {
                tvReloadData.setTextColor(Color.parseColor(SyncManager.styling?.settingsButtonColor))
                tvPrivacyPolicy.setTextColor(Color.parseColor(SyncManager.styling?.settingsButtonColor))
                tvFeedback.setTextColor(Color.parseColor(SyncManager.styling?.settingsButtonColor))
                tvSwitchEvent.setTextColor(Color.parseColor(SyncManager.styling?.settingsButtonColor))
            }else{
                Log.d(TAG, "onResume: cant parse SyncManager.styling.settingsButtonColor")
            }
        } else {
            Log.d(TAG, "onResume: cant parse SyncManager.styling.settingsButtonColor")
        }

        // Re-evaluated on every resume, because the permission may have been changed in system
        // settings.
        checkAndSetNotificationButtonState()

        super.onResume()
    }

    /**
     * On Destroy
     */
    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        // Uses the same false, true flags as the registration in onCreate.
        SyncManager.deregisterFullSyncCallback(this)
        SyncManager.deregisterEventAppsSyncCallback(this, false, true)
        super.onDestroy()
    }

    /**
     * On FullSync Success
     */
    override fun onFullSyncSuccess(
        queuedSyncs: java.util.ArrayList<String>,
        responseMap: HashMap<String, Any>
    ) {
        // Only a queued STYLING_ITEM with a non-null response entry recolors the action texts, and
        // only while the fragment has an activity and a view. Other queued names are ignored. The
        // recolouring runs on the UI thread because this callback may arrive from elsewhere.
        Log.d(TAG, "onFullSyncSucess")
        queuedSyncs.forEach {
            when (it) {
                "STYLING_ITEM" -> {
                    val syncObj = SyncTypeObject(SyncManager.SyncTypes.STYLING_ITEM)
                    if (responseMap.containsKey(syncObj.getIdentifier())) {

                        val responseData = responseMap[syncObj.getIdentifier()]
                        if (responseData != null) {
                            if (activity != null && view != null) {

                                requireActivity().runOnUiThread {
                                    if (SyncManager.styling?.settingsButtonColor != null) {
                                        val styling = SyncManager.styling
                                        tvReloadData.setTextColor(
                                            Color.parseColor(
                                                styling?.settingsButtonColor
                                            )
                                        )
                                        tvPrivacyPolicy.setTextColor(
                                            Color.parseColor(
                                                styling?.settingsButtonColor
                                            )
                                        )
                                        tvFeedback.setTextColor(
                                            Color.parseColor(
                                                styling?.settingsButtonColor
                                            )
                                        )
                                        tvSwitchEvent.setTextColor(
                                            Color.parseColor(
                                                styling?.settingsButtonColor
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        // Calls updateFCM only after a host switch and only while attached; the flag is then
        // cleared either way.
        if (this.isAdded && fcmUpdateAfterSync) {
            Log.d(TAG, "update fcm in fullsync success of settings fragment")
            (requireActivity() as MainActivity).updateFCM()
        }
        fcmUpdateAfterSync = false

        if(this.isAdded) {
            requireActivity().runOnUiThread {
                if (this::reloadDataProgressBar.isInitialized) {
                    reloadDataProgressBar.visibility = View.GONE
                }
            }
        }
        this.reloadDataInProgress = false
    }

    /**
     * On FullSync Failure
     */
    override fun onFullSyncFailure(
        queuedSyncs: java.util.ArrayList<String>,
        responseMap: HashMap<String, Any>
    ) {
        Log.d(TAG, "onFullSyncFailure")
        // requireActivity assumes the fragment is still attached when the failure arrives.
        // Clearing fcmUpdateAfterSync means a failed switch sync never updates FCM later.
        requireActivity().runOnUiThread {
            if (this::reloadDataProgressBar.isInitialized) {
                reloadDataProgressBar.visibility = View.GONE
            }
        }
        this.reloadDataInProgress = false
        fcmUpdateAfterSync = false
    }

    override fun onEventAppsSyncSuccess(call: Call<List<EventCode>>, response: Response<List<EventCode>>) {
        // Only for white-label apps. For each listed event whose code matches the stored original
        // code, ignoring case (for example "abc" and "ABC"), tvSwitchEvent becomes a language
        // switch. It opens EventLanguageChooserActivity with the event's languages as JSON and a
        // back button. If several events match, the last one's listener remains.
        if (PreferenceHelper.isWhitelabelApp(requireContext())) {
            if(response.isSuccessful && response.body() != null) {
                val copyEvents = ArrayList(response.body()!!)
                for (eventCode in copyEvents) {
                    val originalEventCode = PreferenceHelper.getOriginalEventCode(requireContext())
                    if (originalEventCode.equals(eventCode.eventCode!!, ignoreCase = true)) {
                        tvSwitchEvent.setVisibility(View.VISIBLE)
                        tvSwitchEvent.setText(getString(R.string.settings_switch_language))
                        tvSwitchEvent.setOnClickListener {
                            val intent = Intent(requireContext(), EventLanguageChooserActivity::class.java)
                            intent.putExtra("back_button", true)
                            intent.putExtra("event_code_languages", Gson().toJson(eventCode.languages))
                            PreferenceHelper.setLanguageChooserShownFlag(true,requireContext())
                            (activity as MainActivity).startLanguageChooser(intent)
                        }
                    }
                }
            }
        }

    }

    override fun onEventAppsSyncFailure(call: Call<List<EventCode>>, t: Throwable) {
        // In white-label apps a failed event list hides the switch, since no language option can
        // be offered.
        if (PreferenceHelper.isWhitelabelApp(requireContext())) {
            tvSwitchEvent.setVisibility(View.GONE)
        }
    }

    /**
     * Multiple-permission results are not used by this screen.
     */
    override fun onMultiplePermissionRequestResult(permissions: Map<String, Boolean>) {
    }

}
