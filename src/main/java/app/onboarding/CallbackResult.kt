package app.onboarding

/** What the option picker returns: the picked option ([PickedOption]) or [Dismissed]. */
interface CallbackResult

/** The picker was closed without picking. */
object Dismissed : CallbackResult {
    override fun toString() = "Dismissed"
}
