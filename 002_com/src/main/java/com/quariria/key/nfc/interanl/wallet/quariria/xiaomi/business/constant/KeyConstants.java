/*
 * Map keys under which the card-operation calls store their constructor arguments in the parameter
 * map passed through the repository to the wallet API.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant;

public class KeyConstants {
    public static final String KEY_PRODUCT_ID = "productId";
    public static final String KEY_SP_ID = "spId";

    public static final String KEY_TOKEN = "token";
    public static final String KEY_AID = "aid";

    public static final String KEY_CARD_TYPE = "keyCardType";
    public static final String KEY_CARD_NAME = "cardName";
    public static final String KEY_EXTRA_DATA = "extraData";
    public static final String KEY_ACTION_TYPE = "actionType";


}
