/*
 * Runs a five-second countdown in one-second steps on a redirect button, then opens an external
 * URL in a Custom Tab. Each tick decrements the caller's shared IntRef and shows the seconds left.
 * When the count reaches 1, it clears the fragment's timer flag and this URL's entry in
 * RuntimeConfig, then launches the URL or shows the offline layout.
 */
package at.fenvaria.eventbert.ui

import android.net.Uri
import android.os.CountDownTimer
import android.widget.Button

import androidx.browser.customtabs.CustomTabsIntent

import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.RuntimeConfig

import kotlin.jvm.internal.Ref

class ExternalRedirectTimer(
    private val remaining: Ref.IntRef,
    private val button: Button,
    private val formatString: String,
    private val fragment: ContentFragment,
    private val url: String,
    private val externalIntent: CustomTabsIntent
) : CountDownTimer(5 * 1000L, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        remaining.element--
        if (remaining.element > 0) {
            button.text = String.format(
                formatString,
                fragment.getString(R.string.externalLinkButtonOpen),
                remaining.element
            )
        }
        // For example, a count starting at 3 shows 2 on the first tick and reaches 1 on the
        // second, which triggers the launch. The count therefore sets the delay, not the timer's
        // 5-second span, and onFinish does nothing.
        if (remaining.element == 1) {
            fragment.setShouldOpenWithTimer(false)
            (RuntimeConfig.contentFragment_externalUrls as MutableMap<String, Boolean>).put("open_with_timer$url", false)
            if (fragment.isInternetAvailable(fragment.requireContext())) {
                externalIntent.launchUrl(fragment.requireContext(), Uri.parse(url))
            } else {
                fragment.hideExternalRedirect()
                fragment.showOfflineLayout()
            }

        }
    }

    override fun onFinish() {

    }
}
