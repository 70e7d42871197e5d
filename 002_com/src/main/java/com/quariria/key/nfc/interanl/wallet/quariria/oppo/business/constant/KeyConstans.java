/*
 * Holds the codes for key operations; the add and delete pairs reuse the same values, 1 for a card
 * and 2 for a key.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.constant;

public class KeyConstans {
    public static final String QUERY_SING_DATA_BRAND_TYPE = "1";

    public final static int KEY_OPERATION_ADD_CARD = 1;
    public final static int KEY_OPERATION_ADD_KEY = 2;
    public final static int KEY_OPERATION_DELETE_CARD = 1;
    public final static int KEY_OPERATION_DELETE_KEY = 2;
}
