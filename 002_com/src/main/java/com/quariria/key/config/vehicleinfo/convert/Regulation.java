/*
 * Describes the bit layout of a vehicle status frame and how each field becomes a value. Meta
 * gives the total frame length and the header length in bits. VehicleInfoConvertor walks the items
 * in order, tracking a running bit offset. Each item reads its raw bits through BytesSplitter,
 * applies up to two arithmetic steps, and can check the result against warning values. The fields
 * have no setters; VehicleItemBean's Gson mapping fills this type from JSON.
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

    /**
     * A freshly constructed Regulation has neither meta nor items, so it is invalid, and
     * VehicleInfoConvertor returns empty results for it.
     */
    public boolean isValid() {
        return null != meta && null != items && items.size() > 0;
    }

    public static class Meta {
        /*** 长度，位数 */
        public int length;
        /*** 固定协议头长度，位数 */
        public int headerLength;
        /*** 信息版本号 */
        public int version;
    }


    /**
     * One field of the frame; readValue only reads lengths of 1 to 8, 16 or 32 bits.
     */
    public static class Item {
        /*** 字段名称 */
        public String name;
        /*** 数据类型 placeholder表示占位,数据内容与其他无关 */
        public String type;
        /*** 长度，位数 */
        public int length;
        /*** 注释 */
        public String comment;
        /*** 算术符（+ - * /） */
        public String operator;
        /*** 系数1 */
        public double factor;

        /*** 算术符（+ - * /）2 */
        public String operator2;
        /*** 系数2 */
        public double factor2;

        /*** 单位（如温度摄氏度、华氏、运程mi、km、速度km/h、m/s等) */
        public String unit;
        /*** 提示类别，0:正常;1:报警,提示;2:故障，警告 */
        public int warnType;
        /*** 故障，警告时的数值 */
        public int[] warnValues;

        /**
         * Returns a map with "value" plus "desc" and "unit" when those are set. For a length of 0
         * or less it returns null, which stops VehicleInfoConvertor.convert.
         */
        public Map<String, Object> transform(byte[] data, int bitIndex) {
            if (length <= 0) {
                return null;
            }

            HashMap<String, Object> result = new HashMap<>();
            if (!TextUtils.isEmpty(comment)) {
                result.put("desc", comment);
            }
            if (!TextUtils.isEmpty(unit)) {
                result.put("unit", unit);
            }

            Object value = getTransformValue(data, bitIndex, length);
            result.put("value", value);
            return result;
        }

        /**
         * Returns warnType when the computed value, truncated to an int, equals an entry of
         * warnValues, and -1 otherwise. Example: raw 255 with operator "/" and factor 10 gives
         * 25.5, which is checked as 25.
         */
        public int getWarnResult(byte[] data, int bitIndex) {
            if (length <= 0) {
                return -1;
            }

            try {
                Object value = getTransformValue(data, bitIndex, length);

                int checkWarnValue = -1;
                // operateValue returns an Integer with no operator, a Double after one operator
                // and a Float after two, so each boxed type is unwrapped here.
                if (value instanceof Float) {
                    checkWarnValue = ((Float) value).intValue();
                } else if (value instanceof Double) {
                    checkWarnValue = ((Double) value).intValue();
                } else if (value instanceof Integer) {
                    checkWarnValue = (int) value;
                }

                if (!needWarn(checkWarnValue)) {
                    return -1;
                }

                return warnType;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return -1;
        }

        private Object getTransformValue(byte[] data, int bitIndex, int length) {
            int originalValue = readValue(data, bitIndex, length);

            return operateValue(originalValue);
        }

        /**
         * Any other length leaves the raw value 0. Lengths 1 to 7 read at the exact bit offset,
         * while 8, 16 and 32 round the offset up to a byte boundary.
         */
        private int readValue(byte[] data, int bitIndex, int length) {
            int originalValue = 0;
            switch (length) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    originalValue = BytesSplitter.getBitValueFromBitIndex(data, bitIndex, length);
                    break;
                case 8:
                    originalValue = BytesSplitter.getByteIntFromBitIndex(data, bitIndex);
                    break;
                case 16:
                    originalValue = BytesSplitter.getShortFromBitIndex(data, bitIndex);
                    break;
                case 32:
                    originalValue = BytesSplitter.getIntFromBitIndex(data, bitIndex);
                    break;
            }
            return originalValue;
        }

        /**
         * Example: raw 100 with operator "-" and factor 40 gives the Double 60.0. Adding operator2
         * "*" with factor2 0.5 gives the Float 30.0. An unrecognised first operator leaves the
         * result at 0.
         */
        private Object operateValue(int originalValue) {
            if (TextUtils.isEmpty(operator)) {
                return originalValue;
            }

            double result = 0;
            switch (operator) {
                case "+":
                    result = originalValue + factor;
                    break;
                case "-":
                    result = originalValue - factor;
                    break;
                case "*":
                    result = originalValue * factor;
                    break;
                case "/":
                    // A zero factor yields 0 instead of Infinity; the same holds for factor2
                    // below.
                    result = (factor == 0) ? 0 : (originalValue / factor);
                    break;
            }

            if (TextUtils.isEmpty(operator2)) {
                return result;
            }

            switch (operator2) {
                case "+":
                    result += factor2;
                    break;
                case "-":
                    result -= factor2;
                    break;
                case "*":
                    result *= factor2;
                    break;
                case "/":
                    result = (factor2 == 0) ? 0 : (result / factor2);
                    break;
            }

            return (float) result;
        }

        /**
         * With no warnValues there is never a warning; an exact match lets the caller report
         * warnType.
         */
        private boolean needWarn(int checkValue) {
            if (null == warnValues || warnValues.length == 0) {
                return false;
            }

            for (int item : warnValues) {
                if (item == checkValue) {
                    return true;
                }
            }

            return false;
        }

        /**
         * The match ignores case; VehicleInfoConvertor skips such items and only advances the
         * offset by their length.
         */
        public boolean isPlaceholder() {
            return "placeholder".equalsIgnoreCase(type);
        }
    }
}
