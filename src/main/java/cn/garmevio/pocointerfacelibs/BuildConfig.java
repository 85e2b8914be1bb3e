package cn.garmevio.pocointerfacelibs;

public final class BuildConfig
{
}
