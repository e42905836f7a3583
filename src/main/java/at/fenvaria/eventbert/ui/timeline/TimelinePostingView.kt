/*
 * Renders one timeline posting in Jetpack Compose as three stacked parts. The header shows the
 * avatar or initials, the name, a relative timestamp and, for the viewer's own postings, a menu.
 * The content shows search-highlighted, linkified text and a tappable 16:9 image. The footer shows
 * like and comment counts plus like, comment and share buttons. TimelinePostingView passes the
 * caller's callbacks down to these parts, and user actions leave through those callbacks, the menu
 * listener, or the view model's toggleLike and likePosting. The footer observes
 * viewModel.reactionProgressIndicatorState to swap the like button for a spinner, while menu and
 * popup open flags are remembered per composition.
 */
package at.fenvaria.eventbert.ui.timeline

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.format.DateUtils
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.util.Linkify
import android.widget.TextView

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.timeline.Author
import at.fenvaria.eventbert.data.timeline.TimelinePosting
import at.fenvaria.eventbert.data.timeline.TimelineReaction

import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import org.joda.time.format.ISODateTimeFormat

/**
 * Entry point for one posting; author is the logged-in user (compared against posting.author), not
 * necessarily the posting's writer, and may be null, which hides the owner menu and the
 * highlighted like colour.
 */
@Composable
fun TimelinePostingView(posting: TimelinePosting,
                        author: Author?,
                        viewModel: TimelineViewModel,
                        commentCount: Int,
                        reactions: ArrayList<TimelineReaction>,
                        onItemImageClick: (image: String) -> Unit,
                        onProfileImageClick: (authorId: Long) -> Unit,
                        listener : TimelineFragmentCompose.TimelineMenuListener?,
                        onComment: (postingId: Long) -> Unit,
                        onShare: (postingId: Long) -> Unit,
                        onExpand: (postingId: Long) -> Unit,
                        searchQueryState: String,
                        context: Context,
                        modifier: Modifier = Modifier)  {

    // The caller's modifier is appended after fillMaxWidth, so it can further constrain or
    // decorate the whole posting; header, content and footer are placed top to bottom in this
    // order.
    Column(modifier = Modifier.fillMaxWidth().then(modifier)) {
        TimelinePostingHeader(posting, author, onProfileImageClick, listener, modifier)
        TimelinePostingContent(posting, onItemImageClick, searchQueryState, modifier)
        TimelinePostingFooter(posting, author, viewModel, commentCount, reactions, onComment, onExpand, onShare, context, modifier)
    }
}

/**
 * Lays out a Row of a fixed 60dp avatar slot, a weighted name/time column, and an optional 20dp
 * menu column. Tapping the avatar reports posting.author.id, the writer's id, not the id of the
 * author parameter.
 */
