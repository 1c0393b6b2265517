/*
 * Static table mapping each Connection ordinal to a case number: MobileDataOffline 1,
 * NoConnectionOffline 2, NotInitialized 3, Online 4, any other constant 0. Each entry has its own
 * try, so a constant missing at run time (NoSuchFieldError) skips only that entry.
 */
package app.scan;

import com.evrivel.realityscan.scan.Connection;

// Ordinal-to-case table backing a switch over Connection.
public abstract class ConnectionSwitchMap {
    public static final int[] $SwitchMap$com$epicgames$realityscan$scan$Connection;

    static {
        int[] connectionMap = new int[Connection.values().length];
        try {
            connectionMap[Connection.MobileDataOffline.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            connectionMap[Connection.NoConnectionOffline.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            connectionMap[Connection.NotInitialized.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            connectionMap[Connection.Online.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$scan$Connection = connectionMap;
    }
}
