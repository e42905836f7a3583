/*
 * Stores the app's user settings and small pieces of state in the default SharedPreferences, using
 * one static accessor for each setting. Lists and objects such as favorites, the current user, the
 * per-event-code language map and the subscribed calendars are saved as Gson JSON strings; flags
 * and the version code are saved as plain booleans and ints. The subscribed calendars are saved
 * only as a JSON list of ids. Any older stored format is rewritten through
 * checkForSubscribedCalendarMigration, and the full calendar objects are loaded again from
 * DatabaseHandler when needed. Subscribing, unsubscribing, favorites and clearing also schedule or
 * cancel notifications, so calls that change those lists must go through these methods to keep
 * reminders in step.
 */
package at.fenvaria.eventbert.util

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import at.fenvaria.eventbert.data.EventCode
import at.fenvaria.eventbert.data.FavoriteReference
import at.fenvaria.eventbert.data.agendaitem.AgendaItem
import at.fenvaria.eventbert.data.calendar.EventbertCalendar
import at.fenvaria.eventbert.data.timeline.Author
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.notification.ReminderNotificationUtils
import at.fenvaria.eventbert.ui.AgendaFragment
import at.fenvaria.eventbert.util.calendar.CalendarNotificationUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Has no instance state; callers use only the companion members, and every call reads the
 * preferences again rather than caching them.
 */
class PreferenceHelper {
    companion object {
        val TAG: String = PreferenceHelper::class.java.simpleName
        val NEW_DATA_KEY = "new_data"
        val FAVORITE_LIST_KEY = "favorite_list"
        /**
         * A TypeToken keeps the generic element type at runtime, so Gson builds FavoriteReference
         * elements instead of generic maps; the same holds for the other Type constants below.
         */
        val FAVORTIE_LIST_TYPE: Type = object : TypeToken<List<FavoriteReference>>() {}.type
        val EVENTCODE_LANGUAGE_MAP = "language_map"
        /**
         * Used for both reading and writing the map from event code string to chosen
         * EventCode.Language.
         */
        val EVENTCODE_LANGUAGE_MAP_TYPE: Type =
            object : TypeToken<HashMap<String, EventCode.Language>>() {}.type

        val SUBSCRIBED_CALENDARS = "subscribed_calendars"
        val SUBSCRIBED_CALENDARS_TYPE: Type = object : TypeToken<ArrayList<EventbertCalendar>>() {}.type
        /**
         * Reads the oldest stored shape, where each element is an object with a top-level id; it
         * is only used while migrating.
         */
        val SUBSCRIBED_CALENDARS_TYPE_OLD: Type = object : TypeToken<ArrayList<OldEventbertCalendar>>() {}.type
        /**
         * The current stored shape of SUBSCRIBED_CALENDARS: a JSON array of calendar ids, for
         * example "[3,7]".
         */
        val SUBSCRIBED_CALENDARS_IDS: Type = object : TypeToken<ArrayList<Long>>() {}.type

        /**
         * Holds a string set rather than a JSON string; see setPermissionBlocked for how it is
         * updated.
         */
        val BLOCKED_PERMISSIONS = "blocked_permissions"
        val REFERRER_CONSUMED = "referrer_consumed"

        val APP_VERSION_CODE = "app_version_code"
        val CHOSEN_LANGUAGE = "chosen_language"
        val ORIGINAL_EVENT_CODE = "original_event_code"

        val LANGUAGE_CHOOSER_SHOW_FLAG = "language_chooser_shown"
        val ONBOARDING_SHOWN = "onboarding_shown"
        val WAIT_ON_FCM = "wait_on_fcm"

        /**
         * The value is the Gson JSON of an Author; when the key is missing, there is no current
         * user.
         */
        val CURRENT_USER = "current_user"
        /**
         * key of a stored deep link url that is waiting to be consumed
         */
        var DEE_LINK_URI = "deep_link_uri"

        /**
         * Stored under WAIT_ON_FCM; isFcmDeviceUpdated reads the same key and gives false until
         * this has been called with true.
         */
        fun fcmDeviceUpdated(value: Boolean, context: Context) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs
                .edit()
                .putBoolean(WAIT_ON_FCM, value)
                .apply()
        }

