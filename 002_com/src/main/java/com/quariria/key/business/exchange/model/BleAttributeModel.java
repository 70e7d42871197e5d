/*
 * Empty model type with no fields or methods, so it carries no state.
 */
package com.quariria.key.business.exchange.model;

public class BleAttributeModel {
}
