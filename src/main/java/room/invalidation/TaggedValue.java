/*
 * Immutable string with an int kind and a boolean flag. The two-argument constructor fixes kind at
 * 0. Only kind 1 gets custom text: value "a" with true prints {a}true. Every other kind falls back
 * to Object's class-and-hash text.
 */
package room.invalidation;

public final class TaggedValue {
    public final String value;
    public final int kind;
    public final boolean enabled;

    public TaggedValue(String text, boolean z) {
        super();
        this.kind = 0;

        this.enabled = z;
        this.value = text;
    }

    public TaggedValue(int i, String str, boolean z) {
        this.kind = i;
        this.value = str;
        this.enabled = z;
    }

    @Override
    public String toString() {
        int i = this.kind;
        switch (i) {
            case 1:
                String str = this.value;
                boolean z = this.enabled;
                return "{" + str + "}" + z;
            default:
                return super.toString();
        }
    }
}
