/*
 * Enumerates three content formats: HTML, Markdown and URL.
 */
package at.fenvaria.eventbert.data

enum class ContentType {
    HTML,
    MARKDOWN, URL
}
