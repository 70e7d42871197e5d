/*
 * Describes a status-frame layout: Meta gives the total length and the header length in bits, and
 * an ordered list of Items gives each field's bit length, a formula of up to two arithmetic steps
 * and its warning values. VehicleInfoConvertor walks the Items with a running bit position. Each
 * Item reads its field with BytesSplitter, applies its operators, and then either returns a
 * description map or checks the result against warnValues.
 */
package com.quariria.key.config.vehicleinfo.convert;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Regulation {
    private Meta meta;
    private ArrayList<Item> items;

    public Meta getMeta() {
        return meta;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public boolean isValid() {
        // A layout with no items is invalid, so the convertor returns an empty result for it.
        return meta != null && items != null && items.size() > 0;
    }

    public static class Item {
        public String name;
        public String type;
        public int length;
        public String operator;
        public double factor;
        public String operator2;
        public double factor2;
        public String comment;
        public String unit;
        public int warnType;
        public int[] warnValues;

        public Map<String, Object> transform(byte[] data, int index) {
            // A non-positive length returns null, which makes VehicleInfoConvertor.convert stop at
            // this item.
            if (length <= 0) {
                return null;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            if (!TextUtils.isEmpty(comment)) {
                map.put("desc", comment);
            }
            if (!TextUtils.isEmpty(unit)) {
                map.put("unit", unit);
            }
            // The value is an Integer, Double or Float depending on how many operators are set, as
            // chosen in operateValue.
            map.put("value", getTransformValue(data, index, length));
            return map;
        }

        public int getWarnResult(byte[] data, int index) {
            if (length <= 0) {
                return -1;
            }
            try {
                Object value = getTransformValue(data, index, length);
                int intValue = -1;
                // Float and Double results are truncated toward zero before comparing, so 12.9
                // matches a warn value of 12.
                if (value instanceof Float) {
                    intValue = (int) ((float) value);
                } else if (value instanceof Double) {
                    intValue = (int) ((double) value);
                } else if (value instanceof Integer) {
                    intValue = (int) value;
                }
                // Returns warnType on a match and -1 otherwise; the convertor keeps only positive
                // results.
                return needWarn(intValue) ? warnType : -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        private Object getTransformValue(byte[] data, int index, int length) {
            int value = readValue(data, index, length);
            return operateValue(value);
        }

        private int readValue(byte[] data, int index, int length) {
            int intValue = 0;
            // Lengths other than 1 to 8, 16 and 32 read as 0. The 8, 16 and 32 cases round index
            // up to a byte boundary, while 1 to 7 read bits within a single byte.
            switch (length) {
                case 8:
                    intValue = BytesSplitter.getByteIntFromBitIndex(data, index);
                    break;
                case 16:
                    intValue = BytesSplitter.getShortFromBitIndex(data, index);
                    break;
                case 32:
                    intValue = BytesSplitter.getIntFromBitIndex(data, index);
                    break;
                case 7:
                case 6:
                case 5:
                case 4:
                case 3:
                case 2:
                case 1:
                    intValue = BytesSplitter.getBitValueFromBitIndex(data, index, length);
                    break;
            }
            return intValue;
        }

        private Object operateValue(int value) {
            // Without an operator the raw int is returned boxed as Integer, with only operator set
            // a Double, and with both set a Float. Example: raw 100 with operator "*" and factor
            // 0.5 gives 50.0, then operator2 "-" with factor2 40 gives Float 10.0.
            if (TextUtils.isEmpty(operator)) {
                return value;
            }
            double valueDouble = 0;
            // An unrecognised operator string leaves valueDouble at 0, and division by a zero
            // factor also yields 0.
            switch (operator) {
                case "+":
                    valueDouble = value + factor;
                    break;
                case "-":
                    valueDouble = value - factor;
                    break;
                case "*":
                    valueDouble = value * factor;
                    break;
                case "/":
                    valueDouble = factor == 0 ? 0 : value / factor;
                    break;
            }

            if (TextUtils.isEmpty(operator2)) {
                return valueDouble;
            }
            switch (operator2) {
                case "+":
                    valueDouble += factor2;
                    break;
                case "-":
                    valueDouble -= factor2;
                    break;
                case "*":
                    valueDouble *= factor2;
                    break;
                case "/":
                    valueDouble = factor2 == 0 ? 0 : valueDouble / factor2;
                    break;
            }
            return (float) valueDouble;
        }

        private boolean needWarn(int value) {
            // With no configured warn values this item never warns.
            if (warnValues == null || warnValues.length == 0) {
                return false;
            }
            for (int warnValue : warnValues) {
                if (warnValue == value) {
                    return true;
                }
            }
            return false;
        }

        public boolean isPlaceholder() {
            return "placeholder".equalsIgnoreCase(type);
        }
    }

    public static class Meta {
        public int version;
        public int length;
        public int headerLength;
    }
}
