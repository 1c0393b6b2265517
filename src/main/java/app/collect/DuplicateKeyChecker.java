/*
 * Holds a key and the two values found for it, and builds the IllegalArgumentException used to
 * report that duplicate. It only creates the exception; the caller decides whether to throw it.
 */
package app.collect;

import app.strings.StringBuilderFactory;

public final class DuplicateKeyChecker {
    public final Object key;
    public final Object value;
    public final Object otherValue;

    public DuplicateKeyChecker(Object key, Object firstValue, Object secondValue) {
        this.key = key;
        this.value = firstValue;
        this.otherValue = secondValue;
    }

    /**
     * The message pieces go to StringBuilderFactory in this order: prefix, key, "=", value, " and
     * ", key, "=", otherValue. String.valueOf turns a null key or value into "null".
     */
    public final IllegalArgumentException duplicateKeyException() {
        Object obj = this.key;
        String valueOf = String.valueOf(obj);
        String valueOf2 = String.valueOf(this.value);
        String valueOf3 = String.valueOf(obj);
        String valueOf4 = String.valueOf(this.otherValue);
        return new IllegalArgumentException(StringBuilderFactory.finish(StringBuilderFactory.begin("Multiple entries with same key: ",valueOf,"=",valueOf2," and "),valueOf3,"=",valueOf4));
    }
}
