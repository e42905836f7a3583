/*
 * Hands an image string to the fragment's big-picture dialog for display.
 */
package at.fenvaria.eventbert.ui.timeline

internal class ShowBigPictureAction(private val compose: TimelineFragmentCompose) : (String) -> Unit {
    override fun invoke(image: String) {
        compose.showBigPictureDialog(image)
    }
}
