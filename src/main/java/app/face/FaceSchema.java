/*
 * Describes a named schema whose entries are reached by index or found by name, with each entry
 * itself a FaceSchema, and with flags for deprecation and extensibility.
 */
package app.face;

import com.google.android.gms.internal.mlkit_vision_face_bundled.oa_2;

import java.util.List;

public interface FaceSchema {
    String getNameAt(int index);
    int size();
    int findIndex(String name);
    FaceSchema getEntryAt(int index);
    boolean isSetAt(int index);
    oa_2 getEnumType();
    List getAnnotations();
    List getValuesAt(int page);
    String getName();

    boolean isDeprecated();
    boolean isExtensible();
}
