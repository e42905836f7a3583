/*
 * Reads and writes WebView cookies through android.webkit.CookieManager, so web content and the
 * app see the same favourite flags and collection page positions. Favourite cookies are named from
 * the app id, agenda item id and content id, and stored under the current host URL from
 * SyncManager. Setting a favourite writes "favSet", clearing writes an empty value, and both
 * expire one year ahead. The readers split the raw cookie header on semicolons and equals signs
 * themselves. SyncManager.styling must be loaded first, otherwise every name carries the literal
 * text null where the app id belongs.
 */
package at.fenvaria.eventbert.util

import android.content.Context
import android.util.Log
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.FavoriteReference
import java.net.CookieManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object MyCookieHandler {

    val TAG = javaClass.simpleName

    var cookieManager : CookieManager? = null

//---------------------------------------------------------------------------------------------
    fun setCookie(contentId : String, agendaItemId : String, setAsFavorite : Boolean, context : Context) {

        val hostUrl           = SyncManager.getCurrentHostUrl(context)
        val appId             = SyncManager.styling?.eventApp?.id
        // Example: app id 7, agenda item 12 and content 40 give
        // "favourite_app-7_agendaItem-12_content-40".
        val cookieName        = "favourite_app-${appId}_agendaItem-${agendaItemId}_content-${contentId}"
        // Clearing keeps the cookie and only empties its value, so readers must treat "" as not a
        // favourite.
        val cookieString      : String = if (setAsFavorite) "favSet" else ""
        val cookieManager     = android.webkit.CookieManager.getInstance()

        cookieManager.setAcceptCookie(true)
        // The value is passed in Set-Cookie form, so the expires attribute from
        // getCookieExpiryDate rides along after the semicolon.
        cookieManager.setCookie(hostUrl, "${cookieName}=${cookieString}; expires=${getCookieExpiryDate()}")
        // flush writes the cookie to persistent storage at once instead of waiting for the
        // WebView's own sync.
        cookieManager.flush()

    }

//---------------------------------------------------------------------------------------------
    fun setCookie(favoriteReference: FavoriteReference, context: Context) {
        setCookie(favoriteReference.contentId.toString(), favoriteReference.agendaItemId.toString(), true, context)
    }

//---------------------------------------------------------------------------------------------
    fun setEmptyCookie(favoriteReference: FavoriteReference, context: Context) {
        setCookie(favoriteReference.contentId.toString(), favoriteReference.agendaItemId.toString(), false, context)
    }

//---------------------------------------------------------------------------------------------
    fun removeAllFavouriteCookies(favouriteReferenceList: List<FavoriteReference>?, context: Context) {
        // A null list does nothing, and each reference is cleared one cookie at a time.
        favouriteReferenceList?.forEach() {
            setEmptyCookie(it, context)
        }
    }

//---------------------------------------------------------------------------------------------
    fun getCookie(siteName: String, cookieName: String): String? {

        var CookieValue: String? = null
        val cookieManager = android.webkit.CookieManager.getInstance()

        // The result is null when the URL has no cookies, which leaves the result null.
        val cookies = cookieManager.getCookie(siteName)

        cookies?.let {
            val temp = it.split(";")
            for (ar1 in temp) {
                // Names must match cookieName exactly; the last matching segment sets the result.
                val temp1 = ar1.trim().split("=")
                if (temp1[0] == cookieName) {
                    CookieValue = temp1[1]
                }
            }
        }

        // The result is null when no segment's name equals cookieName.
        return CookieValue
    }

//---------------------------------------------------------------------------------------------
    fun getAllCookies(siteName: String): String? {
        val cookieManager = android.webkit.CookieManager.getInstance()
        // This is the raw header text, such as "a=1; b=2", or null.
        return cookieManager.getCookie(siteName)
    }

//---------------------------------------------------------------------------------------------
    fun getCurrentPageOfCollectionFromCookie(collectionId : Long, collectionUrl : String?, context : Context) : Int {

        val hostUrl           = SyncManager.getCurrentHostUrl(context)
        val flavorUrl         = SyncManager.getFlavorUrl(context)
        val appId             = SyncManager.styling?.eventApp?.id
        // Example: app 7 and collection 3 give "app-7.collection.3.page".
        val cookieName        = "app-${appId}.collection.${collectionId}.page"
        val cookieManager     = android.webkit.CookieManager.getInstance()

        val url = "${hostUrl}${flavorUrl}/${collectionUrl}"
        val cookieString = cookieManager.getCookie(url)

        // The case-insensitive contains check is a quick filter before splitting. The header must
        // also be non-null and non-empty.
        if (!cookieString.isNullOrEmpty() && cookieString.contains(cookieName, true)) {

            val cookieArray = cookieString.split(";")
            for (ar1 in cookieArray) {
                // Unlike getCookie, this is a case-insensitive substring test on the whole
                // segment, and the first hit wins. The segment "app-7.collection.3.page=2" returns
                // 2.
                if (ar1.contains(cookieName, true)) {
                    return ar1.split("=")[1].toInt()    // return page of collection
                }
            }
        }

        // Callers get 0 both when no cookie exists and when no segment matches.
        return 0    // no page info
    }

//---------------------------------------------------------------------------------------------
    fun getCookieExpiryDate(): String {

        val currentDate = Date()

        val cal = Calendar.getInstance()
        cal.time = currentDate
        // The expiry is exactly one calendar year from now, in the device's time zone.
        cal.add(Calendar.YEAR, 1)

        // Locale.US keeps the day and month names in English, as the cookie expires attribute
        // expects, whatever the device language.
        return SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).format(cal.time)
    }

//---------------------------------------------------------------------------------------------
    fun printCookieStrings() {

        Log.d(TAG, "===PRINT COOKIES===")

        // This is a debug helper that dumps the cookie header for three fixed hosts to logcat.
        val cookieStringDev   = android.webkit.CookieManager.getInstance().getCookie("https://dev.host.example/")
        val cookieStringStg   = android.webkit.CookieManager.getInstance().getCookie("https://stg.host.example/")
        val cookieStringProd  = android.webkit.CookieManager.getInstance().getCookie("https://host.example/")

        Log.d(TAG, "DEV  cookie:  $cookieStringDev")
        Log.d(TAG, "STG  cookie:  $cookieStringStg")
        Log.d(TAG, "PROD cookie:  $cookieStringProd")
        Log.d(TAG, "====END COOKIES====")
    }
}
