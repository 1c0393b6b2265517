/*
 * Holds one flag copied from a FlashQuirks instance and turns it into a CameraConfig2 through a
 * SharedHolder, where that flag is set and four further flags are fixed to false. Equality and
 * hashing read no instance state other than that flag.
 */
package app.camera3;

import java.util.Arrays;

import config.CameraConfig2;

import app.connection.ContextChecks;
import app.core.SharedHolder;

public final class CaptureOptions {
    public final boolean enabled;

    public CaptureOptions(FlashQuirks quirks) {
        enabled = quirks.enabled;
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (other instanceof CaptureOptions) {
            CaptureOptions captureOptions = (CaptureOptions) other;

            if (enabled == captureOptions.enabled && ContextChecks.areEqual(null, null)) {
                return true;
            }
        }

        return false;
    }
    /**
     * Hashes the flag together with fixed constants, so two instances with the same flag always
     * produce the same hash code.
     */
    public final int hashCode() {
        Object[] values = new Object[]{
                enabled, false, false, false, false, null,
        };

        return Arrays.hashCode(values);
    }
    public final CameraConfig2 buildConfig() {
        SharedHolder holder = new SharedHolder(19);

        holder.enabled = enabled;

        Boolean bool = Boolean.FALSE;

        holder.firstFlag = bool;
        holder.secondFlag = bool;
        holder.thirdFlag = bool;
        holder.fourthFlag = bool;

        return new CameraConfig2(holder);
    }
}
