package cn.garmevio.loginlibs;

public final class BuildConfig {
}
