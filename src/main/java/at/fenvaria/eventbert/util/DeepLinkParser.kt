/*
 * Turns incoming links into navigation targets, intents and favorite changes for the app.
 * handleAppLink checks a URL against the custom scheme, the stored host and the alternative hosts.
 * It then either stores a fragment in linkFragment for getAndClearLastLinkFragment to hand out, or
 * adds a reminder through handleFavoriteAction and setFavorite. Favorites are kept in
 * favoriteList, which setFavorite reloads from PreferenceHelper, and the overlap checks read that
 * same list, so checkIfAlreadyFavorite and getConflictingFavorite see whatever setFavorite last
 * loaded. Other helpers build intents for mail, phone, social, external and PDF links, parse
 * numeric ids out of URL paths, and map content, quiz and timeline ids to menu items, leaving
 * follow-up targets in shared preferences or in scrollToTimelinePosting.
 */
package at.fenvaria.eventbert.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import at.fenvaria.eventbert.EVBBaseFragment
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.ContentObject
import at.fenvaria.eventbert.data.FavoriteReference
import at.fenvaria.eventbert.data.agendaitem.AgendaItem
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.notification.ReminderNotificationUtils
import at.fenvaria.eventbert.ui.ContentFragment
import at.fenvaria.eventbert.ui.ContentListFragment
import at.fenvaria.eventbert.ui.ContentListFragment.Companion.ListType
import at.fenvaria.eventbert.ui.quiz.QuizFragment

import com.google.gson.Gson

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.Interval

@SuppressLint("LogNotTimber")
object DeepLinkParser {
    val TAG: String = DeepLinkParser::class.java.simpleName
    /**
     * Null until setFavorite runs once; after that the overlap checks read it, and the dialog
     * buttons change it after setFavorite has already returned.
     */
    var favoriteList: ArrayList<FavoriteReference>? = null
    /**
     * handleAppLink asks this fragment for the notification permission and, if it is a
     * ContentFragment, passes it the reminder link; when it is null on Android 13 and later the
     * reminder branch does nothing and the agenda-item check runs next.
     */
    var callingFragment: EVBBaseFragment? = null

    /**
     * handleExternalLink treats hosts found in these URLs as belonging to the app, so it builds no
     * external intent for them.
     */
    val alternativeHostUrls = arrayListOf(
        "https://partner-host.example/",
    )

    /**
     * Extra URL prefixes that handleAppLink accepts besides the custom scheme and the stored host.
     */
    val alternativeDeepLinkHosts = arrayListOf(
        "https://deeplink-host.example/",
    )

    fun isValidAlternateDeepLinkHost( host: String): Boolean {
        alternativeDeepLinkHosts.forEach {
            if(it.contains(host)) return true
        }
        return false
    }

    /**
     * Unlike isValidAlternateDeepLinkHost this is a prefix test on the whole URL, so the scheme
     * and the trailing slash of an entry must match as well.
     */
    fun startWithValidHost( url: String): Boolean  {
        alternativeDeepLinkHosts.forEach {
            if(url.startsWith(it)) return true
        }
        return false
    }

    /**
     * Target fragment from the last handled link; read once and reset through
     * getAndClearLastLinkFragment.
     */
    var linkFragment : Fragment? = null

