/*
 * Plain getter and setter holder for SIM-card NFC issuing data. The ability and match flags are
 * kept as strings, where "0" means supported or matching, beside phone and card identifiers.
 */
package com.quariria.key.nfc.interanl.dk.bean;

import androidx.annotation.Keep;

@Keep
public class SimCardInfo {
    /**
     * nfc发行能力状态：0支持 其他不支持
     */
    private String ability;
    /**
     * isMatch 是否匹配 0:匹配 1:不匹配
     */
    private String isMatch;
    /**
     * 手机号参数
     */
    private String phone;
    /**
     * 卡号参数
     */
    private String simCardId;

    public String getAbility() {
        return ability;
    }

    public void setAbility(String ability) {
        this.ability = ability;
    }

    /**
     * Compare this with "0" as a string, since the value is never parsed to a number.
     */
    public String getIsMatch() {
        return isMatch;
    }

    public void setIsMatch(String isMatch) {
        this.isMatch = isMatch;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSimCardId() {
        return simCardId;
    }

    public void setSimCardId(String simCardId) {
        this.simCardId = simCardId;
    }
}
