/*
 * Immutable ExposureMode value pairing an exposure time with a sensitivity. Two settings are equal
 * only when both fields match.
 */
package app.camera5;

/**
 * Manual exposure: exposure time and sensitivity.
 */
public final class ManualExposureSetting implements ExposureMode {
    public final long time;
    public final int sensitivity;

    public ManualExposureSetting(long time, int sensitivity) {
        this.time = time;
        this.sensitivity = sensitivity;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ManualExposureSetting)) return false;
        ManualExposureSetting that = (ManualExposureSetting) obj;
        if (this.time != that.time) return false;
        return this.sensitivity == that.sensitivity;
    }

    @Override
    public int hashCode() {
        // Combines as 31 * hash(time) + sensitivity. For example, time 1 and sensitivity 100 give
        // 31 + 100 = 131, and equal settings always get equal hashes.
        int result = Long.hashCode(time) * 31;
        return result + Integer.hashCode(sensitivity);
    }

    @Override
    public String toString() {
        return "Manual(time=" + time + ", sensitivity=" + sensitivity + ")";
    }
}
