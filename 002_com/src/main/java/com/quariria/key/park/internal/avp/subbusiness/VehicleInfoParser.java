/*
 * Unpacks a vehicle status frame of at least 12 bytes into an AvpVehicleStatus by shifting and
 * masking fixed bit positions. It also keeps a summary of the AVP state, indicators, speed,
 * remaining route and power status in the static info field. Each call builds a new status object
 * and replaces info. The masks strip the sign extension that shifting a Java byte brings, so each
 * masked field stays within its mask's range. An array shorter than 12 bytes makes the indexing
 * throw ArrayIndexOutOfBoundsException.
 */
package com.quariria.key.park.internal.avp.subbusiness;

import com.quariria.key.park.internal.avp.subbusiness.bean.AvpVehicleStatus;

public class VehicleInfoParser {

    /**
     * Overwritten by every getAvpVehicleStatus call, so it holds the summary of the last parsed
     * frame only.
     */
    public static Info info;
    /**
     * Reads data[0] through data[11]; any later bytes are ignored.
     */
    public static AvpVehicleStatus getAvpVehicleStatus(byte[] data) {
        AvpVehicleStatus avpVehicleStatus = new AvpVehicleStatus();
        //天窗状态
        avpVehicleStatus.sunRoofStatus = (data[0]&0x0F);
        //电源状态
        avpVehicleStatus.powerStatus  = ((data[0]>>4) &0x03);
        //钥匙位置信号
        avpVehicleStatus.keyPositionStatus  = ((data[0]>>6) &0x03);
        //后背箱锁状态
        avpVehicleStatus.trunkStatus = (data[1]&0x01);
        //发动机舱盖Bonnet状态
        avpVehicleStatus.bonnetStatus  = (data[1]>>1) & 0x01 ;
        //右后门状态
        avpVehicleStatus.rrDoorStatus  = (data[1]>>2) & 0x01 ;
        //左后门状态
        avpVehicleStatus.rlDoorStatus  = (data[1]>>3) & 0x01 ;
        //副驾驶车门状态
        avpVehicleStatus.passengerDoorStatus  = (data[1]>>4) & 0x01 ;
        //主驾驶车门状态
        avpVehicleStatus.driverDoorStatus  = (data[1]>>5) & 0x01 ;
        //副驾驶锁车状态
        avpVehicleStatus.passengerLockStatus  = (data[1]>>6) & 0x01 ;
        //主驾驶锁车状态
        avpVehicleStatus.driverDoorLockStatus  = (data[1]>>7) & 0x01 ;
        //右后车窗状态
        avpVehicleStatus.rrWindowStatus = data[2] & 0x03;
        //左后车窗状态
        avpVehicleStatus.rlWindowStatus = (data[2]>>2) & 0x03;
        //右前车窗状态
        avpVehicleStatus.frWindowStatus = (data[2]>>4) & 0x03;
        //左前车窗状态
        avpVehicleStatus.flWindowStatus = (data[2]>>6) & 0x03;
        //充电枪连接状态
        avpVehicleStatus.chargingGunStatus = (data[3]) & 0x03;

        //VCU Ready
        avpVehicleStatus.vcuReadyStatus = (data[3]>>3) & 0x01;

        //挡位信息
        avpVehicleStatus.gearInfo = (data[3]>>4) & 0x0F;

        //车速有效标志位 0=无效 1=有效
        int validSpeed = (data[4]>>5)&0x01;

        //车速原始值，13位
        int vehicleSpeed = (((data[4]<<8)+(data[5]&0xFF))&0x1FFF);
        // The 13-bit raw speed takes its top five bits from bits 0–4 of data[4] and its low eight
        // bits from data[5], and bit 5 of data[4] marks it valid. Example: data[4] = 0x23 and
        // data[5] = 0xE8 give 0x23E8 & 0x1FFF = 1000, which is valid, so speed is 1000 × 0.0526 =
        // 52.6. With bit 5 clear the speed is 0.
        avpVehicleStatus.vehicleSPeed = (validSpeed ==1) ? (vehicleSpeed * 0.0526f) : 0;


        //AVP状态
        avpVehicleStatus.Avp_St = (data[6]& 0x07);
        //AVP识别车位指示
        avpVehicleStatus.AVP_RecInd = (data[6]>>3)  & 0x07;
        //AVP授权状态
        avpVehicleStatus.FAPA_APAAuthst = (data[6]>>6)  & 0x03;
        //AVP退出原因
        avpVehicleStatus.AVP_QuitInd = (data[7])  & 0x3F;


        //控制信号来源
        avpVehicleStatus.AVP_HAVPCtrlSigSrc = (data[7] >> 6)  & 0x03;
        //驾驶请求
        avpVehicleStatus.AVP_DrvReq = (data[8])  & 0x3F;
        //泊入功能关闭
        avpVehicleStatus.SBM_Quit = (data[8] >> 6)  & 0x01;
        //AVP规划剩余路径长度
        avpVehicleStatus.avpResRouteLeg = (data[9]& 0xFF) ;
        //消息计数
        avpVehicleStatus.msgCount = (data[10] & 0x0F) ;
        //消息校验码
        avpVehicleStatus.msgCheckSum = (data[11]&0xFF) ;

        // The three indicator codes go in as ints, and Info stores them as uppercase hex strings.
        info = new Info(avpVehicleStatus.Avp_St, avpVehicleStatus.AVP_RecInd,
                avpVehicleStatus.AVP_QuitInd, avpVehicleStatus.AVP_DrvReq);
        info.speed = avpVehicleStatus.vehicleSPeed;
        info.distance = avpVehicleStatus.avpResRouteLeg;
        info.powerStatus = avpVehicleStatus.powerStatus;
        return avpVehicleStatus;
    }


