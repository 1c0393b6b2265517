/*
 * Drives the capture shutter from several boxed inputs: whether recording is possible, whether it
 * is in progress, an enabled flag, an active flag, a progress fraction, a content description and
 * a click listener. Each setter ORs its own bit into dirtyFlags and requests a rebind.
 * executeBindings copies and clears those bits under the lock, then derives extra bits from the
 * flag values to decide which intermediate results it needs. Finally it updates the button
 * background, enabled states, description, listener, icon level, progress bar and overlay. Bit
 * 0x80 stands for a full invalidation and is part of every mask that guards a view update.
 */
package app.scan.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.evrivel.realityscan.R;
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2;
import androidx.appcompat.content.res.AppCompatResources;
import com.google.ar.core.g0_2;

public final class ShutterButtonBinding extends ViewDataBinding {

    public final Button shutterButton;
    public final ImageView shutterIcon;
    public final ProgressBar progressBar;
    public final View overlayView;
    public String contentDescription;
    public Boolean isRecording;
    public Boolean canRecord;
    public Float progress;
    public Boolean isEnabledState;
    public Boolean isActive;
    public View.OnClickListener clickListener;
    // Bit set of the variables changed since the last executeBindings()
    public long dirtyFlags;

    public ShutterButtonBinding(DataBindingComponent bindingComponent, View view, Button shutterButton, ImageView shutterIcon, ProgressBar progressBar, View overlayView) {
        // Zero observable slots are reserved, so nothing is watched for property changes and each
        // change has to arrive as a bit in dirtyFlags.
        super(bindingComponent, view, 0);
        this.shutterButton = shutterButton;
        this.shutterIcon = shutterIcon;
        this.progressBar = progressBar;
        this.overlayView = overlayView;
    }

    public final void setRecording(Boolean isRecording) {
        this.isRecording = isRecording;
        synchronized (this) {
            // Bit 0x20 is read only through the 0xa6 and 0xa2 masks, so a new recording flag can
            // change the background drawable and nothing else.
            dirtyFlags |= 0x20;
        }
        notifyPropertyChanged(23);
        requestRebind();
    }

    public final void setCanRecord(Boolean canRecord) {
        this.canRecord = canRecord;
        synchronized (this) {
            // Bit 0x2 lies in both the 0xa2 and 0x86 masks, so canRecord affects the background as
            // well as the progress bar and overlay.
            dirtyFlags |= 0x2;
        }
        notifyPropertyChanged(25);
        requestRebind();
    }

    public final void setEnabledState(Boolean isEnabledState) {
        this.isEnabledState = isEnabledState;
        synchronized (this) {
            // Bit 0x8 feeds only the 0x88 mask, which sets the enabled state of the button, icon
            // and overlay together.
            dirtyFlags |= 0x8;
        }
        notifyPropertyChanged(35);
        requestRebind();
    }

