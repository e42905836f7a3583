/*
 * Persists sync bookkeeping in one private SharedPreferences file: boolean "should sync" flags,
 * last-sync instants stored as epoch milliseconds, and a quiz-in-progress flag. Every method opens
 * the same file and builds its key by concatenation. The prefix is "full_sync", a sync type's
 * toString(), or that string plus "/" and an item id. The suffix is "_should_do_sync" for flags or
 * "_sync_timestamp" for timestamps. Setters write with apply(), getters fall back to false or null
 * when a key is absent, and clear methods remove the key so later reads hit that fallback again.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.util.Calendar

/**
 * Manages SharedPreferences keys for sync operations.
 * This object is responsible for storing and retrieving flags that help orchestrate the synchronization process.
 */
object SyncFlagManager {
    /**
     * Key prefix for the full sync flag and timestamp.
     */
    private const val FULL_SYNC = "full_sync"

    /**
     * Suffix for the key used in SharedPreferences to indicate if a specific sync type should occur.
     */
    private const val SHOULD_DO_SYNC_KEY_SUFFIX = "_should_do_sync"
    /**
     * Name of the SharedPreferences file shared by every method here. All keys, including the quiz
     * flag, live in it, so clearing the file drops them together.
     */
    private const val PREFERENCES_SET = "sync_flag_preferences"
    /**
     * Resolves to the object's class simple name and is used only by the quiz flag log lines.
     */
    private val TAG: String = this::class.java.simpleName
    /**
     * Suffix for the key used in SharedPreferences to store the timestamp of the last successful sync.
     */
    private const val TIMESTAMP_KEY_SUFFIX = "_sync_timestamp"
    // Key for the quiz in progress flag
    private const val QUIZ_IN_PROGRESS = "quiz_in_progress"

    /**
     * Writes the key "full_sync_should_do_sync" as true. It is a separate key from every per-type
     * flag, so setting it marks no individual type.
     */
    fun setShouldDoFullSyncFlag(context: Context) {
        // apply() updates the in-memory values at once and writes to disk asynchronously, so a get
        // right after this in the same process already sees true.
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(FULL_SYNC.plus(SHOULD_DO_SYNC_KEY_SUFFIX), true)
            .apply()
    }

    /**
     * Returns false when the key was never set or was removed by clearShouldDoFullSyncFlag or
     * clearAllSyncFlagsAndTimestamps.
     */
    fun getShouldDoFullSyncFlag(context: Context): Boolean {
        return context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
            .getBoolean(FULL_SYNC.plus(SHOULD_DO_SYNC_KEY_SUFFIX), false)
    }

    /**
     * Removes the key instead of writing false; the getter's default of false makes the two look
     * the same to readers.
     */
    fun clearShouldDoFullSyncFlag(context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
            .edit()
            .remove(FULL_SYNC.plus(SHOULD_DO_SYNC_KEY_SUFFIX))
            .apply()
    }

    /**
     * Sets a flag indicating that a specific type of data sync should be performed.
     *
     * @param syncType The type of data to sync (e.g., AGENDA_ITEMS, MENU_ITEMS).
     * @param context  The application context.
     */
    fun setShouldDoSyncFlag(syncType: SyncManager.SyncTypes, context: Context, id: Long = -1L) {
        // -1L is the sentinel for a type-wide flag, so an item whose id is really -1 cannot get
        // its own flag. Type-wide and per-item keys are independent: setting one never sets the
        // other.
        val sharedPreferences = context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
        if (id == -1L) {
            sharedPreferences.edit().putBoolean(syncType.toString() + SHOULD_DO_SYNC_KEY_SUFFIX, true)
                .apply()
        } else {
            // Per-item key: for id 42 it is the type's toString() followed by
            // "/42_should_do_sync".
            sharedPreferences.edit()
                .putBoolean(syncType.toString() + "/" + id + SHOULD_DO_SYNC_KEY_SUFFIX, true).apply()
        }
    }

