/*
 * Holds one answer option's text, accepted flag and challenge id.
 */
package at.fenvaria.eventbert.data

class Choice(
    var id: Long,
    var choice: String,
    var accepted: Boolean,
    var challenge: Int
)
