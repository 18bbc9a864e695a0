/*
 * Holds the one piece of process-wide mutable state here: which server environment is active. It
 * starts as the online one.
 */
package com.ximalaya.ting.himalaya.constant;

public final class AppConstants {

    public enum EnvironmentEnum {
        ENVIRONMENT_ON_LINE,
        ENVIRONMENT_TEST
    }

    /**
     * The server environment the app talks to; Utils.setEnvironment keeps it in step with
     * AppConfig.environment.
     */
    public static volatile EnvironmentEnum currentEnVironment = EnvironmentEnum.ENVIRONMENT_ON_LINE;

    private AppConstants() {
    }
}
