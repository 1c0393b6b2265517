/*
 * Immutable FocusSetting value holding one focus distance, compared and hashed by that float
 * alone.
 */
package app.camera5;

/**
 * Manual focus with a fixed focus distance.
 */
public final class ManualFocusSetting implements FocusSetting {
    public final float distance;

    public ManualFocusSetting(float distance) {
        this.distance = distance;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ManualFocusSetting)) return false;
        ManualFocusSetting that = (ManualFocusSetting) obj;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which matches
        // Float.hashCode below.
        return Float.compare(this.distance, that.distance) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(distance);
    }

    @Override
    public String toString() {
        return "Manual(distance=" + distance + ")";
    }
}
