package at.fenvaria.eventbert.apiclient

/**
 * queuedSyncs holds SyncTypeObject identifiers; responseMap maps each answered identifier to its
 * retrofit2.Response on success or its Throwable on failure.
 */
interface FullSyncCallback {
    fun onFullSyncSuccess(queuedSyncs: ArrayList<String>, responseMap: HashMap<String, Any>)
    fun onFullSyncFailure(queuedSyncs: ArrayList<String>, responseMap: HashMap<String, Any>)
}
