package com.lorsatix.mplus.knuh;

import com.lorsatix.mplus.knuh.setting.DeployPhase;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.lorsatix.mplus.knuh.chilgok";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "chilgok";
    public static final int VERSION_CODE = 10;
    public static final String VERSION_NAME = "10";
    // Fields from build type: debug
    // Fields from product flavor: chilgok
    public static final String originalPackageName = "com.lorsatix.mplus.knuh";
    public static final DeployPhase DEPLOY_PHASE = DeployPhase.Debug;
}
