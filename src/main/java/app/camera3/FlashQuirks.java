/*
 * Decides from device quirk lookups whether a flash workaround applies and, when it does, inspects
 * or rewrites capture requests. Each constructor sets the single enabled flag from one quirk
 * chosen by its page argument. The two query methods return false unless both that flag and the
 * caller's hasFlash are true. The static applyFlashOff does not use the flag; it copies a capture
 * configuration and adds a flash mode override.
 */
package app.camera3;

import android.hardware.camera2.CaptureRequest;

import androidx.camera.camera2.internal.compat.quirk.Preview3AThreadCrashQuirk;
import androidx.camera.camera2.internal.compat.quirk.StillCaptureFlashStopRepeatingQuirk;
import androidx.camera.camera2.internal.compat.quirk.TorchIsClosedAfterImageCapturingQuirk;
import androidx.camera.camera2.internal.compat.quirk.UseTorchAsFlashQuirk;
import androidx.camera.core.internal.compat.quirk.SurfaceOrderQuirk;

import capture.CaptureConfigBuilder;
import capture.CaptureConfigSnapshot;
import capture.CaptureStageItem;
import capture.MutableOptionsBundle;
import capture.OptionsBundleHelper;

import java.util.ArrayList;
import java.util.Collections;

import app.paths.HeaderList;
import corequirks.LegacyQuirkLookup;
import options.CaptureConfigOption;
import quirks.QuirkLookup;

public final class FlashQuirks {

    /**
     * Builds a copy of the snapshot with the same template type, stages and options, then adds a
     * bundle that sets FLASH_MODE to 0. The override is added after the copied options.
     */
    public static CaptureConfigSnapshot applyFlashOff(CaptureConfigSnapshot snapshot) {
        CaptureConfigBuilder builder = new CaptureConfigBuilder();

        builder.templateType = snapshot.templateType;

        for (CaptureStageItem stage : Collections.unmodifiableList(snapshot.stages)) {
            builder.addStage(stage);
        }

        builder.addOptions(snapshot.options);

        MutableOptionsBundle bundle = MutableOptionsBundle.create();

        CaptureRequest.Key<Integer> key = CaptureRequest.FLASH_MODE;

        // FLASH_MODE 0 turns the flash off
        bundle.insertOption(CaptureConfigOption.createOption(key), 0);

        builder.addOptions(new CaptureConfigOption(21, OptionsBundleHelper.from(bundle)));

        return builder.build();
    }

    public boolean enabled;

    public FlashQuirks() {
    }

    /**
     * Page 5 checks the given list for UseTorchAsFlashQuirk; every other page checks it for
     * Preview3AThreadCrashQuirk.
     */
    public FlashQuirks(HeaderList quirks, int page) {
        boolean enabled = false;

        switch (page) {
            case 5: {
                enabled = quirks.hasInstanceOf(UseTorchAsFlashQuirk.class);

                break;
            }
            default: {
                enabled = quirks.hasInstanceOf(Preview3AThreadCrashQuirk.class);

                break;
            }
        }

        this.enabled = enabled;
    }

    /**
     * Uses static quirk registries instead of a passed list. Page 3 and page 4 query QuirkLookup,
     * and any other page queries LegacyQuirkLookup for SurfaceOrderQuirk. The flag is true when
     * the lookup returns non-null.
     */
    public FlashQuirks(int page) {
        boolean enabled = false;

        switch (page) {
            case 3: {
                if ((StillCaptureFlashStopRepeatingQuirk)
                        QuirkLookup.quirks.get(StillCaptureFlashStopRepeatingQuirk.class)
                        != null) {
                    enabled = true;

                    break;
                }

                break;
            }
            case 4: {
                enabled = QuirkLookup.quirks.get(TorchIsClosedAfterImageCapturingQuirk.class) != null;

                break;
            }
            default: {
                enabled = LegacyQuirkLookup.quirks.get(SurfaceOrderQuirk.class) != null;

                break;
            }
        }

        this.enabled = enabled;
    }

    /**
     * Returns true at the first request whose FLASH_MODE is 2, the torch value in CaptureRequest.
     * Requests without a flash mode are skipped, and an empty list gives false. Every element must
     * be a CaptureRequest.
     */
    public boolean hasTorchFlashMode(ArrayList requests, boolean hasFlash) {
        if (enabled && hasFlash) {
            boolean found = false;

            int index = 0;

            for (int size = requests.size(); index < size; index++) {
                Object request = requests.get(index);

                Object flashMode = ((CaptureRequest) request).get(CaptureRequest.FLASH_MODE);

                if (flashMode == null || ((Integer) flashMode).intValue() != 2) {
                    continue;
                }

                found = true;

                break;
            }

            if (found) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true at the first request whose CONTROL_AE_MODE is 2 or 3, the auto-flash and
     * always-flash values. There is no null check here, so each request must carry an AE mode.
     */
    public boolean hasAeFlashMode(ArrayList requests, boolean hasFlash) {
        if (enabled && hasFlash) {
            boolean found = false;

            int index = 0;

            for (int size = requests.size(); index < size; index++) {
                Object request = requests.get(index);

                int aeMode = ((Integer) ((CaptureRequest) request).get(CaptureRequest.CONTROL_AE_MODE)).intValue();

                if (aeMode != 2) {
                    if (aeMode != 3) {
                        continue;
                    }
                }

                found = true;

                break;
            }

            if (found) {
                return true;
            }
        }

        return false;
    }
}
