package at.fenvaria.eventbert.util

/**
 * Implemented by children of ContainerFragment that handle back themselves; true means handled.
 */
interface OnBackPressed {
    fun onBackPressed(): Boolean
}
