/*
 * Describes one searchable custom field with its type, optional choice values, numeric bounds,
 * filter expression and help text; instances order by seqNbr, lowest first.
 */
package at.fenvaria.eventbert.data

data class SearchableCustomField(
    var key: String,
    var seqNbr: Int,
    var title: String,
    var type: SearchableCustomFieldType,
    var values: ArrayList<String>? = null,
    var min_value: Double? = null,
    var max_value: Double? = null,
        var filterExpr : FilterExpression? = null,
        var helpText: String? = null
) : Comparable<SearchableCustomField> {
    // compareTo for sorting by seqNbr
    override fun compareTo(other: SearchableCustomField): Int = when {
        // Equal seqNbr yields 0, so such fields tie in sorting even though data-class equals
        // compares every property.
        this.seqNbr < other.seqNbr -> -1  // this < other
        this.seqNbr > other.seqNbr -> 1   // this > other
        else -> 0                         // same seqNbr
    }
}
