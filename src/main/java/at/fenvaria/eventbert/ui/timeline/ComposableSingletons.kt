package at.fenvaria.eventbert.ui.timeline

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import at.fenvaria.eventbert.R

/**
 * Shared instances of the composable lambdas used by [TimelineFragmentCompose] and
 * [TimelinePostingView] that capture no state.
 */
object TimelineComposableSingletons {

    /**
     * Shared composable lambdas used by [TimelineFragmentCompose].
     */
    object TimelineFragmentComposeKt {

        /**
         * Composable that displays a search icon.
         */
        internal val searchIcon: @Composable () -> Unit =
            @Composable { Icon(Icons.Default.Search, "") }

        /**
         * Composable that displays a close icon.
         */
        internal val closeIcon: @Composable () -> Unit =
            @Composable { Icon(Icons.Default.Close, null) }

        /**
         * Composable that displays a search icon.
         */
        internal val searchIconNoDescription: @Composable () -> Unit =
            @Composable { Icon(Icons.Default.Search, null) }
    }

    /**
     * Shared composable lambdas used by [TimelinePostingView].
     */
    object TimelinePostingViewKt {

        /**
         * Composable that displays the edit posting text.
         */
        internal val editPostingText: @Composable RowScope.() -> Unit =
            @Composable { Text(text = stringResource(R.string.edit_posting)) }

        /**
         * Composable that displays the delete posting text.
         */
        internal val deletePostingText: @Composable RowScope.() -> Unit =
            @Composable { Text(text = stringResource(R.string.delete_posting)) }

        /**
         * Composable that displays the comment action icon and text.
         */
        internal val commentActionContent: @Composable RowScope.() -> Unit = @Composable {
            // The content description is null because the label that follows already names the
            // action for accessibility services. rememberVectorPainter keeps the same painter
            // across recompositions. ButtonDefaults.IconSize gives the standard Material button
            // icon size.
            Icon(
                painter = rememberVectorPainter(image = Icons.Default.Edit),
                contentDescription = null,
                modifier = Modifier.size(ButtonDefaults.IconSize),
                tint = Color.Gray
            )
            // In the RowScope this spacer sets the horizontal gap between icon and label, using
            // the Material spacing for an icon placed before button text.
            Spacer(Modifier.size(ButtonDefaults.IconSpacing))
            // The gray colour matches the icon tint. maxLines = 1 keeps the label on a single
            // line, so the action row keeps a fixed height.
            Text(
                text = stringResource(R.string.comment_action),
                color = Color.Gray,
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.sp,
                maxLines = 1
            )
        }

        /**
         * Composable that displays the share action icon and text.
         */
        internal val shareActionContent: @Composable RowScope.() -> Unit = @Composable {
            // The icon uses the same size, tint and null description as the comment action, so the
            // two actions look alike.
            Icon(
                painter = rememberVectorPainter(image = Icons.Default.Share),
                contentDescription = null,
                modifier = Modifier.size(ButtonDefaults.IconSize),
                tint = Color.Gray
            )
            Spacer(Modifier.size(ButtonDefaults.IconSpacing))
            // No maxLines is set here, unlike the comment label, so a long translated string can
            // wrap onto more lines.
            Text(
                text = stringResource(R.string.default_share_button),
                color = Color.Gray,
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.sp
            )
        }
    }
}
