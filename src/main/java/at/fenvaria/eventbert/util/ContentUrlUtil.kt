package at.fenvaria.eventbert.util

import android.content.Context
import android.net.Uri
import androidx.preference.PreferenceManager
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.apiclient.SyncManager

class ContentUrlUtil {

    companion object {

        /**
         * Check if the url is a relative url. (It must not have a host specified)
         * If it is a relative url, we see it as content on this eventbert server.
         * Therefore, if it is relative, we add this eventbert servers base url to it.
         * If we have not configured one in the settings, the default base url is used.
         */
        fun getContentUrl(url: String?, context: Context): String? {
            if (url == null) {
                return url
            }
            try {
                val uri = Uri.parse(url)
                val host = uri.host
                val scheme = uri.scheme
                // Only a URL with both a scheme and a host counts as absolute. For example,
                // "img/a.png" becomes base + flavor + "/img/a.png".
                if (host != null && scheme != null) {
                    return url
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Parse failures also end here and get the server prefix.
            return getCurrentUrl(context) + url
        }

        fun getCurrentUrl(context: Context): String {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val base = MainActivity.BASE_URL
            val currentUrl = sharedPreferences.getString("current_host_url", "")
            // A missing or empty preference falls back to MainActivity.BASE_URL.
            val baseUrl = if (currentUrl.isNullOrEmpty())
                base else currentUrl
            return baseUrl + SyncManager.getFlavorUrl(context) + "/"
        }

    }
}
