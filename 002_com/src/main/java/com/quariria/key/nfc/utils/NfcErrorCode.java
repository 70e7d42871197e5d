/*
 * Translates error codes returned by the phone maker's wallet into this SDK's own integer codes
 * and text descriptions. Each public static int constant is an SDK code, and its
 * NfcErrorAnnotation records the matching vendor code for each brand plus a description.
 * getErrorMsg reads those annotations through reflection and uses the Hardware brand checks to
 * pick which vendor column to compare. getDesc does the reverse lookup, from an SDK code to its
 * description, and getErrorMsg uses it when the caller gives no message. Both methods rely only on
 * the constants and annotations in this class and keep no other state.
 */
package com.quariria.key.nfc.utils;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.util.Hardware;

import java.lang.reflect.Field;

@Keep
public class NfcErrorCode {


    /**
     * The result of getErrorMsg, a code and message pair. Its fields are public and mutable
     * because getErrorMsg overwrites them in place whenever an annotation matches.
     */
    public static class ErrorMessage {

        public ErrorMessage(int code, String message) {
            this.message = message;
            this.code = code;
        }

        /**
         * Holds the caller's message, or the getDesc fallback, until a matching annotation
         * replaces it with that constant's description.
         */
        public String message;

        public int code;
    }

    /**
     * Maps a wallet vendor code to the SDK code declared by the annotations, based on the current device brand.
     */
    public static ErrorMessage getErrorMsg(int code, String message) {

        // Blank or null messages are filled by treating the incoming code as an SDK code. Because
        // the incoming value is usually a vendor code, this often finds nothing and leaves an
        // empty string, which a match below then replaces.
        if (TextUtils.isEmpty(message)) {
            message = getDesc(code);
        }

        ErrorMessage errorMessage = new ErrorMessage(code, message);
        try {
            // Loads the class by its full literal name rather than through a class literal, so a
            // wrong name surfaces as an exception that the catch below logs.
            Class cls = Class.forName("com.quariria.key.nfc.utils.NfcErrorCode");
            Field[] fields = cls.getDeclaredFields();

            // The loop has no break, so every matching field overwrites the result again. When two
            // constants carry the same vendor code for the current brand, the last one in the
            // array wins. The reflection API does not specify the order of that array.
            for (Field f : fields) {

                if (f.isAnnotationPresent(NfcErrorAnnotation.class)) {
                    NfcErrorAnnotation nfcErrorAnnotation = f.getAnnotation(NfcErrorAnnotation.class);

                    // A column is compared only when the device reports that brand. On a vivo
                    // device, getErrorMsg(1403, msg) matches NFC_WALLET_VERSION_LOWER and returns
                    // code 20102, while the same 1403 on a Huawei device matches nothing here.
                    if (Hardware.isVivo() && nfcErrorAnnotation.vivoCode() == code) {
                        // The fields are static, so the object argument to getInt is ignored. The
                        // value read is the SDK code that gets returned.
                        errorMessage.code = f.getInt(cls);
                        errorMessage.message = nfcErrorAnnotation.des();
                    }

                    if (Hardware.isHuaWei() && nfcErrorAnnotation.hwCode() == code) {
                        errorMessage.code = f.getInt(cls);
                        errorMessage.message = nfcErrorAnnotation.des();
                    }

                    if (Hardware.isXiaoMi() && nfcErrorAnnotation.xmCode() == code) {
                        errorMessage.code = f.getInt(cls);
                        errorMessage.message = nfcErrorAnnotation.des();
                    }

                    if (Hardware.isOppo() && nfcErrorAnnotation.oppoCode() == code) {
                        errorMessage.code = f.getInt(cls);
                        errorMessage.message = nfcErrorAnnotation.des();
                    }
                }

            }


        } catch (Exception e) {
            // Any reflection failure is only logged, under the Response class name as the tag.
            // Whatever the result held at that point is still returned.
            LogUtils.e(Response.class.getSimpleName(), e.toString());
        }
        // With no match, the result keeps the caller's code unchanged and the caller's message, or
        // the getDesc fallback, which may be an empty string.
        return errorMessage;

    }

