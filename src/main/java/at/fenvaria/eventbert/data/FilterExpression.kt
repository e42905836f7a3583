/*
 * Comparison operators: greater, less, their inclusive forms, and equality.
 */
package at.fenvaria.eventbert.data

enum class FilterExpression {
    GT, LT, GTE, LTE, EQ
}
