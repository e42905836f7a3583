package at.fenvaria.eventbert.util.webview

/**
 * Told when a FullscreenWebViewFragment closes; refresh is true after a ".../dismiss" page.
 */
interface FullscreenWebViewFragmentCallback {
    fun fullscreenWebViewFragmentCallback(refresh: Boolean)
}
