/*
 * Lets the user pick an event from a server-provided list, from a scanned QR link or through a
 * guest entry, then switches the app over to that event. onCreate finds the views, applies
 * settings read from a raw properties file and asks SyncManager for the event list. The list comes
 * back through onEventAppsSyncSuccess or onEventAppsSyncFailure and fills a two-column grid.
 * Choosing an event, sometimes after a language dialog, runs startInitialSync: it stores the event
 * URL, wipes the previous event's local state, requests an FCM token and chains to an access token
 * and a full sync. onFullSyncSuccess finishes with RESULT_OK once menu items arrive, while
 * failures show an offline dialog whose retry callback restarts the matching sync.
 */
package at.fenvaria.eventbert.ui

import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.text.SpannableString
import android.text.style.AlignmentSpan
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentTransaction
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.AccessTokenCallback
import at.fenvaria.eventbert.apiclient.AccessTokenResponse
import at.fenvaria.eventbert.apiclient.EventAppsSyncCallback
import at.fenvaria.eventbert.apiclient.FcmUpdateCallback
import at.fenvaria.eventbert.apiclient.FullSyncCallback
import at.fenvaria.eventbert.apiclient.SyncFlagManager
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.apiclient.SyncTypeObject
import at.fenvaria.eventbert.data.EventCode
import at.fenvaria.eventbert.data.menuitem.MenuItem
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.notification.ProximityReceiver
import at.fenvaria.eventbert.qrcode.QrCodeScannerActivity
import at.fenvaria.eventbert.ui.offlinescreen.OfflineScreenDialogFragment
import at.fenvaria.eventbert.util.EventChooserListAdapter
import at.fenvaria.eventbert.util.MultiTapDetector
import at.fenvaria.eventbert.util.MyCookieHandler
import at.fenvaria.eventbert.util.PreferenceHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.messaging.FirebaseMessaging
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import retrofit2.Call
import retrofit2.Response
import java.io.IOException
import java.util.Locale
import java.util.Properties

/**
 * Implements both sync callbacks so SyncManager can report the event list and full sync results
 * straight to this activity. It registers in onCreate and deregisters in onDestroy.
 */
class EventChooserListActivity : AppCompatActivity(), EventAppsSyncCallback, FullSyncCallback {
    val TAG = this::class.java.simpleName
    var mainLayout : ConstraintLayout? = null
    var loadingLayout : ConstraintLayout? = null
    var loadingIndicator : ProgressBar? = null
    var eventCodeListAdapter : EventChooserListAdapter? = null
    var eventCodeRecyclerView : RecyclerView? = null
    var emptyStateLayout : ConstraintLayout? = null
    var emptyStateRefreshButton: ImageView? = null
    var headerImageView: ImageView? = null
    var headerBoxTitle: TextView? = null
    var headerBoxButton: Button? = null
    var loginButton : Button? = null
    var loginButtonCardView: CardView? = null
    var toolbar : Toolbar? = null
    var searchLayout: ConstraintLayout? = null
    var searchLabel : TextView? = null
    var qrCodeButton: ImageButton? = null
    var multiTapDetector : MultiTapDetector? = null
    /**
     * Set true in startInitialSync and set back to false by every full sync outcome, by a failed
     * FCM token request or FCM update, and by a failed access token request. The login button
     * ignores clicks while it is true; the guest button does not check it.
     */
    var syncInProgress : Boolean = false
    /**
     * Holds the last list received from the server, unfiltered; the grid adapter gets a sorted and
     * filtered copy built in updateRecyclerView.
     */
    var eventCodes : ArrayList<EventCode>? = null
    /**
     * Holds the event code passed to the latest startInitialSync, which can be a language-specific
     * code taken from the language dialog.
     */
    var selectedEventCode : String = ""
    /**
     * Kept in a field so it can be registered with SyncManager in startInitialSync; onDestroy
     * deregisters it.
     */
    var fcmUpdateCallback : FcmUpdateCallback? = null
    /**
     * Created in onCreate and launched by the QR code button listener set up in initListeners.
     */
    var qrCodeScanResultLauncher : ActivityResultLauncher<Intent>? = null

    /**
     * Set by a click in the language dialog and read by that dialog's dismiss listener. Each grid
     * item click clears it again.
     */
    var chosenLanguage: EventCode.Language? = null

    /**
     * NEW_EVENT_CHOSEN is a shared-preferences key. BACK_BUTTON and IGNORE_SET_EVENTCODE are
     * intent extras read in onCreate and initToolbar.
     */
    companion object{
        const val NEW_EVENT_CHOSEN = "event_chosen"
        const val BACK_BUTTON = "back_button"
        const val IGNORE_SET_EVENTCODE = "ignore_set_eventcode"
        const val SHOW_WARNING = "show_warning"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG,"onCreate")
        setContentView(R.layout.event_chooser_list_activity)
        super.onCreate(savedInstanceState)

        val intent = intent
        // With no extras the result is null, and null == false is false, so the early finish below
        // happens only when the extra is present and set to false and an event URL is already
        // stored.
        val ignoreSetEventCode = intent?.extras?.getBoolean(IGNORE_SET_EVENTCODE, false)
        Log.d(TAG,"ignoreSetEventCode: "+ignoreSetEventCode)
        if(  ignoreSetEventCode == false && checkEventCodeSet() ){
            Log.d(TAG,"eventCodeAlreadySet - finish")
            // finish() only schedules the close, so the setup below still runs for this instance.
            finish()
        }

