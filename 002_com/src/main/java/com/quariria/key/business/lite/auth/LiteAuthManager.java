/*
 * Exposes one lazily created manager through a holder class, and its generate override supplies
 * fresh LiteAuth objects to the BaseMultiton parent.
 */
package com.quariria.key.business.lite.auth;

import com.quariria.key.framework.BaseMultiton;

public class LiteAuthManager extends BaseMultiton<LiteAuth> {

    private static class Holder {
        private static LiteAuthManager holder = new LiteAuthManager();
    }

    public static LiteAuthManager getInstance() {
        return Holder.holder;
    }

    @Override
    protected LiteAuth generate() {
        return new LiteAuth();
    }
}
