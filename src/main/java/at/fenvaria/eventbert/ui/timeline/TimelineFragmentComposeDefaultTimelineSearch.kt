package at.fenvaria.eventbert.ui.timeline

/**
 * Default search callback for TimelineFragmentCompose that ignores the query.
 */
internal object TimelineFragmentComposeDefaultTimelineSearch : (String) -> Unit {
    /**
     * Empty body: any query passed here is dropped and triggers nothing.
     */
    override fun invoke(query: String) {
    }
}
