package cn.garmevio.cloudalbumlibs;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

}
