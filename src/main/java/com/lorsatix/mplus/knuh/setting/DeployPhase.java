package com.lorsatix.mplus.knuh.setting;

/**
 * 배포 단계. BuildConfig.DEPLOY_PHASE에 따라 Setting이 서버 URL을 고른다.
 */
public enum DeployPhase {
    Debug,
    Release
}
