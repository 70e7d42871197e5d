/*
 * Maps one-byte result codes returned by the vehicle to readable text. Each code is a public
 * static final byte with a DKValue description. getExceptionDescription finds the text by scanning
 * the declared fields through reflection, and getErrorDescription appends the code as two hex
 * digits. Lookup goes by field value, not position, so declaration order has no effect; a code
 * with no field gives only the hex suffix.
 */
package com.quariria.key.ble.bean;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.vehiclecommand.annotation.DKValue;

import java.lang.reflect.Field;

/**
 * @desc : 车端返回的错误码
 */
public class ClientAnswerCode {

    /**
     * Zero means success; getErrorDescription(SUCCESS) ends in 0x00.
     */
    @DKValue(description = "成功")
    public static final byte SUCCESS = (byte) 0x00;

    @DKValue(description = "车端:CRC检验失败")
    public static final byte CRC_ERR = (byte) 0x01;

    @DKValue(description = "车端:输入无效参数")
    public static final byte INPUT_ERR = (byte) 0x02;

    @DKValue(description = "车端:SE返回非9000，出错")
    public static final byte SE_NO_9000 = (byte) 0x03;

    @DKValue(description = "车端:应用选择失败")
    public static final byte APP_CHOOSE_ERR = (byte) 0x04;

    @DKValue(description = "车端:应用选择返回状态不对")
    public static final byte APP_CHOOSE_STATUS_ERR = (byte) 0x05;

    @DKValue(description = "车端:SDK状态出错")
    public static final byte SDK_STATUS_ERR = (byte) 0x06;

    @DKValue(description = "车端:打包APDU指令出错")
    public static final byte PACK_APDU_ERR = (byte) 0x07;

    @DKValue(description = "车端:SPI非空闲状态")
    public static final byte SPI_BUSY = (byte) 0x08;

    @DKValue(description = "车端:SE复位应答失败")
    public static final byte SE_RESET_ANSWER_ERR = (byte) 0x09;

    @DKValue(description = "车端:不支持APDU指令类型")
    public static final byte NO_SUPPORT_APDU = (byte) 0x0A;

    @DKValue(description = "车端:有效期校验失败")
    public static final byte USE_TIME_CHECK_ERR = (byte) 0x0B;

    @DKValue(description = "车端:获取时间失败")
    public static final byte GET_TIME_ERR = (byte) 0x0C;

    @DKValue(description = "车端:设置时间失败")
    public static final byte SET_TIME_ERR = (byte) 0x0D;

    @DKValue(description = "车端:参数项输入错误")
    public static final byte INPUT_PARM_ERR = (byte) 0x0E;

    /**
     * Separate from RTC_TIME_FORMAT_ERR (0x12) and RTC_TIME_FORMAT_ERROR (0x46), each of which
     * returns its own text.
     */
    @DKValue(description = "车端:时间格式非法")
    public static final byte TIME_FORMAT_ERR = (byte) 0x0F;

    /**
     * Means the same as KEY_TIMEOUT_ERROR at 0x61, but each code returns only its own text.
     */
    @DKValue(description = "车端:钥匙过期")
    public static final byte KEY_OUT_TIMD = (byte) 0x10;

    @DKValue(description = "车端:车控指令检查失败")
    public static final byte VEHICLE_CTRL_ERR = (byte) 0x11;

    @DKValue(description = "车端:RTC时间格式有误")
    public static final byte RTC_TIME_FORMAT_ERR = (byte) 0x12;

    @DKValue(description = "车端:T=1*入参有误")
    public static final byte T_PARM_ERR = (byte) 0x13;

    @DKValue(description = "车端:SE无响应，需要重新复位")
    public static final byte SE_NO_RESPONSE_ERROR = (byte) 0x14;

    @DKValue(description = "车端:SPI接口返回异常")
    public static final byte SPI_RETURN_ERROR = (byte) 0x15;

    @DKValue(description = "车端:T=1*入参越界")
    public static final byte T_PARM_INDEX_OUT = (byte) 0x16;

    @DKValue(description = "车端:T=1*resyncs次数达到上限")
    public static final byte T_PARM_OUT_OF_LIMIT = (byte) 0x17;

    @DKValue(description = "车端:激活条件判断不满足")
    public static final byte T_PARM_ACTIVATE_OUT_OF_LIMIT = (byte) 0x18;