        // Registered before syncEventCodes is called further down, so the event list response is
        // delivered to this activity.
        SyncManager.registerEventAppSyncCallback(this)
        SyncManager.registerFullSyncCallback(this)

        emptyStateLayout = findViewById(R.id.eventChooserListEmptyStateLayout)

        emptyStateRefreshButton = findViewById(R.id.eventChooserListReloadButton)
        emptyStateRefreshButton?.setColorFilter(ResourcesCompat.getColor(getResources(), android.R.color.darker_gray, null))

        headerImageView = findViewById(R.id.headerBoxImage)
        headerBoxTitle = findViewById(R.id.headerBoxTitle)
        headerBoxButton = findViewById(R.id.headerBoxButton)

        loginButton = findViewById(R.id.loginButton)
        loginButtonCardView = findViewById(R.id.loginButtonCardView)

        toolbar = findViewById(R.id.eventChooserListToolbar)

        searchLayout = findViewById(R.id.searchBox)
        searchLabel = findViewById(R.id.searchLabel)
        qrCodeButton = findViewById(R.id.qr_code_scan)

        loadingLayout = findViewById(R.id.loadingLayout)
        mainLayout = findViewById(R.id.mainLayout)
        loadingIndicator = findViewById(R.id.loadingIndicator)
        eventCodeRecyclerView = findViewById(R.id.eventCodeRecyclerView)

        val intentForToolbarTitle = getIntent()
        // Whether the toolbar shows at all depends on the BACK_BUTTON extra of the launching
        // intent.
        initToolbar(intentForToolbarTitle)

        loadHeaderImage()
        // applyConfig and initListeners use the views found above; initListeners dereferences
        // headerImageView with !!, so the layout must contain that view.
        applyConfig(this)
        initListeners()
        // Shows the loading layout and starts the event list request; the result arrives in
        // onEventAppsSyncSuccess or onEventAppsSyncFailure.
        syncEventCodes()

