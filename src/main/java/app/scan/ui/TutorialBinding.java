/*
 * Binds a tutorial screen to an OnboardingState and its hosting Activity; the screen holds title
 * text, close and skip buttons, a progress bar and a WebView handed to the superclass.
 * onFieldChange turns state notifications into dirty bits. executeBindings takes those bits under
 * the lock, reads only the getters they involve, and passes the derived booleans to c1_2.e for
 * each view. Inside executeBindings, higher bits are added to record which branch each boolean
 * took, and later steps test them to decide whether another getter must be read. Clicks on close
 * or skip log an exit-tutorial analytics event and finish the Activity.
 */
package app.scan.ui;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.onboarding.AppContextKt;
import app.onboarding.OnboardingState;
import androidx.databinding.ViewDataBinding;
import com.evrivel.realityscan.R;
import com.evrivel.realityscan.util.analytics.AEvent;
import com.evrivel.realityscan.util.analytics.ExitTutorialAction;
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2;
import com.google.ar.core.g0_2;

public final class TutorialBinding extends AbstractTutorialBinding implements g0_2.Listener {
    public final g0_2 mCallback7;
    public final g0_2 mCallback8;
    /**
     * Starts with every bit set so hasPendingBindings is true before the first invalidateAll.
     */
    public long mDirtyFlags = -1L;

    public final TextView titleText;
    public final ImageButton closeButton;
    public final Button skipButton;
    public final ProgressBar progressBar;
    public static final SparseIntArray VIEW_ID_MAP = new SparseIntArray();
    
    static {
        // Index 5 is filled by view id rather than by tag, so mapBindings places the WebView in
        // the slot passed to the superclass; indices 0 to 4 are the root, title, close, skip and
        // progress views.
        VIEW_ID_MAP.put(R.id.webView_tutorial, 5);
    }

    public TutorialBinding(View view) {
        this(view, ViewDataBinding.mapBindings(view, 6, null, VIEW_ID_MAP));
    }