    /**
     * Returns true when the app takes over the link, even if nothing can be shown (quiz not found,
     * permission only requested). Returns false for links it does not own and for agenda items
     * with no usable content. The branches run in the order quiz, reminder, agenda item, and a URL
     * holding several markers is handled by the first branch that returns.
     */
    fun handleAppLink(context: Context, url: String?, buildConfigHostUrl: String) : Boolean{

        val gson = Gson()
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The saved host overrides the build value, so links still match after the host has been
        // switched at runtime.
        val host = preferences.getString(
            "current_host_url",
            buildConfigHostUrl
        )

        Log.d(TAG,"handle app link: $url")

        // A link is accepted only when it starts with the custom scheme, with the current host or
        // with one of alternativeDeepLinkHosts; anything else is left to the caller.
        if(url == null || ( !url.startsWith(context.getString(R.string.DEEP_LINK_SCHEME)) &&
                    !url.startsWith(host!!) && !startWithValidHost(url) )){
            return false
        }

        // check quiz link
        if(url.contains(context.getString(R.string.deep_link_start_quiz))){
            val id = Uri.parse(url).getQueryParameter(context.getString(R.string.deep_link_start_quiz_id))
            // A quiz link without an id falls through to the later checks. A non-numeric id makes
            // toLong throw NumberFormatException out of this method.
            if(!id.isNullOrEmpty()){
                //check if we find the quiz
                val quiz = DatabaseHandler.getDB().quizDao().getQuizByIdAsync(id.toLong())
                if(quiz != null) {
                    // QuizFragment gets the quiz as a JSON string made by Gson.
                    val jsonQuiz  = gson.toJson(quiz)
                    linkFragment = QuizFragment.newInstance(quiz.title, jsonQuiz, true,
                        context
                    )
                }
                // Returns true even when no quiz was found, so the link counts as handled and
                // linkFragment keeps whatever it held before.
                return true
            }
        }

        // check reminder link
        if(url.contains(context.getString(R.string.deep_link_reminder))){
            // Android versions below 13 have no runtime notification permission, so the reminder
            // is added right away.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
                return handleFavoriteAction(url, context)
            }
            // The link is stored on the fragment before the permission request, so that fragment
            // holds it while the request is open.
            if (callingFragment is ContentFragment){
                (callingFragment as ContentFragment).setLastReminderDeepLink(url)
            }
            if (callingFragment != null){
                // Either way the link counts as handled; when the permission is missing, only the
                // request is made and no favorite is added here.
                return if (callingFragment!!.checkPermission(Manifest.permission.POST_NOTIFICATIONS)) {
                    handleFavoriteAction(url, context)
                    true
                } else {
                    callingFragment?.requestPermission(
                        Manifest.permission.POST_NOTIFICATIONS,
                       context.getString(R.string.notification_permission_rationale)
                    )
                    true
                }
            }
        }