    /**
     * Checks if a sync operation for a specific data type should be performed.
     *
     * @param syncType The type of data to check.
     * @param context  The application context.
     * @return `true` if a sync should be performed, `false` otherwise.
     */
    fun getShouldDoSyncFlag(syncType: SyncManager.SyncTypes, context: Context, id: Long = -1L): Boolean {
        val sharedPreferences = context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
        // Must be called with the same id as the matching setter. A type-wide flag does not answer
        // a per-item query and vice versa, and either returns false when absent.
        return if (id == -1L)
            sharedPreferences.getBoolean(syncType.toString() + SHOULD_DO_SYNC_KEY_SUFFIX, false)
        else sharedPreferences.getBoolean(
            syncType.toString() + "/" + id + SHOULD_DO_SYNC_KEY_SUFFIX,
            false
        )
    }

    /**
     * Clears the flag for a specific data type after the sync is no longer pending.
     *
     * @param syncType The type of data to clear.
     * @param context  The application context.
     */
    fun clearShouldDoSyncFlag(syncType: SyncManager.SyncTypes, context: Context, id: Long = -1L) {
        val sharedPreferences = context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
        // Clears only the one key chosen by id; other items of the same type and the type-wide
        // flag keep their state.
        if (id == -1L) {
            sharedPreferences.edit().remove(syncType.toString() + SHOULD_DO_SYNC_KEY_SUFFIX).apply()
        } else {
            sharedPreferences.edit().remove(syncType.toString() + "/" + id + SHOULD_DO_SYNC_KEY_SUFFIX)
                .apply()
        }
    }

    /**
     * Stores only the instant (timeInMillis); the Calendar's time zone and locale are not kept.
     */
    fun setFullSyncTimestamp(calendar: Calendar, context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
            .edit()
            .putLong(FULL_SYNC + TIMESTAMP_KEY_SUFFIX, calendar.timeInMillis)
            .apply()
    }

    /**
     * Reads the value stored by setFullSyncTimestamp, or returns null if there is none.
     */
    fun getFullSyncTimestamp(context: Context): Calendar? {
        val storedTimestamp =
            context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
                .getLong(FULL_SYNC + TIMESTAMP_KEY_SUFFIX, -1)
        // -1 is the missing-key default, so a stored instant of exactly -1 ms (one millisecond
        // before the epoch) also comes back as null.
        if (storedTimestamp == -1L) {
            return null
        }
        // Rebuilds a Calendar in the device's current default time zone and locale, then moves it
        // to the stored instant. Time comparisons work, but fields such as the hour reflect the
        // current zone.
        val lastSyncTime = Calendar.getInstance()
        lastSyncTime.timeInMillis = storedTimestamp
        return lastSyncTime
    }

    /**
     * After removal, getFullSyncTimestamp returns null again.
     */
    fun clearFullSyncTimestamp(context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
            .edit()
            .remove(FULL_SYNC.plus(TIMESTAMP_KEY_SUFFIX)).apply()
    }

    /**
     * Key is AGENDA_ITEMS's toString() plus "_sync_timestamp": the type-wide form with no id,
     * unlike the timeline, blog and calendar timestamps.
     */
    fun setAgendaSyncTimestamp(calendar: Calendar, context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
            .edit()
            .putLong(SyncManager.SyncTypes.AGENDA_ITEMS.toString() + TIMESTAMP_KEY_SUFFIX, calendar.timeInMillis)
            .apply()
    }

    /**
     * Same sentinel rule as the full sync getter: an absent key or a stored -1 yields null.
     */
    fun getAgendaSyncTimestamp(context: Context): Calendar? {
        val storedTimestamp =
            context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
                .getLong(SyncManager.SyncTypes.AGENDA_ITEMS.toString() + TIMESTAMP_KEY_SUFFIX, -1)
        if (storedTimestamp == -1L) {
            return null
        }
        val lastSyncTime = Calendar.getInstance()
        lastSyncTime.timeInMillis = storedTimestamp
        return lastSyncTime
    }

