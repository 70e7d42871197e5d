package com.quariria.key.park.internal.avp.subbusiness;

import com.quariria.key.park.internal.avp.subbusiness.bean.AvpPathInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AvpPathGetter {
    /**
     * The list is cleared for each full message, so it holds only the paths of the latest one.
     */
    private final CopyOnWriteArrayList<AvpPathInfo> avpPaths = new CopyOnWriteArrayList<>();

    public List<AvpPathInfo> get(byte[] msgData) {

        // At least 32 bytes are needed: 10 path records of 3 bytes each, then a 2-byte GPS mark.
        if (msgData == null || msgData.length < 32) {
            return avpPaths;
        }

        avpPaths.clear();
        byte[] array = new byte[30];
        System.arraycopy(msgData, 0, array, 0, 30);

        for (int i = 0; i < 30; i += 3) {
            AvpPathInfo avpPathInfo = new AvpPathInfo();
            avpPathInfo.setPathId(array[i] & 0x0F);
            avpPathInfo.setDepress((array[i] >> 4) & 0x0F);
            avpPathInfo.setParkingType(array[i + 1] & 0x03);
            avpPathInfo.setLotType((array[i + 1] >> 2) & 0x03);
            avpPathInfo.setStatus((array[i + 1] >> 4) & 0x03);
            avpPathInfo.setSource((array[i + 1] >> 6) & 0x03);
            avpPathInfo.setLength(array[i + 2] & 0xFF);
            // Path id 0 marks an empty slot and is skipped, so list positions need not match slot
            // positions.
            if (avpPathInfo.getPathId() > 0) {
                avpPaths.add(avpPathInfo);
            }
        }


        byte[] mark = new byte[2];
        System.arraycopy(msgData, 30, mark, 0, 2);
        // 每一位对应一条路径的 GPS 匹配标志
        short devMark = (short) ((mark[0] & 0xFF) + (mark[1] << 8));

        // The mask is applied by slot number; only non-empty slots have an entry in the list.
        for (int i = 0, k = 0; i < 10; i++) {
            if ((array[i * 3] & 0x0F) > 0) {
                avpPaths.get(k++).setMatGps((devMark >> i) & 0x01);
            }
        }

        return avpPaths;
    }
}