        //check for agenda item link
        if(url.contains(context.getString(R.string.deep_link_agendaItem))){
            val agendaItemId = Uri.parse(url).getQueryParameter(context.getString(R.string.deep_link_agendaitem_id))
            if(!agendaItemId.isNullOrEmpty()){
                // getAgendaItem looks in the synced list first and then in the database.
                val agendaItem = getAgendaItem(agendaItemId.toLong(), context)
                if(agendaItem != null && agendaItem.content != null){
                    val contentList = agendaItem.content
                    contentList?.let {
                        // Several contents open a list of them and exactly one opens that content
                        // directly. None shows a toast and lets the method return false.
                        if(contentList.size > 1){  //multiple contents - show content list
                            linkFragment = ContentListFragment.newInstance(
                                ArrayList(
                                    contentList
                                ), null,agendaItem.agendaItemHeader.headerImg, agendaItem.agendaItemHeader.name,
                                ListType.DEFAULT, true, false)
                            return true
                        } else if(contentList.size == 1) { //single content - show content
                            linkFragment = ContentFragment.newInstance(
                                agendaItem.agendaItemHeader.name, contentList[0].contentUrl, null, null, false)
                            return true
                        } else {  //no content available for agenda Item
                            Toast.makeText(
                                context,
                                context.getString(R.string.no_information),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Reads the agenda item and content ids from the reminder link and builds a FavoriteReference
     * for that one content. It stores the favorite through setFavorite and, when that reports
     * success, schedules the reminder, sets the cookie and shows a toast. Every return path gives
     * true, so callers treat the link as consumed whether or not anything was stored.
     */
    fun handleFavoriteAction(url: String, context: Context) : Boolean {
        Log.d(TAG, "reminder/add link")

        val uri = Uri.parse(url)
        val agendaItemId = uri.getQueryParameter(context.getString(R.string.deep_link_agendaitem_id))
        val contentId = uri.getQueryParameter(context.getString(R.string.deep_link_content_id))
        if(!agendaItemId.isNullOrEmpty() && !contentId.isNullOrEmpty()) {
            // Null when the agenda item is not in the synced list or does not contain the content
            // id.
            val favorite = createFavoriteReference(contentId.toLong(), agendaItemId.toLong())

            if(favorite == null){
                Toast.makeText(
                    context,
                    context.getString(R.string.error_agendaItem_favoriteReference_could_not_be_set),
                    Toast.LENGTH_SHORT
                ).show()
                return true
            }
            // setFavorite builds its own FavoriteReference from the two ids. It returns false both
            // when data is missing and when an overlap dialog opens; in the dialog case its
            // buttons finish the work.
            val success: Boolean = setFavorite(
                agendaItemId.toLong(), contentId.toLong(),
                context
            )
            // Stops here when the reference carries no agenda item, since the notification and
            // title below need it.
            favorite.agendaItem ?: return true

            if(success){
                //set notification
                ReminderNotificationUtils.scheduleNotification(
                    favorite,
                    context
                )
                //set cookie
                MyCookieHandler.setCookie(
                    contentId,
                    agendaItemId,
                    true,
                    context
                )

                // The agenda item name is the default title; an item with exactly one content uses
                // that content's title instead.
                var title = favorite.agendaItem?.agendaItemHeader!!.name
                //if content only 1 available, then we show its name instead of the agenda Item title
                favorite.agendaItem?.content?.let { content ->
                    if (content.size == 1) {
                        title = content[0].title
                    }
                }

                val text = String.format(
                    context.getString(R.string.toast_reminder_has_been_set),
                    title
                )
                Toast.makeText(
                    context,
                    text,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }else{
            Log.d(TAG,"handleApp link: agendaItem / contentItem id not found")
            // Missing ids also count as a handled link.
            return true
        }
        return true
    }

    /**
     * Finds the agenda item in the synced list and works on the result of its copy(). It replaces
     * that object's content with a one-element list holding the entry whose id is contentId.
     * Returns null when either id is not found.
     */
    private fun createFavoriteReference(contentId: Long, agendaItemId: Long): FavoriteReference? {

        var agendaItem: AgendaItem? = null
        //Load AgendaItem From Api List
        SyncManager.getAgendaItemList()?.forEach {
            // Later matches overwrite earlier ones, so the last agenda item with this id is used;
            // the same holds for the content loop below.
            if (it.agendaItemHeader.id == agendaItemId) {
                agendaItem = it.copy()
            }
        }
        if (agendaItem == null) {
            return null
        }
        //filter only the selected content
        var content: ContentObject? = null
        agendaItem!!.content?.forEach {
            if (it.id == contentId) {
                content = it
            }
        }
        if (content == null) {
            return null
        }
        //set content for agenda item as list
        val copiedContentList = ArrayList<ContentObject>()
        copiedContentList.add(content!!)
        agendaItem!!.content = copiedContentList
        return FavoriteReference(contentId, agendaItem!!)
    }

    fun handleSocialMediaLinks(context: Context, url : String?) : Intent? {
        if(url == null){
            return null
        }

        val uri = Uri.parse(url)

        // ACTION_SENDTO opens a mail compose screen for mailto, and ACTION_DIAL opens the dialer
        // for tel without placing the call.
        if (url.startsWith("mailto:")) {
            return Intent(Intent.ACTION_SENDTO, uri)
        } else if (url.startsWith("tel:")){
            return Intent(Intent.ACTION_DIAL, uri)
        }
        else if (url.startsWith("fb://")) {
            return try {
                // getApplicationInfo throws NameNotFoundException when the package is not
                // installed, and the catch turns that into null.
                val applicationInfo = context.packageManager?.getApplicationInfo("com.facebook.katana", 0)
                if (applicationInfo != null && applicationInfo.enabled) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=$url"))
                    intent
                } else {
                    null
                }
            } catch (e : PackageManager.NameNotFoundException) {
                null
            }
        }
        else if (uri.host?.contains("twitter.com", ignoreCase = true) == true) {
            // Only this host test ignores case. NEW_TASK lets the intent be started from a context
            // that is not an activity.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }

        else if (uri.host?.contains("facebook.com") == true || uri.host?.contains("fb.com") == true) {
            return Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()))
        }

        else if (uri.host?.contains("linkedin.com") == true) {
            // queryIntentActivities lists every activity able to view the URL. The first one whose
            // package starts with com.linkedin becomes the fixed target, so the LinkedIn app opens
            // the link directly.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

            var isInstalled = false
            for (info in context.packageManager?.queryIntentActivities(intent, 0)!!) {
                if (info.activityInfo.packageName.lowercase(Locale.ROOT).startsWith("com.linkedin")) {
                    intent.setPackage(info.activityInfo.packageName)
                    isInstalled = true
                    break
                }
            }

            // Without that app the intent stays unpinned and gets NEW_TASK instead.
            if (isInstalled)
                return intent
            else {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                return intent
            }
        }
        return null
    }

    fun handleExternalLink(context: Context, url: String?, baseUrl: String?) : Intent? {
        if(baseUrl == null || url == null){
            return null
        }

        val baseUri = Uri.parse(baseUrl)
        val contentUri = Uri.parse(url)
        val scheme = contentUri.scheme
        val contentUriHost = contentUri.host

        if(contentUri == null || contentUri.host == null ||
            baseUri == null || baseUri.host == null){
            return null
        }

        // check if it is a link to an alternative host
        var startWithAltHost = false
        for (altHost in alternativeHostUrls) {
            if (altHost.contains(contentUriHost!!)) {
                startWithAltHost = true
                break
            }
        }

        // check if link is for the currently used app
        if(contentUri.host!!.contains(baseUri.host!!) ||
            startWithAltHost ||
            scheme == context.getString(R.string.DEEP_LINK_SCHEME)){

            // Links for the app itself are left to the in-app handling.
            return null
        }

        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(url)
        )
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return(intent)
    }

    /**
     * Returns a PDF viewer intent when the URL ends in .pdf in any case, or when the server
     * reports the content type application/pdf; otherwise it returns null. The network check
     * blocks the calling thread for up to five seconds.
     */
    fun handlePdfLink(url: String?): Intent? {
        val requestUrl = url ?: return null

        if (requestUrl.endsWith(".pdf", true)) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.parse(requestUrl), "application/pdf")
            return intent
        } else {
            try {
                // The request runs on its own thread because Android forbids network I/O on the
                // main thread; join(5000) blocks this caller until run() finishes, at most 5 s.
                val r = FetchContentType(requestUrl)
                val thread = Thread(r)
                // Five seconds later the main looper also interrupts the fetch thread, independent
                // of the join below.
                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        thread.interrupt()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, 5000)
                thread.start()
                thread.join(5000)
                // Read after join; if the fetch has not finished, contentType is still null and
                // the link is not treated as a PDF. The field is volatile, so the worker's write
                // is visible here.
                val contentType = r.contentType
                // Exact match only, so a header such as "application/pdf; charset=..." is not
                // accepted.
                if (contentType != null
                    && contentType == "application/pdf"
                ) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(requestUrl), "application/pdf")
                    return intent
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }
        return null
    }

    /**
     * Stores a favorite for the ids unless its time overlaps a stored one. Without overlap it is
     * added and saved at once, and true is returned. With overlap a dialog opens and false comes
     * back right away; the buttons later remove, add or replace entries in favoriteList and save
     * it. Missing agenda data also returns false.
     */
    fun setFavorite(agendaItemId: Long, contentId: Long, context: Context) : Boolean  {
        // The list is reloaded on every call, so the overlap check sees the favorites currently in
        // preferences.
        favoriteList = PreferenceHelper.loadFavorites(context)

        // no favorites stored yet
        if (favoriteList == null)
            favoriteList = arrayListOf()

        val favorite = FavoriteReference(contentId, agendaItemId)
        // check that data from api exists for agendaItem
        if(favorite.agendaItem == null ||
            favorite.agendaItem?.agendaItemHeader?.name == null){
            return false
        }

        // Only the no-overlap branch sets this before the return below.
        var success = false
        // favorite does not conflict -> just add it
        if (!checkIfAlreadyFavorite(favorite)){
            favoriteList!!.add(favorite)
            PreferenceHelper.saveFavorites(context, favoriteList!!)
            success = true
        } else { // favorite does conflict -> let user choose what to do
            val dialogTitle = context.getString(R.string.dialog_conflict_title)
            // Formats in the default locale as short weekday, day.month.two-digit year and 24-hour
            // time.
            val formatter = SimpleDateFormat("EEE dd.MM.yy HH:mm")
            val agendaItemDateText = formatter.format(Date(favorite.agendaItem?.agendaItemHeader?.startTime!!.timeInMillis))
            // Holds every stored favorite whose interval overlaps this one; it is non-null here
            // because the same overlap test has just found a match.
            val conflictingFavorites = getConflictingFavorite(favorite)
            // The dialog is answered after this method has returned false, so a confirmed choice
            // schedules the reminder and shows the toast itself.
            val setReminder = {
                ReminderNotificationUtils.scheduleNotification(favorite, context)
                Toast.makeText(context, String.format(context.getString(R.string.toast_reminder_has_been_set),
                    favorite.agendaItem?.content?.singleOrNull()?.title ?: favorite.agendaItem?.agendaItemHeader?.name), Toast.LENGTH_SHORT).show()
            }

            // favorite is already exactly the same as an existing one -> delete it instead
            var isSameFavoriteExist = false
            var existingSameFavorite: FavoriteReference? = null
            // An overlapping favorite counts as the same one when it has content and both its
            // agenda item id and first content id equal the new favorite's; the last such match is
            // kept.
            conflictingFavorites?.forEach {
                if ((it.agendaItem?.content != null) && (it.agendaItemId == favorite.agendaItemId &&
                            it.agendaItem?.content!![0].id == favorite.agendaItem?.content!![0].id)) {
                    isSameFavoriteExist = true
                    existingSameFavorite = it
                }
            }
            // For the same favorite, the dialog offers to delete the stored one rather than add a
            // duplicate.
            if (isSameFavoriteExist) {

                var dialogMessage = String.format(
                    context.getString(R.string.dialog_conflict_text),
                    favorite.agendaItem?.agendaItemHeader?.name,
                    agendaItemDateText,
                )

                // When the stored favorite holds exactly one content, that content's title
                // replaces the agenda item name in the message.
                existingSameFavorite!!.agendaItem?.content?.let { content ->
                    if (content.size == 1)
                        dialogMessage = String.format(
                            context.getString(R.string.dialog_conflict_text),
                            content[0].title,
                            agendaItemDateText,
                        )
                }

                AlertDialog.Builder(context)
                    .setTitle(dialogTitle)
                    .setMessage(dialogMessage)
                    .setNegativeButton(context.getString(R.string.favorite_dialog_negative_button)) { _, _ ->
                        // user has denied favorite
                        success = false
                    }
                    .setPositiveButton(context.getString(R.string.favorite_dialog_delete_button)) { _, _ ->

                        // remove existing favorite
                        var indexForDeletion = -1
                        // Removes only the first entry that matches both ids, and the new favorite
                        // is not added.
                        for (index in 0 until favoriteList!!.size) {
                            val element = favoriteList!![index]
                            if(element.agendaItemId == favorite.agendaItemId &&
                                element.contentId == favorite.contentId){
                                indexForDeletion = index
                                break
                            }
                        }
                        if (indexForDeletion != -1)
                            favoriteList?.removeAt(indexForDeletion)

                        success = true
                        // After the removal, setEmptyCookie is called for the favorite and the
                        // shorter list is saved; setReminder is not called in this branch.
                        MyCookieHandler.setEmptyCookie(favorite, context)
                        PreferenceHelper.saveFavorites(context, favoriteList!!)
                    }
                    .show()
            } else { // favorite is different from existing ones but still conflicts with another -> let user choose which one to favorite
                // With one different overlapping favorite the user may keep both, replace the old
                // one or cancel; with several, only keep-all or cancel are offered.
                if (conflictingFavorites?.size == 1) {

                    var dialogMessage = String.format(
                        context.getString(R.string.dialog_conflict_text),
                        conflictingFavorites!![0].agendaItem?.agendaItemHeader?.name,
                        formatter.format(conflictingFavorites[0].agendaItem?.agendaItemHeader?.startTime?.timeInMillis)
                    )

                    // Unlike the same-favorite case, this uses the first content title whenever a
                    // content list is present, whatever its size.
                    conflictingFavorites[0].agendaItem?.content?.let { content ->
                        dialogMessage = String.format(
                            context.getString(R.string.dialog_conflict_text),
                            content[0].title,
                            formatter.format(conflictingFavorites[0].agendaItem?.agendaItemHeader?.startTime?.timeInMillis)
                        )
                    }

                    AlertDialog.Builder(context)
                        .setTitle(dialogTitle)
                        .setMessage(dialogMessage)
                        .setPositiveButton(context.getString(R.string.favorite_dialog_positive_button)) { _, _ ->
                            // user wants to have both as favorites
                            favoriteList!!.add(favorite)
                            // Each button that adds the favorite sets its cookie, saves the list
                            // and calls setReminder itself, because the caller has already
                            // received false.
                            MyCookieHandler.setCookie(
                                contentId.toString(),
                                agendaItemId.toString(),
                                true,
                                context
                            )
                            success = true
                            PreferenceHelper.saveFavorites(context, favoriteList!!)
                            setReminder()
                        }
                        .setNeutralButton(
                            context.getString(R.string.favorite_dialog_neutral_button)
                        ) { _, _ ->
                            // user wants to replace old favorite with the new one
                            var indexForDeletion = -1
                            // Unlike the delete loop above, this scans the whole list, so the last
                            // entry matching the conflicting favorite's ids is removed.
                            favoriteList!!.forEachIndexed { index, element ->
                                if (element.agendaItemId == conflictingFavorites[0].agendaItemId &&
                                    element.contentId == conflictingFavorites[0].contentId
                                ) {
                                    indexForDeletion = index
                                }
                            }
                            if (indexForDeletion != -1)
                                favoriteList?.removeAt(indexForDeletion)
                            //user has toggled favorite
                            favoriteList?.add(favorite)
                            success = true
                            // The replaced favorite's cookie is emptied before the new one's is
                            // set.
                            MyCookieHandler.setEmptyCookie(
                                conflictingFavorites[0],
                                context
                            )
                            MyCookieHandler.setCookie(
                                contentId.toString(),
                                agendaItemId.toString(),
                                true,
                                context
                            )
                            PreferenceHelper.saveFavorites(context, favoriteList!!)
                            setReminder()
                        }
                        .setNegativeButton(context.getString(R.string.favorite_dialog_negative_button)) { _, _ ->
                            // user has denied favorite
                            success = false
                        }
                        .show()
                } else {
                    val dialogMessageMultipleFavorites =
                        context.getString(R.string.dialog_conflict_multiple_text)

                    AlertDialog.Builder(context)
                        .setTitle(dialogTitle)
                        .setMessage(dialogMessageMultipleFavorites)
                        .setPositiveButton(
                            context.getString(R.string.favorite_dialog_positive_button)
                        ) { _, _ ->
                            // user wants all overlapping favorites
                            success = true
                            favoriteList!!.add(favorite)
                            MyCookieHandler.setCookie(
                                contentId.toString(),
                                agendaItemId.toString(),
                                true,
                                context
                            )
                            PreferenceHelper.saveFavorites(context, favoriteList!!)
                            setReminder()
                        }
                        .setNegativeButton(
                            context.getString(R.string.favorite_dialog_negative_button)
                        ) { _, _ ->
                            // user has denied favorite
                            success = false
                        }
                        .show()
                }
            }
        }
        // False whenever a dialog was opened, whatever the user picks later.
        return success
    }

    /**
     * Hands out the pending link fragment once; later calls return null until another link sets
     * it.
     */
    fun getAndClearLastLinkFragment() : Fragment? {
        val result = linkFragment
        linkFragment = null
        return result
    }

    /**
     * Tests the new favorite's start-to-end interval against each stored favorite. Joda's overlaps
     * excludes intervals that only touch, so an item ending at 10:00 does not clash with one
     * starting at 10:00. A null start or end becomes the current time, and an end before the start
     * makes Interval throw. Returns false when favoriteList is null or empty.
     */
    fun checkIfAlreadyFavorite(favorite: FavoriteReference) : Boolean {
        val interval = Interval(
            DateTime(favorite.agendaItem?.agendaItemHeader?.startTime),
            DateTime(favorite.agendaItem?.agendaItemHeader?.endTime)
        )

        var conflictExists = false
        favoriteList?.forEach {
            if (interval.overlaps(
                    Interval(
                        DateTime(it.agendaItem?.agendaItemHeader?.startTime),
                        DateTime(it.agendaItem?.agendaItemHeader?.endTime)
                    )
                )
            ) {
                conflictExists = true
            }
        }
        return conflictExists
    }

    /**
     * Uses the same overlap test as checkIfAlreadyFavorite but collects the matching stored
     * favorites; it returns null rather than an empty list when none overlap.
     */
    fun getConflictingFavorite(favorite: FavoriteReference) : ArrayList<FavoriteReference>? {
        val interval = Interval(
            DateTime(favorite.agendaItem?.agendaItemHeader?.startTime),
            DateTime(favorite.agendaItem?.agendaItemHeader?.endTime)
        )

        var conflictingList: ArrayList<FavoriteReference>? = null
        favoriteList?.forEach {
            if (interval.overlaps(
                    Interval(
                        DateTime(it.agendaItem?.agendaItemHeader?.startTime),
                        DateTime(it.agendaItem?.agendaItemHeader?.endTime)
                    )
                )
            ) {
                //conflict found
                if (conflictingList == null){
                    conflictingList = ArrayList<FavoriteReference>()
                }
                //check if this favorite equals another
                if(favorite.agendaItem == it.agendaItem &&
                    favorite.contentId == it.contentId){
                    conflictingList!!.add(it)
                }
                else {
                    conflictingList!!.add(it)
                }
            }
        }
        return conflictingList
    }

    /**
     * Takes the last synced agenda item with the id and falls back to the database only when the
     * list is null or has no match.
     */
    private fun getAgendaItem(agendaItemId: Long, context: Context) : AgendaItem?{
        //get agendaItem
        var agendaItem : AgendaItem? = null
        if(SyncManager.getAgendaItemList() != null){
            SyncManager.getAgendaItemList()!!.forEach {
                if(it.agendaItemHeader.id == agendaItemId) {
                    agendaItem = it
                }
            }
        }

        //if we not found it in the api data, we try to load it from db
        if(agendaItem == null){
            agendaItem = DatabaseHandler.getAgendaItemWithRoomsById(agendaItemId, context)
        }
        return agendaItem
    }

    /**
     * Returns the number after the last "content" segment, or -1 when there is none. For
     * "/app/content/42" the split gives "", "app", "content", "42", so the result is 42. A
     * non-numeric segment after "content" is logged and leaves the earlier value.
     */
    fun parseContentAppLink(urlPath: String): Long {
        var contentId = -1L

        val split = urlPath.split("/")
        for ((i, s) in split.withIndex()) {

            if (s == "content") {
                try {
                    if (i + 1 < split.size) {
                        contentId = split[i + 1].toLong()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return contentId
    }
    /**
     * -1 means no pending content target; getMenuItemIdByContentId sets one for menu items that
     * list several contents.
     */
    fun getContentNavigationId(context: Context) : Long{
        return(
                PreferenceManager.getDefaultSharedPreferences(context)
                    .getLong(NAVIGATE_TO_CONTENT_ID, -1)
                )
    }

    /**
     * apply() writes to disk in the background, but the next read from the same preferences
     * already sees the new value.
     */
    fun setContentNavigationId(contentId : Long, context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putLong(NAVIGATE_TO_CONTENT_ID, contentId)
            .apply()
    }

    fun clearContentNavigationId(context: Context){
        setContentNavigationId(-1, context)
    }

    /**
     * Takes the number after the last "content" segment in the same way as parseContentAppLink, so
     * "/blog/content/7" gives 7.
     */
    fun parseBlogAppLink(urlPath: String): Long {
        var blogId = -1L

        val split = urlPath.split("/")
        for ((i, s) in split.withIndex()) {

            if (s == "content") {
                try {
                    if (i + 1 < split.size) {
                        blogId = split[i + 1].toLong()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return blogId
    }

    /**
     * Skips the segment right after "time_line" and returns the one after that, so
     * "x/time_line/5/99" gives 99. Unlike the content parser it returns the first valid match; a
     * non-numeric value is logged, the search goes on, and -1 is the fallback.
     */
    fun parseTimelineAppLink(url: String): Long {
        val split = url.split("/")

        for((i, s) in split.withIndex()) {
            if(s == "time_line" && (i + 1) < split.size) {
                if (i + 2 < split.size) {
                    try {
                        return split[i + 2].toLong()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return -1
    }

    fun getBlogNavigationId(context: Context) : Long{
       return(
           PreferenceManager.getDefaultSharedPreferences(context)
           .getLong(NAVIGATE_TO_BLOG_ID, -1)
       )
    }
    fun setBlogNavigationId(blogId : Long, context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putLong(NAVIGATE_TO_BLOG_ID, blogId)
            .apply()
    }
    fun clearBlogNavigationId(context: Context){
        setBlogNavigationId(-1, context)
    }


    /**
     * Returns the first number right after a "quiz" segment; a non-numeric one is logged and the
     * search continues.
     */
    fun parseQuizAppLink(urlPath: String): Long {
        val split = urlPath.split("/")
        for ((i, s) in split.withIndex()) {

            if (s == "quiz") {
                try {
                    if (i + 1 < split.size) {
                        return split[i + 1].toLong()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return -1L
    }

    /**
     * Finds the menu item whose published content includes contentId. A menu item with exactly
     * that single content comes first, then one listing several contents, then one whose blog
     * contains it. The last two cases store contentId in preferences as the follow-up target. Both
     * stored ids are cleared first, so a target left by an earlier link does not survive; returns
     * -1 when nothing matches.
     */
    fun getMenuItemIdByContentId(contentId: Long, context: Context): Long {

        val menuItems = SyncManager.getMenuList()

        var singleContentMenuId = -1L
        var multipleContentMenuId = -1L
        var blogMenuId = -1L

        clearBlogNavigationId(context)
        clearContentNavigationId(context)

        menuItems?.forEach {
            Log.d(TAG,"MenuItem: ${it.menuItemHeader.title}")
            it.content?.let { contentList ->
                if(contentList.isNotEmpty()){
                   contentList.forEach{ listContentItem ->
                        //check if content is published
                        if(listContentItem.id == contentId && listContentItem.isContentPublished() ){
                            // Within each kind the last matching menu item wins.
                            if (contentList.size == 1){
                                singleContentMenuId = it.menuItemHeader.id
                            }
                            if (contentList.size > 1){
                                multipleContentMenuId = it.menuItemHeader.id
                            }
                        }
                    }
                }
            }

            it.blog?.let{ listOfBlogIds ->
                if (listOfBlogIds.isNotEmpty()){
                    listOfBlogIds.forEach {  listBlogId ->
                       val blog = DatabaseHandler.getDB().blogDao().getBlogByIdAsync(listBlogId)
                            // Each blog id of every menu item is read from the database in turn.
                            if (blog?.content != null) {

                                blog.content!!.apply {
                                    if (this.isNotEmpty()) {
                                        this.forEach { blogContent ->
                                            if (blogContent.id == contentId && blogContent.isContentPublished()) {
                                                blogMenuId = it.menuItemHeader.id
                                                // This ends only the current iteration of the
                                                // innermost loop, like continue, so later menu items
                                                // can still overwrite blogMenuId.
                                                return@forEach
                                            }
                                        }
                                    }
                                }
                            }
                    }
                }
            }
        }

        return when {
            singleContentMenuId != -1L -> {
                // content is located in MenuItem, with only one content
                Log.d(TAG, "single content MenuItem")
                singleContentMenuId
            }
            multipleContentMenuId != -1L -> {
                // content is located in MenuItem, with multiple content
                Log.d(TAG, "content list MenuItem")
                setContentNavigationId(contentId, context)
                multipleContentMenuId
            }
            blogMenuId != -1L -> {
                Log.d(TAG, "blog MenuItem")
                setBlogNavigationId(contentId, context)
                blogMenuId
            }
            else -> {
                // no navigation target found
                Log.d(TAG,"no navigation target found")
                -1
            }
        }
    }

    /**
     * Returns the first menu item listing the quiz, or -1 when the menu list is null or has no
     * match.
     */
    fun getMenuItemIdByQuizId(quizId: Long): Long {
        val menuItems = SyncManager.getMenuList() ?: return-1
        menuItems.forEach{
            it.quiz?.let { quizList ->
                quizList.forEach { quiz ->
                    if (quiz.id == quizId) {
                        return it.menuItemHeader.id
                    }
                }
            }
        }
        return -1
    }

    /**
     * Searches only menu items with a timeline (time_line not -1), loading each timeline with its
     * postings from the database; the first menu item holding postingId wins.
     */
    fun getMenuItemIdByTimelinePostingId(postingId: Long, context: Context): Long {
        val menuItems = SyncManager.getMenuList() ?: return-1
        menuItems.forEach{
            if (it.menuItemHeader.time_line != -1L) {
                    val timeline = DatabaseHandler.getTimelineWithReactions(it.menuItemHeader.time_line, context)
                timeline?.postings?.let { postingList ->
                    postingList.forEach { posting ->
                        if (posting.id == postingId) {
                            return it.menuItemHeader.id
                        }
                    }
                }
            }
        }
        return -1
    }

    /**
     * Posting to scroll to after timeline navigation, -1 for none; unlike the content and blog
     * targets it is kept only in memory.
     */
    var scrollToTimelinePosting = -1L

    fun getTimelineTargetPosting() : Long {
        return scrollToTimelinePosting
    }

    fun setTimelineTargetPosting(postingId: Long){
        scrollToTimelinePosting = postingId
    }

    /**
     * Preference keys for the pending blog and content targets.
     */
    const val NAVIGATE_TO_BLOG_ID = "navigate_to_blog_id"
    const val NAVIGATE_TO_CONTENT_ID = "navigate_to_content_id"

    /**
     * Runs on handlePdfLink's worker thread: opens a connection and records the content type the
     * server reports, leaving null on IOException.
     */
    private class FetchContentType internal constructor(val requestedUrl: String) : Runnable {

        @Volatile
        var contentType: String? = null
            private set

        override fun run() {
            try {
                val url = URL(requestedUrl)
                val urlConnection = url.openConnection()
                try {
                    // Reading contentType makes the connection fetch the headers, and finally
                    // disconnects an HTTP connection whether or not that read succeeds.
                    contentType = urlConnection.contentType
                } finally {
                    (urlConnection as? HttpURLConnection)?.disconnect()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