    /**
     * Affects only the agenda timestamp; the AGENDA_ITEMS should-sync flag uses a different suffix
     * and stays.
     */
    fun clearAgendaSyncTimestamp(context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE).edit()
            .remove(SyncManager.SyncTypes.AGENDA_ITEMS.toString() + TIMESTAMP_KEY_SUFFIX).apply()
    }

    /**
     * Menu items timestamp, stored under MENU_ITEMS's toString() plus "_sync_timestamp".
     */
    fun setMenuItemSyncTimestamp(calendar: Calendar, context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
            .edit()
            .putLong(SyncManager.SyncTypes.MENU_ITEMS.toString() + TIMESTAMP_KEY_SUFFIX, calendar.timeInMillis)
            .apply()
    }

    /**
     * Returns null until setMenuItemSyncTimestamp has run, and again after
     * clearMenuItemSyncTimestamp or a full clear.
     */
    fun getMenuItemSyncTimestamp(context: Context): Calendar? {
        val storedTimestamp =
            context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
                .getLong(SyncManager.SyncTypes.MENU_ITEMS.toString() + TIMESTAMP_KEY_SUFFIX, -1)
        if (storedTimestamp == -1L) {
            return null
        }
        val lastSyncTime = Calendar.getInstance()
        lastSyncTime.timeInMillis = storedTimestamp
        return lastSyncTime
    }

    fun clearMenuItemSyncTimestamp(context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE).edit()
            .remove(SyncManager.SyncTypes.MENU_ITEMS.toString() + TIMESTAMP_KEY_SUFFIX).apply()
    }

    /**
     * Room items timestamp, keyed by ROOM_ITEMS's toString() with no id.
     */
    fun setRoomSyncTimestamp(calendar: Calendar, context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
            .edit()
            .putLong(SyncManager.SyncTypes.ROOM_ITEMS.toString() + TIMESTAMP_KEY_SUFFIX, calendar.timeInMillis)
            .apply()
    }

    fun getRoomSyncTimestamp(context: Context): Calendar? {
        val storedTimestamp =
            context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
                .getLong(SyncManager.SyncTypes.ROOM_ITEMS.toString() + TIMESTAMP_KEY_SUFFIX, -1)
        if (storedTimestamp == -1L) {
            return null
        }
        val lastSyncTime = Calendar.getInstance()
        lastSyncTime.timeInMillis = storedTimestamp
        return lastSyncTime
    }

    fun clearRoomSyncTimestamp(context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE).edit()
            .remove(SyncManager.SyncTypes.ROOM_ITEMS.toString() + TIMESTAMP_KEY_SUFFIX).apply()
    }

    /**
     * One timestamp per timeline: for timelineId 7 the key is TIME_LINE's toString() plus
     * "/7_sync_timestamp", so timelines do not overwrite each other.
     */
    fun setTimelineSyncTimestamp(timelineId: Long, calendar: Calendar, context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
            .edit()
            .putLong(
                SyncManager.SyncTypes.TIME_LINE.toString() + "/" + timelineId + TIMESTAMP_KEY_SUFFIX,
                calendar.timeInMillis
            )
            .apply()
    }

    /**
     * Must use the same timelineId as the setter; an id that was never stored returns null.
     */
    fun getTimelineSyncTimestamp(timelineId: Long, context: Context): Calendar? {
        val storedTimestamp =
            context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
                .getLong(
                    SyncManager.SyncTypes.TIME_LINE.toString() + "/" + timelineId + TIMESTAMP_KEY_SUFFIX,
                    -1
                )
        if (storedTimestamp == -1L) {
            return null
        }
        val lastSyncTime = Calendar.getInstance()
        lastSyncTime.timeInMillis = storedTimestamp
        return lastSyncTime
    }

    /**
     * Removes only this timeline's instant; other timeline ids keep theirs.
     */
    fun clearTimelineSyncTimeStamp(timelineId: Long, context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE).edit()
            .remove(SyncManager.SyncTypes.TIME_LINE.toString() + "/" + timelineId + TIMESTAMP_KEY_SUFFIX).apply()
    }

    /**
     * The reaction timestamp is a single type-wide value with no timeline id, unlike the
     * per-timeline TIME_LINE timestamps.
     */
    fun getTimelineReactionSyncTimestamp(context: Context): Calendar? {
        val storedTimestamp =
            context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
                .getLong(SyncManager.SyncTypes.TIME_LINE_REACTION.toString() + TIMESTAMP_KEY_SUFFIX, -1)
        if (storedTimestamp == -1L) {
            return null
        }
        val lastSyncTime = Calendar.getInstance()
        lastSyncTime.timeInMillis = storedTimestamp
        return lastSyncTime
    }

    /**
     * Overwrites the one reaction instant shared by all timelines.
     */
    fun setTimelineReactionSyncTimestamp(calendar: Calendar, context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE).edit()
            .putLong(SyncManager.SyncTypes.TIME_LINE_REACTION.toString() + TIMESTAMP_KEY_SUFFIX, calendar.timeInMillis).apply()
    }

    fun clearTimelineReactionSyncTimestamp(context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE).edit()
            .remove(SyncManager.SyncTypes.TIME_LINE_REACTION.toString() + TIMESTAMP_KEY_SUFFIX).apply()
    }

    /**
     * Map view timestamp under MAP_VIEW_ITEMS's toString() plus "_sync_timestamp".
     */
    fun setMapSyncTimestamp(calendar: Calendar, context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
            .edit()
            .putLong(SyncManager.SyncTypes.MAP_VIEW_ITEMS.toString() + TIMESTAMP_KEY_SUFFIX, calendar.timeInMillis)
            .apply()
    }

    fun getMapSyncTimestamp(context: Context): Calendar? {
        val storedTimestamp =
            context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
                .getLong(SyncManager.SyncTypes.MAP_VIEW_ITEMS.toString() + TIMESTAMP_KEY_SUFFIX, -1)
        if (storedTimestamp == -1L) {
            return null
        }
        val lastSyncTime = Calendar.getInstance()
        lastSyncTime.timeInMillis = storedTimestamp
        return lastSyncTime
    }

    fun clearMapSyncTimestamp(context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE).edit()
            .remove(SyncManager.SyncTypes.MAP_VIEW_ITEMS.toString() + TIMESTAMP_KEY_SUFFIX).apply()
    }

    /**
     * Styling timestamp keyed by STYLING_ITEM's toString(), one value for the whole type.
     */
    fun setStylingSyncTimestamp(calendar: Calendar, context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
            .edit()
            .putLong(SyncManager.SyncTypes.STYLING_ITEM.toString() + TIMESTAMP_KEY_SUFFIX, calendar.timeInMillis)
            .apply()
    }

    fun getStylingSyncTimestamp(context: Context): Calendar? {
        val storedTimestamp =
            context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
                .getLong(SyncManager.SyncTypes.STYLING_ITEM.toString() + TIMESTAMP_KEY_SUFFIX, -1)
        if (storedTimestamp == -1L) {
            return null
        }
        val lastSyncTime = Calendar.getInstance()
        lastSyncTime.timeInMillis = storedTimestamp
        return lastSyncTime
    }

    fun clearStylingSyncTimestamp(context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE).edit()
            .remove(SyncManager.SyncTypes.STYLING_ITEM.toString() + TIMESTAMP_KEY_SUFFIX).apply()
    }

    /**
     * Per-blog timestamp: blogId 3 gives BLOG_ITEM's toString() plus "/3_sync_timestamp".
     */
    fun setBlogSyncTimestamp(blogId: Long, calendar: Calendar, context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE).edit()
            .putLong(
                SyncManager.SyncTypes.BLOG_ITEM.toString() + "/" + blogId + TIMESTAMP_KEY_SUFFIX,
                calendar.timeInMillis
            )
            .apply()
    }

    /**
     * Looks up by the same blogId; a blog with nothing stored yields null.
     */
    fun getBlogSyncTimestamp(blogId: Long, context: Context): Calendar? {
        val storedTimestamp = context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
            .getLong(SyncManager.SyncTypes.BLOG_ITEM.toString() + "/" + blogId + TIMESTAMP_KEY_SUFFIX, -1)
        if (storedTimestamp == -1L) {
            return null
        }
        val lastSyncTime = Calendar.getInstance()
        lastSyncTime.timeInMillis = storedTimestamp
        return lastSyncTime
    }

    /**
     * Removes only this blog's instant; timestamps of other blog ids stay.
     */
    fun clearBlogSyncTimestamp(blogId: Long, context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE).edit()
            .remove(SyncManager.SyncTypes.BLOG_ITEM.toString() + "/" + blogId + TIMESTAMP_KEY_SUFFIX).apply()
    }

    /**
     * Keyed like the blog timestamp but under CALENDAR's toString(). The Calendar parameter
     * supplies only the instant, while calendarId supplies only the key.
     */
    fun setCalendarSyncTimestamp(calendarId: Long, calendar: Calendar, context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE).edit()
            .putLong(
                SyncManager.SyncTypes.CALENDAR.toString() + "/" + calendarId + TIMESTAMP_KEY_SUFFIX,
                calendar.timeInMillis
            )
            .apply()
    }

    /**
     * Returns null for a calendarId that has no stored instant or a stored -1.
     */
    fun getCalendarSyncTimestamp(calendarId: Long, context: Context): Calendar? {
        val storedTimestamp = context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
            .getLong(SyncManager.SyncTypes.CALENDAR.toString() + "/" + calendarId + TIMESTAMP_KEY_SUFFIX, -1)
        if (storedTimestamp == -1L) {
            return null
        }
        val lastSyncTime = Calendar.getInstance()
        lastSyncTime.timeInMillis = storedTimestamp
        return lastSyncTime
    }

    fun clearCalendarSyncTimestamp(calendarId: Long, context: Context) {
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE).edit()
            .remove(SyncManager.SyncTypes.CALENDAR.toString() + "/" + calendarId + TIMESTAMP_KEY_SUFFIX).apply()
    }

    /**
     * Clears all sync-related flags and timestamps.
     *
     * @param context The application context.
     */
    fun clearAllSyncFlagsAndTimestamps(context: Context) {
        // clear() removes every key in this file, including the quiz-in-progress flag. Afterwards
        // every getter here returns false or null.
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
            .edit()
            .clear() // This will remove all keys from this SharedPreferences file
            .apply()
    }

    /**
     * Sets a flag indicating that a quiz is in progress.
     *
     * @param context The application context.
     */
    fun setQuizInProgressFlag(context: Context) {
        // Logs each call under TAG before writing the flag.
        Log.d(TAG, "setQuizInProgressFlag")
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(QUIZ_IN_PROGRESS, true)
            .apply()
    }

    /**
     * Retrieves the flag indicating if a quiz is in progress.
     *
     * @param context The application context.
     * @return `true` if a quiz is in progress, `false` otherwise.
     */
    fun getQuizInProgressFlag(context: Context): Boolean {
        // Returns false when the flag was never set, was removed, or the file was cleared.
        return context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
            .getBoolean(QUIZ_IN_PROGRESS, false)
    }

    /**
     * Clears the flag indicating that a quiz is in progress.
     *
     * @param context The application context.
     */
    fun removeQuizInProgressFlag(context: Context) {
        // Removes rather than writes false; getQuizInProgressFlag then reports false through its
        // default.
        Log.d(TAG, "removeQuizInProgressFlag")
        context.getSharedPreferences(PREFERENCES_SET, Context.MODE_PRIVATE)
            .edit()
            .remove(QUIZ_IN_PROGRESS)
            .apply()
    }
}
