// Stand-in for com.mukesh:MarkdownView (not served): a WebView that shows markdown text, rendered to
// HTML by commonmark-java instead of the library's bundled JavaScript renderer.
package com.mukesh

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

open class MarkdownView : WebView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun setMarkDownText(markdownText: String) {
        val html = HtmlRenderer.builder().build().render(Parser.builder().build().parse(markdownText))
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }
}
