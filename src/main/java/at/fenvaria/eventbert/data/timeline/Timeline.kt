/*
 * Bundles a timeline header with its postings; the no-argument form gives header id -1 and an
 * empty list.
 */
package at.fenvaria.eventbert.data.timeline

data class Timeline (
    var timelineHeader : TimelineHeader,
    var postings: MutableList<TimelinePosting>?
){
    constructor() : this(TimelineHeader(-1, null, null, null), ArrayList())
}