        fun isFcmDeviceUpdated(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(WAIT_ON_FCM, false)
        }

        fun removeFcmDeviceUpdated(context: Context) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs
                .edit()
                .remove(WAIT_ON_FCM)
                .apply()
        }

        /**
         * A null author removes the stored user instead of saving the JSON text "null", so
         * getCurrentUser then returns null.
         */
        fun setCurrentUser(author: Author?, context: Context) {
            if(author==null){
                clearCurrentUser(context)
                return
            }

            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val serializedAuthor = Gson().toJson(author)
            prefs
                .edit()
                .putString(CURRENT_USER, serializedAuthor)
                .apply()
        }

        /**
         * Returns null when the key is missing; otherwise Gson builds the Author back from the
         * JSON that setCurrentUser wrote.
         */
        fun getCurrentUser(context: Context): Author? {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val serializedAuthor = prefs.getString(CURRENT_USER, null) ?: return null
            return Gson().fromJson(serializedAuthor, object : TypeToken<Author>(){}.type)
        }

        fun clearCurrentUser(context: Context) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().remove(CURRENT_USER)
                .apply()
        }

        /**
         * Turns oldest-format JSON, for example [{"id":5}], into [5] by reading each element's
         * top-level id.
         */
        private fun migrateOldCalendarFormatToIdBasedFormat(serializedCalendarList: String): ArrayList<Long> {
            val gson = Gson()
            val result = ArrayList<Long>()
            val calendars: ArrayList<OldEventbertCalendar> = gson.fromJson(serializedCalendarList,
                SUBSCRIBED_CALENDARS_TYPE_OLD)
            for (calendar in calendars) {
                result.add(calendar.id)
            }
            return result
        }

        /**
         * Turns a JSON list of full EventbertCalendar objects into the list of their
         * calendarHeader ids.
         */
        private fun migrateRefactoredCalendarFormatToIdBasedFormat(serializedCalendarList: String): ArrayList<Long> {
            val gson = Gson()
            val result = ArrayList<Long>()
            val calendars: ArrayList<EventbertCalendar> = gson.fromJson(serializedCalendarList,
                SUBSCRIBED_CALENDARS_TYPE)
            for (calendar in calendars) {
                result.add(calendar.calendarHeader.id)
            }
            return result
        }

        /**
         * Android's editor treats putString with a null value like remove, so passing null clears
         * the chosen language.
         */
        fun setChosenLanguage(language: String?, context: Context) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putString(CHOSEN_LANGUAGE, language)
                .apply()
        }

        fun getChosenLanguage(context: Context): String? {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getString(CHOSEN_LANGUAGE, null)
        }

        fun isWhitelabelApp(context: Context): Boolean {
            // the event code of this build is empty
            return "".isNotEmpty()
        }

        /**
         * Saved as given; a null eventCode removes the key in the same way as setChosenLanguage.
         */
        fun setOriginalEventCode(eventCode: String?, context: Context) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putString(ORIGINAL_EVENT_CODE, eventCode)
                .apply()
        }
        fun getOriginalEventCode(context: Context): String? {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getString(ORIGINAL_EVENT_CODE, null)
        }

        fun setOriginalEventCodeFromBuildConfig(context: Context) {
            // the event code is the last dot separated part of the url's first path segment
            val urlData = ""
            if (urlData.isNotEmpty()) {
                val eventCode = urlData.split("/")[0].split(".").last()
                setOriginalEventCode(eventCode, context)
            }
        }

        /**
         * Paired with wasLanguageChooserShown, which gives false until this flag has been stored
         * as true.
         */
        fun setLanguageChooserShownFlag(value: Boolean,context: Context){
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putBoolean(LANGUAGE_CHOOSER_SHOW_FLAG, value)
                .apply()
        }

        fun wasLanguageChooserShown(context: Context) :Boolean{
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(LANGUAGE_CHOOSER_SHOW_FLAG,false)
        }

        /**
         * Paired with isReturningFromOnboardingShown, which gives false until the flag has been
         * set.
         */
        fun setIsReturningFromOnboardingShown(value: Boolean,context: Context){
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putBoolean(ONBOARDING_SHOWN, value)
                .apply()
        }

        fun isReturningFromOnboardingShown(context: Context) :Boolean{
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(ONBOARDING_SHOWN, false)
        }

        /**
         * Returns the subscribed calendar ids from any of three stored JSON shapes and rewrites
         * older shapes to the id list. It first tries the current shape of [3,7]. An array of
         * objects throws JsonSyntaxException there, so the method falls back. If every element
         * parsed as OldEventbertCalendar has a nonzero id, the data is the oldest shape. If any
         * element is null or has id 0, the data is treated as full EventbertCalendar objects, and
         * their calendarHeader ids are used. Input that fits none of these shapes throws from the
         * second fromJson, and the exception goes to the caller.
         */
        fun checkForSubscribedCalendarMigration(serializedCalendarList: String, context: Context): ArrayList<Long> {
            val gson = Gson()
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            var hasFailed = false
            var result = ArrayList<Long>()
            try {
                //if new format - everything is good - if not proceed with migrations
                result = gson.fromJson(serializedCalendarList, SUBSCRIBED_CALENDARS_IDS)
            } catch (ex: JsonSyntaxException) {
                ex.printStackTrace()
                hasFailed = true
            }
            if (hasFailed) {
                Log.d(TAG, "couldn't read subscribed calendars - try migration")
                val calendars: ArrayList<OldEventbertCalendar?> = gson.fromJson(serializedCalendarList,
                    SUBSCRIBED_CALENDARS_TYPE_OLD)
                // Works as a vote over all elements: one null or zero id is enough to switch to
                // the refactored shape.
                var isOldDatabaseObject = true
                for (item : OldEventbertCalendar? in calendars) {
                    Log.d(TAG, "item: " + item + "  item.id: " + item?.id)
                    // Objects of the refactored shape have no top-level id, so Gson leaves id at
                    // its default of 0; this is how the two object shapes are told apart. For
                    // example, [{"calendarHeader":{"id":5}}] gives id 0 here.
                    if (item == null || item.id == 0L) {
                        isOldDatabaseObject = false
                    }
                }
                if (!isOldDatabaseObject) {
                    Log.d(TAG, "refactored Database format found - switch to id based")
                    val calendars: ArrayList<EventbertCalendar> = gson.fromJson(serializedCalendarList,
                        SUBSCRIBED_CALENDARS_TYPE)
                    val result = ArrayList<Long>()
                    for (item in calendars) {
                        result.add(item.calendarHeader.id)
                    }
                    // The migrated list is written back only when it is not empty, so a migration
                    // that finds no ids leaves the stored string as it was.
                    if (result.isNotEmpty()) {
                        val serialized = gson.toJson(result)
                        prefs.edit()
                            .putString(SUBSCRIBED_CALENDARS, serialized).apply()
                    }
                    return result
                } else {
                    // For example, [{"id":5},{"id":9}] gives [5, 9], and "[5,9]" is stored so the
                    // next read takes the fast path.
                    Log.d(TAG, "old calendar format found (pre-Database refactoring)")
                    val result = ArrayList<Long>()
                    for (item in calendars) {
                        item?.id?.let { result.add(it) }
                    }
                    if (result.isNotEmpty()) {
                        val serialized = gson.toJson(result)
                        prefs.edit()
                            .putString(SUBSCRIBED_CALENDARS, serialized).apply()
                    }
                    return result
                }
            } else {
                //calendar list is new format all ok - just return deserialized object
                return result
            }
        }

        /**
         * Adds the calendar id to the stored list and then schedules its notifications. A deleted
         * calendar is routed to unsubscribeToCalendar instead. The id is added without checking
         * whether it is already present, so subscribing twice stores it twice.
         */
        fun subscribeToCalendar(eventbertCalendar: EventbertCalendar, context: Context) {
            Log.d(
                TAG,
                "subscribeToCalendar: " + eventbertCalendar.calendarHeader.id + "/" + eventbertCalendar.calendarHeader.title
            )
            if (!eventbertCalendar.calendarHeader.deleted) {
                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                val gson = Gson()

                //subscribedCalendars now should be List of Calendar Ids (longs)
                val subscribedCalendars : ArrayList<Long> = if (prefs.getString(SUBSCRIBED_CALENDARS, "")
                        .isNullOrEmpty()) {
                    ArrayList<Long>()
                } else {
                    checkForSubscribedCalendarMigration(prefs.getString(SUBSCRIBED_CALENDARS, "")!!,context)
                }
                subscribedCalendars.add(eventbertCalendar.calendarHeader.id)
                prefs.edit()
                    .putString(SUBSCRIBED_CALENDARS, gson.toJson(subscribedCalendars)).apply()
                // Runs after the id has been saved. The in-memory preferences already hold the new
                // value after apply, so code that reads the list sees this calendar as subscribed.
                CalendarNotificationUtils.scheduleCalendarNotificationsForCalendarId(eventbertCalendar.calendarHeader.id,context)

            } else {
                Log.d(TAG, "subscribed Calendar is DELETED - wont't subscribe")
                // Exceptions from unsubscribing are printed and dropped, so a deleted calendar
                // never makes this call fail.
                try {
                    unsubscribeToCalendar(eventbertCalendar, context)
                } catch (e : Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Cancels the calendar's notifications first. Because of this order, notifications are
         * cancelled even when nothing is stored or the id is not in the list. It then removes the
         * id and saves the list again.
         */
        fun unsubscribeToCalendar(eventbertCalendar: EventbertCalendar, context: Context) {
            Log.d(
                TAG,
                "unsubscribeToCalendar: " + eventbertCalendar.calendarHeader.id + "/" + eventbertCalendar.calendarHeader.title
            )
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val gson = Gson()
            CalendarNotificationUtils.cancelAllNotificationsForCalendarId(eventbertCalendar.calendarHeader.id,context)
            val serializedCalendars = prefs.getString(SUBSCRIBED_CALENDARS, "")
            if (serializedCalendars.isNullOrEmpty()) {
                return
            }
            val subscribedCalendars: ArrayList<Long> = checkForSubscribedCalendarMigration(serializedCalendars, context)
            // -1 marks that no entry was found; the loop keeps the last equal id, which has the
            // same value as the calendar's id.
            var calendarToRemove = -1L
            for (item in subscribedCalendars) {
                if (item == eventbertCalendar.calendarHeader.id) {
                    calendarToRemove = item
                }
            }
            if (calendarToRemove != -1L) {
                // Removes by value, not by index, and only the first equal entry, so an id that
                // was stored twice keeps one copy.
                subscribedCalendars.remove(calendarToRemove)
                prefs.edit()
                    .putString(SUBSCRIBED_CALENDARS, gson.toJson(subscribedCalendars)).apply()
            }
        }

        /**
         * Cancels notifications for each stored id that DatabaseHandler can still load, then
         * stores an empty string. Ids that are missing from the database are only dropped from the
         * list, with no cancel call for them.
         */
        fun clearSubscribedCalendars(context: Context) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            try {
                //we have to unsubscribe from all calendar - to cancel notifications - we can clear the list directly
                if (!prefs.getString(SUBSCRIBED_CALENDARS, "")
                        .isNullOrEmpty()) {
                    val subscribedCalendars : ArrayList<Long> = if (prefs.getString(SUBSCRIBED_CALENDARS, "")
                            .isNullOrEmpty()) {
                        ArrayList<Long>()
                    } else {
                        checkForSubscribedCalendarMigration(prefs.getString(SUBSCRIBED_CALENDARS, "")!!,context)
                    }
                    if (subscribedCalendars.isNotEmpty()) {
                        //for each -> unsubscribe and cancel notifications
                        for (id in subscribedCalendars) {
                            // Each unsubscribeToCalendar call reads, changes and writes the list
                            // again. This loop iterates over its own copy, so those writes do not
                            // disturb it.
                            val calendar = DatabaseHandler.getCalendarWithEventsById(id,context)
                            if(calendar != null) {
                                unsubscribeToCalendar(calendar,context)
                            }
                        }
                    }
                }
                // The empty string is read as "no subscriptions" by every reader in this class.
                prefs.edit().putString(SUBSCRIBED_CALENDARS, "").apply()
            } catch (e : Exception) {
                e.printStackTrace()
                prefs.edit().putString(SUBSCRIBED_CALENDARS, "").apply()
            }
        }

        /**
         * While the calendar event ids are saved in shared preferences, we have to load the
         * CalendarWithEvents Object from local database.
         */
        fun getAllSubscribedCalendars(context: Context): ArrayList<EventbertCalendar>? {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            //check if the pre refactor migration is needed
            val subscribedCalendars :ArrayList<Long> = if (prefs.getString(SUBSCRIBED_CALENDARS, "")
                    .isNullOrEmpty()) {
                // Returns null, not an empty list, when nothing is stored; an empty list means ids
                // were stored but none of them could be loaded.
                return null
            } else {
                checkForSubscribedCalendarMigration(prefs.getString(SUBSCRIBED_CALENDARS, "")!!,context)
            }
            //get a calendarWithEvents Object for each Id
            val result = ArrayList<EventbertCalendar>()
            // Ids that the database no longer knows are skipped, so the result can be shorter than
            // the stored list.
            for (item in subscribedCalendars) {
                val calendar = DatabaseHandler.getCalendarWithEventsById(item, context)
                if (calendar != null) {
                    result.add(calendar)
                }
            }
            return result
        }

        /**
         * Loads from the database only when calendarId is in the stored list; otherwise, and when
         * nothing is stored, the result is null.
         */
        fun getSubscribedCalendarById(calendarId: Long, context: Context) : EventbertCalendar? {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            //check if the pre refactor migration is needed
            val subscribedCalendars :ArrayList<Long> = if (prefs.getString(SUBSCRIBED_CALENDARS, "")
                    .isNullOrEmpty()) {
                return null
            } else {
                checkForSubscribedCalendarMigration(prefs.getString(SUBSCRIBED_CALENDARS, "")!!,context)
            }

            //get result
            for (id in subscribedCalendars) {
                if(id == calendarId) {
                    return DatabaseHandler.getCalendarWithEventsById(calendarId,context)
                }
            }
            return null
        }

        /**
         * Scans the stored ids in a straight line. Reading them may also migrate and rewrite the
         * stored list as a side effect.
         */
        fun isCalendarSubscribed(calendarId: Long, context: Context) : Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val subscribedCalendars:ArrayList<Long> = if (prefs.getString(SUBSCRIBED_CALENDARS, "")
                    .isNullOrEmpty()) {
                ArrayList()
            } else {
                checkForSubscribedCalendarMigration(prefs.getString(SUBSCRIBED_CALENDARS, "")!!,context)
            }
            if (subscribedCalendars.isNotEmpty()) {
                for (calendar in subscribedCalendars) {
                    if(calendar == calendarId) {
                        return true
                    }
                }
            } else {
                return false
            }
            return false
        }

        /**
         * When nothing is stored, Gson gets an empty string and returns null, so the method
         * returns null without throwing.
         */
        fun loadLanguageForEventCode(context: Context, eventCode: String): EventCode.Language? {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val gson = Gson()
            val languageMap: HashMap<String, EventCode.Language>? =
                gson.fromJson(prefs.getString(EVENTCODE_LANGUAGE_MAP, ""), EVENTCODE_LANGUAGE_MAP_TYPE)
            return languageMap?.get(eventCode)
        }

        /**
         * Reads the whole map, sets or replaces the entry for eventCode and writes the map back,
         * so each event code keeps only its latest language.
         */
        fun saveLanguageForEventCode(context: Context, eventCode: String, language: EventCode.Language) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val gson = Gson()
            val oldLanguageMap: HashMap<String, EventCode.Language> =
                if (prefs.getString(EVENTCODE_LANGUAGE_MAP, "").isNullOrEmpty()) {
                    HashMap()
                } else {
                    gson.fromJson(prefs.getString(EVENTCODE_LANGUAGE_MAP, ""), EVENTCODE_LANGUAGE_MAP_TYPE)
                }
            oldLanguageMap[eventCode] = language
            prefs.edit().putString(EVENTCODE_LANGUAGE_MAP, gson.toJson(oldLanguageMap)).apply()
        }

        /**
         * Returns null both for a missing key and for the empty string that clearFavorites writes.
         */
        fun loadFavorites(context: Context): ArrayList<FavoriteReference>? {
            val gson = Gson()
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val favoritesSerialized =
                prefs.getString(FAVORITE_LIST_KEY, "")
            return if (favoritesSerialized.isNullOrEmpty()) {
                null
            } else gson.fromJson(favoritesSerialized, FAVORTIE_LIST_TYPE)
        }

        /**
         * Replaces the whole stored list with the given one.
         */
        fun saveFavorites(context: Context, favoriteList: List<FavoriteReference>) {
            val gson = Gson()
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val favoritesSerialized = gson.toJson(favoriteList)
            prefs.edit()
                .putString(FAVORITE_LIST_KEY, favoritesSerialized).apply()
        }

        /**
         * Finds the first favorite whose agendaItemId and contentId both match oldFavorite and
         * replaces its agenda item. The old reminder is cancelled before the change and a new one
         * is scheduled after the list has been saved. If nothing matches, nothing is saved or
         * scheduled.
         */
        fun updateFavorite(context: Context, newAgendaItem: AgendaItem, oldFavorite: FavoriteReference) {
            var favorites = loadFavorites(context)
            if (favorites == null) {
                favorites = ArrayList()
            }
            for (item in favorites) {
                if (item.agendaItemId == oldFavorite.agendaItemId && item.contentId == oldFavorite.contentId) {
                    ReminderNotificationUtils.cancelNotification(item,context)
                    item.agendaItem = newAgendaItem
                    // Marks the favorite as changed; setAllFavoriteChangesToRead resets this flag
                    // for every entry.
                    item.wasUpdated = true
                    saveFavorites(context, favorites)
                    ReminderNotificationUtils.scheduleNotification(item,context)
                    break
                }
            }
        }

        /**
         * Matches on agendaItemId only; contentId is ignored here.
         */
        fun isAgendaItemFavorite(context: Context, agendaItemId: Long): Boolean {
            var favorites: List<FavoriteReference> = loadFavorites(context) ?: ArrayList()
            for (item in favorites) {
                if (item.agendaItemId == agendaItemId) {
                    return true
                }
            }
            return false
        }

        /**
         * When no favorites are stored, it returns without writing, so it never creates an empty
         * list.
         */
        fun setAllFavoriteChangesToRead(context: Context) {
            val favorites = loadFavorites(context) ?: return
            for (item in favorites) {
                item.wasUpdated = false
            }
            saveFavorites(context, favorites)
        }

        /**
         * Only cancels the reminders; the stored favorites list is not changed.
         */
        fun clearFavoritesReminder(context: Context, favoriteList: ArrayList<FavoriteReference>) {
            for (item in favoriteList) {
                ReminderNotificationUtils.cancelNotification(item,context)
            }
        }

        /**
         * Removes the "onboarding_version" key, which has no constant in this class.
         */
        fun clearOnboardingVersion(context: Context) {
            Log.d(TAG,"clearOnBoardingVersion")
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().remove("onboarding_version").apply()
        }

        /**
         * Reminders are cancelled while the list can still be read; after that, the empty string
         * makes loadFavorites return null.
         */
        fun clearFavorites(context: Context) {
            val favorites = loadFavorites(context)
            if (favorites != null) {
                clearFavoritesReminder(context,favorites)
            }
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putString(FAVORITE_LIST_KEY, "").apply()
        }

        fun getFavourites(context: Context): List<FavoriteReference>? {
            return loadFavorites(context)
        }

        /**
         * NEW_DATA_KEY is set to true here and to false by removeNewDataFlag, not removed.
         */
        fun setNewDataFlag(context: Context) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putBoolean(NEW_DATA_KEY, true).apply()
        }

        fun removeNewDataFlag(context: Context) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putBoolean(NEW_DATA_KEY, false).apply()
        }

        /**
         * Writes empty strings to both scroll keys, whose names come from AgendaFragment, in two
         * separate edits.
         */
        fun clearSavedScrollingState(context: Context){
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putString(AgendaFragment.SCROLL_HOUR, "").apply()
            prefs.edit().putString(AgendaFragment.SCROLL_DATE, "").apply()
        }

        /**
         * Takes the part of the stored url before the first slash and then its last dot-separated
         * part: "a.b.code/path" gives "code". A missing or empty url gives an empty string.
         */
        fun getEventCodeFromFlavorUrl(context: Context): String {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val url = prefs.getString("url_key", "")
            return if (url.isNullOrEmpty()) "" else url.split("/")[0].split(".").last()
        }

        /**
         * Compares the value fixed in this method with the stored one. A missing value counts as
         * 1, so a first run gives true. After storeAppVersionCode writes the same value, it gives
         * false.
         */
        fun checkIfNewAppVersionCode(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return 1397 > prefs.getInt(APP_VERSION_CODE, 1)
        }

        /**
         * Writes the same number that checkIfNewAppVersionCode compares against.
         */
        fun storeAppVersionCode(context: Context) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putInt(APP_VERSION_CODE, 1397).apply()
        }

        fun checkEventCodeSet(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // the event code of this build is empty, so the stored url decides
            if("".isEmpty().not()){
                return true
            }
            // A stored url of any nonzero length counts as an event code being set.
            val url = prefs.getString("url_key", null)
            Log.d(TAG, "checkEventCodeSet: " + url)
            if (url != null && url.length > 0) return true
            return false
        }

        /**
         * Stored under REFERRER_CONSUMED; isReferrerConsumed gives false until this has been
         * called with true.
         */
        fun setReferrerConsumed(context: Context, value: Boolean){
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putBoolean(REFERRER_CONSUMED,value).apply()
        }

        fun isReferrerConsumed(context: Context) : Boolean{
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(REFERRER_CONSUMED,false)
        }

        /**
         * Stored until consumeDeepLinkUrl reads it and removes it.
         */
        fun setDeepLinkUrl(url :String, context: Context){
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putString(DEE_LINK_URI,url).apply()
        }

        /**
         * Returns the stored url and removes it, so a second call gives an empty string until
         * setDeepLinkUrl is called again.
         */
        fun consumeDeepLinkUrl(context: Context) : String{
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val deepLinkUrl = prefs.getString(DEE_LINK_URI,"")!!
            prefs.edit().remove(DEE_LINK_URI).apply()
            return deepLinkUrl
        }

        /**
         * Adds the permission only when it is not already present. The set from getStringSet is
         * copied into a new HashSet before the change, because Android does not allow changes to
         * the returned set and writing the same instance back might not be stored.
         */
        fun setPermissionBlocked(permission : String, context: Context) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val currentBlockedPermissions = prefs.getStringSet(BLOCKED_PERMISSIONS, HashSet<String>())
            if (currentBlockedPermissions!=null&&currentBlockedPermissions.contains(permission).not()) {
                val newBlockedPermissions = HashSet<String>()

                // This loop variable hides the permission parameter only inside the loop; the add
                // below uses the parameter again.
                for (permission in currentBlockedPermissions) {
                    newBlockedPermissions.add(permission)
                }
                newBlockedPermissions.add(permission)
                prefs.edit().putStringSet(BLOCKED_PERMISSIONS, newBlockedPermissions).apply()
            }
        }

        /**
         * Does nothing when the permission is not in the set; otherwise it writes a new set
         * without that permission.
         */
        fun removePermissionBlocked(permission : String, context: Context) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val currentBlockedPermissions = prefs.getStringSet(BLOCKED_PERMISSIONS, HashSet<String>())
            if (currentBlockedPermissions!=null&&currentBlockedPermissions.contains(permission)) {
                val newBlockedPermissions = HashSet<String>()
                for (blockedPermission in currentBlockedPermissions) {
                    if (blockedPermission != permission) {
                        newBlockedPermissions.add(blockedPermission)
                    }
                }
                prefs.edit().putStringSet(BLOCKED_PERMISSIONS, newBlockedPermissions).apply()
            }
        }

        /**
         * Gives false when no blocked-permissions set has been stored.
         */
        fun isPermissionBlocked(permission: String, context: Context) : Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val blockedPermissions = prefs.getStringSet(BLOCKED_PERMISSIONS, HashSet<String>())
            return blockedPermissions != null && blockedPermissions.contains(permission)
        }

        /**
         * old subscribed calendar format, only read to migrate existing subscriptions
         * to the id based format
         */
        private class OldEventbertCalendar(val id : Long)
     }
}
