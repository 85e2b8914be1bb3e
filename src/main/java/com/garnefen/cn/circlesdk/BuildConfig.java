package com.garnefen.cn.circlesdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