    /**
     * The descriptions for codes 0x20 to 0x25 have no 车端 prefix and are returned exactly as
     * written.
     */
    @DKValue(description = "帧序列错误")
    public static final byte FRAME_INDEX_ERR = (byte) 0x20;

    @DKValue(description = "流水号错误")
    public static final byte SERIAL_ERR = (byte) 0x21;

    @DKValue(description = "包长度与实际长度不符")
    public static final byte PACK_LEN_ERR = (byte) 0x22;

    @DKValue(description = "包长度超出最大接收缓存")
    public static final byte PACK_LEN_MAX_CACHE_ERR = (byte) 0x23;

    @DKValue(description = "组包校验长度错误")
    public static final byte PACK_CHECK_ERR = (byte) 0x24;

    @DKValue(description = "消息ID不支持或者分包数据丢包")
    public static final byte MSG_ID_ERROR_OR_LEFT_PACK = (byte) 0x25;

    /**
     * A block with no gaps from 0x30 to 0x48.
     */
    @DKValue(description = "车端:输入参数错误")
    public static final byte SOFT_INPUT_ERR = (byte) 0x30;

    @DKValue(description = "车端:CMPK灌装失败")
    public static final byte CMPK_KEY_ERROR = (byte) 0x31;

    @DKValue(description = "车端:CMPK获取失败")
    public static final byte CMPK_KEY_GET_ERROR = (byte) 0x32;

    @DKValue(description = "车端:SDK状态错误")
    public static final byte SDK_STATE_ERROR = (byte) 0x33;

    @DKValue(description = "车端:获取SEID输入参数错误")
    public static final byte SEID_PARAM_ERROR = (byte) 0x34;

    @DKValue(description = "车端:计算VCKinfo的消息摘要错误")
    public static final byte VCK_INFO_ERROR = (byte) 0x35;

    @DKValue(description = "车端:计算DK（VCK）失败")
    public static final byte DK_ERROR = (byte) 0x36;

    @DKValue(description = "车端:SK（会话密钥）计算失败")
    public static final byte SK_ERROR = (byte) 0x37;

    @DKValue(description = "车端:SSC（会话计数器）计算失败")
    public static final byte SSC_ERROR = (byte) 0x38;

    /**
     * Its text is the same as PKI_ATUH_FAILED at 0x53, so only the hex suffix from
     * getErrorDescription tells them apart.
     */
    @DKValue(description = "车端:验签失败")
    public static final byte AUTH_CHECK_ERROR = (byte) 0x39;

    @DKValue(description = "车端:AES加密失败")
    public static final byte AES_ENCRYPT_ERROR = (byte) 0x3A;

    @DKValue(description = "车端:AES解密失败")
    public static final byte AES_DECRYPT_ERROR = (byte) 0x3B;

    @DKValue(description = "车端:eIV计算失败")
    public static final byte EIV_ERROR = (byte) 0x3C;

    @DKValue(description = "车端:AES_CMAC结算错误")
    public static final byte AES_CMAC_ERROR = (byte) 0x3D;

    @DKValue(description = "车端:SESSION数据不合法 AUTH释放的挑战码")
    public static final byte SESSION_DATA_ERROR = (byte) 0x3E;

    @DKValue(description = "车端:CMAC校验失败")
    public static final byte CMAC_CHECK_ERROR = (byte) 0x3F;

    @DKValue(description = "车端:SDK初始化失败")
    public static final byte SDK_INIT_ERROR = (byte) 0x40;

    @DKValue(description = "车端:密钥存储失败")
    public static final byte KEY_STORE_ERROR = (byte) 0x41;

    @DKValue(description = "车端:密钥读取失败")
    public static final byte KEY_READ_ERROR = (byte) 0x42;

    @DKValue(description = "车端:钥匙期限无效")
    public static final byte KEY_TIME_INVALID = (byte) 0x43;

    @DKValue(description = "车端:RTC校时失败")
    public static final byte RTC_CHECK_ERROR = (byte) 0x44;

    @DKValue(description = "车端:VCKinfo格式错误")
    public static final byte VCK_FORMAT_ERROR = (byte) 0x45;

    @DKValue(description = "车端:RTC校时数据格式错误")
    public static final byte RTC_TIME_FORMAT_ERROR = (byte) 0x46;

