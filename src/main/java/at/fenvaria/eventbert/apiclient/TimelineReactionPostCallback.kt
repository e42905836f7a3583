package at.fenvaria.eventbert.apiclient

/**
 * Timeline reaction post callback
 *
 * Handles the creation of a timeline reaction.
 */
interface TimelineReactionPostCallback {
    /**
     * Executed when a timeline reaction is successfully posted to the server
     */
    fun onSuccess()

    /**
     * Executed when a timeline reaction post attempt fails on the server
     *
     * @param t Error object
     */
    fun onFailure(t: Throwable)
}