@Composable
fun TimelinePostingHeader(posting: TimelinePosting,
                          author: Author?,
                          onProfileImageClick: (authorId: Long) -> Unit,
                          listener : TimelineFragmentCompose.TimelineMenuListener?,
                          modifier: Modifier = Modifier)  {
    Row(modifier = Modifier
        .fillMaxWidth()
        .wrapContentHeight()) {
        Column(modifier = Modifier
            .width(60.dp)
            .height(60.dp)
            .clickable { onProfileImageClick.invoke(posting.author.id) }
        ) {

            // Read once because both branches use it, as the circle fill behind the initials and
            // as the backdrop behind the image while it loads.
            val background = colorResource(id = R.color.user_initials_background) // Get the color once

            // A null or empty profile_img falls back to initials instead of trying to load an
            // image.
            if (posting.author.profile_img.isNullOrEmpty()) {
                // Takes the first character of first and last name, each replaced by an empty
                // string when missing, then uppercases. For example, "anna" and "berg" give "AB",
                // "anna" with no last name gives "A", and with both names missing the circle is
                // empty.
                Text(text = ((posting.author.first_name.orEmpty().firstOrNull()?.toString() ?: "") + (posting.author.last_name.orEmpty().firstOrNull() ?: "")).uppercase(),
                    modifier = Modifier
                        .height(60.dp)
                        .width(60.dp)
                        .background(
                            color = background,
                            shape = CircleShape
                        )
                        .wrapContentHeight(
                            align = Alignment.CenterVertically
                        ), fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            } else {
                // Coil loads the profile URL asynchronously with a crossfade; Crop plus
                // clip(CircleShape) fills the 60dp circle regardless of the source aspect ratio.
                Image(
                    painter = rememberAsyncImagePainter(
                        ImageRequest.Builder(LocalContext.current)
                            .data(data = posting.author.profile_img)
                            .apply(block = fun ImageRequest.Builder.() {
                                crossfade(true)
                            }).build()
                    ),
                    contentDescription = null,
                    modifier = Modifier
                        .size(60.dp)
                        .clip(CircleShape)
                        .background(
                            color = background,
                            shape = CircleShape
                        ),
                    contentScale = ContentScale.Crop
                )
            }
        }
        // weight(1f) lets the name/time column take all width left between the avatar and the
        // optional menu column.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 8.dp, bottom = 6.dp)
        ) {
            Row {
                Text(
                    text = posting.author.first_name + " " + posting.author.last_name
                )
            }

            // The timestamp row is skipped when created_at is null or empty. Otherwise it must
            // parse with ISODateTimeFormat.dateTime(); a string the formatter rejects makes
            // parseDateTime throw, and nothing here catches it.
            posting.created_at?.let {
                if (it.isNotEmpty()) {
                    Row(modifier = Modifier.fillMaxWidth()) {
                        val formatter = ISODateTimeFormat.dateTime()
                        // The Calendar only carries the parsed Date to epoch millis.
                        val calendar = Calendar.getInstance()
                        calendar.time = formatter.parseDateTime(posting.created_at).toDate()
                        // Relative to the current time, with minute resolution: a posting three
                        // hours old shows as "3 hours ago". Past about a week DateUtils switches
                        // to an absolute date, with the month abbreviated. The value is computed
                        // during composition, so it only refreshes when this header recomposes.
                        val relativeTimeInMillis = DateUtils.getRelativeTimeSpanString(
                            calendar.time.time, Date().time, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH)
                        Text(
                            text = relativeTimeInMillis.toString(),
                            color = Color.Gray
                        )

                    }
                }
            }
        }

        // Author
        if (author != null && posting.author.id == author.id) {
            // Shown only when the logged-in author's id matches the posting's author id, so the
            // menu is limited to the viewer's own postings.
            Column(modifier = Modifier.width(20.dp)) {
                // Remembered per header, so each posting keeps its own open/closed menu state
                // across recompositions.
                val expandedState = remember { mutableStateOf(value = false) }
                Image(
                    painter = painterResource(R.drawable.ic_menu_dots_vertical),
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .size(20.dp)
                        .clickable(
                            onClick = { expandedState.value = true }
                        )
                )

                // DropDownMenu für eigene Postings
                DropdownMenu(
                    expanded = expandedState.value,
                    onDismissRequest = { expandedState.value = false },
                ) {
                    // Both items pass posting.id to the listener and then close the menu. With a
                    // null listener the item only closes the menu.
                    DropdownMenuItem(onClick = { listener?.onDeleteClick(posting.id); expandedState.value = false }, content =  { Text(text = stringResource(R.string.timeline_posting_context_menu_delete)) })
                    DropdownMenuItem(onClick = { listener?.onEditClick(posting.id); expandedState.value = false }, content =  { Text(text = stringResource(R.string.timeline_posting_context_menu_finish)) })
                }
            }
        }
    }
}

/**
 * Text and image are independent; a posting with neither contributes nothing here, and one with
 * both shows the text above the image.
 */
