/*
 * Holds one static, insertion-ordered set. LinkedHashSet is not synchronized, so concurrent users
 * must lock around it.
 */
package app.registry;

import java.util.LinkedHashSet;

public abstract class Registry {
    public static final LinkedHashSet pending = new LinkedHashSet();
}
