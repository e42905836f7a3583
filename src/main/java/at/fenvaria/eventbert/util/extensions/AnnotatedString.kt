package at.fenvaria.eventbert.util.extensions

import androidx.compose.ui.text.AnnotatedString

/**
 *
 * Reads an [AnnotatedString]s tag at a certain position
 * and passes the tagged value to [onFound] if one is set
 * @see AnnotatedString.getStringAnnotations
 */
inline fun AnnotatedString.urlAt(position: Int, onFound: (String) -> Unit) =
    getStringAnnotations(
        tag = "URL",
        start = position,
        end = position
    )
        .firstOrNull()
        ?.let { stringAnnotation ->
            stringAnnotation.item?.let { s ->
                onFound(s)
            }
        }
