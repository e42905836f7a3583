package at.fenvaria.eventbert.ui.offlinescreen

/**
 * Host of an OfflineScreenInlineFragment: told when the user leaves the offline screen and when a
 * retry brought the data back.
 */
interface OfflineScreenListener {
    fun onOfflineScreenBack()
    fun onOfflineScreenRetrySuccess()
}
