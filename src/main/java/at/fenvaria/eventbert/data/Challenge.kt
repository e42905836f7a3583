/*
 * Holds one challenge's texts, scoring, outcome messages, optional region and beacon triggers, and
 * its hint, estimation, choice and answer lists.
 */
package at.fenvaria.eventbert.data

import at.fenvaria.eventbert.data.agendaitem.BeaconRegion

/**
 * As a data class of var properties, equals and copy() cover every field, including the mutable
 * lists.
 */
data class Challenge(
    var id: Long,
    var title: String,
    var image: String,
    var type: String,
    var getReadyMessage: String,
    var hideTitle: Boolean,
    var text: String,
    var question: String,
    var points: Int,
    var seqnbr: Int,
    var successMessage: String,
    var failMessage: String,
    var active_region: Region?,
    var answer_region: Region?,
    var active_beacon_region: BeaconRegion?,
    var answer_beacon_region: BeaconRegion?,
    var hints: ArrayList<Hint>,
    var estimation_answers: ArrayList<EstimationAnswer>,
    var choices: ArrayList<Choice>,
    var answers: ArrayList<Answer>,
    var deleted: Boolean
)
