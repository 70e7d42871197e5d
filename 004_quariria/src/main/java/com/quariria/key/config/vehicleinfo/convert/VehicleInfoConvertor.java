/*
 * Decodes a raw status frame with a Regulation: convert returns each item's description map keyed
 * by item name, and getWarnResult collects the distinct positive warn types. Both require the
 * frame's size in bits to equal meta.length. They start reading at meta.headerLength bits and
 * advance by each item's length.
 */
package com.quariria.key.config.vehicleinfo.convert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VehicleInfoConvertor {
    public static Map<String, Map<String, Object>> convert(byte[] bytes, Regulation regulation) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        if (bytes == null || bytes.length == 0) {
            return result;
        }
        if (regulation == null || !regulation.isValid()) {
            return result;
        }

        // Example: a 20-byte frame is 160 bits, so meta.length must be 160, or an empty map is
        // returned.
        int vsL = bytes.length << 3;
        int vsLe = regulation.getMeta().length;
        if (vsL != vsLe) {
            return result;
        }

        int position = regulation.getMeta().headerLength;
        for (Regulation.Item item : regulation.getItems()) {
            // Placeholders only reserve bits and produce no entry.
            if (item.isPlaceholder()) {
                position += item.length;
                continue;
            }

            Map<String, Object> map = item.transform(bytes, position);
            if (map != null) {
                // An item sharing a name with an earlier one overwrites its entry.
                result.put(item.name, map);
                position += item.length;
            } else {
                // A null map comes from a non-positive length, so this item and all later ones are
                // left out of the result.
                break;
            }
        }
        return result;
    }

    public static ArrayList<Integer> getWarnResult(byte[] bytes, Regulation regulation) {
        ArrayList<Integer> warnResult = new ArrayList<>();
        if (bytes == null || bytes.length == 0) {
            return warnResult;
        }
        if (regulation == null || !regulation.isValid()) {
            return warnResult;
        }

        int vsL = bytes.length << 3;
        int vsLe = regulation.getMeta().length;
        if (vsL != vsLe) {
            return warnResult;
        }

        int position = regulation.getMeta().headerLength;
        for (Regulation.Item item : regulation.getItems()) {
            if (item.isPlaceholder()) {
                position += item.length;
                continue;
            }

            // Unlike convert, an item with a non-positive length does not stop the loop; it gives
            // -1 and is not added.
            int result = item.getWarnResult(bytes, position);
            if (result > 0 && !warnResult.contains(result)) {
                warnResult.add(result);
            }
            position += item.length;
        }
        return warnResult;
    }
}
