package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;

/**
 * 同步RTC
 */
@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = -112)},
        description = "设置RTC响应体")
public class BleSetRTCResponse extends BleBaseResponse {

}
