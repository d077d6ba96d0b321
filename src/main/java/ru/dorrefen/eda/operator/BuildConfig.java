package ru.dorrefen.eda.operator;

public final class BuildConfig {
    public static final boolean DEBUG          = false;
    public static final String APPLICATION_ID  = "ru.dorrefen.eda.operator";
    public static final String BUILD_TYPE      = "release";
    public static final int VERSION_CODE       = 28;
    public static final String VERSION_NAME    = "2.7.7";
}
