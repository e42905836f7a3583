/*
 * Extends BeaconRegion with the id of the challenge it belongs to, passing each inherited field
 * unchanged to the parent constructor.
 */
package at.fenvaria.eventbert.data

import at.fenvaria.eventbert.data.agendaitem.BeaconRegion

class ChallengeBeaconRegion (
    id: Long,
    uuid: String,
    major: Int,
    minor: Int,
    distance: String,
    created_at: String,
    updated_at: String,
    deleted: Boolean = false,
    var challenge: Int
    ) : BeaconRegion(id, uuid, major, minor, distance, created_at, updated_at, deleted) {

        /**
         * Copies all eight beacon fields, including deleted rather than its false default, and
         * attaches challengeId.
         */
        constructor(beaconRegion: BeaconRegion, challengeId: Int) : this(beaconRegion.id,beaconRegion.uuid,beaconRegion.major,beaconRegion.minor,beaconRegion.distance,beaconRegion.created_at,beaconRegion.updated_at,beaconRegion.deleted,challengeId)

}
