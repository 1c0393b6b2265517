/*
 * Maps the ordinal of each of three AccountPolicy constants to a fixed case number: Egpi to 1,
 * AgeOfMajority to 2 and Banned to 3. Each assignment catches NoSuchFieldError, so a constant that
 * is absent at run time leaves its slot at 0.
 */
package app.project.ui;

import com.evrivel.realityscan.api.AccountPolicy;

public abstract class AccountPolicySwitchMap {
    public static final int[] $SwitchMap$com$epicgames$realityscan$api$AccountPolicy;

    static {
        int[] is = new int[AccountPolicy.values().length];
        try {
            is[AccountPolicy.Egpi.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[AccountPolicy.AgeOfMajority.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[AccountPolicy.Banned.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$api$AccountPolicy = is;
    }
}
