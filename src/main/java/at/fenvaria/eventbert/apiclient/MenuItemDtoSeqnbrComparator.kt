/*
 * Orders MenuItemDto values by ascending seqnbr using compareValues, which places a null seqnbr
 * before any value.
 */
package at.fenvaria.eventbert.apiclient

import at.fenvaria.eventbert.data.menuitem.MenuItemDto
import kotlin.comparisons.compareValues

internal class MenuItemDtoSeqnbrComparator : Comparator<MenuItemDto> {

        override fun compare(m1: MenuItemDto, m2: MenuItemDto) = compareValues(m1.seqnbr, m2.seqnbr)
    }
