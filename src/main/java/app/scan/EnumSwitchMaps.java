/*
 * Builds five static tables, each sized to its enum's values(). Each maps a constant's ordinal to
 * a case number counting from 1 in the order listed. Ordinals not listed stay 0, which matches no
 * numbered case. Every entry sits in its own try, so a constant missing at run time
 * (NoSuchFieldError) skips just that entry and the other tables still load.
 */
package app.scan;

import com.evrivel.realityscan.api.AccountPolicy;
import com.evrivel.realityscan.api.ApiAction;
import com.evrivel.realityscan.api.ValidateLoginResult;
import com.evrivel.realityscan.project.ProjectProcessActivity;
import com.evrivel.realityscan.scan.RenderMode;

// Ordinal-to-case tables backing switches over these enums.
public abstract class EnumSwitchMaps {
    public static final int[] $SwitchMap$com$epicgames$realityscan$project$ProjectProcessActivity$Output;
    public static final int[] $SwitchMap$com$epicgames$realityscan$scan$RenderMode;
    public static final int[] $SwitchMap$com$epicgames$realityscan$api$ApiAction;
    public static final int[] $SwitchMap$com$epicgames$realityscan$api$AccountPolicy;
    public static final int[] $SwitchMap$com$epicgames$realityscan$api$ValidateLoginResult;

    static {
        // Output: Processed 1, ProcessLater 2, None 3.
        int[] outputMap = new int[ProjectProcessActivity.Output.values().length];
        try {
            outputMap[ProjectProcessActivity.Output.Processed.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            outputMap[ProjectProcessActivity.Output.ProcessLater.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            outputMap[ProjectProcessActivity.Output.None.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$project$ProjectProcessActivity$Output = outputMap;
        // RenderMode: BoundingBox 1, Capture 2, Review 3; for example, the slot at
        // RenderMode.Capture.ordinal() holds 2.
        int[] renderModeMap = new int[RenderMode.values().length];
        try {
            renderModeMap[RenderMode.BoundingBox.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            renderModeMap[RenderMode.Capture.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            renderModeMap[RenderMode.Review.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$scan$RenderMode = renderModeMap;
        // ApiAction: SessionReady 1, RcInstanceReady 2, RemoveCapture 3, UploadingCapture 4,
        // Aligning 5, DownloadingSceneData 6. LifecycleAndApiSwitchMaps numbers ApiAction
        // differently (RcInstanceReady is 2 here, 1 there), so each table only suits its own
        // switch.
        int[] actionMap = new int[ApiAction.values().length];
        try {
            actionMap[ApiAction.SessionReady.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            actionMap[ApiAction.RcInstanceReady.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            actionMap[ApiAction.RemoveCapture.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            actionMap[ApiAction.UploadingCapture.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            actionMap[ApiAction.Aligning.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            actionMap[ApiAction.DownloadingSceneData.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$api$ApiAction = actionMap;
        // AccountPolicy: Egpi 1, AgeOfMajority 2, Banned 3.
        int[] policyMap = new int[AccountPolicy.values().length];
        try {
            policyMap[AccountPolicy.Egpi.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            policyMap[AccountPolicy.AgeOfMajority.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            policyMap[AccountPolicy.Banned.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$api$AccountPolicy = policyMap;
        // ValidateLoginResult: only LoggedOut 1 and UpdateRequired 2 are listed, and any other
        // result reads 0.
        int[] loginMap = new int[ValidateLoginResult.values().length];
        try {
            loginMap[ValidateLoginResult.LoggedOut.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            loginMap[ValidateLoginResult.UpdateRequired.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$api$ValidateLoginResult = loginMap;
    }
}