@Composable
fun TimelinePostingContent(posting: TimelinePosting, onItemImageClick: (image: String) -> Unit, searchQueryState: String, modifier: Modifier = Modifier) {
    // The row is only built for non-empty text, which is what lets the text be unwrapped with !!
    // below.
    if (posting.text.isNullOrEmpty().not()) {
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp)) {
            // Gray is used as the background for search matches, and black is used as the text
            // colour. Lowercasing the query does not change which matches are found, since
            // HighlightedText matches case-insensitively.
            HighlightedText(posting.text!!, searchQueryState.lowercase(), Color.Gray, Color.Black)
        }
    }
    // Image
    if (posting.image.isNullOrEmpty().not()) {
        // The whole row is the tap target and reports the image string itself to the caller.
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp)
            .clickable(onClick = { onItemImageClick.invoke(posting.image!!) })
        ) {
            // The image fills the width at a fixed 16:9 ratio, cropping anything outside it; on a
            // 360dp-wide row it is 202.5dp tall.
            Image(
                painter = rememberAsyncImagePainter(
                    ImageRequest.Builder(LocalContext.current)
                        .data(data = posting.image)
                        .apply(block = fun ImageRequest.Builder.() {
                            crossfade(true)
                        }).build()
                ),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f),
                contentScale = ContentScale.Crop,
            )
        }
    }

}

/**
 * Draws a count row, a divider and a button row. Like actions go straight to the view model with
 * the given context, while comment, expand and share go out through the callbacks with posting.id.
 */
