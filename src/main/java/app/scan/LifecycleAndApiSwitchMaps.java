/*
 * Two static ordinal-to-case tables. Unlisted constants read 0, and a constant missing at run time
 * is caught and skipped.
 */
package app.scan;

import androidx.lifecycle.Lifecycle;

import com.evrivel.realityscan.api.ApiAction;

// Ordinal-to-case tables backing switches over these enums.
public abstract class LifecycleAndApiSwitchMaps {
    public static final int[] $SwitchMap$androidx$lifecycle$Lifecycle$Event;
    public static final int[] $SwitchMap$com$epicgames$realityscan$api$ApiAction;

    static {
        // Lifecycle.Event: ON_CREATE 1, ON_DESTROY 2, while ON_START, ON_RESUME and the other
        // events read 0.
        int[] lifecycleMap = new int[Lifecycle.Event.values().length];
        try {
            lifecycleMap[Lifecycle.Event.ON_CREATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            lifecycleMap[Lifecycle.Event.ON_DESTROY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$androidx$lifecycle$Lifecycle$Event = lifecycleMap;
        // ApiAction: RcInstanceReady 1, UploadingCapture 2, RemoveCapture 3, Aligning 4,
        // DownloadingSceneData 5. SessionReady is not listed, so it reads 0, and these numbers
        // differ from the ApiAction table in EnumSwitchMaps.
        int[] actionMap = new int[ApiAction.values().length];
        try {
            actionMap[ApiAction.RcInstanceReady.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            actionMap[ApiAction.UploadingCapture.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            actionMap[ApiAction.RemoveCapture.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            actionMap[ApiAction.Aligning.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            actionMap[ApiAction.DownloadingSceneData.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$api$ApiAction = actionMap;
    }
}
