/*
 * Builds, saves and restores the launch Intent for LocationUpdatesForegroundService, and starts or
 * stops that service. getIntent packs a challenge's quiz texts and destination into extras,
 * saveLocationUpdatesIntent copies those extras into the default shared preferences,
 * loadLocationUpdatesIntent rebuilds an equivalent Intent from them, and
 * deleteStoredLocationUpdateIntent removes them. All four methods use the same six key names for
 * extras and preferences, so renaming one key means changing it in every method.
 */
package at.fenvaria.eventbert.util

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.preference.PreferenceManager
import at.fenvaria.eventbert.notification.LocationUpdatesForegroundService

object LocationServiceManager {
    fun startLocationUpdatesForegroundService(context: Context) =
        LocationUpdatesForegroundService.start(context)

    /**
     * The stop call runs first and the debug log line comes after it; forceStop is passed through
     * unchanged and defaults to false.
     */
    fun stopService(context: Context, forceStop: Boolean = false) {
        LocationUpdatesForegroundService.stop(context, forceStop)
        Log.d(javaClass.simpleName, "STOPPING SERVICE")
    }

    /**
     * Extras are keyed exactly as saveLocationUpdatesIntent reads them, so an Intent built here
     * can be saved and later rebuilt by loadLocationUpdatesIntent.
     */
    fun getIntent(
        challengeId: Long,
        quizTitle: String,
        getReadyMessage: String,
        latitude: Double,
        longitude: Double,
        range: Double,
        context: Context
    ) =
        Intent(context, LocationUpdatesForegroundService::class.java).also {
            val bundle = Bundle()
            bundle.putLong("challenge_id", challengeId)
            bundle.putString("quiz_title", quizTitle)
            bundle.putString("get_ready_message", getReadyMessage)
            bundle.putDouble("destination_latitude", latitude)
            bundle.putDouble("destination_longitude", longitude)
            bundle.putDouble("destination_range", range)
            it.putExtras(bundle)
        }

    /**
     * The intent must carry extras: with none, the !! on the challenge id throws
     * NullPointerException before any key is written. Each value gets its own edit and apply, so
     * the six writes are separate asynchronous commits.
     */
    fun saveLocationUpdatesIntent(intent: Intent, context: Context) {
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        defaultSharedPreferences.edit().putLong(
            "challenge_id",
            intent.extras?.getLong("challenge_id", 0L)!!
        ).apply()
        defaultSharedPreferences.edit().putString(
            "quiz_title",
            intent.extras?.getString("quiz_title")
        ).apply()
        defaultSharedPreferences.edit().putString(
            "get_ready_message",
            intent.extras?.getString("get_ready_message")
        ).apply()
        // Doubles are stored as their string form, e.g. 48.2 becomes "48.2"; getDouble yields 0.0
        // for a missing extra, so that case stores "0.0".
        defaultSharedPreferences.edit().putString(
            "destination_latitude",
            intent.extras?.getDouble("destination_latitude")!!.toString()
        ).apply()
        defaultSharedPreferences.edit().putString(
            "destination_longitude",
            intent.extras?.getDouble("destination_longitude")!!.toString()
        ).apply()
        defaultSharedPreferences.edit().putString(
            "destination_range",
            intent.extras?.getDouble("destination_range")!!.toString()
        ).apply()
    }

    /**
     * Missing preferences fall back to defaults: challenge id 0, empty strings for the texts, and
     * "0.0" for each coordinate, which parses to 0.0. After deleteStoredLocationUpdateIntent this
     * returns an Intent with exactly these values.
     */
    fun loadLocationUpdatesIntent(context: Context): Intent {
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        return Intent(context, LocationUpdatesForegroundService::class.java).also {
            val bundle = Bundle()
            bundle.putLong(
                "challenge_id",
                defaultSharedPreferences.getLong("challenge_id", 0)
            )
            bundle.putString(
                "quiz_title",
                defaultSharedPreferences.getString("quiz_title", "")
            )
            bundle.putString(
                "get_ready_message",
                defaultSharedPreferences.getString(
                    "get_ready_message",
                    ""
                )
            )
            bundle.putDouble(
                "destination_latitude",
                (defaultSharedPreferences.getString(
                    "destination_latitude",
                    "0.0"
                ) ?: "0.0").toDouble()
            )
            bundle.putDouble(
                "destination_longitude",
                (defaultSharedPreferences.getString(
                    "destination_longitude",
                    "0.0"
                ) ?: "0.0").toDouble()
            )
            bundle.putDouble(
                "destination_range",
                (defaultSharedPreferences.getString(
                    "destination_range",
                    "0.0"
                ) ?: "0.0").toDouble()
            )
            it.putExtras(bundle)
        }
    }

    /**
     * Only the six keys used by the save and load methods are removed; other default preferences
     * are left as they are.
     */
    fun deleteStoredLocationUpdateIntent(context: Context) {
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        defaultSharedPreferences.edit().remove("challenge_id").apply()
        defaultSharedPreferences.edit().remove("quiz_title").apply()
        defaultSharedPreferences.edit().remove("get_ready_message").apply()
        defaultSharedPreferences.edit().remove("destination_latitude").apply()
        defaultSharedPreferences.edit().remove("destination_longitude").apply()
        defaultSharedPreferences.edit().remove("destination_range").apply()
    }

    /**
     * Returns true if any running service's component class name equals the fully qualified name
     * of the given class.
     */
    private fun <T> isServiceRunning(context: Context, service: Class<T>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE)
            .any { it.service.className == service.name }
    }
}
