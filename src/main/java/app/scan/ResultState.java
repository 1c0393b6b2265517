package app.scan;

public interface ResultState {
    /**
     * Auto-capture is on: waiting for the shutter (ActiveState) or running (any RunningState).
     */
    default boolean isRecording() { return this == ActiveState.INSTANCE || this instanceof RunningState; }
}
