/*
 * Holds a nullable status code, error code and error message behind final getters. The class is
 * abstract and the fields are private, so subclasses can read the values only through these
 * getters.
 */
package com.evrivel.realityscan.api.functions;

import org.jetbrains.annotations.Nullable;

public abstract class ApiErrorResponse {
    @Nullable
    private Integer statusCode;
    @Nullable
    private String errorCode;
    @Nullable
    private String errorMessage;

    @Nullable
    public final String getErrorCode() {
        return this.errorCode;
    }

    @Nullable
    public final String getErrorMessage() {
        return this.errorMessage;
    }

    @Nullable
    public final Integer getStatusCode() {
        return this.statusCode;
    }
}
