package at.fenvaria.eventbert.data

/**
 * the type of the SearchableCustomField
 */
enum class SearchableCustomFieldType {TEXT, DATE, DATE_TIME, TIME, CHOICE, INTEGER, DOUBLE}
