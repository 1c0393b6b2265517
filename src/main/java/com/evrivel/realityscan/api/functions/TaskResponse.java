/*
 * Holds a task id fixed at construction, plus a nullable code and message that are private,
 * non-final and read only through final getters.
 */
package com.evrivel.realityscan.api.functions;

import org.jetbrains.annotations.Nullable;

public abstract class TaskResponse {
    @Nullable
    private final String taskId;
    @Nullable
    private Integer code;
    @Nullable
    private String message;

    /**
     * taskId may be null, matching its annotation, and it cannot change later because the field is
     * final.
     */
    public TaskResponse(String taskId) {
        this.taskId = taskId;
    }

    @Nullable
    public final Integer getCode() {
        return this.code;
    }

    @Nullable
    public final String getMessage() {
        return this.message;
    }

    @Nullable
    public final String getTaskId() {
        return this.taskId;
    }
}
