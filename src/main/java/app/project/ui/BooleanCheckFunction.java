/*
 * A zero-argument function that returns a boxed Boolean. On each invoke() it reads the owning
 * ProjectSettingsState again, and kind decides which test it runs.
 */
package app.project.ui;

import kotlin.jvm.functions.Function0;

public final class BooleanCheckFunction implements Function0 {

    public final int kind;
    public final ProjectSettingsState owner;

    public BooleanCheckFunction(ProjectSettingsState owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                final ProjectSettingsState owner = this.owner;
                // True for zero or one category, and false from two upward.
                return owner.getCategoryCount() < 2;
            }
            // Every kind other than 0 lands here: true if categories are enabled or visible.
            default: {
                final ProjectSettingsState owner = this.owner;
                return owner.getCategoriesEnabled() || owner.getCategoriesVisible();
            }
        }
    }
}
