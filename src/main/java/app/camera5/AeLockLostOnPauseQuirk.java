/*
 * Shared singleton flagging devices with one camera quirk, matched by a model-name pattern
 * anchored at the start of the name. equals is by type alone, so any two instances compare equal.
 */
package app.camera5;

import kotlin.text.Regex;

/**
 * Device quirk singleton; {@link #devicePattern} matches the device model names it applies to.
 */
public final class AeLockLostOnPauseQuirk {

    public static final AeLockLostOnPauseQuirk instance = new AeLockLostOnPauseQuirk();

    public static final Regex devicePattern = new Regex("^(Pixel \\d+|SM-S908)");

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AeLockLostOnPauseQuirk)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Fixed constant, so every instance hashes alike, as equals requires.
        return -1409214932;
    }

    @Override
    public String toString() {
        return "AeLockLostOnPauseQuirk";
    }
}
