/*
 * Holds integer operation codes and string key names as compile-time constants. Because they are
 * static final literals, classes that read them copy the values in at compile time, so changing a
 * value needs those classes rebuilt as well.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.constant;

public class KeyConstants {
    public final static int KEY_OPERATION_ADD_CARD = 1;
    public final static int KEY_OPERATION_ADD_KEY = 2;

    public final static String KEY_CARD_TYPE = "keyCardType";
    public final static String KEY_PRODUCT_ID = "productId";
    public final static String KEY_SP_ID = "spId";
    public final static String KEY_ACTION_TYPE = "actionType";
    public final static String KEY_TOKEN = "token";
    public final static String KEY_CARD_NAME = "cardName";
    public final static String KEY_EXTRA_DATA = "extraData";

    public final static String KEY_AID = "aid";

    public final static String QUERY_SING_DATA_BRAND_TYPE = "2";
}
