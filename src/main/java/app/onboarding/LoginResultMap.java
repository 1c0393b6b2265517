/*
 * Maps each ValidateLoginResult constant's ordinal to a fixed case number: LoggedOut 1,
 * UpdateRequired 2, LoggedIn 3, LoggedInAfterTokenRefresh 4, RefreshNetworkError 5. Unlisted
 * ordinals stay 0.
 */
package app.onboarding;

import com.evrivel.realityscan.api.ValidateLoginResult;

public abstract class LoginResultMap {

    public static final int[] $SwitchMap$com$epicgames$realityscan$api$ValidateLoginResult;

    static {
        int[] map = new int[ValidateLoginResult.values().length];
        // Each entry is set in its own try block, so a missing constant leaves its slot 0 and the
        // table is still built.
        try {
            map[ValidateLoginResult.LoggedOut.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[ValidateLoginResult.UpdateRequired.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[ValidateLoginResult.LoggedIn.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[ValidateLoginResult.LoggedInAfterTokenRefresh.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[ValidateLoginResult.RefreshNetworkError.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$api$ValidateLoginResult = map;
    }
}
