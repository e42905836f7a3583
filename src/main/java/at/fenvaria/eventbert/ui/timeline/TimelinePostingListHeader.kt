/*
 * Draws one tappable row that invites the user to add a posting: a round avatar on the left, a
 * bold label filling the middle, and a paper-plane icon on the right. The only input that changes
 * the picture is whether the author has a profile image, and every tap is passed straight to the
 * caller's callback.
 */
package at.fenvaria.eventbert.ui.timeline

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.timeline.Author

import coil.compose.AsyncImage

/**
 * A null author is accepted and renders the same as an author without a profile image.
 */
@Composable
fun TimelinePostingListHeader(
    author: Author?,
    onHeaderItemClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(16.dp)
            .clickable {
                // Because clickable comes after padding(16.dp), only the area inside the padding
                // responds to taps; the outer 16dp band does not.
                onHeaderItemClick.invoke()
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            // Both a null author and a null profile_img take this branch, and smart casting lets
            // the else branch use author as non-null.
            if (author?.profile_img == null) {
                // padding(10.dp) comes after clip and background, so the icon is drawn at 20dp (40
                // - 2 × 10) inside a 40dp coloured circle.
                Image(
                    painter = painterResource(id = R.drawable.ic_user_regular),
                    contentDescription = null,
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(
                            color = colorResource(R.color.user_initials_background),
                            shape = CircleShape
                        )
                        .padding(10.dp),
                    contentScale = ContentScale.Fit
                )
            } else {
                // Crop fills the whole circle with the loaded image, and the bundled user icon
                // stays visible as a placeholder until loading finishes.
                AsyncImage(
                    model = author.profile_img,
                    contentDescription = null,
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(
                            color = colorResource(R.color.user_initials_background),
                            shape = CircleShape
                        ),
                    contentScale = ContentScale.Crop,
                    placeholder = painterResource(id = R.drawable.ic_user_regular)
                )
            }
        }
        // weight(1.0f) gives this column all width left after the 40dp avatar and the 20dp icon
        // column, which pushes the icon to the row's end.
        Column(
            modifier = Modifier
                .weight(1.0f)
                .padding(start = 10.dp, end = 10.dp),
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = stringResource(R.string.add_posting),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Column(
            modifier = Modifier
                .height(20.dp)
                .width(20.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon has no content description, so the label text is what describes this row.
            Image(
                painter = painterResource(id = R.drawable.ic_paper_plane_regular),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                contentScale = ContentScale.Fit
            )
        }
    }
}
