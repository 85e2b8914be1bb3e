package com.elnenor.missionhall;

public final class BuildConfig {
}
