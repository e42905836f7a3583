/*
 * Carries an app's visual theme: colors kept as strings, font sizes, agenda settings, a splash
 * logo and an event app. Every color property keeps its constructor string as given and checks it
 * with Color.parseColor only when read. If the string parses, the getter returns it; if parseColor
 * throws, the getter returns a fixed default from the companion. statusBarDarkMode likewise reads
 * null as false. Sizes, flags, the logo and the event app pass through unchecked.
 */
package at.fenvaria.eventbert.data

import android.graphics.Color

/**
 * Color parameters lack val, so they only initialize the backing fields of the checked properties
 * below, and callers cannot read the raw value except through those getters.
 */
class Styling(val id: Long, val title: String,
              // colors are stored as strings.
              navBarTintColor: String,
              navBarBackgroundColor: String,
              navBarTitleColor: String,
              val navBarTitleFontSize: Int,
              tabBarTintColor: String,
              tabBarBackgroundColor: String,
              tabBarBarTintColor: String,
              tabBarItemTextColor: String,
              val tabBarItemFontSize: Int,
              agendaEventTextColor: String,
              val agendaEventTextSize: Int,
              val agendaHourHeight: Int,
              splashScreenBackgroundColor: String?,
              val splashScreenLogo: String?,
              settingsButtonColor: String?,
              statusBarDarkMode: Boolean?,
              val eventApp: EventApp?,
              onboardingBackgroundColor: String?,
              onboardingTitleColor: String?,
              onboardingTextColor: String?,
              val agendaIgnoreTimeZones: Boolean,
              map_view_pin_color: String?) {

    companion object {
        // Parsing invalid Strings to Colors will result in a crash: parseColor(String)
        // (https://developer.android.com/reference/android/graphics/Color.html#parseColor(java.lang.String)
        // Color.parseColor("") throws an IllegalArgumentException and Color.parseColor(null) throws a NullPointerException
        // These are the default values for the colors, if invalid colors or no colors are set
        const val COLOR_BLACK = "#000000"
        /**
         * Backgrounds fall back to white, text and most tints to black, and the tab bar tint alone
         * to blue.
         */
        const val COLOR_WHITE = "#ffffff"
        const val COLOR_BLUE = "#0000EE"
        const val DEFAULT_MAP_PIN_COLOR = "#70BA3B"
    }
    /**
     * Public getters for all color used
     */
    val navBarTintColor: String = navBarTintColor
        get() {
         return try {
                // The parsed int is discarded, so the call serves only as a validity check; for
                // example "#12ab" has the wrong length, throws, and this getter then returns
                // COLOR_BLACK.
                Color.parseColor(field)
                // The string comes back exactly as stored, so its letter case and its #RRGGBB or
                // #AARRGGBB form are kept.
                field
            }  catch (e: IllegalArgumentException) {
                COLOR_BLACK
             } catch (e: NullPointerException) {
                 COLOR_BLACK
             }
        }

    /**
     * Same check as navBarTintColor, but an unparseable value reads as COLOR_WHITE.
     */
    val navBarBackgroundColor: String = navBarBackgroundColor
        get() {
           return try {
                Color.parseColor(field)
                field
            }  catch (e: IllegalArgumentException) {
                COLOR_WHITE
            }  catch (e: NullPointerException) {
                COLOR_WHITE
            }
        }

    /**
     * Same check; the fallback is COLOR_BLACK, matching the nav bar tint.
     */
    val navBarTitleColor: String = navBarTitleColor
        get() {
            return try {
                Color.parseColor(field)
                field
            }  catch (e: IllegalArgumentException) {
                COLOR_BLACK
            }  catch (e: NullPointerException) {
                COLOR_BLACK
            }
        }

    /**
     * The only getter whose fallback is COLOR_BLUE.
     */
    val tabBarTintColor: String = tabBarTintColor
        get() {
            return try {
                Color.parseColor(field)
                field
            }  catch (e: IllegalArgumentException) {
                COLOR_BLUE
            }  catch (e: NullPointerException) {
                COLOR_BLUE
            }
        }

    /**
     * Same check; an unparseable value reads as COLOR_WHITE.
     */
    val tabBarBackgroundColor: String = tabBarBackgroundColor
        get() {
            return try {
                Color.parseColor(field)
                field
            }  catch (e: IllegalArgumentException) {
                COLOR_WHITE
            }  catch (e: NullPointerException) {
                COLOR_WHITE
            }
        }

    /**
     * Same check with a COLOR_WHITE fallback, like the tab bar background.
     */
    val tabBarBarTintColor: String = tabBarBarTintColor
        get() {
            return try {
                Color.parseColor(field)
                field
            }  catch (e: IllegalArgumentException) {
                COLOR_WHITE
            }  catch (e: NullPointerException) {
                COLOR_WHITE
            }
        }

    /**
     * Same check; the fallback is COLOR_BLACK.
     */
    val tabBarItemTextColor: String = tabBarItemTextColor
        get() {
            return try {
                Color.parseColor(field)
                field
            }  catch (e: IllegalArgumentException) {
                COLOR_BLACK
            }  catch (e: NullPointerException) {
                COLOR_BLACK
            }
        }

    /**
     * Same check; agenda event text falls back to COLOR_BLACK.
     */
    val agendaEventTextColor: String = agendaEventTextColor
        get() {
            return try {
                Color.parseColor(field)
                field
            }  catch (e: IllegalArgumentException) {
                COLOR_BLACK
            }  catch (e: NullPointerException) {
                COLOR_BLACK
            }
        }

    /**
     * Declared nullable; whenever parseColor throws, a read gives COLOR_WHITE instead of the
     * stored value.
     */
    val splashScreenBackgroundColor: String? = splashScreenBackgroundColor
        get() {
            return try {
                Color.parseColor(field)
                field
            }  catch (e: IllegalArgumentException) {
                COLOR_WHITE
            }  catch (e: NullPointerException) {
                COLOR_WHITE
            }
        }

    /**
     * Nullable like the splash color; whenever parseColor throws, a read gives COLOR_BLACK.
     */
    val settingsButtonColor: String? = settingsButtonColor
        get() {
            return try {
                Color.parseColor(field)
                field
            }  catch (e: IllegalArgumentException) {
                COLOR_BLACK
            }  catch (e: NullPointerException) {
                COLOR_BLACK
            }
        }

    val statusBarDarkMode: Boolean? = statusBarDarkMode
        get() {
            // The Elvis operator turns null into false, so readers never see null even though the
            // declared type is Boolean?.
            return field?: false
        }

    /**
     * Same check; the onboarding background falls back to COLOR_WHITE.
     */
    val onboardingBackgroundColor: String? = onboardingBackgroundColor
        get() {
            return try {
                Color.parseColor(field)
                field
            }  catch (e: IllegalArgumentException) {
                COLOR_WHITE
            }  catch (e: NullPointerException) {
                COLOR_WHITE
            }
        }

    /**
     * Same check; the onboarding title falls back to COLOR_BLACK.
     */
    val onboardingTitleColor: String? = onboardingTitleColor
        get() {
            return try {
                Color.parseColor(field)
                field
            }  catch (e: IllegalArgumentException) {
                COLOR_BLACK
            }  catch (e: NullPointerException) {
                COLOR_BLACK
            }
        }

    /**
     * Same check; the onboarding body text falls back to COLOR_BLACK.
     */
    val onboardingTextColor: String? = onboardingTextColor
        get() {
            return try {
                Color.parseColor(field)
                field
            }  catch (e: IllegalArgumentException) {
                COLOR_BLACK
            }  catch (e: NullPointerException) {
                COLOR_BLACK
            }
        }

    // if no valid color is set, DEFAULT_MAP_PIN_COLOR is used
    val map_view_pin_color: String? = map_view_pin_color
        get() {
            // Only the raw string is stored and nothing caches the parsed int, so this check runs
            // again on every read.
            return try {
                Color.parseColor(field)
                field
            }  catch (e: IllegalArgumentException) {
                DEFAULT_MAP_PIN_COLOR
            }  catch (e: NullPointerException) {
                DEFAULT_MAP_PIN_COLOR
            }
        }
}
