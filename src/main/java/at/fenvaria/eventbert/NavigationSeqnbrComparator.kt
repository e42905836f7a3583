/*
 * Sorts menu items in ascending order by header seqnbr, using compareValues.
 */
package at.fenvaria.eventbert

import at.fenvaria.eventbert.data.menuitem.MenuItem

class NavigationSeqnbrComparator<T> : Comparator<MenuItem> {
    override fun compare(o1: MenuItem, o2: MenuItem): Int {
        return compareValues(o1.menuItemHeader.seqnbr, o2.menuItemHeader.seqnbr)
    }
}
