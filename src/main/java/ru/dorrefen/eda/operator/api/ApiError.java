package ru.dorrefen.eda.operator.api;

import v2.d_2;

/**
 * An exception that keeps a numeric code next to its message. Read the code with getCode().
 */
public final class ApiError extends Exception {
    private final int code;

    public ApiError(int code, String str) {
        super(str);
        d_2.e(str, "message");
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
