package com.quariria.key.config.secure;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description : 密钥策略
 */
@Retention(RetentionPolicy.SOURCE)
public @interface QuaririaSecureKeyPolicy { // 加密设置
    // 对称加密
    int SYMMETRIC_ENCRYPTION = 1;
    // 非对称加密
    int ASYMMETRIC_ENCRYPTION = 2;
    // 不加密
    int NONE = 3;
}