        // Registered during onCreate, because the Activity Result API requires registration before
        // the activity reaches STARTED. A cancelled scan only logs.
        qrCodeScanResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ){ result ->
            if(result.resultCode == RESULT_OK) {
                Log.d(TAG, "QrCode result: "+result.data?.getStringExtra(QrCodeScannerActivity.QR_CODE_RESULT))
                // A missing extra turns into an empty string, which parseScannedCode rejects at
                // once.
                val scannedCode = result.data?.getStringExtra(QrCodeScannerActivity.QR_CODE_RESULT)?:""
                parseScannedCode(scannedCode)
            }else{
                Log.d(TAG,"QR Code scan cancelled")
            }
        }
    }

    /**
     * Shows a styled toolbar with a back icon only when BACK_BUTTON is present and true; in every
     * other case the toolbar is hidden. The title is always the settings title string.
     */
    private fun initToolbar(intent: Intent) {
        if(intent.hasExtra(BACK_BUTTON)) {
            val backButton = intent.getBooleanExtra(BACK_BUTTON, false)
            if(backButton) {
                // Uses !! on the toolbar, so the layout must provide eventChooserListToolbar.
                setToolbarStyle(toolbar!!, getString(R.string.settings_title))

                // set custom back Icon.
                val backIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.baseline_arrow_back, null)
                //custom back button color.
                if(SyncManager.styling!=null) {
                    // API 29 and later use BlendModeColorFilter. Older devices fall back to the
                    // PorterDuff overload; both tint the icon with navBarTintColor.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        backIcon?.colorFilter = BlendModeColorFilter(Color.parseColor(SyncManager.styling?.navBarTintColor), BlendMode.SRC_ATOP)
                    }else{
                        backIcon?.setColorFilter(Color.parseColor(SyncManager.styling?.navBarTintColor), PorterDuff.Mode.SRC_ATOP);
                    }
                }
                // attach the back button icon to the toolbar
                toolbar?.setNavigationIcon(backIcon)
                toolbar?.setNavigationContentDescription(R.string.content_label_toolbar_back_button)

                // do on back button click
                toolbar?.setNavigationOnClickListener(View.OnClickListener {
                    // The back arrow behaves exactly like the system back action.
                    onBackPressed()
                })
            }else{
                // deactivate Toolbar
                toolbar?.visibility = View.GONE
            }
        }else{
            // deactivate Toolbar
            toolbar?.visibility = View.GONE
        }
    }

    /**
     * Glide loads the bundled header drawable center-cropped, with corners rounded by a radius of
     * 10 and a margin of 0 on all four corners. The tag stores the drawable name as a string.
     */
    private fun loadHeaderImage(){
        val requestOptions = RequestOptions().transform(
            CenterCrop(),
            RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.ALL)
        )

        val builderWithPlaceholder = Glide.with(this)
            .load(R.drawable.schnitzeljagd_header)
            .apply(requestOptions)
        builderWithPlaceholder.into(headerImageView!!)
        headerImageView?.tag = "R.drawable.schnitzeljagd_header"
    }

    /**
     * Each visual setting comes from readPropertyByName. A missing or empty value leaves the
     * layout default in place, and a color parse error is only logged.
     */
    private fun applyConfig(context: Context){
        val buttonForegroundColor = readPropertyByName(context, "demo_button_foreground_color")
        if(!buttonForegroundColor.isNullOrEmpty()){
            try {
                loginButton?.setTextColor(Color.parseColor(buttonForegroundColor))
            }catch(e: Exception){
                Log.d(TAG,"Error parsing button text color")
            }
        }

        val buttonBackgroundColor = readPropertyByName(context, "demo_button_background_color")
        if(!buttonBackgroundColor.isNullOrEmpty()){
            try {
                // The eight radii are the x and y radii of the four corners, so every corner gets
                // a radius of 5 pixels; the null inset and inner radii give a filled rectangle.
                val myShapeDrawable = ShapeDrawable(RoundRectShape(floatArrayOf(5.0f,5.0f,5.0f,5.0f,5.0f,5.0f,5.0f,5.0f),null,null))
                myShapeDrawable.paint.setColor(Color.parseColor(buttonBackgroundColor))
                loginButton?.setBackground(myShapeDrawable)
            }catch(e: Exception){
                Log.d(TAG,"Error parsing button background color")
            }
        }

        val eventCodeListHeaderImage = readPropertyByName(context, "event_code_list_header_image")
        if(!eventCodeListHeaderImage.isNullOrEmpty()){
            try {
                // getIdentifier returns 0 when no drawable of that name exists. getDrawable then
                // throws Resources.NotFoundException, which the catch below absorbs and the
                // existing image stays.
                val resID = resources.getIdentifier(eventCodeListHeaderImage, "drawable", context.getApplicationInfo().packageName)
                val drawable = ResourcesCompat.getDrawable(resources, resID, null)
                headerImageView?.setImageDrawable(drawable)
            }catch (e: Exception){
                e.printStackTrace()
            }

        }

        val eventCodeListHeaderText = readPropertyByName(context, "event_code_list_header_text")
        if(!eventCodeListHeaderText.isNullOrEmpty()){
            // The property value is shown literally as the title text; with no value the title is
            // hidden.
            headerBoxTitle?.setText(eventCodeListHeaderText)
        }else {
            headerBoxTitle?.visibility = View.GONE
        }

        val subtitlePropertyEntry = readPropertyByName(context, "event_code_list_subtitle")
        // Unlike the header text, this property holds the name of a string resource, which is
        // looked up by name. An empty resource string hides the search label.
        val subtitleStringId = resources.getIdentifier(subtitlePropertyEntry,"string", packageName)
        val subtitleEntry = resources.getString(subtitleStringId)
        if(subtitleEntry.length > 0) {
            Log.d(TAG,"set subtitle: "+subtitleEntry)
            searchLabel?.visibility = View.VISIBLE
            searchLabel?.setText(subtitleEntry)
        }else{
            searchLabel?.visibility = View.GONE
        }
    }

    /**
     * Acts only on text that ends with "join", in any letter case. The host must contain one of
     * four known host names and the event code must start with the package prefix; any other input
     * is ignored without feedback.
     */
    private fun parseScannedCode(scannedCode: String) {
        if(scannedCode.isNullOrEmpty() || !scannedCode.endsWith("join", ignoreCase = true)){
            return
        }
        try{
            val uri = Uri.parse(scannedCode)
            val host = uri.host

            val segments = uri.pathSegments //-> returns a list
            // The event code is the second-to-last path segment, so a path like
            // /at.fenvaria.eventbert.demo/join yields "at.fenvaria.eventbert.demo". A path with fewer
            // than two segments throws IndexOutOfBoundsException, which the catch below absorbs.
            val eventCode = segments[segments.size-2]

            // The test is a substring match, so any host that contains one of these names passes.
            if(host!=null &&  (host.contains("app.scanner.example") ||
                        host.contains("live.service.example") ||
                        host.contains("stage.service.example") ||
                        host.contains("develop.service.example")
                )){
                // only event codes that start with the app's package name are accepted
                if(eventCode.startsWith("at.fenvaria.eventbert")){
                    // Only the part after the last dot is matched against the list, so
                    // "at.fenvaria.eventbert.demo" becomes "demo".
                    val qrScanEventString = eventCode.split(".").last()
                    // then we check if an event code is set already,
                    if(checkEventCodeSet()){
                        // if so we need to show a warning dialog that asks the user if he wants to switch events
                        val qrCodeSwitchEventDialogBodyString = getString(R.string.qr_code_switch_to_new_event_message)
                        // The short event name is inserted into the localized message through its
                        // format placeholder.
                        val qrodeSwitchEventDialogBody = String.format(qrCodeSwitchEventDialogBodyString, qrScanEventString)
                        val builder = AlertDialog.Builder(this)
                            .setTitle(getString(R.string.qr_code_switch_to_new_event_title))
                            .setMessage(qrodeSwitchEventDialogBody)
                            .setPositiveButton(getString(R.string.default_ok_button)){ confirmationDialog, which ->
                                val selectionChanged = eventCodeListAdapter?.setSelectedItem(qrScanEventString)?:false
                                if(selectionChanged) {
                                    eventCodeListAdapter?.notifyDataSetChanged()
                                    showLoginButton()
                                    disableGuestButton()
                                    // The programmatic click runs the login button listener, so
                                    // the language dialog and the syncInProgress guard apply
                                    // exactly as for a manual tap.
                                    loginButton?.performClick()
                                }
                            }
                            .setNegativeButton(getString(R.string.default_cancel_button)){ confirmationDialog, which ->
                                confirmationDialog.dismiss()
                            }.create()
                        builder.show()
                    }else{
                        // otherwise we can just update the selected item and start a sync
                        val selectionChanged = eventCodeListAdapter?.setSelectedItem(qrScanEventString)?:false
                        // Same steps as the dialog's confirm path, but without asking, because no
                        // event URL is stored yet.
                        if(selectionChanged) {
                            eventCodeListAdapter?.notifyDataSetChanged()
                            showLoginButton()
                            disableGuestButton()
                            loginButton?.performClick()
                        }
                    }
                }
            }
        }catch(e: Exception){
            // Malformed URIs, short paths and any other failure end up here and are only printed.
            e.printStackTrace()
        }
    }

    private fun initListeners(){
        // onTapDetectorCallback is declared further down but is already initialized here, because
        // property initializers run when the object is constructed, before onCreate.
        multiTapDetector = MultiTapDetector(headerImageView!!, onTapDetectorCallback)

        loginButton?.setOnClickListener { _ ->
            // event code for event language
            val selectedEventCodeObject = eventCodeListAdapter?.getSelectedItem()
            // Does nothing when no grid item is selected or while a sync is running, which
            // prevents a second startInitialSync.
            if(selectedEventCodeObject!=null && !syncInProgress) {
                val selectedEventCode = selectedEventCodeObject.eventCode
                var languages = selectedEventCodeObject.languages
                // With more than one language the dialog picks a language-specific event code.
                // Otherwise the item's own eventCode is used, which must be non-null.
                if (!languages.isNullOrEmpty() && languages.size >1) {
                    showLanguageDialog(selectedEventCodeObject)
                }else{
                    startInitialSync(selectedEventCode!!)
                }
            }
        }
        qrCodeButton?.setOnClickListener { _ ->
            val intent = Intent(this, QrCodeScannerActivity::class.java)
            qrCodeScanResultLauncher?.launch(intent)
        }

        emptyStateRefreshButton?.setOnClickListener{ view ->
            Log.d(TAG,"empty state refresh")
            // Hides the login button and disables the guest button before reloading; the adapter
            // is rebuilt when the list arrives, so the old selection is dropped.
            hideLoginButton()
            disableGuestButton()
            syncEventCodes()
        }
    }

    /**
     * Lists each language's langTitle in a single-choice dialog; picking one starts the sync with
     * that language's eventCode. If the dialog is dismissed while chosenLanguage is null, the grid
     * selection is cleared, the guest button is enabled again and the login button is hidden.
     */
    private fun showLanguageDialog(selectedEventCodeObject: EventCode) {
        val languages = selectedEventCodeObject.languages
        if(languages.isNullOrEmpty()){
            return
        }
        if(languages.size < 1){
            return
        }
        Log.d(TAG,"start language selection")
        val listItems: MutableList<String> = mutableListOf()
        for (language in languages) {
            // Every language must have a non-null langTitle, or this line throws.
            listItems.add(language.langTitle!!)
        }
        val builder = AlertDialog.Builder(this)

        val adapter: ArrayAdapter<String> = ArrayAdapter(this, R.layout.layout_custom_list_dialog_cell)
        for(item in listItems){
            adapter.add(item)
        }
        val dialogTitle = SpannableString(getString(R.string.event_chooser_language_dialog_title))
        // The span covers the whole title text, from 0 to its length, so the entire title is
        // centered.
        dialogTitle.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, dialogTitle.length, 0)
        builder.setTitle(dialogTitle)
        builder.setAdapter(adapter, DialogInterface.OnClickListener { _, selected ->
            Log.d(TAG,"language dialog on click: "+selected)
            var languages = selectedEventCodeObject.languages
            // The list is read again inside the listener, and the bounds check leaves
            // chosenLanguage unchanged for an out-of-range index.
            if(selected<languages!!.size) {
                chosenLanguage = languages.get(selected)
            }

            if(chosenLanguage != null) {
                // The chosen language must carry a non-null eventCode.
                val eventCode = chosenLanguage?.eventCode!!
                    startInitialSync(eventCode)
                chosenLanguage = null
            }
        })
        builder.setOnDismissListener { dialog ->
            Log.d(TAG,"Language Dialog dismiss")
            if(chosenLanguage == null) {
                // whenever the dialog is dismissed, when no choice has been made, we reset the selected item
                eventCodeListAdapter?.selectedPosition = -1
                eventCodeListAdapter?.notifyDataSetChanged()
                enableGuestButton()
                hideLoginButton()
            }
        }

        val languageDialog = builder.create()
        languageDialog.show()
    }

     /**
      * Switches the app to a new event. It stores the event URL, clears the previous event's
      * alerts, cookies, preferences, sync flags and tables, then requests an FCM token. The FCM
      * callback registered below asks for an access token, and a successful token starts the full
      * sync that reports to onFullSyncSuccess or onFullSyncFailure.
      */
     private fun startInitialSync(eventCodeString: String){
         selectedEventCode = eventCodeString
         syncInProgress = true
         showLoadingLayout()
         val context = this
         val prefs = PreferenceManager.getDefaultSharedPreferences(context)
         val flavorUrlPrefix: String = getString(R.string.FLAVOR_URL_PREFIX)
         // For example, with event code "demo" the stored URL is FLAVOR_URL_PREFIX followed by
         // "demo/".
         var flavorUrl = flavorUrlPrefix + eventCodeString + "/"

         Log.d(TAG,"flavorUrl: "+flavorUrl)
         // url_key is what checkEventCodeSet reads, so from here on an event counts as set. Each
         // failure path below removes the key again.
         prefs.edit().putString("url_key", flavorUrl).apply()
         // SyncManager is pointed at the new URL before any token exists; it is reset again with
         // the token in onAccessTokenSuccess.
         SyncManager.resetUrl(context,null)

         // remove the proximity alerts of the previous event
         cancelProximityAlerts(context)
         // reset the unread notification flag
         SyncManager.setUnreadNotification(false, context)
         // Cookies are removed using the saved favorites, so this must run before clearFavorites
         // empties that list.
         MyCookieHandler.removeAllFavouriteCookies(PreferenceHelper.loadFavorites(context), context)
         PreferenceHelper.clearFavorites(context)
         PreferenceHelper.clearOnboardingVersion(context)
         PreferenceHelper.clearSubscribedCalendars(context)

         // Clearing the sync flags, timestamps and tables makes the following full sync start from
         // an empty local state.
         SyncFlagManager.clearAllSyncFlagsAndTimestamps(context)
         DatabaseHandler.clearAllTables(context)

         // Set true here and set back to false by each failure path below.
         prefs.edit().putBoolean(NEW_EVENT_CHOSEN,true).apply()

         fcmUpdateCallback = object : FcmUpdateCallback{
             override fun onFcmUpdated() {
                 SyncManager.getToken(object : AccessTokenCallback {
                     override fun onAccessTokenSuccess(call: Call<AccessTokenResponse>, response: Response<AccessTokenResponse>, context: Context) {
                         Log.d(TAG, "onAccessTokenSuccess")
                         // The URL is reset again, now with the fresh token, before the full sync
                         // starts.
                         SyncManager.resetUrl(this@EventChooserListActivity, SyncManager.accessToken?.token)
                         SyncManager.startFullSync(
                             this@EventChooserListActivity.applicationContext,
                             SyncManager.accessToken,
                             false
                         )
                     }

                     override fun onAccessTokenFailure(
                         call: Call<AccessTokenResponse>,
                         t: Throwable,
                         context: Context
                     ) {
                         syncInProgress = false
                         Log.d(TAG,"showOfflineFragment from access token failure")
                         // The offline dialog here has no dismiss button, and its retry starts a
                         // full sync.
                         showOfflineFragment(OfflineScreenDialogFragment.UNDEFINDED_ERROR, OfflineScreenDialogFragment.RETRY_SYNC_TYPE_FULL, offlineCallback, false)
                         prefs.edit().remove("url_key").apply()
                         prefs.edit().putBoolean(NEW_EVENT_CHOSEN, false).apply()
                     }
                 }, this@EventChooserListActivity)
             }
             override fun onFcmUpdateFailed() {
                 syncInProgress = false
                 prefs.edit().remove("url_key").apply()
                 prefs.edit().putBoolean(NEW_EVENT_CHOSEN,false).apply()
             }
         }

         // Registered before the token request so the callback is in place when updateFCMDevice
         // reports its outcome.
         SyncManager.registerFcmUpdateCallback(fcmUpdateCallback)
         // The token request runs asynchronously; until it completes, the loading layout stays
         // visible and syncInProgress stays true.
         FirebaseMessaging.getInstance().getToken().addOnCompleteListener{ task ->
             if (!task.isSuccessful) {
                 syncInProgress = false
                 prefs.edit().remove("url_key").apply()
                 prefs.edit().putBoolean(NEW_EVENT_CHOSEN,false).apply()
                 showOfflineFragment(OfflineScreenDialogFragment.UNDEFINDED_ERROR, OfflineScreenDialogFragment.RETRY_SYNC_TYPE_FULL, offlineCallback, false)
                 return@addOnCompleteListener
             }
             val token = task.result?.toString()
             // The token is stored under fcm_token before the device update is started.
             prefs.edit().putString("fcm_token",token).apply()
             SyncManager.updateFCMDevice(this.applicationContext)
         }
    }

    /**
     * Returns true only for a non-null, non-empty url_key, which startInitialSync writes and its
     * failure paths remove.
     */
    private fun checkEventCodeSet(): Boolean{
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val currentUrlPrefs = prefs.getString("url_key",null)
        Log.d(TAG,"checkEventCodeSet: "+currentUrlPrefs)
        if(currentUrlPrefs==null || currentUrlPrefs.isEmpty()) return false
        return true
    }

    override fun onDestroy() {
        // Deregisters every callback this activity registered, so SyncManager keeps no reference
        // to a destroyed activity.
        SyncManager.deregisterEventAppsSyncCallback(this)
        SyncManager.deregisterFullSyncCallback(this)
        SyncManager.deregisterFcmUpdateCallback()
        super.onDestroy()
    }

    /**
     * An empty languageCode calls the overload without a language.
     */
    private fun syncEventCodes(languageCode: String = ""){
        showLoadingLayout()
        if(languageCode.isNotEmpty()) {
            SyncManager.syncEventCodes(this, languageCode)
        }else{
            SyncManager.syncEventCodes(this)
        }
    }

    override fun onEventAppsSyncSuccess(
        call: Call<List<EventCode>>,
        response: Response<List<EventCode>>
    ) {
        // A non-2xx response shows the offline dialog with the HTTP status code, and its retry
        // fetches the list again.
        if(response.isSuccessful) {
            // Assumes a successful response always has a body; a null body throws here.
            eventCodes = ArrayList(response.body()!!)
            updateRecyclerView(eventCodes!!)
            // Receives the unfiltered list, so the guest entry is found even though
            // updateRecyclerView leaves it out of the grid.
            checkIfGuestButtonShouldBeShown(response.body()!!)
        } else {
            Log.d(TAG,"showOfflineFragment from onEventAppsSuccess")
            // An empty list switches the screen to the empty state layout.
            clearListAdapter()
            showOfflineFragment(response.code(), OfflineScreenDialogFragment.RETRY_SYNC_APPS, offlineCallback, true, getString(R.string.offline_screen_back_button_text))
        }
        hideLoadingLayout()
    }

    private fun clearListAdapter() {
        updateRecyclerView(ArrayList())
    }

    override fun onEventAppsSyncFailure(call: Call<List<EventCode>>, t: Throwable) {
        Log.d(TAG,"Event Apps Sync Failure")
        hideLoadingLayout()
        Log.d(TAG,"showOfflineFragment from onEventAppsSyncFailure")
        clearListAdapter()
        // A network failure always reports NO_INTERNET_CONENCTION, whatever the Throwable was.
        showOfflineFragment(OfflineScreenDialogFragment.NO_INTERNET_CONENCTION, OfflineScreenDialogFragment.RETRY_SYNC_APPS, offlineCallback, true, getString(R.string.offline_screen_back_button_text))
    }

    /**
     * Shared by every offline dialog shown here. A full retry starts the sync with
     * SyncManager.getValidToken, and a list retry requests the event list again.
     */
    val offlineCallback = object: OfflineScreenDialogFragment.OfflineScreenCallback{
        override fun onRetry(retryType: String) {
            if(retryType == OfflineScreenDialogFragment.RETRY_SYNC_TYPE_FULL){
                SyncManager.startFullSync(this@EventChooserListActivity,SyncManager.getValidToken(this@EventChooserListActivity), false, true)
            }else if(retryType == OfflineScreenDialogFragment.RETRY_SYNC_APPS){
                syncEventCodes()
            }
        }
    }

    /**
     * Does nothing if a dialog with the same tag is already visible, so repeated failures do not
     * stack dialogs. The callback is attached before the dialog is shown.
     */
    fun showOfflineFragment(errorCode: Int, retrySyncType: String, callback: OfflineScreenDialogFragment.OfflineScreenCallback, showDismissButton: Boolean = true, backButtonText: String = ""){
        val offlineFragment = OfflineScreenDialogFragment.newInstance(errorCode,retrySyncType, showDismissButton, backButtonText)
        offlineFragment.callback = callback
        val existingFragment = supportFragmentManager.findFragmentByTag("OfflineScreenDialogFragment")
        if(existingFragment == null || !existingFragment.isVisible) {
            val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
            offlineFragment.show(ft, "OfflineScreenDialogFragment")
        }
    }

    /**
     * The first entry with a non-null guestConfig provides the guest button label and target; with
     * none, the button stays hidden. The click listener is always replaced and does nothing when
     * no guest entry was found.
     */
    private fun checkIfGuestButtonShouldBeShown(eventCodeList: List<EventCode>) {
        headerBoxButton?.visibility = View.GONE
        var demoModeEventCodeObject: EventCode? = null
        for(eventCode in eventCodeList){
            if(eventCode.guestConfig == null) continue else{
                if(headerBoxButton!=null)
                    headerBoxButton?.setText(eventCode.guestConfig?.startButtonTitle)
                headerBoxButton?.visibility = View.VISIBLE
                demoModeEventCodeObject = eventCode
                enableGuestButton()
                break
            }
        }
        headerBoxButton?.setOnClickListener{ _ ->
            if(demoModeEventCodeObject!=null) {
                val selectedEventCode = demoModeEventCodeObject.eventCode
                var languages = demoModeEventCodeObject.languages
                // Same choice as the login button: more than one language opens the dialog,
                // otherwise the entry's own eventCode is synced directly.
                if (!languages.isNullOrEmpty() && languages.size >1) {
                    showLanguageDialog(demoModeEventCodeObject)
                }else{
                    startInitialSync(selectedEventCode!!)
                }
            }
        }
    }

    private fun resetGuestButtonText(){
        headerBoxButton?.setText(getString(R.string.event_chooser_guest_button_text))
    }

    /**
     * Builds a new adapter on every call, sorted by seqnbr, so any previous selection is lost. An
     * empty list shows the empty state instead of the grid.
     */
    private fun updateRecyclerView(eventCodeList: ArrayList<EventCode>){
        if(eventCodeList.isNotEmpty()) {
            emptyStateLayout?.visibility = View.GONE
            eventCodeRecyclerView?.visibility = View.VISIBLE
            val sorted_eventCodeList = eventCodeList.sortedBy{ it.seqnbr }
            val filtered_eventCodeList = ArrayList<EventCode>()
            for(eventCode in sorted_eventCodeList){
                // Keeps entries without a guest start title. An entry with a guestConfig but an
                // empty startButtonTitle therefore appears in the grid and can also drive the
                // guest button.
                if(eventCode.guestConfig?.startButtonTitle.isNullOrEmpty())
                    filtered_eventCodeList.add(eventCode)
            }
            eventCodeListAdapter = EventChooserListAdapter(filtered_eventCodeList,this)

            val gridLayoutManager = GridLayoutManager(this, 2);
            eventCodeRecyclerView?.layoutManager = gridLayoutManager
            // The RecyclerView outlives each adapter, so the spacing decoration is added only once
            // across repeated list updates.
            if(eventCodeRecyclerView?.itemDecorationCount == 0) {
                eventCodeRecyclerView?.addItemDecoration(EventChooserListAdapter.EventChooserListItemDecoration())
            }
            // Stable ids must be set before the adapter is attached; RecyclerView rejects this
            // change once the adapter has observers.
            eventCodeListAdapter?.setHasStableIds(true)
            eventCodeListAdapter?.setItemClickListener(eventChooserListItemClickListener)
            eventCodeRecyclerView?.adapter = eventCodeListAdapter
            eventCodeRecyclerView?.getAdapter()?.notifyDataSetChanged()
        }else{
            eventCodeRecyclerView?.visibility = View.GONE
            emptyStateLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Toggles the grid selection and keeps the login and guest buttons in step with it.
     */
    val eventChooserListItemClickListener: EventChooserListAdapter.EventCodeListClickListener = object: EventChooserListAdapter.EventCodeListClickListener {
        override fun onItemClick(view: View, pos: Int) {
            Log.d(TAG,"eventChooserListItem onItemClick: " + pos)
            chosenLanguage = null

            val previousPos = eventCodeListAdapter?.selectedPosition

            if(eventCodeListAdapter!= null && eventCodeListAdapter!!.selectedPosition == pos){
                // clicking the selected item again removes the selection
                eventCodeListAdapter?.selectedPosition = -1
                hideLoginButton()
                enableGuestButton()
            }else {
                eventCodeListAdapter?.selectedPosition = pos
                // For example, a selection moving from -1 to 3 shows the login button, from 3 to 5
                // only moves the highlight, and a second tap on 5 clears it and hides the button.
                if(previousPos == -1) {
                    // only if the previous position was none, we show the login button
                    showLoginButton()
                    disableGuestButton()
                }
            }
            eventCodeListAdapter?.notifyDataSetChanged()
        }
    }

    private fun getCurrentLanguageCode(): String{
        val languageCodeString = Locale.getDefault().toLanguageTag()
        return languageCodeString
    }

    private fun showLoginButton(){
        // Plays the slide-in animation and then makes the card visible.
        var anim = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
        loginButtonCardView?.startAnimation(anim)
        loginButtonCardView?.visibility = View.VISIBLE
    }

    private fun hideLoginButton(){
        // Plays the slide-out animation, then hides the card.
        var anim = AnimationUtils.loadAnimation(this, R.anim.bottom_down)
        loginButtonCardView?.startAnimation(anim)
        loginButtonCardView?.visibility = View.GONE
    }

    private fun showLoadingLayout(){
        // Swaps the main content for the loading indicator; hideLoadingLayout reverses it.
        mainLayout?.visibility = View.GONE
        loadingLayout?.visibility = View.VISIBLE
    }

    private fun hideLoadingLayout(){
        loadingLayout?.visibility = View.GONE
        mainLayout?.visibility = View.VISIBLE
    }

    /**
     * The button is disabled while a grid item is selected, so only one of the two entry paths can
     * be used at a time.
     */
    private fun disableGuestButton(){
        headerBoxButton?.setBackground(getDrawable(R.drawable.layout_bg_rounded_corners_dark_disabled))
        headerBoxButton?.setEnabled(false)
    }

    private fun enableGuestButton(){
        headerBoxButton?.setBackground(getDrawable(R.drawable.layout_bg_rounded_corners_dark))
        headerBoxButton?.setEnabled(true)
    }

    /**
     * Reads a property from the raw config file by its name.
     */
    fun readPropertyByName(context: Context, name: String): String? {
        var value: String? = null
        val resources = context.resources
        try {
            // Each call reopens and parses the whole config file; use closes the stream even when
            // load throws.
            val rawResource = resources.openRawResource(R.raw.config)
            val properties = Properties()
            rawResource.use { properties.load(it) }
            // Returns null when the key is missing or when the file cannot be opened or read.
            value = properties.getProperty(name, null)
        } catch (e: Resources.NotFoundException) {
            Log.e(TAG, "Unable to find the config file: " + e.message)
        } catch (e: IOException) {
            Log.e(TAG, "Failed to open config file")
        }
        return value
    }

    /**
     * Removes the proximity alerts registered for the current map items.
     */
    fun cancelProximityAlerts(context: Context) {
        // Does nothing when SyncManager has no map item list.
        if(SyncManager.mapViewItemList==null) return
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        for(mapViewItem in SyncManager.mapViewItemList!!){
            // check if at least one notification is set
            if(mapViewItem.mapViewItemHeader.onEnterMessage == null && mapViewItem.mapViewItemHeader.onLeaveMessage == null){
                continue
            }
            // The item id, converted to Int, becomes the request code; with the same action and
            // receiver class it identifies the PendingIntent handed to removeProximityAlert.
            var requestCode = mapViewItem.mapViewItemHeader.id
            var intent = Intent(context, ProximityReceiver::class.java)
            intent.setAction("at.fenvaria.eventbert.PROXIMITY_ALERT")
            intent.putExtra("map_item_id",mapViewItem.mapViewItemHeader.id)
            intent.putExtra("location_title",mapViewItem.mapViewItemHeader.title)
            intent.putExtra("entering_message", mapViewItem.mapViewItemHeader.onEnterMessage)
            intent.putExtra("leaving_message", mapViewItem.mapViewItemHeader.onLeaveMessage)
            var flag = PendingIntent.FLAG_CANCEL_CURRENT
            // On API 30 and later FLAG_MUTABLE is added to FLAG_CANCEL_CURRENT.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                flag = PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE
            }
            val proximityIntent = PendingIntent.getBroadcast(context, requestCode.toInt(), intent, flag)
            locationManager.removeProximityAlert(proximityIntent)
        }
    }

    fun setToolbarStyle(toolbar: Toolbar, title: String?){
        // Without styling data the toolbar keeps its layout defaults, and the title text is not
        // set either.
        if(SyncManager.styling!=null) {
            val toolbarTitleField = toolbar.findViewById<TextView>(R.id.toolbar_title)
            toolbarTitleField.setTextSize(SyncManager.styling!!.navBarTitleFontSize.toFloat())
            toolbarTitleField.setText(title ?: "")
            // The window must draw the system bar backgrounds for the status bar color set below
            // to take effect.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            toolbarTitleField.setTextColor(Color.parseColor(SyncManager.styling?.navBarTitleColor))
            toolbar.setBackgroundColor(Color.parseColor(SyncManager.styling?.navBarBackgroundColor))
            setStatusBarColor()
        }
    }

    private fun setStatusBarColor(){
        val window: Window = window
        // The status bar uses the same color as the toolbar background.
        window!!.setStatusBarColor(Color.parseColor(SyncManager.styling?.navBarBackgroundColor))
        if(SyncManager.styling?.statusBarDarkMode == true) {
            Log.d(javaClass.simpleName, "statusBarColor darkmode TRUE")
            // A true statusBarDarkMode selects a light status bar appearance, which draws dark
            // icons.
            WindowInsetsControllerCompat(window, findViewById<View>(android.R.id.content)).isAppearanceLightStatusBars =
                true
        }else{
            Log.d(javaClass.simpleName, "statusBarColor darkmode FALSE")
            WindowInsetsControllerCompat(window, findViewById<View>(android.R.id.content)).isAppearanceLightStatusBars =
                false
        }
    }

    // five or more taps on the header image cycle the backend environment
    private val onTapDetectorCallback: (Int,Boolean) -> Unit = {taps, isLastTap ->
        Log.d(TAG,"onTapDetectorCallback")
        if(isLastTap) {
            Log.d(TAG,"isLastTap")
            // A tap sequence counts only on its last tap and only with five or more taps. It
            // cycles live to stage, stage to develop and develop to live. Any other stored value,
            // including the empty default, is written back unchanged, and the event list is
            // requested again.
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            var currentUrlPrefs = prefs.getString("current_host_url","")
            if(taps >=5){
                Log.d(TAG,"taps>=5")
                when (currentUrlPrefs) {
                    "https://live.service.example/" -> {
                        Toast.makeText(this,"staging",Toast.LENGTH_SHORT).show()
                        Log.d(TAG,"environment switched to: staging")
                        currentUrlPrefs = "https://stage.service.example/"
                    }
                    "https://develop.service.example/" -> {
                        Toast.makeText(this,"production",Toast.LENGTH_SHORT).show()
                        Log.d(TAG,"environment switched to: production")
                        currentUrlPrefs = "https://live.service.example/"
                    }
                    "https://stage.service.example/" -> {
                        Toast.makeText(this,"dev",Toast.LENGTH_SHORT).show()
                        Log.d(TAG,"environment switched to: development")
                        currentUrlPrefs = "https://develop.service.example/"
                    }
                }
                prefs.edit().putString("current_host_url",currentUrlPrefs).apply()
                syncEventCodes()
            }
        }
    }

    /**
     * Only the MENU_ITEMS entry decides the outcome. A non-empty menu item list marks the event as
     * correct, sets RESULT_OK and finishes; otherwise the activity stays open and hides the
     * loading layout.
     */
    override fun onFullSyncSuccess(
        queuedSyncs: ArrayList<String>,
        responseMap: HashMap<String, Any>
    ) {
        Log.d(TAG,"full Sync Success")
        var newEventSet = false
        syncInProgress = false
        for(entry in queuedSyncs){
            Log.d(TAG,"onFullSyncSuccess for "+entry)
            when(entry){
                "MENU_ITEMS" -> {
                    var syncTypeObject = SyncTypeObject(SyncManager.SyncTypes.MENU_ITEMS)
                    if (responseMap.containsKey(syncTypeObject.getIdentifier())) {
                        val responseObject = responseMap[syncTypeObject.getIdentifier()]
                        if (responseObject != null) {
                            Log.d(TAG, "Success for MenuItems")
                            // Assumes the map value stored under the MENU_ITEMS identifier is a
                            // Response of a MenuItem list; any other type throws
                            // ClassCastException here.
                            val response = responseObject as Response<List<MenuItem>>
                            if (response.body() != null && !response.body()!!.isEmpty()) {
                                Log.d(TAG,"response not empty")
                                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("correct_eventcode",true).apply()
                                newEventSet = true
                                setResult(RESULT_OK)
                            }
                        }
                    }
                }
                else -> {}
            }
        }
        if(newEventSet){
            Log.d(TAG,"finish")
            finish()
        }else{
            hideLoadingLayout()
        }
    }

    /**
     * Hides the loading layout and shows a dismissible offline dialog with a full-sync retry only
     * when MENU_ITEMS was among the queued syncs.
     */
    override fun onFullSyncFailure(
        queuedSyncs: ArrayList<String>,
        responseMap: HashMap<String, Any>
    ) {
        syncInProgress = false
        for(entry in queuedSyncs){
            when(entry){
                "MENU_ITEMS" ->{
                    hideLoadingLayout()
                    Log.d(TAG,"showOfflineFragment from onFullSyncFailure")
                    showOfflineFragment(OfflineScreenDialogFragment.NO_INTERNET_CONENCTION, OfflineScreenDialogFragment.RETRY_SYNC_TYPE_FULL, offlineCallback, true, getString(R.string.offline_screen_back_button_text))
                }
                else -> {}
            }
        }
    }
}