    public final void setClickListener(g0_2 clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            // Bit 0x10 lies only in the 0x90 mask, so the next pass passes the new listener to
            // c1_2.h and leaves the other views untouched.
            dirtyFlags |= 0x10;
        }
        notifyPropertyChanged(131);
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long flags;
        String contentDescription;
        Boolean isRecording, canRecord, isActive, isEnabledState;
        Float progress;
        int progressCamera1 = 0;
        boolean recordingCamera1 = false;
        boolean canRecordCamera1 = false;
        Drawable recordingCamera2 = null;
        Drawable recordingCamera12 = null;
        boolean isActiveCamera1 = false;
        boolean isActiveCamera12 = false;
        boolean isActiveCamera13 = false;
        boolean isEnabledStateCamera1 = false;
        View.OnClickListener clickListener;
        boolean canRecordCamera14 = false, isActiveCamera2 = false;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        progress = this.progress;
        canRecord = this.canRecord;
        isActive = this.isActive;
        isEnabledState = this.isEnabledState;
        clickListener = this.clickListener;
        isRecording = this.isRecording;
        contentDescription = this.contentDescription;
        if ((flags & 0x81) != 0) {
            float progressValue = 0.0f;
            if (progress != null) {
                progressValue = progress.floatValue();
            }
            // Scales the fraction onto the 0 to 10000 drawable level range: 0.25f gives 2500, and
            // a null progress gives level 0.
            progressCamera1 = (int) (progressValue * 10000f);
        }
        // Bits from 0x100 up are only set here, to mark which branch results are needed
        if ((flags & 0xa6) != 0) {
            // canRecord is unboxed here, with null counting as false. Its value picks which
            // derived bit is set: 0x200 or 0x100 for the background, then 0x800 or 0x400, and
            // 0x2000 or 0x1000 for the progress bar and overlay.
            recordingCamera1 = safeUnbox(canRecord);
            if ((flags & 0xa2L) != 0) {
                if (recordingCamera1) {
                    flags |= 0x200;
                } else {
                    flags |= 0x100;
                }
            }
            if ((flags & 0x86L) != 0) {
                if (recordingCamera1) {
                    flags |= 0x800;
                } else {
                    flags |= 0x400;
                }
            }
            if ((flags & 0x86L) != 0) {
                canRecordCamera1 = !recordingCamera1;
                if ((flags & 0x86L) != 0) {
                    if (canRecordCamera1) {
                        flags |= 0x2000;
                    } else {
                        flags |= 0x1000;
                    }
                }
            }
        }
        if ((flags & 0x84) != 0) {
            isActiveCamera12 = safeUnbox(isActive);
        }
        if ((flags & 0x88) != 0) {
            isActiveCamera1 = safeUnbox(isEnabledState);
        }
        // One of 0x800 or 0x2000 is set whenever the 0x86 mask matched, so the inverted active
        // flag is ready for the progress bar and overlay decision below.
        if ((flags & 0x2800) != 0) {
            isActiveCamera12 = safeUnbox(isActive);
            isActiveCamera13 = !isActiveCamera12;
        }
        // 0x100 is set only when canRecord is false, so only then is isRecording consulted: true
        // picks the record shape and false the plain shutter shape.
        if ((flags & 0x100) != 0) {
            isActiveCamera2 = safeUnbox(isRecording);
            if ((flags & 0x100L) != 0) {
                if (isActiveCamera2) {
                    flags |= 0x8000;
                } else {
                    flags |= 0x4000;
                }
            }
            if (isActiveCamera2) {
                recordingCamera2 = AppCompatResources.getDrawable(shutterButton.getContext(), R.drawable.shape_shutter_record);
            } else {
                recordingCamera2 = AppCompatResources.getDrawable(shutterButton.getContext(), R.drawable.shape_shutter);
            }
        }
        // This block has to run before the 0x86 block, which reuses recordingCamera1 for the
        // overlay result. Here recordingCamera1 still holds canRecord, and true chooses the stop
        // shape over the one picked above.
        if ((flags & 0xa2L) != 0) {
            if (recordingCamera1) {
                recordingCamera12 = AppCompatResources.getDrawable(shutterButton.getContext(), R.drawable.shape_shutter_stop);
            } else {
                recordingCamera12 = recordingCamera2;
            }
        }
        // The progress bar receives canRecord && !isActive and the overlay receives !canRecord &&
        // !isActive. With canRecord true and isActive false they get true and false; with
        // canRecord false and isActive false they get false and true; an active state gives false
        // to both.
        if ((flags & 0x86L) != 0) {
            if (recordingCamera1) {
                canRecordCamera14 = isActiveCamera13;
            }
            if (canRecordCamera1) {
                isEnabledStateCamera1 = isActiveCamera13;
            }
            recordingCamera1 = isEnabledStateCamera1;
        }
        if ((flags & 0xa2L) != 0) {
            shutterButton.setBackground(recordingCamera12);
        }
        if ((flags & 0x88L) != 0) {
            shutterButton.setEnabled(isActiveCamera1);
            shutterIcon.setEnabled(isActiveCamera1);
            overlayView.setEnabled(isActiveCamera1);
        }
        // The 0xc0 mask covers the description bit 0x40 and a full invalidation.
        if ((flags & 0xc0L) != 0) {
            shutterButton.setContentDescription(contentDescription);
        }
        if ((flags & 0x90L) != 0) {
            c1_2.h(shutterButton, clickListener);
        }
        if ((flags & 0x84L) != 0) {
            c1_2.e(shutterIcon, isActiveCamera12);
        }
        if ((flags & 0x81L) != 0) {
            shutterIcon.setImageLevel(progressCamera1);
        }
        if ((flags & 0x86L) != 0) {
            c1_2.f(progressBar, canRecordCamera14);
            c1_2.f(overlayView, recordingCamera1);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // A full invalidation sets only 0x80. Because every view-update mask includes it and
            // it also triggers the canRecord branch bits, the next pass refreshes every view.
            dirtyFlags = 0x80;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No slots are registered, so no field change can arrive here.
        return false;
    }

}
