/*
 * A CallbackResult carrying a chosen option id, with value equality on that id.
 */
package app.onboarding;

public final class PickedOption implements CallbackResult {
    public final int optionId;

    @Override
    public final String toString() {
        return "Picked(optionId=" + this.optionId + ")";
    }

    @Override
    public final int hashCode() {
        // Equal for any two instances with the same id, matching equals. An id of 3 hashes to 3.
        return Integer.hashCode(this.optionId);
    }

    @Override
    public final boolean equals(Object obj) {
        // The same instance, or any PickedOption with the same optionId, is equal.
        if (this != obj) {
            if (!(obj instanceof PickedOption)) {
                return false;
            }
            if (this.optionId != ((PickedOption) obj).optionId) {
                return false;
            }
        }
        return true;
    }

    public PickedOption(int i) {
        this.optionId = i;
    }
}