@Composable
fun TimelinePostingFooter(posting: TimelinePosting,
                          author: Author?,
                          viewModel: TimelineViewModel,
                          commentCount: Int,
                          reactions: ArrayList<TimelineReaction>,
                          onComment: (postingId: Long) -> Unit,
                          onExpand: (postingId: Long) -> Unit,
                          onShare: (postingId: Long) -> Unit,
                          context: Context,
                          modifier: Modifier = Modifier) {
    // Open flag for the reaction popup; both the popup's dismiss handler and an emoji pick set it
    // back to false.
    val reactionPopupState = remember {
        mutableStateOf(false)
    }
    // Holds the id of the posting whose like request is in progress. Until the LiveData emits, the
    // initial false is compared, which does not match any Long id, so the like button shows.
    val reactionProgressIndicatorState by viewModel.reactionProgressIndicatorState.observeAsState(false)

    // Reactions / comments
    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(top = 6.dp, bottom = 6.dp)) {

        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
            // Every reaction counts as a like regardless of its kind. The plural form is chosen by
            // reaction count: 0 gives "0 " plus the zero/other form, and 1 gives the singular.
            val likes = if (reactions.size == 1) pluralStringResource(R.plurals.likes, count = 1) else pluralStringResource(R.plurals.likes, count = reactions.size)
            Text(text = "${reactions.size} $likes", color = Color.Gray, maxLines = 1)
        }

        // Only top-level postings (parent == null) show a comment count. Weights of 1, 0.5 and 1
        // split the row into 40% likes, a 20% gap and 40% comments; replies show only the likes
        // column.
        if (posting.parent == null) {
            Spacer(modifier = Modifier.weight(0.5f))
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable(
                        onClick = {
                            if (posting.parent == null && commentCount > 0) {
                                // Reached only for a top-level posting with at least one comment;
                                // tapping "0 comments" does nothing.
                                onExpand.invoke(posting.id)
                            }
                        },
                    ),
                horizontalAlignment = Alignment.End
            ) {
                // Same plural selection as for likes, keyed by commentCount.
                val comments = if (commentCount == 1) pluralStringResource(R.plurals.comments, count = 1) else pluralStringResource(R.plurals.comments, count = commentCount)
                Text(text = "$commentCount $comments", color = Color.Gray, maxLines = 1)
            }
        }
    }
    // A 1dp light-gray line separates the count row from the action buttons.
    Divider(modifier = Modifier
        .fillMaxWidth()
        .padding(
            top = 2.dp,
            bottom = 2.dp
        ),
        color = Color.LightGray,
        thickness = 1.dp
    )
    // Buttons
    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(top = 6.dp))
        {
            // Column to contain the Like button
            Column(
                modifier = Modifier
                    .wrapContentWidth(Alignment.Start)
                    .height(36.dp)
                    .clickable(onClick = {
                        // Empty onClick block
                    })
                    .pointerInput(Unit) {
                        // Because an onDoubleTap handler is supplied, detectTapGestures waits out
                        // the double-tap timeout before firing onTap. A single tap therefore
                        // toggles the like slightly delayed, and a double tap toggles nothing.
                        detectTapGestures(
                            onDoubleTap = {
                            },
                            onPress = {
                            },
                            onTap = {
                                // Only toggle like status at tap
                                viewModel.toggleLike(posting, context)
                            }
                        )
                    }
            ) {
                // Like button: icon and label
                Row(
                    modifier = Modifier
                        .wrapContentWidth()
                        .height(36.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // While this posting's like request is in progress, a spinner replaces the
                    // icon and label; other postings keep their buttons.
                    if (reactionProgressIndicatorState != posting.id) {
                        val likeButtonText = stringResource(R.string.like_action)
                        var textAndIconColor = Color.Gray
                        // The colour becomes the styling's button colour if any reaction belongs
                        // to the logged-in author, and stays gray otherwise. Any exception while
                        // parsing that colour string, such as a malformed or absent value, falls
                        // back to Color.Blue.
                        for (reaction in reactions) {
                            if (author != null && reaction.author == author.id) {
                                textAndIconColor = try {
                                    Color(android.graphics.Color.parseColor(SyncManager.getStyling()?.settingsButtonColor))
                                } catch (e: Exception) {
                                    Color.Blue
                                }
                            }
                        }
                        // The icon size and the spacer use the Material button defaults, so the
                        // hand-built like button lines up with the TextButtons beside it.
                        Icon(
                            Icons.Default.ThumbUp,
                            contentDescription = null,
                            modifier = Modifier.size(ButtonDefaults.IconSize),
                            tint = textAndIconColor
                        )
                        Spacer(Modifier.size(ButtonDefaults.IconSpacing))
                        Text(
                            text = likeButtonText,
                            fontWeight = FontWeight.Normal,
                            fontSize = 12.sp,
                            letterSpacing = 0.sp,
                            color = textAndIconColor
                        )
                        // EmojiBar als Overlay anzeigen
                        if (reactionPopupState.value) {
                            // The popup is focusable and closes on back press or an outside click;
                            // both paths reset reactionPopupState. A pick calls likePosting with
                            // the posting's id before closing.
                            Popup(
                                onDismissRequest = { reactionPopupState.value = false }, // Popup schließen bei "Dismiss"
                                properties = PopupProperties(
                                    focusable = true, // Interaktionen erlauben
                                    dismissOnBackPress = true, // Androidback schließt das Popup
                                    dismissOnClickOutside = true // Klicks außerhalb schließen das Popup
                                )
                            ) {
                                // Deine EmojiBar als Popup-Content
                                ReactionPopupContent(posting.id, { postingId ->
                                    // Code ausführen, wenn ein Emoji angeklickt wird
                                    viewModel.likePosting(postingId, context)
                                    reactionPopupState.value = false // Popup schließen
                                })
                            }
                        }
                    } else {
                        // Sized at 30dp to fit inside the 36dp button row, so the footer does not
                        // change height while a like is in progress.
                        CircularProgressIndicator(
                            modifier = Modifier.size(30.dp)
                        )
                    }
                }
            }
        // Comment
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Replies get a 36dp spacer instead of the comment button, which keeps the row height
            // and the share button's position the same as on top-level postings.
            if (posting.parent == null) {
                TextButton(
                    onClick = { onComment.invoke(posting.id) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(36.dp),
                ) {
                    // Get the localized string from resources
                    val commentButtonText = stringResource(R.string.comment)
                    Text(
                        text = commentButtonText,
                        fontWeight = FontWeight.Normal,
                        fontSize = 12.sp
                    )
                }
            } else {
                Spacer(
                    modifier = Modifier.fillMaxWidth().height(36.dp)
                )
            }
        }

        // Share
        Column(modifier = Modifier.wrapContentWidth(Alignment.End), horizontalAlignment = Alignment.End) {
            // Sharing is offered for both top-level postings and replies and reports posting.id.
            TextButton(
                onClick = { onShare.invoke(posting.id) },
                modifier = Modifier
                    .wrapContentWidth()
                    .height(36.dp),
            ) {
                val replyButtonText = stringResource(R.string.share)
                Text(
                    text = replyButtonText,
                    fontWeight = FontWeight.Normal,
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * Shows a small elevated card with a row of thumb-up icons. Each clickable icon passes the same
 * postingId back through onLike, leaving the meaning of the pick to the caller.
 */
@Composable
fun ReactionPopupContent(postingId: Long, onLike: (postingId: Long) -> Unit) {
    Card(
        modifier = Modifier.padding(8.dp),
        shape = RoundedCornerShape(4.dp),
        backgroundColor = MaterialTheme.colors.surface,
        elevation = 8.dp
    ) {
        Row {
            Column(modifier = Modifier.padding(8.dp)) {
                Icon(
                    Icons.Default.ThumbUp,
                    contentDescription = null,
                    modifier = Modifier.clickable(onClick = { onLike.invoke(postingId) })
                )
            }
            Column(modifier = Modifier.padding(8.dp)) {
                Icon(
                    Icons.Default.ThumbUp,
                    contentDescription = null,
                    modifier = Modifier.clickable(onClick = { onLike.invoke(postingId) })
                )
            }
            Column(modifier = Modifier.padding(8.dp)) {
                Icon(
                    Icons.Default.ThumbUp,
                    contentDescription = null
                )
            }
        }
    }
}

/**
 * The query is found case-insensitively, while the original text casing is kept. For "Party at
 * party hall" with query "party", matches at 0..5 and 9..14 get a background span. The rest is
 * plain, and web, email and phone links are made clickable in an Android TextView.
 */
@Composable
fun HighlightedText(text: String, textToHighlight: String, highlightColor: Color, defaultColor: Color) {
    // An empty query goes to the plain branch. This also matters for the loop below, since indexOf
    // with an empty string matches at every position and would never advance.
    if (textToHighlight.isNotEmpty() && text.contains(textToHighlight, ignoreCase = true)) {
        val spannableStringBuilder = SpannableStringBuilder()
        var lastIndex = 0

        // Erstelle den Text mit farblichen Highlights
        while (text.indexOf(textToHighlight, lastIndex, ignoreCase = true) != -1) {
            val startIndex = text.indexOf(textToHighlight, lastIndex, ignoreCase = true)
            val endIndex = startIndex + textToHighlight.length

            spannableStringBuilder.apply {
                // Slices are appended in order without changes, so positions in the builder equal
                // positions in text, which is why startIndex and endIndex can be reused as span
                // bounds.
                append(text.substring(lastIndex, startIndex))
                append(text.substring(startIndex, endIndex))
                setSpan(
                    BackgroundColorSpan(highlightColor.toArgb()),
                    startIndex,
                    endIndex,
                    0
                )
            }

            lastIndex = endIndex
        }

        // Rest des Textes ohne Highlighting
        spannableStringBuilder.append(text.substring(lastIndex))

        // Korrekte Umwandlung von Spannable zu SpannableString
        val finalSpannedText = SpannedString(spannableStringBuilder)
        // Linkify.addLinks needs a mutable Spannable, so the built text is copied into a
        // SpannableString; the highlight spans are carried over in the copy.
        val spannableText = SpannableString(finalSpannedText)

        // Add links to the text
        Linkify.addLinks(spannableText, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)

        // The TextView is remembered so AndroidView reuses one instance. Each branch remembers its
        // own, so switching between highlighted and plain text creates a new view.
        val context = LocalContext.current
        // Hier erstellen Sie die TextView, die bei den Aktualisierungen beibehalten wird
        val customView = remember {
            TextView(context)
        }

        // update reapplies text, colour and LinkMovementMethod on each recomposition; without the
        // movement method the link spans would show but not respond to taps.
        AndroidView(
            factory = { customView },
            modifier = Modifier,
            update = { textView ->
                textView.text = spannableText
                textView.setTextColor(defaultColor.toArgb())
                textView.movementMethod = LinkMovementMethod.getInstance()
            }
        )
    } else {
        // No highlighting is needed here, so the plain text is set directly and Linkify then turns
        // URLs, email addresses and phone numbers in the TextView into clickable links.
        val context = LocalContext.current
        // Hier erstellen Sie die TextView, die bei den Aktualisierungen beibehalten wird
        val customView = remember {
            TextView(context)
        }
        AndroidView(
            factory = { customView },
            update = { textView ->
                textView.text = text
                textView.setTextColor(defaultColor.toArgb())
                Linkify.addLinks(textView, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
                textView.movementMethod = LinkMovementMethod.getInstance()
            },
        )
    }
}
