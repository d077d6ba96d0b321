package ru.dorrefen.eda.operator.api;

import kotlin.jvm.internal.Intrinsics;

/**
 * An exception that keeps a numeric code next to its message. Read the code with getCode().
 */
public final class ApiError extends Exception {
    private final int code;

    public ApiError(int code, String str) {
        super(str);
        Intrinsics.checkNotNullParameter(str, "message");
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
