/*
 * Links one content object to the agenda item that holds it, and orders such links by the item's
 * start time. The first constructor looks the item up by id in the SyncManager list, stores the
 * result of copy(), and cuts its content down to the matching object. The second constructor keeps
 * the given item unchanged.
 */
package at.fenvaria.eventbert.data

import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.agendaitem.AgendaItem

class FavoriteReference : Comparable<FavoriteReference>{

    var contentId: Long = 0
    var agendaItemId:Long = 0
    var agendaItem:AgendaItem? = null;
    var wasUpdated:Boolean = false;

    constructor(contentId: Long, agendaItemId: Long) : super(){
        this.contentId = contentId;
        this.agendaItemId = agendaItemId;

        // If several elements share this id, the last match wins, because each match overwrites
        // agendaItem. Any element with a null header throws here.
        SyncManager.getAgendaItemList()?.forEach { agendaItemListElement ->
            if (agendaItemListElement.agendaItemHeader!!.id == agendaItemId) {
                agendaItem = agendaItemListElement.copy()
            }
        }

        var contentObject : ContentObject? = null;
        if (agendaItem != null && agendaItem!!.content != null){
            var filteredList: List<ContentObject> = agendaItem!!.content!!.filter { contentElement -> contentElement.id == contentId };
            if (filteredList.isNotEmpty()){
                // When duplicate ids exist in content, the last one is kept.
                contentObject=filteredList.last();
            }
        }

        // Content is replaced by a list holding only the object whose id equals
        // contentId, or by an empty list when no such object exists.
        agendaItem?.content = ArrayList<ContentObject>();
        contentObject?.let { (agendaItem?.content as? ArrayList<ContentObject>)?.add(it) };
    }

    constructor(contentId: Long, agendaItem: AgendaItem) : super(){
        this.contentId = contentId;
        this.agendaItem = agendaItem;
        this.agendaItemId = agendaItem.agendaItemHeader!!.id;
    }

    override fun compareTo(other: FavoriteReference): Int {
        // Throws NullPointerException if either reference lacks agendaItem, its header or its
        // startTime.
        return agendaItem?.agendaItemHeader!!.startTime!!.compareTo(other.agendaItem?.agendaItemHeader!!.startTime!!);
    }
}
