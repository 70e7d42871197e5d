package com.quariria.key.park.internal.rpa.status;

public class RpaVehicleStatusParser {

    private static final RpaVehicleStatus vehicleStatus = new RpaVehicleStatus();

    public static RpaVehicleStatus getVehicleStatus(byte[] bytes) {
        //key position status: byte0 bit6~7
        vehicleStatus.keyPositionStatus = (bytes[0] >> 6) & 0x03;
        //BCM key status: byte0 bit4~5
        vehicleStatus.bcmKeyStatus = (bytes[0] >> 4) & 0x03;
        //SunRoof Status: byte0 bit0~3
        vehicleStatus.sunRoofStatus = bytes[0] & 0x0F;
        //Trunk status: bit0
        vehicleStatus.trunkStatus = bytes[1] & 0x01;
        //BonnetStatus: bit1
        vehicleStatus.bonnetStatus = (bytes[1] >> 1) & 0x01;
        //RRDoorStatus: bit2
        vehicleStatus.rrDoorStatus = (bytes[1] >> 2) & 0x01;
        //RLDoorStatus: bit3
        vehicleStatus.rlDoorStatus = (bytes[1] >> 3) & 0x01;
        //PassengerDoorStatus: bit4
        vehicleStatus.passengerDoorStatus = (bytes[1] >> 4) & 0x01;
        //DriverDoorStatus: bit5
        vehicleStatus.driverDoorStatus = (bytes[1] >> 5) & 0x01;
        //PassengerDoorLockStatus: bit6
        vehicleStatus.passengerLockStatus = (bytes[1] >> 6) & 0x01;
        //DriverDoorLockStatus: bit7
        vehicleStatus.driverDoorLockStatus = (bytes[1] >> 7) & 0x01;

        //RR window: bit0~1
        vehicleStatus.rrWindowStatus = bytes[2] & 0x03;
        //RL window: bit2~3
        vehicleStatus.rlWindowStatus = (bytes[2] >> 2) & 0x03;
        //FR window: bit4~5
        vehicleStatus.frWindowStatus = (bytes[2] >> 4) & 0x03;
        //FL window: bit6~7
        vehicleStatus.flWindowStatus = (bytes[2] >> 6) & 0x03;

        //VCU Gear: bit4~7
        vehicleStatus.gearInfo = (bytes[3] >> 4) & 0xF;
        //VCU ready status: bit3
        vehicleStatus.vcuReadyStatus = (bytes[3] >> 3) & 0x01;
        //Power Type: bit2
        vehicleStatus.powerType = (bytes[3] >> 2) & 0x01;
        //charging gun status: bit0~1
        vehicleStatus.chargingGunStatus = bytes[3] & 0x03;

        //Front camera status: bit7
        vehicleStatus.frontCameraStatus = (bytes[4] >> 7) & 0x01;
        //Left camera status: bit6
        vehicleStatus.leftCameraStatus = (bytes[4] >> 6) & 0x01;
        //Right camera status: bit5
        vehicleStatus.rightCameraStatus = (bytes[4] >> 5) & 0x01;
        //Rear camera status: bit4
        vehicleStatus.rearCameraStatus = (bytes[4] >> 4) & 0x01;
        //EPBSysStatus: bit0~2
        vehicleStatus.epbSysStatus = bytes[4] & 0x07;

        //remote parking mode: bit6~7
        vehicleStatus.remoteParkingMode = (bytes[6] >> 6) & 0x03;
        // vehicle parking in & parking out enable : bit5
        vehicleStatus.remoteParkingEnable = (bytes[6] >> 5) & 0x01;
        // support short press : bit4
        vehicleStatus.shortPressSupport = (bytes[6] >> 4) & 0x01;
        // APA act func ind : bit0~3
        vehicleStatus.apaActFuncInd = bytes[6] & 0x0F;

        //APA status: bit4~6
        vehicleStatus.apaStatus = (bytes[7] >> 4) & 0x07;
        //APA Authorization Status: bit2~3
        vehicleStatus.apaAuthStatus = (bytes[7] >> 2) & 0x03;

        //APA recover ind: bit5~7
        vehicleStatus.apaRecoverInd = (bytes[8] >> 5) & 0x07;

        // APA quit ind: bit0~4
        vehicleStatus.apaQuitInd = bytes[8] & 0x1F;

        //PAS APA driver request: bit0~4
        vehicleStatus.PAS_APADrvReq = bytes[9] & 0x1F;
        return vehicleStatus;
    }


}
