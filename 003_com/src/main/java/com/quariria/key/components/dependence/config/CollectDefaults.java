package com.quariria.key.components.dependence.config;

/**
 * Default values used when no strategy has been cached.
 */
public final class CollectDefaults {

    /**
     * StrategyCache field initialisers use defaultOn, while reads of missing keys fall back to the
     * specific defaults below.
     */
    public static int defaultOn = 1;
    public static int defaultOff = 0;
    public static int defaultBaseSwitch = 1;
    public static int defaultVehicleStatusSwitch = 1;
    public static int defaultLogSwitch = 0;
    public static int defaultLogLevel = 3;
    public static int defaultCollectStep = 10;
}