    /**
     * Snapshot held in the static info field: status, speed, distance and power are kept as
     * numbers and the three indicators as text.
     */
    private static class Info {
        /**
         * AVP_Status
         */
        public int avpStatus;
        /**
         * AVP识别车位指示
         */
        public String avpRecInd;
        /**
         * 退出原因
         */
        public String avpQuitInd;
        /**
         * 驾驶请求
         */
        public String avpDriverRequest;
        /**
         * 当前车速
         */
        public float speed;
        /**
         * 剩余距离
         */
        public int distance;

        /**
         * 当前电源状态
         */
        public int powerStatus;

        public Info(int avpStatus, int avpRecInd, int avpQuitInd, int avpDriverRequest) {
            this.avpStatus = avpStatus;
            // Example: an indicator of 0x1A gives "0x1A" and 13 gives "0xD", with no zero padding
            // added.
            this.avpRecInd = String.format("0x%s", Integer.toHexString(avpRecInd).toUpperCase());
            this.avpQuitInd = String.format("0x%s", Integer.toHexString(avpQuitInd).toUpperCase());
            this.avpDriverRequest = String.format("0x%s", Integer.toHexString(avpDriverRequest).toUpperCase());
        }

        public int getAvpStatus() {
            return avpStatus;
        }

        public void setAvpStatus(int avpStatus) {
            this.avpStatus = avpStatus;
        }

        public String getAvpRecInd() {
            return avpRecInd;
        }

        public void setAvpRecInd(String avpRecInd) {
            this.avpRecInd = avpRecInd;
        }

        public String getAvpQuitInd() {
            return avpQuitInd;
        }

        public void setAvpQuitInd(String avpQuitInd) {
            this.avpQuitInd = avpQuitInd;
        }

        public String getAvpDriverRequest() {
            return avpDriverRequest;
        }

        public void setAvpDriverRequest(String avpDriverRequest) {
            this.avpDriverRequest = avpDriverRequest;
        }

        public float getSpeed() {
            return speed;
        }

        /**
         * Takes an int, so a fractional speed such as 52.6 can only be stored through the public
         * field, as getAvpVehicleStatus does.
         */
        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public int getDistance() {
            return distance;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }
    }

}
