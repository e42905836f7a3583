/*
 * Mutable holder for a search screen's main query, dropdown value, expanded flag and optional
 * custom fields.
 */
package at.fenvaria.eventbert.ui

import at.fenvaria.eventbert.data.CustomField

import java.util.ArrayList

data class CustomFieldSearchState(
    var mainQuery: String = "",
    var mainDropDownValue: String = "",
    var expanded: Boolean = false,
    var customFields: ArrayList<CustomField>? = null,
)
