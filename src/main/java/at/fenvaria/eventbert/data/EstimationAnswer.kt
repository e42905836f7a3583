package at.fenvaria.eventbert.data

/**
 * Stored in table estimation_answer; the property names are also the JSON keys of a challenge's
 * estimation_answers.
 */
class EstimationAnswer(
    var id: Long,
    var minValue: Double,
    var maxValue: Double,
    var points: Int,
    var challenge: Int
)
