/*
 * Checked exception that carries a numeric code beside its message, readable through getCode.
 */
package ru.dorrefen.eda.operator.api;

public final class ApiError extends Exception {
    private final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
