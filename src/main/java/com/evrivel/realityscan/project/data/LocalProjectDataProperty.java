/*
 * Presents eleven properties of a LocalProjectData object through one class, with the index field
 * choosing which property an instance stands for. get reads that property and k writes it, each
 * going through a private accessor that casts e to LocalProjectData and, on write, casts the value
 * to the property's type. Indices 0 to 9 select categories, created, description, export link,
 * model outdated, last crop timestamp, last publish timestamp, name, private and synced. Every
 * other index, including 10 or a negative one, selects tags.
 */
package com.evrivel.realityscan.project.data;

import java.util.Date;
import java.util.List;

public final class LocalProjectDataProperty extends ie.q_2 {
    /**
     * Fixed at construction, so an instance keeps addressing the same property; get and k both
     * switch on it with the same mapping.
     */
    public final int index;

    /**
     * The superclass receives the arguments in a different order from the one they arrive in:
     * receiver, owner, name and signature first, then flags. Index is kept in this class only.
     */
    public LocalProjectDataProperty(int flags, int index, Class owner, Object receiver, String name, String signature) {
        super(receiver, owner, name, signature, flags);
        this.index = index;
    }

    private final Object getCategories() {
        return ((LocalProjectData)this.e).getCategories();
    }

    /**
     * Casts to the raw List, so element types are not checked here; a value that is not a List
     * throws ClassCastException.
     */
    private final void setCategories(Object list) {
        ((LocalProjectData)this.e).setCategories((List)list);
    }

    private final Object getCreated() {
        return ((LocalProjectData)this.e).getCreated();
    }

    /**
     * A value of the wrong type, such as a Long holding milliseconds, throws ClassCastException at
     * the Date cast; null passes the cast unchanged.
     */
    private final void setCreated(Object date) {
        ((LocalProjectData)this.e).setCreated((Date)date);
    }

    private final Object getDescription() {
        return ((LocalProjectData)this.e).getDescription();
    }

    private final void setDescription(Object value) {
        ((LocalProjectData)this.e).setDescription((String)value);
    }

    private final Object getExportLink() {
        return ((LocalProjectData)this.e).getExportLink();
    }

    private final void setExportLink(Object value) {
        ((LocalProjectData)this.e).setExportLink((String)value);
    }

    private final Object getModelOutdated() {
        return ((LocalProjectData)this.e).getModelOutdated();
    }

    /**
     * Casts to Boolean, so a boxed true works but the String "true" throws ClassCastException.
     */
    private final void setModelOutdated(Object bl) {
        ((LocalProjectData)this.e).setModelOutdated((Boolean)bl);
    }

    private final Object getLastCropTimestamp() {
        return ((LocalProjectData)this.e).getLastCropTimestamp();
    }

    private final void setLastCropTimestamp(Object date) {
        ((LocalProjectData)this.e).setLastCropTimestamp((Date)date);
    }

    private final Object getLastSketchfabPublishTimestamp() {
        return ((LocalProjectData)this.e).getLastSketchfabPublishTimestamp();
    }

    private final void setLastSketchfabPublishTimestamp(Object date) {
        ((LocalProjectData)this.e).setLastSketchfabPublishTimestamp((Date)date);
    }

    private final Object getProjectName() {
        return ((LocalProjectData)this.e).getName();
    }

    private final void setProjectName(Object value) {
        ((LocalProjectData)this.e).setName((String)value);
    }

    private final Object getPrivate() {
        return ((LocalProjectData)this.e).getPrivate();
    }

    private final void setPrivate(Object bl) {
        ((LocalProjectData)this.e).setPrivate((Boolean)bl);
    }

    private final Object getSynced() {
        return ((LocalProjectData)this.e).getSynced();
    }

    private final void setSynced(Object bl) {
        ((LocalProjectData)this.e).setSynced((Boolean)bl);
    }

    private final Object getTags() {
        return ((LocalProjectData)this.e).getTags();
    }

    private final void setTags(Object list) {
        ((LocalProjectData)this.e).setTags((List)list);
    }

    @Override
    public final Object get() {
        // Example: an instance built with index 3 returns getExportLink, while index 10 or -1
        // falls to default and returns the tags.
        switch (this.index) {
            default: {
                return this.getTags();
            }
            case 9: {
                return this.getSynced();
            }
            case 8: {
                return this.getPrivate();
            }
            case 7: {
                return this.getProjectName();
            }
            case 6: {
                return this.getLastSketchfabPublishTimestamp();
            }
            case 5: {
                return this.getLastCropTimestamp();
            }
            case 4: {
                return this.getModelOutdated();
            }
            case 3: {
                return this.getExportLink();
            }
            case 2: {
                return this.getDescription();
            }
            case 1: {
                return this.getCreated();
            }
            // Case 0 has no body and leaves the switch, reaching the categories getter below it.
            case 0: 
        }
        return this.getCategories();
    }

    @Override
    public final void k(Object value) {
        // Uses the same mapping as get, so a property read with one index is written back with the
        // same index; a value of the wrong type fails inside the chosen setter's cast.
        switch (this.index) {
            // Any index outside 0 to 9 writes the tags, matching the default branch of get.
            default: {
                this.setTags(value);
                break;
            }
            case 9: {
                this.setSynced(value);
                break;
            }
            case 8: {
                this.setPrivate(value);
                break;
            }
            case 7: {
                this.setProjectName(value);
                break;
            }
            case 6: {
                this.setLastSketchfabPublishTimestamp(value);
                break;
            }
            case 5: {
                this.setLastCropTimestamp(value);
                break;
            }
            case 4: {
                this.setModelOutdated(value);
                break;
            }
            case 3: {
                this.setExportLink(value);
                break;
            }
            case 2: {
                this.setDescription(value);
                break;
            }
            case 1: {
                this.setCreated(value);
                break;
            }
            case 0: {
                this.setCategories(value);
                break;
            }
        }
    }
}
