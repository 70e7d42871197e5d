/*
 * Maps a risk type published by the check tasks to a user-facing message; the check tasks use
 * types 1 to 8, and 0 means pass.
 */
package com.quariria.key.security;

/**
 * @ProjectName com.quariria.key.security.env
 */
public final class SecurityMessages {
    public static String getRiskMessage(int type) {
        switch (type) {
            case 1: {
                return "安全环境监测不通过，当前App调试开关未关闭";
            }
            case 2: {
                return "安全环境监测不通过，当前App正在被调试";
            }
            case 3: {
                return "安全环境监测不通过，当前App使用了调试证书签名";
            }
            case 4: {
                return "安全环境监测不通过，当前App运行在模拟器中";
            }
            case 5: {
                return "安全环境监测不通过，设备被root";
            }
            // Types 6 and 7 fall through to the same hook message.
            case 6:
            case 7:{
                return "安全环境监测不通过，当前App被HOOK";
            }
            case 8:{
                return "安全环境监测不通过，当前App运行在虚拟环境中";
            }
            // Any type outside 1 to 8, including 0 or a negative value, gets the generic
            // unsafe-device text.
            default: {
                return "设备存在不安全因素";
            }
        }
    }
}
