/*
 * Handles Firebase Cloud Messaging data messages by the string under the "command" key: it stores
 * and shows user notifications, refreshes synced data through SyncManager, or calls an account
 * activation link. Refresh commands sync at once only when MyApplication reports the app in the
 * foreground. Otherwise they set a SyncFlagManager flag, which leaves the sync for later. Several
 * branches create the database through DatabaseHandler before any DAO is reached with getDB().
 * After the command is handled, the message is logged as an analytics event with the command and
 * the parsed item id, and new FCM tokens are kept in default shared preferences.
 */
package at.fenvaria.eventbert.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager

import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.MyApplication
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.AccessTokenCallback
import at.fenvaria.eventbert.apiclient.AccessTokenResponse
import at.fenvaria.eventbert.apiclient.SyncFlagManager
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.ContentObject
import at.fenvaria.eventbert.data.Notification
import at.fenvaria.eventbert.data.blog.BlogContentCrossReference
import at.fenvaria.eventbert.data.timeline.TimelinePosting
import at.fenvaria.eventbert.data.timeline.TimelinePostingCrossReference
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.util.PreferenceHelper
import at.fenvaria.eventbert.util.notification.NotificationType

import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

import retrofit2.Call
import retrofit2.Response

/**
 * FirebaseMessagingService subclass whose two mutable fields, the local broadcaster and the last
 * Glide image request, live as long as the service instance.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    val TAG: String = MyFirebaseMessagingService::class.java.simpleName

    companion object{
        /**
         * Key whose value selects the branch in onMessageReceived; the DATA_COMMAND_* strings
         * below are the values it may hold.
         */
        private const val DATA_FIELD = "command"
        /**
         * Extra name under which the content URL is put on the MainActivity intent; it is public,
         * so code outside this class can read the extra by the same name.
         */
        const val URL_DATA_KEY = "url"
        private const val MESSAGE_DATA_KEY = "body"
        private const val TITLE_DATA_KEY = "title"
        private const val ICON_DATA_KEY = "icon"
        /**
         * The same id is used to create the channel and to build notifications on Android O and
         * later, so the two uses must stay equal.
         */
        private const val CHANNEL_ID = "default_notification_channel"
        private const val CHANNEL_NAME = "default notification channel"
        /**
         * Gson type tokens for the JSON payloads; blog and timeline commands both read their JSON
         * from the key in DATA_COMMAND_BLOG_PAYLOAD.
         */
        private val DATA_COMMAND_TIMELINE_PAYLOAD_TYPE: Type = object : TypeToken<TimelinePosting>() {}.type
        private val DATA_COMMAND_BLOG_PAYLOAD_TYPE: Type = object : TypeToken<ContentObject>() {}.type
        private const val DATA_COMMAND_NOTIFY = "notify"
        private const val DATA_COMMAND_REFRESH = "refreshAllData"
        private const val DATA_COMMAND_REFRESH_MAP = "refreshMapViewItems"
        private const val DATA_COMMAND_REFRESH_AGENDA = "refreshAgenda"
        private const val DATA_COMMAND_ACTIVATE_ACCOUNT = "activateAccount"
        /**
         * Data key holding the URL that ProcessLoginRunnable requests for the activateAccount
         * command.
         */
        private const val DATA_COMMAND_ACTIVATE_ACCOUNT_PAYLOAD = "activationLink"
        private const val DATA_COMMAND_REFRESH_CALENDAR = "refreshCalendar"
        private const val DATA_COMMAND_REFRESH_CALENDAR_ID_FIELD = "calendarId"
        private const val DATA_COMMAND_REFRESH_BLOG = "refreshBlog"
        private const val DATA_COMMAND_REFRESH_BLOG_ID_FIELD = "blogId"
        private const val DATA_COMMAND_BLOG_PAYLOAD = "content"
        private const val DATA_COMMAND_REFRESH_TIMELINE = "refreshTimeline"
        private const val DATA_COMMAND_REFRESH_TIMELINE_ID_FIELD = "timelineId"
        const val IMAGE_URL_DATA_KEY = "imageURL"
        const val CONTENT_URL_DATA_KEY = "contentURL"
        /**
         * Shared-preference key under which onNewToken stores the latest token.
         */
        const val FCM_TOKEN = "fcm_token"
        /**
         * Action set on the content intent, so it differs from the plain MainActivity intent built
         * with the same request code.
         */
        const val NOTIFICATION_ACTION = "notification_action"
        /**
         * Action of the in-process broadcast sent after every notify command.
         */
        const val MESSAGE_RECEIVED_UPDATE = "update_intent"
    }

    /**
     * Set in onCreate and null before it, hence the safe call when broadcasting.
     */
    var broadcaster: LocalBroadcastManager? = null
    /**
     * Keeps the last Glide bitmap request, so the next sendNotification can clear it before
     * starting another.
     */
    var target: FutureTarget<Bitmap>? = null

    /**
     * Creates the local broadcaster once per service instance; the notify branch of
     * onMessageReceived relies on it.
     */
    override fun onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this)
    }

    /**
     * Each new token overwrites the stored one; apply() writes the preference asynchronously.
     */
    override fun onNewToken(fcmToken: String) {
        Log.d(javaClass.simpleName, "onNewToken: $fcmToken")

        PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putString(FCM_TOKEN, fcmToken).apply()

        super.onNewToken(fcmToken)
    }

    /**
     * Reads the command from the data map and runs one branch, then logs analytics for every
     * message that reaches the end. Foreground refreshes reset the sync URL with the current valid
     * token and sync now; background ones only set a flag. Blog and timeline branches can update
     * the database directly from a JSON payload without a network call.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        Log.d(javaClass.simpleName, "onMessageReceived")

        // String-to-string map of the message's data payload; all values, including ids, arrive as
        // text.
        val dataPayload = message.data

        // the key "command" must be set in the notification payload
        // when sending the notification with FCM

        var itemId: Long = -1L

        // A missing key becomes the string "null" through Kotlin's nullable toString, which
        // matches no branch, so only the analytics event is logged, with itemId -1. itemId stays
        // -1 unless the calendar, blog or timeline branch parses an id.
        val command = dataPayload[DATA_FIELD].toString()
        Log.d(javaClass.simpleName, "data-command: $command")

        when(command) {

            // The notification is saved and the unread flag is set even when the user has turned
            // notifications off; only the system notification depends on the setting.
            DATA_COMMAND_NOTIFY -> {

                val rootSharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                // Defaults to true, so notifications show until the preference is explicitly set
                // to false.
                val settingOn = rootSharedPref.getBoolean(getString(R.string.pref_notifications_active), true)

                saveNotification(message)

                // set unread notifications flag
                SyncManager.setUnreadNotification(true, applicationContext)

                if (settingOn) {
                    // Runs before each post; creating a channel whose id already exists does not
                    // reset the user's settings for it.
                    buildNotificationChannel()
                    sendNotification(message)
                }

                // Sent whether or not a notification was shown, so receivers in this process learn
                // that a new entry was stored.
                val intent = Intent(MESSAGE_RECEIVED_UPDATE)
                broadcaster?.sendBroadcast(intent)
            }

            // Full refresh: in the background only a flag is set; in the foreground the database,
            // the token and the sync are handled right away.
            DATA_COMMAND_REFRESH -> {
                SyncManager.setFilesDir(filesDir)

                Log.d(TAG, "isAppInBackground: " + MyApplication.isAppInBackground)
                Log.d(TAG, "isMainActInBackground: " + !MyApplication.isMainActivityInForeground)
                if (MyApplication.isAppInBackground) {
                    Log.d(TAG, "sync flag is set")
                    // setting flag so that the full sync is done later
                    SyncFlagManager.setShouldDoFullSyncFlag(this)

                } else {

                    // Clears every stored flag and timestamp before the full sync starts, either
                    // here or from the token callback.
                    SyncFlagManager.clearAllSyncFlagsAndTimestamps(this)

                    // check if db exists
                    if (!DatabaseHandler.dbExists()) {
                        DatabaseHandler.createDB(applicationContext)
                    }

                    // check if token exists
                    val accessToken = SyncManager.getValidToken(this)
                    // With a valid token the sync starts directly. Otherwise a token is requested,
                    // and the callback from getAccessTokenCallback starts the full sync only if
                    // that request succeeds.
                    if(accessToken != null) {
                        Log.d(TAG, "token is valid -> start batchSync")
                        // start batch sync
                        SyncManager.resetUrl(this, SyncManager.getValidToken(this)?.token)

                        SyncManager.setFilesDir(filesDir)
                        SyncManager.startFullSync(this, accessToken, false)
                    }
                    else {
                        // get new token from server an start batch sync afterwards
                        Log.d(TAG, "token invalid -> getToken")
                        SyncManager.getToken(getAccessTokenCallback(), this)
                    }

                    // Set in both token cases, whatever the outcome of the sync.
                    PreferenceHelper.setNewDataFlag(applicationContext)
                }
            }

            // The link may be null; then URL(null) throws inside the runnable and only a stack
            // trace is printed.
            DATA_COMMAND_ACTIVATE_ACCOUNT -> {
                val activationLink = dataPayload[DATA_COMMAND_ACTIVATE_ACCOUNT_PAYLOAD]

                Log.d(javaClass.simpleName, "in activate account")
                Log.d(javaClass.simpleName, "data payload keys: ${dataPayload.keys}")


                // The request runs on its own thread, so this handler returns without waiting for
                // the response.
                val processLoginRunnable = ProcessLoginRunnable(activationLink)
                val thread = Thread(processLoginRunnable)
                thread.start()
            }

            DATA_COMMAND_REFRESH_MAP -> {
                // In the foreground, map items are synced at once, after creating the database if
                // it does not exist yet.
                if (!MyApplication.isAppInBackground) {
                    // if the db does not exist yet -> create it
                    if (!DatabaseHandler.dbExists()) {
                        DatabaseHandler.createDB(applicationContext)
                    }
                    SyncManager.syncMapViewItemsWithTokenCheck(this)
                }
                else {
                    SyncFlagManager.setShouldDoSyncFlag(SyncManager.SyncTypes.MAP_VIEW_ITEMS, this)
                }
            }

            // In the foreground, a custom agenda URL in the styling selects the alternate agenda
            // sync; otherwise the standard agenda sync with token check runs.
            DATA_COMMAND_REFRESH_AGENDA -> {
                if(!MyApplication.isAppInBackground) {
                    // check if it is the default agenda or if it is the single custom agenda

                    // resetting the sync url
                    SyncManager.resetUrl(this, SyncManager.getValidToken(this)?.token)

                    // Any null along the safe-call chain, including missing styling, selects the
                    // standard agenda sync.
                    val siteUrl = SyncManager.getStyling()?.eventApp?.custom_agenda_sync_url

                    if(siteUrl != null)
                        SyncManager.syncAlternateAgenda(this, false)
                    else {
                        SyncManager.syncAgendaWithTokenCheck(this, true)
                    }
                }
                else {
                    SyncFlagManager.setShouldDoSyncFlag(SyncManager.SyncTypes.AGENDA_ITEMS, this)
                }
            }

            // A missing or empty calendarId does nothing beyond the analytics event, which then
            // still reports itemId -1.
            DATA_COMMAND_REFRESH_CALENDAR -> {
                val calendarIdPayload = dataPayload[DATA_COMMAND_REFRESH_CALENDAR_ID_FIELD]
                Log.d(TAG, "calendarId: $calendarIdPayload")

                if(!calendarIdPayload.isNullOrEmpty()) {
                    // The id must be a decimal number, because toLong throws on any other text.
                    // For example, "42" gives itemId 42 for both the sync and the flag.
                    itemId = calendarIdPayload.toLong()

                    if(!MyApplication.isAppInBackground) {
                        SyncManager.resetUrl(this, SyncManager.getValidToken(this)?.token)
                        SyncManager.syncCalendarByIdWithTokenCheck(itemId, this)
                    }
                    else {
                        SyncFlagManager.setShouldDoSyncFlag(SyncManager.SyncTypes.CALENDAR, this, itemId)
                    }
                }
            }

            // If the JSON content is present and the blog is already stored, the content is
            // written locally and blog listeners are told. Otherwise the whole blog is synced or
            // flagged by id.
            DATA_COMMAND_REFRESH_BLOG -> {
                val blogIdPayload = dataPayload[DATA_COMMAND_REFRESH_BLOG_ID_FIELD]
                Log.d(TAG, "keys: " + dataPayload.keys)
                Log.d(TAG, "blogId: $blogIdPayload")

                if(!blogIdPayload.isNullOrEmpty()) {
                    itemId = blogIdPayload.toLong()

                    // blog contentobject is sent in data payload as json
                    val blogPayload = dataPayload[DATA_COMMAND_BLOG_PAYLOAD]

                    // check if blogItem is available before updating
                    if (!DatabaseHandler.dbExists()) {
                        DatabaseHandler.createDB(applicationContext)
                    }
                    // The database is created first because this lookup needs it; a null result
                    // means the blog is not stored yet.
                    val blogItem = DatabaseHandler.getDB().blogDao().getBlogByIdAsync(itemId)

                    if(!blogPayload.isNullOrEmpty() && blogItem != null){
                        // update contentobject
                        val blogObject = Gson().fromJson<ContentObject>(blogPayload, DATA_COMMAND_BLOG_PAYLOAD_TYPE)

                        // Makes a relative header image path absolute. With a host value "base/"
                        // and a header "/img/a.png", the leading slash is dropped and the result
                        // is "base/img/a.png". A header that already starts with the host is left
                        // as is.
                        if(blogObject.headerImg != null) {
                            val currentHostUrl = SyncManager.getCurrentHostUrl(this)
                            // getCurrentHostUrl must return non-null whenever a header image is
                            // set, since !! throws otherwise.
                            if(!blogObject.headerImg!!.startsWith(currentHostUrl!!)) {
                                var headerImg = blogObject.headerImg!!
                                if(headerImg.startsWith("/")) {
                                    headerImg = headerImg.substring(1)
                                }
                                blogObject.headerImg = currentHostUrl + headerImg
                            }
                        }

                        // The content object is inserted before the cross reference that links
                        // blog itemId to its id, and listeners are notified only after both writes
                        // are issued.
                        DatabaseHandler.getDB().contentObjectDao().insert(blogObject)
                        val blogContentRef = BlogContentCrossReference(itemId, blogObject.id)
                        DatabaseHandler.getDB().blogDao().insertBlogContentRelationAsync(blogContentRef)

                        SyncManager.notifyBlogCallbacksAboutBlogUpdate(itemId)
                    }
                    else {
                        if (!MyApplication.isAppInBackground) {
                            SyncManager.resetUrl(this, SyncManager.getValidToken(this)?.token)
                            SyncManager.syncBlogByIdWithTokenCheck(itemId, this)
                        }
                        else {
                            SyncFlagManager.setShouldDoSyncFlag(SyncManager.SyncTypes.BLOG_ITEM, this, itemId)
                        }
                    }
                }
            }

            // Same flow as the blog branch: direct update from JSON when the timeline is stored,
            // otherwise a sync by id or a flag. Header images get no host rewrite here.
            DATA_COMMAND_REFRESH_TIMELINE -> {
                val timelineIdPayload = dataPayload[DATA_COMMAND_REFRESH_TIMELINE_ID_FIELD]

                if(!timelineIdPayload.isNullOrEmpty()) {
                    itemId = timelineIdPayload.toLong()

                    // timelinePosting is sent in data payload as json
                    val timelinePayload = dataPayload[DATA_COMMAND_BLOG_PAYLOAD]

                    // check if timelineItem is available before updating
                    val timelineItem = DatabaseHandler.getTimelineWithReactions(itemId, applicationContext)

                    // A null timelineItem means the timeline is not stored locally, so the posting
                    // cannot be attached and a sync by id is used instead.
                    if (!timelinePayload.isNullOrEmpty() && timelineItem != null){
                        // update timeline posting
                        val newPosting = Gson().fromJson<TimelinePosting>(timelinePayload, DATA_COMMAND_TIMELINE_PAYLOAD_TYPE)

                        DatabaseHandler.getDB().timelinePostingDao().insertAsync(newPosting)
                        // Links the timeline itemId to the posting's own id, taken from the parsed
                        // JSON.
                        val timelinePostingRef = TimelinePostingCrossReference(itemId, newPosting.id)
                        DatabaseHandler.getDB().timelineDao().insertTimelinePostingRelationAsync(timelinePostingRef)

                        SyncManager.notifyTimelineCallbacksAboutTimelineUpdate(itemId)

                    }
                    else {
                        if (!MyApplication.isAppInBackground) {
                            SyncManager.resetUrl(this, SyncManager.getValidToken(this)?.token)
                            SyncManager.syncTimelineByIdWidthTokenCheck(itemId, this)
                        }
                        else {
                            SyncFlagManager.setShouldDoSyncFlag(SyncManager.SyncTypes.TIME_LINE, this, itemId)
                        }
                    }

                }
            }

        }

        // Runs after every branch, including unknown commands. A failing cast or logging call is
        // caught, so it cannot undo work already done.
        try
        {
            // track event in google analytics
            val application = application as MyApplication
            application.logFirebaseEvent(getString(R.string.fa_push_notification_received), command, itemId)

        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * Stores a push notification entry from the title, body, image URL and content URL keys, with
     * the message's sent time. A null message stores nothing.
     */
    private fun saveNotification(notification: RemoteMessage?) {
        if(notification != null) {

            val dataPayload = notification.data

            val title = dataPayload[TITLE_DATA_KEY]
            val message = dataPayload[MESSAGE_DATA_KEY]

            val imageURL = dataPayload[IMAGE_URL_DATA_KEY]

            val targetURL = dataPayload[CONTENT_URL_DATA_KEY]

            // sentTime is the FCM send time in milliseconds since the epoch; the icon name and
            // NotificationType.PUSH are fixed for every entry.
            val entity = Notification(
                0, Date(notification.sentTime), title, message,
                "info_circle", targetURL, imageURL, NotificationType.PUSH)

            if (!DatabaseHandler.dbExists()) {
                DatabaseHandler.createDB(this)
            }
            DatabaseHandler.getDB().notificationDao().insertAsync(entity)
        }
    }

    /**
     * Channels exist only from Android O on; on earlier versions this method does nothing.
     */
    private fun buildNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager: NotificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            )

            channel.enableVibration(true)
            channel.setShowBadge(true)
            channel.enableLights(true)
            channel.description = getString(R.string.push_notification_channel_description)

            // Vibration pattern in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
            channel.vibrationPattern =
                longArrayOf(0, 1000, 500, 1000)

            // setting visibility of notification on the lock screen
            channel.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC

            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Builds and posts the system notification. It resolves an icon, builds a tap intent to
     * MainActivity, and downloads an optional big picture synchronously with Glide. With a content
     * URL, it replaces the tap intent with one carrying that URL and adds a read-more action.
     */
    private fun sendNotification(notification: RemoteMessage) {

        val notificationManager: NotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val defaultSoundUri: Uri? =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val context: Context = this

        val intent = Intent(context, MainActivity::class.java)

        // With CLEAR_TOP and SINGLE_TOP, a MainActivity already on top receives the intent instead
        // of a new instance being created.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP

        // getIdentifier returns 0 when no resource has that name. The lookup tries a drawable
        // first, then a mipmap, then the fixed launcher drawable, so icon is non-null and non-zero
        // after these steps.
        var icon = resources?.getIdentifier(
            getString(R.string.launcher_icon_name),
            "drawable", packageName
        )

        if(icon == null || icon == 0) {
            icon = resources?.getIdentifier(
                getString(R.string.launcher_icon_name),
                "mipmap", packageName
            )
        }

        if(icon == null || icon == 0) {
            icon = R.drawable.ic_launcher_fixed
        }

        val dataPayload = notification.data
        Log.d(TAG, "Data payload: $dataPayload")
        val title = dataPayload[TITLE_DATA_KEY]
        val message = dataPayload[MESSAGE_DATA_KEY]

        val imageURL = dataPayload[IMAGE_URL_DATA_KEY]
        val contentURL = dataPayload[CONTENT_URL_DATA_KEY]

        var pendingIntent: PendingIntent

        // From Android 12 on, a PendingIntent needs a mutability flag; the R-and-later branch
        // always adds FLAG_IMMUTABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pendingIntent =
                PendingIntent.getActivity(
                    context,
                    0 /*Request code*/,
                    intent,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                )
        } else {
            pendingIntent =
                PendingIntent.getActivity(
                    context,
                    0 /*Request code*/,
                    intent,
                    PendingIntent.FLAG_ONE_SHOT
                )
        }

        var builder: NotificationCompat.Builder
        // Both builders set the same fields; only the O-and-later one names the channel, which
        // must already exist from buildNotificationChannel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = NotificationCompat.Builder(
                context,
                CHANNEL_ID
            )

            builder.setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(icon!!)
                .setContentTitle(title)
                .setContentText(message)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        resources,
                        icon
                    )
                )
        }
        else {
            builder = NotificationCompat.Builder(
                context,
            )

            builder.setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(icon!!)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        resources,
                        icon
                    )
                )
                .setContentTitle(title)
                .setContentText(message)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        }

        try {
            // Releases the previous request's bitmap; target is null on the first call, and
            // Glide's clear returns early for null.
            Glide.with(this).clear(target)

            if(!imageURL.isNullOrEmpty()) {
                // works but not efficient, because new image is downloaded every time

                // when glide downloads one it also adds it to the cache...
                // so if it should be used again it can be taken from there

                // maybe implement preload with glide so the whole thing doesn't have to be
                // loaded here
                target = Glide.with(this)
                    .asBitmap()
                    .load(imageURL)
                    .submit()

                // get() blocks until the bitmap is loaded or fails. Any failure is caught below,
                // and the notification is then posted without the picture.
                val bitmap = target?.get()

                builder.setLargeIcon(bitmap)
                builder.setStyle(
                    NotificationCompat
                        .BigPictureStyle()
                        .bigPicture(bitmap)
                )
            }
        }
        catch (e: Exception) {
            Log.d(TAG, "error while trying to load image with glide for notification")
            e.printStackTrace()
        }

        // Content taps open MainActivity with NOTIFICATION_ACTION and the URL extra. Because the
        // action differs, this PendingIntent stays apart from the plain one despite the shared
        // request code 0, and FLAG_UPDATE_CURRENT puts the newest URL into an existing matching
        // one.
        if(!contentURL.isNullOrEmpty()) {

            val contentActivityIntent = Intent(context, MainActivity::class.java)
            contentActivityIntent.action = NOTIFICATION_ACTION
            contentActivityIntent.putExtra(URL_DATA_KEY, contentURL)

            val contentPendingIntent: PendingIntent =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    PendingIntent.getActivity(
                        context,
                        0 /*Request code*/,
                        contentActivityIntent,
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                } else {
                    PendingIntent.getActivity(
                        context,
                        0 /*Request code*/,
                        contentActivityIntent,
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }

            // The same PendingIntent serves both a tap on the notification and the read-more
            // button.
            builder.setContentIntent(contentPendingIntent)
            builder.addAction(R.drawable.pagelines, getString(R.string.notification_read_more_button), contentPendingIntent)
        }


        // The fixed id 1 makes each new notification replace the previous one if it is still
        // shown.
        notificationManager.notify(1, builder.build())
    }

    /**
     * Reading responseCode sends the request with the default GET method and waits for the status;
     * the body is not read. Every exception, including a null or malformed link, is only printed.
     */
    private class ProcessLoginRunnable(link: String?) : Runnable  {

        val link = link

        override fun run() {
            // send request on link
            try {
                val url = URL(link)
                with(url.openConnection() as HttpURLConnection) {
                    Log.d(this@ProcessLoginRunnable.javaClass.simpleName, "response code: $responseCode")
                }
            }
            catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    /**
     * On an HTTP success the full sync starts with the token that SyncManager.getAccessToken()
     * returns; an error status or a failed call is only logged, and no retry is made.
     */
    private fun getAccessTokenCallback(): AccessTokenCallback {
        return object : AccessTokenCallback {
            override fun onAccessTokenSuccess(
                call: Call<AccessTokenResponse>,
                response: Response<AccessTokenResponse>,
                context: Context
            ) {
                if(response.isSuccessful) {
                    Log.d(TAG, "new token retrieved")
                    // start batch sync
                    SyncManager.startFullSync(context, SyncManager.getAccessToken(), false)
                }
                else {
                    Log.d(TAG, "cant retrieve new token: ${response.code()}")
                }
            }

            override fun onAccessTokenFailure(
                call: Call<AccessTokenResponse>,
                t: Throwable,
                context: Context
            ) {
                Log.d(javaClass.simpleName, "onAccessTokenFailure")
            }
        }
    }



}
