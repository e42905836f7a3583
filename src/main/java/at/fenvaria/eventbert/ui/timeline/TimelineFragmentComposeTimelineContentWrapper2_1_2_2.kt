package at.fenvaria.eventbert.ui.timeline

internal class TimelineFragmentComposeTimelineContentWrapper2_1_2_2(private val compose: TimelineFragmentCompose) : (String) -> Unit {
    override fun invoke(p1: String) {
        // The received string goes on unchanged to showBigPictureDialog.
        compose.showBigPictureDialog(p1)
    }
}
