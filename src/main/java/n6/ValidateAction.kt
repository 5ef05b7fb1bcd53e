package n6

/**
 * The work of a DeferredAction.
 */
abstract class ValidateAction {
    /**
     * No state is held here. The subclass's run() carries all the work.
     */
    abstract fun run()
}
