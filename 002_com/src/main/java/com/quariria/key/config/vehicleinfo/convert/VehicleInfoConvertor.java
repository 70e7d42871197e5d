/*
 * Decodes a vehicle status frame using a Regulation layout. Both methods return an empty result
 * for null or empty bytes, for an invalid regulation, or when the frame size in bits differs from
 * meta.length. Otherwise they start at bit headerLength, skip placeholder items and advance the
 * offset by each item's length. convert collects each item's value map by name; getWarnResult
 * collects distinct warning types.
 */
package com.quariria.key.config.vehicleinfo.convert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VehicleInfoConvertor {
    public static Map<String, Map<String, Object>> convert(byte[] vehicleInfoBytes, Regulation regulation) {
        HashMap<String, Map<String, Object>> result = new HashMap<>();
        if (null == vehicleInfoBytes || vehicleInfoBytes.length == 0) {
            return result;
        }

        if (null == regulation || !regulation.isValid()) {
            return result;
        }

        // Example: a 20-byte frame is accepted only when meta.length is 160.
        if ((vehicleInfoBytes.length * 8) != regulation.getMeta().length) {
            return result;
        }

        int index = 0;
        index += regulation.getMeta().headerLength;
        for (Regulation.Item item : regulation.getItems()) {
            if (item.isPlaceholder()) {
                index += item.length;
                continue;
            }
            Map<String, Object> infoItem = item.transform(vehicleInfoBytes, index);
            // An item with a length of 0 or less ends decoding, and the items decoded before it
            // are kept.
            if (null == infoItem) {
                break;
            }

            // A later item with the same name replaces the earlier entry.
            result.put(item.name, infoItem);

            index += item.length;
        }

        return result;
    }

    public static ArrayList<Integer> getWarnResult(byte[] vehicleInfoBytes, Regulation regulation) {
        ArrayList<Integer> result = new ArrayList<>();
        if (null == vehicleInfoBytes || vehicleInfoBytes.length == 0) {
            return result;
        }

        if (null == regulation || !regulation.isValid()) {
            return result;
        }

        if ((vehicleInfoBytes.length * 8) != regulation.getMeta().length) {
            return result;
        }

        int index = 0;
        index += regulation.getMeta().headerLength;
        for (Regulation.Item item : regulation.getItems()) {
            if (item.isPlaceholder()) {
                index += item.length;
                continue;
            }
            // Unlike convert, an item with a length of 0 or less does not stop this walk; its -1
            // is simply ignored.
            int warnItem = item.getWarnResult(vehicleInfoBytes, index);
            // Only positive types are kept, so -1 and a warnType of 0 are both dropped. Each type
            // appears once, in the order first seen.
            if (warnItem > 0 && !result.contains(warnItem)) {
                result.add(warnItem);
            }

            index += item.length;
        }

        return result;
    }
}
