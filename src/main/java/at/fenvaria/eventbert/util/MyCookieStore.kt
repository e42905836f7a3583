/*
 * Implements java.net.CookieStore in memory, keeping cookie name-to-value pairs grouped by domain
 * string in mapCookies. add files a cookie under its domain attribute. get looks up by the request
 * host and then adds the cookies of any stored domain that domain-matches that host. Only names
 * and values are kept, so the HttpCookie objects that come back carry no domain, path or expiry.
 * The map starts empty for each new instance.
 */
package at.fenvaria.eventbert.util

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI
import java.net.URISyntaxException

class MyCookieStore(context: Context) : CookieStore {

//---------------------------------------------------------------------------------------------

    val TAG : String = this.javaClass.simpleName

    /**
     * The outer key is a domain or host string and the inner map goes from name to value. A
     * repeated name overwrites the earlier value.
     */
    val mapCookies = HashMap<String, MutableMap<String, String>>()
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    var prefs: SharedPreferences? = context.getSharedPreferences(STORAGE, 0)

//---------------------------------------------------------------------------------------------
// overrides functions

    override fun add(uri: URI?, cookie: HttpCookie?) {

        // Cookies are filed under their own domain attribute, not under the uri host.
        val domain = cookie?.domain

        var storedCookies = mapCookies[domain]
        if (storedCookies == null) {
            storedCookies = HashMap()
            mapCookies[domain!!] = storedCookies
        }

        if (cookie != null) {
            // A later cookie with the same name in the same domain replaces the stored value.
            storedCookies[cookie.name] = cookie.value
        }

        // The preference key COOKIES holds only the string of the most recent cookie, because each
        // add overwrites it.
        Log.d(TAG, "saving cookie")
        Log.d(TAG, "cookie name:    ${cookie?.name}")

        // store cookie string in shared preferences:
        prefs?.edit()?.putString(COOKIES, cookie?.toString())?.apply()
    }

//---------------------------------------------------------------------------------------------

    override fun get(uri: URI): MutableList<HttpCookie> {

        val ret = ArrayList<HttpCookie>()
        // Lookup uses uri.host, plus every stored cookie domain that domain-matches it. A miss on
        // the exact host leaves an empty entry, which getURIs then lists.
        val storedCookies = mapCookies[uri.host] ?: let {
            val newStoredCookies = HashMap<String, String>()
            mapCookies[uri.host] =  newStoredCookies
            newStoredCookies
        }

        // Exact-host cookies come first, ahead of those from matching parent domains.
        for (c in storedCookies) {
            val cookie = HttpCookie(c.key, c.value)
            ret.add(cookie)
        }

        // Example: the stored domain ".x.y" matches the host "a.x.y". The exact host is skipped
        // here so its cookies are not added twice.
        mapCookies.forEach { (storedDomain, domainCookies) ->
            if (storedDomain != uri.host && HttpCookie.domainMatches(storedDomain, uri.host)) {
                domainCookies.forEach { ret.add(HttpCookie(it.key, it.value)) }
            }
        }

        Log.d(TAG, "getting cookie")
        Log.d(TAG, "cookies: ${ret.map { it.name }}")

        return ret
    }

//---------------------------------------------------------------------------------------------

    override fun getCookies(): MutableList<HttpCookie> {

        val cookies = ArrayList<HttpCookie>()
        // Every domain is flattened into one list, so the same name stored under two domains
        // appears twice.
        mapCookies.keys.forEach { storedHost ->
            val storedCookies = mapCookies[storedHost]!!
            storedCookies.forEach { storedCookie ->
                val newCookie = HttpCookie(storedCookie.key, storedCookie.value)
                cookies.add(newCookie)
            }
        }
        return cookies
    }

//---------------------------------------------------------------------------------------------

    override fun getURIs(): MutableList<URI> {

        val result = ArrayList<URI>(mapCookies.keys.size)
        mapCookies.keys.forEach { storedHost ->
            var tmpURI: URI? = null
            try {
                // Keys are bare host or domain strings, so they parse as scheme-less URIs. A key
                // that fails to parse is logged and left out.
                tmpURI = URI(storedHost)
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }
            tmpURI?.let { result.add(it) }
        }

        return result
    }

//---------------------------------------------------------------------------------------------

    override fun remove(uri: URI?, cookie: HttpCookie): Boolean {

        // Lookup uses the cookie's domain and ignores uri. The result is true only when that name
        // was stored.
        val domain = cookie.domain
        val storedCookies = mapCookies[domain]

        return if (storedCookies != null) {
            storedCookies.remove(cookie.name) != null
        } else {
            false
        }
    }

//---------------------------------------------------------------------------------------------

    override fun removeAll(): Boolean {

        // Only the in-memory map is cleared, and the preference entry stays.
        mapCookies.clear()
        return true
    }

//---------------------------------------------------------------------------------------------

    companion object {
        val STORAGE = "cookie_storage"
        val COOKIES = "cookie_string"

    }
}
