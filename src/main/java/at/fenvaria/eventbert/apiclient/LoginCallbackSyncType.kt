/*
 * Names the kind of data or timeline action a login callback stands for.
 */
package at.fenvaria.eventbert.apiclient

enum class LoginCallbackSyncType {
    AGENDA,
    MAP,
    BLOG,
    CALENDAR,
    CALENDAR_LIST,
    TIME_LINE,
    TIMELINE_DELETE_POSTING,
    TIMELINE_POST_REACTION,
    TIMELINE_DELETE_REACTION
}
