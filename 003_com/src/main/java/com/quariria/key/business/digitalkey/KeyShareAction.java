/*
 * The two actions on a shared key: freezing it and unfreezing it.
 */
package com.quariria.key.business.digitalkey;

public enum KeyShareAction {
    FREEZE_SHARED_KEY, // 冻结分享的钥匙
    UNFREEZE_SHARED_KEY // 解冻分享的钥匙
}
