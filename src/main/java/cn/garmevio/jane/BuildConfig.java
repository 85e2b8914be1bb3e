package cn.garmevio.jane;

public final class BuildConfig {
}