    // Views are looked up once, before the superclass is set up.
    private TutorialBinding(View view, Object[] bindings) {
        super(null, view, (WebView) bindings[5]);
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
        constraintLayout.setTag(null);
        TextView textView = (TextView) bindings[1];
        this.titleText = textView;
        textView.setTag(null);
        ImageButton imageButton = (ImageButton) bindings[2];
        this.closeButton = imageButton;
        this.closeButton.setTag(null);
        Button button = (Button) bindings[3];
        this.skipButton = button;
        this.skipButton.setTag(null);
        ProgressBar progressBar = (ProgressBar) bindings[4];
        this.progressBar = progressBar;
        this.progressBar.setTag(null);
        setRootTag(view);
        // mCallback7 goes to closeButton and mCallback8 to skipButton, and their ids 1 and 2 are
        // the values onClick branches on.
        this.mCallback7 = new g0_2(this, 1);
        this.mCallback8 = new g0_2(this, 2);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        OnboardingState onboardingState = this.viewModel;
        // Mask 0xfd covers bits 1, 4, 8, 0x10, 0x20, 0x40 and 0x80, which are every bit
        // onFieldChange sets plus the invalidateAll bit, so this block runs after any state
        // change. With a null viewModel every getter is skipped and all values stay false, so each
        // view's input is false.
        long stateFlags = dirtyFlags & 0xfdL;
        boolean canShowSkip;
        boolean showInitialInfo;
        boolean videoLoading;
        boolean isPlaying;
        boolean notPlaying;
        if (stateFlags != 0L) {
            if (onboardingState != null) {
                canShowSkip = onboardingState.getCanShowSkip();
            } else {
                canShowSkip = false;
            }
            if (stateFlags != 0L) {
                if (canShowSkip) {
                    // Bits 0x80000 and 0x40000 record whether canShowSkip was true; 0x80000 is
                    // tested below to decide whether showInitialInfo must be read again.
                    dirtyFlags |= 0x80000L;
                } else {
                    dirtyFlags |= 0x40000L;
                }
            }
            long infoFlags = dirtyFlags & 0xbdL;
            if (infoFlags != 0L) {
                if (onboardingState != null) {
                    showInitialInfo = onboardingState.getShowInitialInfo();
                } else {
                    showInitialInfo = false;
                }
                if (infoFlags != 0L) {
                    if (showInitialInfo) {
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                    }
                }
            } else {
                showInitialInfo = false;
            }
            if ((dirtyFlags & 0x91L) != 0L && onboardingState != null) {
                videoLoading = onboardingState.getVideoLoading();
            } else {
                videoLoading = false;
            }
            // 0x89 is bits 1, 8 and 0x80, the same mask under which the close button is passed the
            // negation of getVideoPlaying.
            if ((dirtyFlags & 0x89L) != 0L) {
                if (onboardingState != null) {
                    isPlaying = onboardingState.getVideoPlaying();
                } else {
                    isPlaying = false;
                }
                notPlaying = !isPlaying;
            } else {
                isPlaying = false;
                notPlaying = false;
            }
        } else {
            canShowSkip = false;
            videoLoading = false;
            showInitialInfo = false;
            isPlaying = false;
            notPlaying = false;
        }
        // Re-reads showInitialInfo when canShowSkip was true, so the skip chain has a current
        // value even when the info block above was skipped, as happens when only bit 0x40 (field
        // id 34) changed.
        if ((dirtyFlags & 0x80000L) != 0L) {
            if (onboardingState != null) {
                showInitialInfo = onboardingState.getShowInitialInfo();
            }
            if ((dirtyFlags & 0xbdL) != 0L) {
                if (showInitialInfo) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
            }
        }
        long skipInfoFlags = dirtyFlags & 0xfdL;
        boolean skipAndInfo;
        if (skipInfoFlags != 0L) {
            if (canShowSkip) {
                skipAndInfo = showInitialInfo;
            } else {
                skipAndInfo = false;
            }
            if (skipInfoFlags != 0L) {
                // 2097152 (0x200000) records that skip and info are both true; it or 0x2000
                // triggers the fresh getVideoPlaying read below.
                dirtyFlags |= skipAndInfo ? 2097152L : 1048576L;
            }
        } else {
            skipAndInfo = false;
        }
        if ((0x202000L & dirtyFlags) != 0L) {
            notPlaying = !(onboardingState != null ? onboardingState.getVideoPlaying() : isPlaying);
        }
        long titleFlags = dirtyFlags & 0xbdL;
        boolean infoNotPlaying;
        if (titleFlags != 0L) {
            // infoNotPlaying is showInitialInfo && !videoPlaying; 32768 (0x8000) records it as
            // true.
            if (showInitialInfo) {
                infoNotPlaying = notPlaying;
            } else {
                infoNotPlaying = false;
            }
            if (titleFlags != 0L) {
                dirtyFlags |= infoNotPlaying ? 32768L : 16384L;
            }
        } else {
            infoNotPlaying = false;
        }
        long skipPlayingFlags = dirtyFlags & 0xfdL;
        boolean skipNotPlaying;
        if (skipPlayingFlags != 0L) {
            // skipNotPlaying adds canShowSkip to the same test; 131072 (0x20000) records it as
            // true, and either 0x8000 or 0x20000 causes videoLoading to be read below.
            if (skipAndInfo) {
                skipNotPlaying = notPlaying;
            } else {
                skipNotPlaying = false;
            }
            if (skipPlayingFlags != 0L) {
                dirtyFlags |= skipNotPlaying ? 131072L : 65536L;
            }
        } else {
            skipNotPlaying = false;
        }
        boolean notLoading;
        if ((0x28000L & dirtyFlags) != 0L) {
            if (onboardingState != null) {
                videoLoading = onboardingState.getVideoLoading();
            }
            notLoading = !videoLoading;
        } else {
            notLoading = false;
        }
        long titleLoadingFlags = dirtyFlags & 0xbdL;
        boolean infoReady;
        if (titleLoadingFlags != 0L) {
            // infoReady is showInitialInfo && !playing && !loading; 512 (0x200) marks it as true.
            if (infoNotPlaying) {
                infoReady = notLoading;
            } else {
                infoReady = false;
            }
            if (titleLoadingFlags != 0L) {
                dirtyFlags |= infoReady ? 512L : 256L;
            }
        } else {
            infoReady = false;
        }
        long skipLoadingFlags = dirtyFlags & 0xfdL;
        if (skipLoadingFlags != 0L) {
            // notLoading is reused here: it is cleared unless skipNotPlaying held, and then 2048
            // (0x800) marks the skip chain as ready.
            if (!skipNotPlaying) {
                notLoading = false;
            }
            if (skipLoadingFlags != 0L) {
                dirtyFlags |= notLoading ? 2048L : 1024L;
            }
        } else {
            notLoading = false;
        }
        boolean noError;
        // getVideoError is read only when 0x200 or 0x800 shows that one of the two chains is
        // ready; otherwise noError stays false, which already makes both results false.
        if ((0xa00L & dirtyFlags) != 0L) {
            noError = !(onboardingState != null ? onboardingState.getVideoError() : false);
        } else {
            noError = false;
        }
        long titleDirty = dirtyFlags & 0xbdL;
        // Worked case after invalidateAll with canShowSkip and showInitialInfo true and playing,
        // loading and error false: every chain bit is set, and title and skip both come out true.
        // If getVideoPlaying turns true, both become false and the close button gets false too.
        boolean titleVisible = titleDirty != 0L && infoReady ? noError : false;
        long skipDirty = dirtyFlags & 0xfdL;
        boolean skipVisible = skipDirty != 0L && notLoading ? noError : false;
        if (titleDirty != 0L) {
            c1_2.e(this.titleText, titleVisible);
        }
        // 0x80 comes only from invalidateAll, so the click listeners are set once per full
        // invalidation.
        if ((0x80L & dirtyFlags) != 0L) {
            this.closeButton.setOnClickListener(this.mCallback7);
            this.skipButton.setOnClickListener(this.mCallback8);
        }
        if ((dirtyFlags & 0x89L) != 0L) {
            c1_2.e(this.closeButton, notPlaying);
        }
        if (skipDirty != 0L) {
            c1_2.e(this.skipButton, skipVisible);
        }
        if ((dirtyFlags & 0x91L) != 0L) {
            c1_2.e(this.progressBar, videoLoading);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object obj, int fieldId) {
        // Local field 0 is the observed OnboardingState. Each known field id sets one bit and
        // returns true, and any other id returns false, so no rebind is requested. Field id 0 sets
        // bit 1, which every mask in executeBindings contains, so it refreshes all views.
        if (localFieldId == 0) {
            OnboardingState state = (OnboardingState) obj;
            if (fieldId == 0) {
                synchronized (this) {
                    this.mDirtyFlags |= 1L;
                    return true;
                }
            }
            if (fieldId == 187) {
                synchronized (this) {
                    this.mDirtyFlags |= 4L;
                    return true;
                }
            }
            if (fieldId == 222) {
                synchronized (this) {
                    this.mDirtyFlags |= 8L;
                    return true;
                }
            }
            if (fieldId == 221) {
                synchronized (this) {
                    this.mDirtyFlags |= 0x10L;
                    return true;
                }
            }
            if (fieldId == 220) {
                synchronized (this) {
                    this.mDirtyFlags |= 0x20L;
                    return true;
                }
            }
            if (fieldId == 34) {
                synchronized (this) {
                    this.mDirtyFlags |= 0x40L;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags rather than ORing into them, so earlier field bits are dropped;
            // 0x80 alone still matches every mask in executeBindings.
            this.mDirtyFlags = 128L;
        }
        requestRebind();
    }

    @Override
    public void onClick(View view, int i) {
        // A null tutorialActivity makes either click do nothing; otherwise id 2 logs Skip and id 1
        // logs Close, and both finish the Activity after submitting the event.
        if (i != 1) {
            if (i == 2) {
                Activity activity = this.tutorialActivity;
                if (activity != null) {
                    AppContextKt.getAnalytics(activity).submitEvent(new AEvent.ExitTutorial(ExitTutorialAction.Skip));
                    activity.finish();
                    return;
                }
                return;
            }
            return;
        }
        Activity activity2 = this.tutorialActivity;
        if (activity2 != null) {
            AppContextKt.getAnalytics(activity2).submitEvent(new AEvent.ExitTutorial(ExitTutorialAction.Close));
            activity2.finish();
        }
    }
}
