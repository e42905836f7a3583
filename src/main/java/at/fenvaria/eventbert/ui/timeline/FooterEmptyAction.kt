/*
 * A no-argument function object whose invocation does nothing.
 */
package at.fenvaria.eventbert.ui.timeline

object FooterEmptyAction : () -> Unit {

    override fun invoke() = Unit
}
