/*
 * Maps each AccountPolicy constant's ordinal to a fixed case number: Egpi 1, AgeOfMajority 2,
 * Banned 3. Any other ordinal stays 0.
 */
package app.onboarding;

import com.evrivel.realityscan.api.AccountPolicy;

public abstract class AccountPolicyMap {

    public static final int[] $SwitchMap$com$epicgames$realityscan$api$AccountPolicy;

    static {
        int[] map = new int[AccountPolicy.values().length];
        // Each entry is set in its own try block, so a missing constant leaves its slot 0 and does
        // not stop the rest of the table.
        try {
            map[AccountPolicy.Egpi.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[AccountPolicy.AgeOfMajority.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[AccountPolicy.Banned.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$epicgames$realityscan$api$AccountPolicy = map;
    }
}
