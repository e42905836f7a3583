package at.fenvaria.eventbert.util.extensions

import android.text.SpannableString
import android.text.style.URLSpan
import android.text.util.Linkify
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString

/**
 * Styles every web URL with linkStyle and tags its range "URL". urlAt reads that tag back on a
 * tap.
 */
fun String.linkify(linkStyle: SpanStyle): AnnotatedString {
    val annotatedString = buildAnnotatedString {
        append(this@linkify) // append the actual string to the AnnotatedString later to be built
        val spannable = SpannableString(this@linkify) // create a mutable string
        Linkify.addLinks(
            spannable,
            Linkify.WEB_URLS) // prepare and change the existing string, this will find all web urls
        // Span offsets from the SpannableString apply unchanged to the AnnotatedString, because
        // both hold the same text.
        spannable.getSpans(
            0, spannable.length, URLSpan::class.java).forEach { urlSpan -> // find all UrlSpans
            val start = spannable.getSpanStart(urlSpan)
            val end = spannable.getSpanEnd(urlSpan)
            addStyle(
                style = linkStyle,
                start = start,
                end = end
            ) // apply the link style to the found UrlSpans
            addStringAnnotation( // add url as a string annotation
                tag = "URL",
                annotation = urlSpan.url,
                start = start,
                end = end
            )
        }
    }
    return annotatedString
}