    @DKValue(description = "车端:不支持TAG类型")
    public static final byte TAG_TYPE_ERROR = (byte) 0x47;

    @DKValue(description = "车端:车控权限不足")
    public static final byte COMMAND_PERMISSION_ERROR = (byte) 0x48;

    /**
     * 0x60, 0x61 and 0x6E are declared before the 0x51 to 0x58 block; the scan matches by value,
     * so this order has no effect.
     */
    @DKValue(description = "车端:钥匙未生效")
    public static final byte KEY_UNENFORCED_ERROR = (byte) 0x60;

    @DKValue(description = "车端:钥匙已过期")
    public static final byte KEY_TIMEOUT_ERROR = (byte) 0x61;

    @DKValue(description = "车端:车辆未激活")
    public static final byte VEHICLE_NOT_ENABLE = (byte) 0x6E;

    /**
     * 0x51 through 0x58 form a contiguous block.
     */
    @DKValue(description = "车端:数据结构错误")
    public static final byte PKI_STRUCT_ERROR = (byte) 0x51;

    @DKValue(description = "车端:空间不足")
    public static final byte PKI_SAPCE_NOT_ENOUGH = (byte) 0x52;

    @DKValue(description = "车端:验签失败")
    public static final byte PKI_ATUH_FAILED = (byte) 0x53;

    @DKValue(description = "车端:密文数据校验错误")
    public static final byte PKI_CIPH_CHECK_FAILED = (byte) 0x54;

    @DKValue(description = "车端:安全状态不满足")
    public static final byte PKI_NOT_SAFTY = (byte) 0x55;

    @DKValue(description = "车端:获取的TAG数据不存在/指纹对应的证书不存在")
    public static final byte PKI_FP_CERTS_NOT_EXISTED = (byte) 0x56;

    @DKValue(description = "车端:证书已过期")
    public static final byte PKI_CERT_EXPIRED = (byte) 0x57;

    @DKValue(description = "车端:证书链查询失败")
    public static final byte PKI_CHAIN_CHECK_FAILED = (byte) 0x58;

    /**
     * Declared last, though its value 0x1A is below the 0x20 block. Nearby codes such as 0x19 and
     * 0x1B have no field and get an empty description.
     */
    @DKValue(description = "车端:TBOX已休眠处于紧急模式")
    public static final byte VEHICLE_TBOX_STATE_OF_EMERGENCY = (byte) 0x1A;
    /**
     * 通过错误码获取该错误码的说明
     *
     * @param clientCode 错误码
     * @return 该错误码的说明
     */
    public static String getExceptionDescription(byte clientCode) {
        // Stays empty when no annotated field holds the code.
        String des = "";
        Class<ClientAnswerCode> clz = ClientAnswerCode.class;
        Field[] fields = clz.getDeclaredFields();

        try {
            for (Field field : fields) {
                // Fields without DKValue are skipped, so only the annotated constants can match.
                DKValue info = field.getAnnotation(DKValue.class);
                if (null == info) {
                    continue;
                }

                // For a static field the argument to get is ignored. The boxed Byte equals the
                // boxed clientCode only when both are Byte with the same value, so an annotated
                // field of another type, such as int, would never match. No two fields share a
                // value, so the break only ends the scan early.
                if (field.get(clz).equals(clientCode)) {
                    des = info.description();
                    break;
                }
            }
        } catch (IllegalAccessException e) {
            // When field access fails the error is logged, and the description returned stays
            // empty because a match would already have ended the loop.
            LogUtils.e(ClientAnswerCode.class, e);
        }
        return des;
    }

    /**
     * 通过错误码获取该错误码包括错误码在内的说明
     *
     * @param clientCode 错误码
     * @return 该错误码的说明
     */
    public static String getErrorDescription(byte clientCode) {
        // Masking with 0xFF keeps negative bytes unsigned: (byte) 0x90 gives 90 rather than a
        // sign-extended value, and 0x0A gives a, which is padded to 0a below.
        String codeString = Integer.toHexString(clientCode & 0xFF);
        if (codeString.length() == 1) {
            codeString = "0" + codeString;
        }
        // Example: INPUT_ERR gives its description followed by 错误码: 0x02, while a code with no
        // field, such as 0x19, gives only 错误码: 0x19.
        return getExceptionDescription(clientCode) + "错误码: 0x" + codeString;
    }
}