    /**
     * Returns the description of the first constant whose value equals the given code, or an empty string.
     */
    public static String getDesc(int value) {

        // Scans every declared field for an SDK code equal to the value, then reads the
        // description from that field's annotation.
        Class<NfcErrorCode> nfcErrorCodeClass = NfcErrorCode.class;
        Field[] fields = nfcErrorCodeClass.getDeclaredFields();

        Field field = null;
        for (Field f : fields) {
            // The sentinel stays -1 only if getInt throws, and in that case the field is compared
            // as -1.
            int sd = -1;
            try {
                sd = f.getInt(nfcErrorCodeClass);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Stops at the first field with this value. Codes 20226 and 20228 are each shared by
            // two constants whose descriptions are identical, so either one gives the same text.
            if (sd == value) {
                field = f;
                break;
            }
        }

        // The result is an empty string when no constant has the value, or when the matching
        // constant has no annotation, as with the ERROR_SIM codes.
        if (field != null) {
            NfcErrorAnnotation annotation = field.getAnnotation(NfcErrorAnnotation.class);
            if (annotation != null) {
                return annotation.des();
            }
        }
        return "";

    }


    //////////////////////////公共错误码///////////////////////////////////////

    @NfcErrorAnnotation(vivoCode = 0, oppoCode = 0, hwCode = 0, xmCode = 0, des = "Success")
    public static final int NFC_OK = 0x0;

    /**
     * For codes 20000 to 20008, every brand column equals the SDK code, so these pass through
     * getErrorMsg unchanged apart from their message.
     */
    @NfcErrorAnnotation(vivoCode = 20000, oppoCode = 20000, hwCode = 20000, xmCode = 20000, des = "服务端异常")
    public static final int NFC_INVALID_SERVICE = 20000;

    @NfcErrorAnnotation(vivoCode = 20001, oppoCode = 20001, hwCode = 20001, xmCode = 20001, des = "当前用户不是车主")
    public static final int CURRENT_USER_NOT_OWNER = 20001;

    @NfcErrorAnnotation(vivoCode = 20002, oppoCode = 20002, hwCode = 20002, xmCode = 20002, des = "已在其他设备开通")
    public static final int OTHER_DEVICE_HAS_ENABLE = 20002;

    @NfcErrorAnnotation(vivoCode = 20003, oppoCode = 20003, hwCode = 20003, xmCode = 20003, des = "卡片无效，请重新开通")
    public static final int NFC_KEY_IS_INVALID = 20003;

    @NfcErrorAnnotation(vivoCode = 20004, oppoCode = 20004, hwCode = 20004, xmCode = 20004, des = "当前设备已开通NFC钥匙")
    public static final int NFC_KEY_IS_EXIST = 20004;

    /**
     * A vendor code of 1020 from any of the four brands becomes 20005, not 20005 itself. Calling
     * getErrorMsg(20005, msg) therefore matches nothing here.
     */
    @NfcErrorAnnotation(vivoCode = 1020, oppoCode = 1020, xmCode = 1020, hwCode = 1020, des = "SDK参数错误")
    public static final int NFC_INVALID_PARAM = 20005;

    @NfcErrorAnnotation(vivoCode = 20006, oppoCode = 20006, xmCode = 20006, hwCode = 20006, des = "SDK网络不可用")
    public static final int NFC_INVALID_NETWORK = 20006;

    @NfcErrorAnnotation(vivoCode = 20007, oppoCode = 20007, xmCode = 20007, hwCode = 20007, des = "未安全初始化")
    public static final int NFC_NOT_INIT = 20007;

    @NfcErrorAnnotation(vivoCode = 20008, oppoCode = 20008, xmCode = 20008, hwCode = 20008, des = "当前设备未开通NFC钥匙")
    public static final int NOW_DEVICE_NOT_ENABLE_NFC_KEY = 20008;

    /**
     * These two constants give no Huawei code, so a Huawei 998 or 999 is not mapped by them.
     */
    @NfcErrorAnnotation(vivoCode = 998, oppoCode = 998, xmCode = 998, des = "SDK通用错误")
    public static final int NFC_WALLET_COMMON_ERROR = 20100;

    @NfcErrorAnnotation(vivoCode = 999, oppoCode = 999, xmCode = 999, des = "未安装钱包")
    public static final int NFC_WALLET_NOT_INSTALL = 20101;

    @NfcErrorAnnotation(vivoCode = 1403, xmCode = 1000, oppoCode = 1000, hwCode = 93006, des = "钱包版本过低")
    public static final int NFC_WALLET_VERSION_LOWER = 20102;

    @NfcErrorAnnotation(vivoCode = 1005, oppoCode = 10011, hwCode = 93008, des = "钱包未同意用户协议")
    public static final int NFC_WALLET_NOT_AGREE = 20103;

    @NfcErrorAnnotation(vivoCode = 1006, oppoCode = 10006, hwCode = 93007, des = "钱包未登录")
    public static final int NFC_WALLET_NOT_LOGIN = 20104;

    @NfcErrorAnnotation(vivoCode = 997, oppoCode = 997, xmCode = 997, hwCode = 997, des = "钱包响应超时")
    public static final int NFC_WALLET_RESPONSE_TIMEOUT = 20105;

    @NfcErrorAnnotation(vivoCode = 1002, oppoCode = 10002, xmCode = 2, des = "钱包网络不可用")
    public static final int ERROR_WALLET_INVALID_NETWORK = 20106;

    /**
     * On Xiaomi, -2 maps here to 20107, while -1 maps to DEFAULT_VALUE (20300). On vivo, -1 maps
     * here.
     */
    @NfcErrorAnnotation(vivoCode = -1, xmCode = -2, hwCode = 90099, des = "未知错误")
    public static final int ERROR_UNKNOWN = 20107;

    /**
     * Parameter errors from all four brands, each with its own number (vivo 1001, oppo 10001,
     * Xiaomi 1, Huawei 93005), collapse into SDK code 20108.
     */
    @NfcErrorAnnotation(vivoCode = 1001, oppoCode = 10001, xmCode = 1, hwCode = 93005, des = "参数错误")
    public static final int ERROR_HW_CODE_93005 = 20108;

    @NfcErrorAnnotation(vivoCode = 1003, oppoCode = 10003, xmCode = 31, des = "NFC未开启")
    public static final int ERROR_NFC_DISABLED = 20109;

    @NfcErrorAnnotation(vivoCode = 1404, hwCode = 90001, des = "已达到最大开卡数量")
    public static final int ERROR_HAS_MAXIMUM_CAR = 20110;

    @NfcErrorAnnotation(vivoCode = 1010, xmCode = 16, des = "服务器应答错误")
    public static final int ERROR_SERVER_RESPONSE = 20111;


    /**
     * This constant gives only Oppo and Xiaomi columns. For vivo and Huawei, the lookup never
     * returns this code.
     */
    @NfcErrorAnnotation(oppoCode = 10101, xmCode = 13, des = "获取CPLC失败")
    public static final int ERROR_GET_CPLC = 20112;


    /**
     * The four brands use unrelated numbers for the unsupported device case, and each of them
     * resolves to 20113.
     */
    @NfcErrorAnnotation(vivoCode = 1007, oppoCode = 263011, xmCode = 80002, hwCode = 91019, des = "设备不支持开通NFC钥匙")
    public static final int ERROR_DEVICE_NOT_SUPPORT_NFC = 20113;


    /**
     * vivo 1099 also appears on DATA_WALLET_ERROR (20404). On a vivo device, the result is
     * whichever of the two comes later in the field array.
     */
    @NfcErrorAnnotation(vivoCode = 1099, oppoCode = 10099, des = "钱包系统内部错误")
    public static final int WALLET_INNER_ERROR = 20114;

    // <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<华为钱包错误码>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    @NfcErrorAnnotation(hwCode = 90002, des = "查询是否可添加该类型Pass失败")
    public static final int ERROR_HW_CODE_90002 = 20201;

    /**
     * Each constant in this block sets only hwCode, so it can be returned only when
     * Hardware.isHuaWei() is true.
     */
    @NfcErrorAnnotation(hwCode = 90004, des = "PassType添加已达到最大数量")
    public static final int ERROR_HW_CODE_90004 = 20202;

    @NfcErrorAnnotation(hwCode = 90009, des = "卡劵包超过最大限制")
    public static final int ERROR_HW_CODE_90009 = 20203;

    @NfcErrorAnnotation(hwCode = 91002, des = "Pass包为空或字段不全")
    public static final int ERROR_HW_CODE_91002 = 20204;


    @NfcErrorAnnotation(hwCode = 91003, des = "文件保存失败")
    public static final int ERROR_HW_CODE_91003 = 20205;


    @NfcErrorAnnotation(hwCode = 91004, des = "用户取消操作")
    public static final int ERROR_HW_CODE_91004 = 20206;


    @NfcErrorAnnotation(hwCode = 91008, des = "PassType对应的Group为空")
    public static final int ERROR_HW_CODE_91008 = 20207;

    @NfcErrorAnnotation(hwCode = 91009, des = "白卡申领失败")
    public static final int ERROR_HW_CODE_91009 = 20208;

    /**
     * Huawei code 91010 maps to SDK code 20209.
     */
    @NfcErrorAnnotation(hwCode = 91010, des = "Pass包验签失败")
    public static final int ERROR_HW_CODE_ = 20209;


    @NfcErrorAnnotation(hwCode = 91011, des = "获取Token、设备标识ID失败")
    public static final int ERROR_HW_CODE_91011 = 20210;


    @NfcErrorAnnotation(hwCode = 91012, des = "创建文件夹失败")
    public static final int ERROR_HW_CODE_91012 = 20211;


    @NfcErrorAnnotation(hwCode = 91013, des = "Pass文件已存在")
    public static final int ERROR_HW_CODE_91013 = 20212;


    @NfcErrorAnnotation(hwCode = 92001, des = "签名有误")
    public static final int ERROR_HW_CODE_92001 = 20213;

    @NfcErrorAnnotation(hwCode = 92002, des = "获取临时公钥失败")
    public static final int ERROR_HW_CODE_92002 = 20214;


    @NfcErrorAnnotation(hwCode = 92003, des = "写卡失败")
    public static final int ERROR_HW_CODE_92003 = 20215;


    @NfcErrorAnnotation(hwCode = 92004, des = "非首次写卡, Reason不能为空")
    public static final int ERROR_HW_CODE_92004 = 20216;


    @NfcErrorAnnotation(hwCode = 92005, des = "用户未同意授权，请重新去授权")
    public static final int ERROR_HW_CODE_92005 = 20217;


    @NfcErrorAnnotation(hwCode = 90011, des = "当前用户非机主")
    public static final int ERROR_HW_CODE_90011 = 20218;


    @NfcErrorAnnotation(hwCode = 91015, des = "readerMatchValue已存在")
    public static final int ERROR_HW_CODE_91015 = 20219;

    @NfcErrorAnnotation(hwCode = 93001, des = "验签失败")
    public static final int ERROR_HW_CODE_93001 = 20220;


    @NfcErrorAnnotation(hwCode = 95001, des = "查询失败")
    public static final int ERROR_HW_CODE_95001 = 20221;


    @NfcErrorAnnotation(hwCode = 98003, des = "请求整体或部分字段值为空")
    public static final int ERROR_HW_CODE_98003 = 20222;


    @NfcErrorAnnotation(hwCode = 91001, des = "操作失败")
    public static final int ERROR_HW_CODE_91001 = 20223;


    @NfcErrorAnnotation(hwCode = 93009, des = "没有查询到对应的pass")
    public static final int ERROR_HW_CODE_93009 = 20224;

    @NfcErrorAnnotation(hwCode = 90010, des = "网络异常")
    public static final int ERROR_HW_CODE_90010 = 20225;


    /**
     * Shares SDK code 20226 with ERROR_HW_CODE_90015, so Huawei codes 90007 and 90015 both report
     * 20226 with the same text.
     */
    @NfcErrorAnnotation(hwCode = 90007, des = "该业务要求手机操作系统版本在EMUI10及以上，请先升级")
    public static final int ERROR_HW_CODE_90007 = 20226;

    @NfcErrorAnnotation(hwCode = 90015, des = "该业务要求手机操作系统版本在EMUI10及以上，请先升级")
    public static final int ERROR_HW_CODE_90015 = 20226;


    @NfcErrorAnnotation(hwCode = 90013, des = "当前手机操作系统版本及钱包版本过低，请先升级")
    public static final int ERROR_HW_CODE_90013 = 20227;


    /**
     * Shares SDK code 20228 with ERROR_HW_CODE_90008, so Huawei codes 90014 and 90008 both become
     * 20228.
     */
    @NfcErrorAnnotation(hwCode = 90014, des = "当前手机不支持该业务")
    public static final int ERROR_HW_CODE_90014 = 20228;

    @NfcErrorAnnotation(hwCode = 90008, des = "当前手机不支持该业务")
    public static final int ERROR_HW_CODE_90008 = 20228;

    //  <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<华为钱包错误码结束>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    ///<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<小米错误码开始>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    @NfcErrorAnnotation(xmCode = -1, des = "默认错误")
    public static final int DEFAULT_VALUE = 20300;

    /**
     * Each constant in this block sets only xmCode, so it takes effect only on a device where
     * Hardware.isXiaoMi() is true.
     */
    @NfcErrorAnnotation(xmCode = 3, des = "无法获取服务")
    public static final int ERROR_NOT_GET_SERVICE = 20301;

    @NfcErrorAnnotation(xmCode = 5, des = "登录失败")
    public static final int ERROR_LOGIN_FAILED = 20302;

    @NfcErrorAnnotation(xmCode = 7, des = "小米API授权错误")
    public static final int ERROR_AUTH_FAILED = 20303;

    @NfcErrorAnnotation(xmCode = 8, des = "APDU指令执行错误")
    public static final int ERROR_TRANSMIT_APDU = 20304;

    @NfcErrorAnnotation(xmCode = 10, des = "NFC错误")
    public static final int ERROR_NFC = 20305;

    @NfcErrorAnnotation(xmCode = 11, des = "执行线程被中断")
    public static final int ERROR_INTERRUPTED = 20306;

    @NfcErrorAnnotation(xmCode = 12, des = "IO异常")
    public static final int ERROR_IO_EXCEPTION = 20307;

    @NfcErrorAnnotation(xmCode = 14, des = "获取账号信息失败")
    public static final int ERROR_GET_ACCOUNT = 20308;

    @NfcErrorAnnotation(xmCode = 15, des = "获取设备信息时失败")
    public static final int ERROR_GET_DEVICE_INFO = 20309;


    @NfcErrorAnnotation(xmCode = 17, des = "操作不支持")
    public static final int ERROR_OPERATION_NOT_SUPPORT = 20310;


    /**
     * Xiaomi code 20 also appears on ERROR_OPPO_10008 (20502), so the field order decides whether
     * a Xiaomi 20 becomes 20311 or 20502.
     */
    @NfcErrorAnnotation(xmCode = 20, des = "没有权限")
    public static final int ERROR_NO_PERMISSION = 20311;


    @NfcErrorAnnotation(xmCode = 32, des = "SE受限")
    public static final int ERROR_SE_RESTRICTED = 20312;


    @NfcErrorAnnotation(xmCode = 33, des = "eSE Route关闭")
    public static final int ERROR_ESE_ROUTE_DISABLED = 20313;


    @NfcErrorAnnotation(xmCode = 2003, des = "卡不存在")
    public static final int ERROR_CARD_NOT_EXIST = 20314;


    @NfcErrorAnnotation(xmCode = 3007, des = "数据尚未准备好")
    public static final int DATA_NOT_READY = 20315;

    //  <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<小米错误码结束>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    //  <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    // VIVO钱包错误码
    //  <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    @NfcErrorAnnotation(vivoCode = 1004, des = "调用方没有被授权")
    public static final int DATA_VIVO_1004 = 20400;

    /**
     * Each constant in this block sets only vivoCode, and every number in it falls between 1004
     * and 1506.
     */
    @NfcErrorAnnotation(vivoCode = 1008, des = "无该接口访问权限")
    public static final int DATA_VIVO_1008 = 20401;

    @NfcErrorAnnotation(vivoCode = 1009, des = "网络异常，访问服务器所有接口失败")
    public static final int DATA_VIVO_1009 = 20402;

    @NfcErrorAnnotation(vivoCode = 1011, des = "eSE底层执行异常")
    public static final int DATA_ESE_EXCEPTION = 20403;

    /**
     * Duplicates the vivo 1099 mapping on WALLET_INNER_ERROR (20114). The field order decides
     * which SDK code a vivo 1099 yields.
     */
    @NfcErrorAnnotation(vivoCode = 1099, des = "钱包内部错误")
    public static final int DATA_WALLET_ERROR = 20404;

    @NfcErrorAnnotation(vivoCode = 1201, des = "服务器端该卡片未开通")
    public static final int DATA_CARD_NOT_ISSUE = 20405;

    @NfcErrorAnnotation(vivoCode = 1202, des = "服务器端卡片已开通，但是不是当前账号开通")
    public static final int DATA_VIVO_1202 = 20406;

    @NfcErrorAnnotation(vivoCode = 1203, des = "eSE查询卡信息失败")
    public static final int DATA_CARD_1203 = 20407;

    @NfcErrorAnnotation(vivoCode = 1301, des = "更新服务目前处维护状态")
    public static final int DATA_CARD_UPDATE_SERVER_NOT_READY = 20408;

    @NfcErrorAnnotation(vivoCode = 1302, des = "卡片未开通，更新服务不可用")
    public static final int DATA_UPDATE_SERVER_NOT_READY_NO_CARD = 20409;

    @NfcErrorAnnotation(vivoCode = 1303, des = "已有更新存疑订单，可调用更新接口重试")
    public static final int DATA_VIVO_ERROR_EXIST_DOUBT_ORDER = 20410;

    @NfcErrorAnnotation(vivoCode = 1304, des = "未知错误码，钱包方反馈不返回此错误码")
    public static final int DATA_VIVO_1304 = 20411;

    @NfcErrorAnnotation(vivoCode = 1401, des = "卡片服务目前处于维护状态")
    public static final int DATA_VIVO_1401 = 20412;

    @NfcErrorAnnotation(vivoCode = 1402, des = "未知错误码，钱包方反馈不返回此错误码")
    public static final int DATA_VIVO_1402 = 20413;

    @NfcErrorAnnotation(vivoCode = 1406, des = "卡片在服务器侧记录已开通")
    public static final int DATA_VIVO_1406 = 20414;

    @NfcErrorAnnotation(vivoCode = 1407, des = "目标卡片有开卡存疑订单，不再支持新开卡，(应直接调开卡接口重试)")
    public static final int DATA_VIVO_1407 = 20415;

    @NfcErrorAnnotation(vivoCode = 1408, des = "目标卡已有删卡存疑")
    public static final int DATA_VIVO_1408 = 20416;

    @NfcErrorAnnotation(vivoCode = 1409, des = "卡片已在服务器侧记录已开通并且非当前vivo 账号开通（应先删除卡片再开卡）")
    public static final int DATA_VIVO_1409 = 20417;

    @NfcErrorAnnotation(vivoCode = 1501, des = "卡片未开通，不能删卡")
    public static final int DATA_VIVO_1501 = 20418;

    @NfcErrorAnnotation(vivoCode = 1502, des = "已经有删卡流程，请稍后重试")
    public static final int DATA_VIVO_1502 = 20419;

    @NfcErrorAnnotation(vivoCode = 1503, des = "已经有开卡流程，不能删卡，请稍后重试")
    public static final int DATA_VIVO_1503 = 20420;

    @NfcErrorAnnotation(vivoCode = 1504, des = "已经有更新流程，不能删卡，请稍后重试")
    public static final int DATA_VIVO_1504 = 20421;

    @NfcErrorAnnotation(vivoCode = 1505, des = "当前账号非开卡时账号，请切换账号或删除卡片")
    public static final int DATA_VIVO_1505 = 20422;

    @NfcErrorAnnotation(vivoCode = 1506, des = "删卡服务器正在维护")
    public static final int DATA_VIVO_1506 = 20423;

    //  <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    // OPPO钱包错误码 20500 --- 20513 <<<<<<<<<<<<<<<<<<<<<<<<<<<<
    //  <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    @NfcErrorAnnotation(oppoCode = 10004, des = "调用方没有被授权，签名未加入白名单")
    public static final int ERROR_OPPO_10004 = 20500;

    /**
     * Each constant in this block sets only oppoCode, except ERROR_OPPO_10008, which also carries
     * a Xiaomi column.
     */
    @NfcErrorAnnotation(oppoCode = 10005, des = "钱包没有读取设备状态权限")
    public static final int ERROR_OPPO_10005 = 20501;

    @NfcErrorAnnotation(oppoCode = 10008, xmCode = 20, des = "无该接口访问权限")
    public static final int ERROR_OPPO_10008 = 20502;

    @NfcErrorAnnotation(oppoCode = 10009, des = "目标卡片不是本App支持的卡片")
    public static final int ERROR_OPPO_10009 = 20503;

    @NfcErrorAnnotation(oppoCode = 10010, des = "钱包不是默认付款应用")
    public static final int ERROR_OPPO_10010 = 20504;

    @NfcErrorAnnotation(oppoCode = 10082, des = "网络连接失败")
    public static final int ERROR_OPPO_10082 = 20505;

    @NfcErrorAnnotation(oppoCode = 10083, des = "服务不可用")
    public static final int ERROR_OPPO_10083 = 20506;

    @NfcErrorAnnotation(oppoCode = 10504, des = "指令执行失败")
    public static final int ERROR_OPPO_10504 = 20507;

    @NfcErrorAnnotation(oppoCode = 10505, des = "当前指令为空，请重新获取指令传递")
    public static final int ERROR_OPPO_10505 = 20508;

    @NfcErrorAnnotation(oppoCode = 10506, des = "请求指令失败1")
    public static final int ERROR_OPPO_10506 = 20509;

    /**
     * Oppo code 20201 equals the SDK value of ERROR_HW_CODE_90002. getErrorMsg(20201, "") on an
     * Oppo device first takes that Huawei description from getDesc, then the match here replaces
     * the code with 20510 and the message with this description.
     */
    @NfcErrorAnnotation(oppoCode = 20201, des = "访问接口无权限")
    public static final int ERROR_OPPO_20201 = 20510;

    @NfcErrorAnnotation(oppoCode = 20301, des = "默认返回错误码")
    public static final int ERROR_OPPO_20301 = 20511;

    @NfcErrorAnnotation(oppoCode = 10007, des = "机型不支持eSE芯片")
    public static final int ERROR_OPPO_10007 = 20512;

    /**
     * An Oppo vendor code of 9 becomes SDK code 20513.
     */
    @NfcErrorAnnotation(oppoCode = 9, des = "用户切换了oppo帐号,需要删除原有帐号下的车钥匙")
    public static final int ERROR_OPPO_9 = 20513;

    /**
     * These three codes have no annotation. getErrorMsg never maps to them, and getDesc returns an
     * empty string for them.
     */
    public static final int ERROR_SIM_20600 = 20600;

    public static final int ERROR_SIM_20601 = 20601;

    public static final int ERROR_SIM_20602 = 20602;
}
