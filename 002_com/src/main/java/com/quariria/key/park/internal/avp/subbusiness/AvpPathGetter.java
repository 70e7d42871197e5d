package com.quariria.key.park.internal.avp.subbusiness;

import com.quariria.key.park.internal.avp.subbusiness.bean.AvpPathInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 此类主要用于记录 queryPath 时车端返回的路径
 */

public class AvpPathGetter {

    /**
     * Holds the paths parsed by the most recent get() call that had valid data.
     */
    private final CopyOnWriteArrayList<AvpPathInfo> avpPaths = new CopyOnWriteArrayList<>();

    public List<AvpPathInfo> get(byte[] data) {

        // Needs at least 32 bytes: bytes 0-29 hold ten 3-byte path records and bytes 30-31 the
        // match-GPS bitmask. Shorter or null data returns the list unchanged.
        if (data != null && data.length >= 32) {
            byte[] routeInfo = new byte[30];

            System.arraycopy(data, 0, routeInfo, 0, 30);
            avpPaths.clear();

            // 多条路径解析
            for (int i = 0; i < routeInfo.length; i = i + 3) {
                AvpPathInfo avpPath = new AvpPathInfo();
                // Record byte 0 holds the path id in its low nibble and depress in its high
                // nibble. Byte 1 packs four 2-bit fields, and byte 2 is a length of 0-255.
                avpPath.setPathId(routeInfo[i] & 0x0F);
                avpPath.setDepress((routeInfo[i] >> 4) & 0x0F);
                avpPath.setParkingType(routeInfo[i + 1] & 0x03);
                avpPath.setLotType((routeInfo[i + 1] >> 2) & 0x03);
                avpPath.setStatus((routeInfo[i + 1] >> 4) & 0x03);
                avpPath.setSource((routeInfo[i + 1] >> 6) & 0x03);
                avpPath.setLength(routeInfo[i + 2] & 0x00FF);

                // Path id 0 marks an empty slot, and that slot is skipped.
                if (avpPath.getPathId() > 0) {
                    avpPaths.add(avpPath);
                }
            }

            // 匹配 GPS 信息解析
            byte[] matGpsInfo = new byte[2];
            System.arraycopy(data, 30, matGpsInfo, 0, 2);
            int matGUint = matGpsInfo[0];
            int matGBeU = matGpsInfo[1];

            int matGps = matGUint & 0x00FF;

            // 低字节在前，高字节在后
            int matGpsValue = matGps + ((matGBeU & 0x00FF) << 8);

            for (int j = 0, k = 0; j < 10; j++) {
                // Bit j of the little-endian mask goes to slot j; only non-empty slots have a
                // stored path. For example, bytes 0x05, 0x00 give 0x0005, so slots 0 and 2 get 1.
                if ((routeInfo[j * 3] & 0x0F) > 0) {
                    avpPaths.get(k++).setMatGps((matGpsValue >> j) & 0x01);
                }
            }
            return avpPaths;
        }
        return avpPaths;
    }
}
