/*
 * A subclass that keeps the generic type List<PhysicalCardBean> available to Gson at runtime.
 */
package com.quariria.key.nfc.interanl.dk.command;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.nfc.interanl.dk.bean.PhysicalCardBean;

import java.util.List;

final class PhysicalCardListTypeToken extends TypeToken<List<PhysicalCardBean>> {
}
