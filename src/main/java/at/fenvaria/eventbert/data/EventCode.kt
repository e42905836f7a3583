/*
 * Holds an event code record: app id, title, logo image, the code itself, a current language with
 * a list of available Language entries, and optional guest settings.
 */
package at.fenvaria.eventbert.data

class EventCode( id: Int,
                 seqnbr: Int,
                 appId: String,
                 title: String,
                 logoImg: String,
                 eventCode: String,
                 language: String,
                 languages: ArrayList<Language>,
                 guestConfig: GuestConfig?
){
    var id = id
    var seqnbr = seqnbr
    var appId = appId
    var title: String = title
    var logoImg = logoImg
    var eventCode = eventCode
    var language = language
    var languages = languages
    var guestConfig = guestConfig

    /**
     * Declared inner, so a Language can only be created through an existing EventCode instance.
     */
    inner class Language (var appId: String, var eventCode: String, var langTitle: String, var language: String)

    inner class GuestConfig(title: String?) {
        /**
         * Stores the constructor's title under this name and stays null when none is given.
         */
        var startButtonTitle: String? = title
    }
}
