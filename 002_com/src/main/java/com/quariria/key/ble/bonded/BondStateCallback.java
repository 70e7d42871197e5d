package com.quariria.key.ble.bonded;

/**
 * The default does nothing. The checkers fall back to it when no callback was set.
 */
public class BondStateCallback {
    /**
     *
     * @param bleBondState 配对状态
     *                         BOND_BONDED：已经配对
     *                         BOND_UNDEFINED：未配对
     */
    public void onBondStateResult(@BleBondState int bleBondState){
        // do nothing
    }
}
