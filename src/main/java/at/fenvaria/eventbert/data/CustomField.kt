/*
 * Holds one custom field's key and type, with a separate nullable slot for each kind of value.
 */
package at.fenvaria.eventbert.data

/**
 * Every value slot defaults to null, and data-class equality compares all of them.
 */
data class CustomField(
    var key: String,
    var type: SearchableCustomFieldType,
    var text_value: String? = null,
    var integer_value: Int? = null,
    var decimal_value: Double? = null,
    var boolean_value: Boolean? = null,
    var date_value: String? = null,
    var date_time_value: String? = null,
    var time_value: String? = null,
    var choice_value: String? = null
)
