package app.scan;

public interface ResultState {
    /**
     * NoResult and any RunningState count as terminal. Every other state does not.
     */
    default boolean isTerminal() { return this == NoResult.INSTANCE || this instanceof RunningState; }
}
