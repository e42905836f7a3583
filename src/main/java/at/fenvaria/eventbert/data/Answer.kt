/*
 * Holds one answer as a numeric id, the answer text and a challenge number, all mutable.
 */
package at.fenvaria.eventbert.data

class Answer(
    var id: Long,
    var answer: String,
    var challenge: Long
) {

}
