package at.fenvaria.eventbert.data

/**
 * Comparison operators: greater, less, their inclusive forms, and equal.
 */
internal enum class FilterExpression {
    GT, LT, GTE, LTE, EQ
}
