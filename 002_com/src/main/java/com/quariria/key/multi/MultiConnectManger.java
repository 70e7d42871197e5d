/*
 * Lazily created singleton subclass of BaseMultiton whose generate override supplies new
 * MultiConnect objects.
 */
package com.quariria.key.multi;

import com.quariria.key.framework.BaseMultiton;

public class MultiConnectManger extends BaseMultiton<MultiConnect> {

    /**
     * The nested holder class is initialised on first getInstance, which gives thread-safe lazy
     * creation under JVM class-loading rules.
     */
    private static class Holder {
        private static MultiConnectManger holder = new MultiConnectManger();
    }

    public static MultiConnectManger getInstance() {
        return Holder.holder;
    }


    @Override
    protected MultiConnect generate() {
        return new MultiConnect();
    }
}
