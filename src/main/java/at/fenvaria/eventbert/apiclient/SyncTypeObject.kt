package at.fenvaria.eventbert.apiclient

/**
 * A helper class to hold a SyncType and an optional object ID.
 * This is used to uniquely identify a specific item to be synced.
 * It can represent either a generic sync operation for a type (where syncObjectId might be a default or unused)
 * or a specific sync operation for an item within that type (where syncObjectId is set).
 */
class SyncTypeObject {

    /**
     * Both constructors set a non-null type, so the !! calls below fail only if this is later set
     * to null.
     */
    var syncType: SyncManager.SyncTypes?
    var syncObjectId: Long = -1

    constructor(syncType: SyncManager.SyncTypes) {
        this.syncType = syncType
    }

    constructor(syncType: SyncManager.SyncTypes, syncObjectId: Long) {
        this.syncType = syncType
        this.syncObjectId = syncObjectId
    }

    fun getIdentifier(): String {
        // -1 means type-wide, so id 42 gives "<name>/42" while -1 gives just the name.
        return if (syncObjectId == -1L) {
            syncType!!.name // Simply the SyncType for a general sync of this type
        } else {
            "${syncType!!.name}/$syncObjectId" // SyncType/ObjectId for a specific item
        }
    }

}
