/*
 * Sorts menu items in ascending order by their header's seqnbr, using Kotlin's compareValues for
 * natural ordering.
 */
package at.fenvaria.eventbert.apiclient

import at.fenvaria.eventbert.data.menuitem.MenuItem

import java.util.Comparator

import kotlin.comparisons.compareValues

class MenuItemSeqnbrComparator : Comparator<MenuItem> {

    override fun compare(first: MenuItem, second: MenuItem): Int {
        return compareValues(first.menuItemHeader.seqnbr, second.menuItemHeader.seqnbr)
    }
}
