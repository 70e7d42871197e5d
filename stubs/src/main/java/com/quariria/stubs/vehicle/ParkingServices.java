// Part of the vehicle stand-in (see Vehicle): the car's parking functions behind its key module,
// valet parking (AVP) and remote park assist (RPA), which Vehicle hands the frames they come in. The
// car keeps its own parking state (the paths it has learnt, the path chosen, the metres left, the
// phone's finger on the screen, the park-out direction, the challenge it gave out) and, while a
// function runs, sends its parking frames every 100 ms as plain messages of its own:
//   0xD0 park info: type | length | data: type 0x31 AVP status (12 bytes, avpStatus()), 0x30 AVP
//        paths (32 bytes, paths()), 0x10 RPA status (12 bytes, rpaStatus())
//   0xC8 challenge: flag (0xA2 AVP, 0xA1 RPA) | 08 | c1 | c2 | 00 00 00 00 | counter | checksum; the
//        phone answers with message 0x7F: the challenge's serial(2) | C8 | FB 02 00 | flag | 08 |
//        c1 ^ c2 | 00 x5 | counter | checksum. The car drives nowhere before a right answer
//        (authorisation: 3 in progress, 2 passed, 1 failed).
// Checksums: the complement of the low byte of the sum of the bytes they cover.
// The phone's frames come as passthrough messages (0x08):
//   A1 08 | 8 bytes, the AVP app frame: b0 device status << 5 | check request << 4 | path; b1
//        battery; b2 fail reason << 4 | 2; b3 agree << 5 | gesture << 4 | cancel valid << 3 |
//        cancel << 2 | button valid << 1 | button; b6 heartbeat << 7 | counter; b7 checksum of b0-b6
//   11 0B | 11 bytes, the RPA app frame: b0 device status << 5 | direction; b1 battery; b2 fail
//        reason << 4 | check request << 1; b3 gesture << 4 | cancel valid << 3 | cancel << 2 |
//        button valid << 1 | button; b9 heartbeat << 7 | counter; b10 checksum of b3-b9
// Sealed commands (messages 0x04 / 0x06, type | length | value), answered action | result |
// reason (result 0 done, 2 refused, 3 not possible):
//   0x26 wakes valet parking: refused (reason 1) while it runs or with no path learnt
//   0x25 starts the car for a remote park-out: refused with reason 2 while the power is on, 6 with
//        a door open, 3 when not locked, 13 out of P; result 3 reason 4 without remote parking
// AVP: woken, the car powers on and waits for the phone's frames (device ready), then gives its
//   challenge and stands by (status 1) with its path list; a check request with a path starts the
//   checks (status 2: driver request 1 close the doors, 3 charging, 4 not in P, 9 + quit 41 a path
//   it does not know, 32 all good once the phone is authorised); the finger on the button drives
//   (status 3) 2 m a tick, without it the car waits (indication 1, keep pressing); at the end it
//   reports completed (status 4, request 0x11), stands by, then communication done (request 0x0F)
//   and powers off. requestTakeOver: the car's own screen hands an AVP along a path to the phone
//   (control source 3, request 55 until the phone has taken over and the checks pass).
// RPA park-in (offerParkIn: the driver engaged APA in the car and got out): the car offers its slot
//   (status 2, function 1, in P); the phone's check request turns it to remote park-in (function
//   5), with the challenge; once authorised and with doors and trunk closed, no charging gun and the
//   phone 2-6 m away it asks for the switch (request 9, remote parking enabled); the finger drives
//   (status 3) 1 m a tick, without it the car waits (recovery indication 1); in the slot it reports
//   complete (status 4) and powers off. Park-out: the 0x25 command powers the car on; the phone's
//   check request makes it ask for a direction (request 14); with one it turns to the park-out
//   function (7 cross, 8 parallel, 9 front, 10 rear), then as park-in up to complete.
// A cancel from the phone quits where the car stands (AVP quit 0x20, RPA quit 24), as does the
// link going down.
package com.quariria.stubs.vehicle;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ParkingServices {

    /** Valet parking as the car runs it. */
    public enum Avp { OFF, SELF_CHECK, STANDBY, TAKE_OVER, CHECKING, ACTIVE, COMPLETED, PARKED, DONE, QUIT }

    /** Remote park assist as the car runs it. */
    public enum Rpa { OFF, OFFERED, PARK_IN_CHECK, PARK_OUT_STARTED, PARK_OUT_DIRECTION, PARK_OUT_CHECK, GUIDANCE, COMPLETE, QUIT }

    /** A path the car has learnt for valet parking: id 1-15, its length and the kind of lot at its end. */
    public static final class Path {
        public final int id;
        public final int metres;
        public final int parkingType;
        public final int lotType;
        public final boolean matchesGps;

        public Path(int id, int metres, int parkingType, int lotType, boolean matchesGps) {
            this.id = id;
            this.metres = metres;
            this.parkingType = parkingType;
            this.lotType = lotType;
            this.matchesGps = matchesGps;
        }
    }

    static final long TICK_MS = 100;
    private static final int READY = 1;
    private static final int GEAR_P = 4;
    private static final int GEAR_D = 1;
    private static final int AVP_FLAG = 0xA2;
    private static final int RPA_FLAG = 0xA1;

    /** The car's own conditions, as the driver left them. */
    public volatile boolean inP = true;
    public volatile boolean chargingGunLocked;
    public volatile boolean remoteParkingConfigured = true;
    public volatile int phoneDistanceMetres = 4;
    public final List<Path> paths = new CopyOnWriteArrayList<>();

    private final Vehicle car;
    private final SecureRandom random = new SecureRandom();
    private final ScheduledThreadPoolExecutor clock;
    private ScheduledFuture<?> ticking;
    private int counter;

    private volatile Avp avp = Avp.OFF;
    private int avpTicks;
    private int avpSource;
    private int avpRequest;
    private int avpPath;
    private volatile int avpLeft;
    private int avpAuth;
    private int avpQuit;
    private boolean avpFinger;
    private volatile String avpOutcome;

    private volatile Rpa rpa = Rpa.OFF;
    private int rpaTicks;
    private boolean parkIn;
    private int rpaFunction;
    private volatile int rpaLeft;
    private int rpaAuth;
    private int rpaQuit;
    private boolean rpaFinger;
    private volatile int direction;
    private volatile String rpaOutcome;

    // the challenge out
    private int challengeFlag;
    private short challengeSerial;
    private byte challenge1;
    private byte challenge2;

    ParkingServices(Vehicle car) {
        this.car = car;
        paths.add(new Path(1, 24, 1, 0, true));
        paths.add(new Path(2, 40, 2, 1, false));
        clock = new ScheduledThreadPoolExecutor(1, r -> {
            Thread t = new Thread(r, "vehicle-parking-" + car.vin);
            t.setDaemon(true);
            return t;
        });
        clock.setKeepAliveTime(1, TimeUnit.SECONDS);
        clock.allowCoreThreadTimeOut(true);
    }

    public Avp avp() {
        return avp;
    }

    public Rpa rpa() {
        return rpa;
    }

    /** How the last valet parking ended, e.g. "parked along path 1" or "stopped 20 m short, quit 32". */
    public String avpOutcome() {
        return avpOutcome;
    }

    /** How the last remote manoeuvre ended, e.g. "in the slot", "out to direction 1", "stopped 3 m short, quit 24". */
    public String rpaOutcome() {
        return rpaOutcome;
    }

    public int avpMetresLeft() {
        return avpLeft;
    }

    public int rpaMetresLeft() {
        return rpaLeft;
    }

    /** The car's own screen hands an AVP along one of its paths to the phone. */
    public void requestTakeOver(int pathId) {
        car.onModule(() -> {
            if (avp != Avp.OFF) {
                return;
            }
            power(true);
            avpSource = 3;
            avpRequest = 55;
            avpPath = pathId;
            avpLeft = metres(pathId);
            avpAuth = 0;
            setAvp(Avp.TAKE_OVER);
        });
    }

    /** The driver engaged park assist in the car in front of a cross slot, in P, and got out. */
    public void offerParkIn() {
        car.onModule(() -> {
            if (rpa != Rpa.OFF) {
                return;
            }
            power(true);
            parkIn = true;
            rpaFunction = 1;
            rpaLeft = 6;
            rpaAuth = 0;
            setRpa(Rpa.OFFERED);
        });
    }

    // ---- what Vehicle hands over ----

    /** A passthrough body (message 0x08): true when it is one of the parking app frames. */
    boolean frame(byte[] b) {
        if (b.length == 10 && (b[0] & 0xFF) == 0xA1 && b[1] == 0x08) {
            if (b[9] == checksum(b, 2, 8)) {
                avpFrame(b);
            }
            return true;
        }
        if (b.length == 13 && b[0] == 0x11 && b[1] == 0x0B) {
            if (b[12] == checksum(b, 5, 11)) {
                rpaFrame(b);
            }
            return true;
        }
        return false;
    }

    /** A challenge answer (message 0x7F). */
    void answer(byte[] b) {
        if (b.length < 16 || challengeFlag == 0) {
            return;
        }
        short serial = (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
        boolean right = serial == challengeSerial && (b[2] & 0xFF) == 0xC8 && (b[6] & 0xFF) == challengeFlag
                && b[8] == (byte) (challenge1 ^ challenge2) && b[15] == checksum(b, 8, 14);
        if (challengeFlag == AVP_FLAG) {
            avpAuth = right ? 2 : 1;
        } else {
            rpaAuth = right ? 2 : 1;
        }
        challengeFlag = 0;
    }

    /** A sealed command: the clear answer, or null when it is not a parking one. */
    byte[] command(int type, byte[] value) {
        if (type == 0x26) {
            if (avp != Avp.OFF || paths.isEmpty()) {
                return new byte[]{0x26, 2, 1};
            }
            power(true);
            avpSource = 2;
            avpRequest = 0;
            avpPath = 0;
            avpAuth = 0;
            setAvp(Avp.SELF_CHECK);
            return new byte[]{0x26, 0, 0};
        }
        if (type == 0x25) {
            int reason;
            synchronized (car.state()) {
                VehicleState s = car.state();
                reason = rpa != Rpa.OFF ? 1 : s.powerOn ? 2 : doorOpen() ? 6 : !s.doorsLocked ? 3 : !inP ? 13 : 0;
            }
            if (reason != 0) {
                return new byte[]{0x25, 2, (byte) reason};
            }
            if (!remoteParkingConfigured) {
                return new byte[]{0x25, 3, 4};
            }
            power(true);
            parkIn = false;
            rpaFunction = 0;
            rpaLeft = 5;
            rpaAuth = 0;
            direction = 0;
            setRpa(Rpa.PARK_OUT_STARTED);
            return new byte[]{0x25, 0, 0};
        }
        return null;
    }

    /** The link to the phone is gone: a manoeuvre stops where the car stands. */
    void onDisconnected() {
        if (avp != Avp.OFF) {
            avpOutcome = "stopped " + avpLeft + " m short, link lost";
            setAvp(Avp.OFF);
        }
        if (rpa != Rpa.OFF) {
            rpaOutcome = "stopped " + rpaLeft + " m short, link lost";
            setRpa(Rpa.OFF);
        }
        challengeFlag = 0;
    }

    // ---- AVP ----

    private void avpFrame(byte[] b) {
        int device = (b[2] >> 5) & 0x07;
        boolean check = ((b[2] >> 4) & 0x01) == 1;
        int path = b[2] & 0x0F;
        boolean cancel = (b[5] & 0x0C) == 0x0C;
        if (avp == Avp.OFF || avp == Avp.DONE || avp == Avp.QUIT) {
            return;
        }
        if (cancel) {
            quitAvp(0x20);
            return;
        }
        avpFinger = (b[5] & 0x03) == 0x03;
        if (avp == Avp.SELF_CHECK && device == READY) {
            challenge(AVP_FLAG);
            setAvp(Avp.STANDBY);
            sendPaths();
        } else if (avp == Avp.TAKE_OVER && device == READY && check) {
            challenge(AVP_FLAG);
            setAvp(Avp.CHECKING);
        } else if (avp == Avp.STANDBY && check && path != 0) {
            avpPath = path;
            avpLeft = metres(path);
            avpQuit = avpLeft < 0 ? 41 : 0;
            setAvp(Avp.CHECKING);
        } else if (avp == Avp.CHECKING && avpFinger && avpDriverRequest() == 32) {
            avpRequest = 0;
            setAvp(Avp.ACTIVE);
        }
    }

    /** What the car asks of the driver while it checks (32: all good). */
    private int avpDriverRequest() {
        if (avpLeft < 0) {
            return 9;
        }
        if (doorOpen()) {
            return 1;
        }
        if (chargingGunLocked) {
            return 3;
        }
        if (!inP) {
            return 4;
        }
        return avpAuth == 2 ? 32 : avpRequest;
    }

    private void avpTick() {
        avpTicks++;
        switch (avp) {
            case STANDBY:
                if (avpTicks % 10 == 0) {
                    sendPaths();
                }
                break;
            case CHECKING:
                if (avpLeft < 0 && avpTicks > 3) {
                    quitAvp(41);
                    return;
                }
                break;
            case ACTIVE:
                if (avpFinger && !doorOpen()) {
                    avpLeft = Math.max(0, avpLeft - 2);
                    if (avpLeft == 0) {
                        setAvp(Avp.COMPLETED);
                    }
                }
                break;
            case COMPLETED:
                setAvp(Avp.PARKED);
                break;
            case PARKED:
                power(false);
                avpOutcome = "parked along path " + avpPath;
                setAvp(Avp.DONE);
                break;
            case DONE:
            case QUIT:
                if (avpTicks > 10) {
                    setAvp(Avp.OFF);
                    return;
                }
                break;
            default:
                break;
        }
        car.pushPlain(0xD0, park(0x31, avpStatus()));
    }

    private void quitAvp(int quit) {
        avpQuit = quit;
        avpOutcome = "stopped " + Math.max(0, avpLeft) + " m short, quit " + quit;
        power(false);
        setAvp(Avp.QUIT);
        car.pushPlain(0xD0, park(0x31, avpStatus()));
    }

    private void setAvp(Avp phase) {
        avp = phase;
        avpTicks = 0;
        if (phase != Avp.OFF) {
            tickOn();
        }
    }

    /**
     * The AVP status: 0 power << 4 | sunroof; 1 the doors (trunk, hood, right rear, left rear,
     * passenger, driver: bits 0-5) and the locks (bits 6, 7); 2 the windows (2 bits each, 1 closed,
     * 2 open); 3 gear << 4 | VCU ready << 3 | charging gun; 4-5 speed valid << 13 | speed / 0.0526
     * km/h; 6 authorisation << 6 | indication << 3 | status; 7 control source << 6 | quit; 8
     * driver request; 9 metres left; 10 counter; 11 checksum.
     */
    private byte[] avpStatus() {
        byte[] d = new byte[12];
        boolean moving = avp == Avp.ACTIVE && avpFinger && !doorOpen();
        int status;
        switch (avp) {
            case SELF_CHECK:
                status = 0;
                break;
            case CHECKING:
                status = 2;
                break;
            case ACTIVE:
                status = 3;
                break;
            case COMPLETED:
                status = 4;
                break;
            case QUIT:
                status = 5;
                break;
            default:
                status = 1;
                break;
        }
        int request = avp == Avp.CHECKING || avp == Avp.TAKE_OVER ? avpDriverRequest()
                : avp == Avp.COMPLETED ? 0x11 : avp == Avp.DONE ? 0x0F : 0;
        int indication = avp == Avp.ACTIVE && !avpFinger ? 1 : avp == Avp.ACTIVE && doorOpen() ? 3 : 0;
        body(d);
        d[3] = (byte) (((moving ? GEAR_D : inP ? GEAR_P : GEAR_D) << 4) | (car.state().powerOn ? 0x08 : 0)
                | (chargingGunLocked ? 1 : 0));
        int speed = moving ? Math.round(6 / 0.0526f) : 0;
        d[4] = (byte) (0x20 | (speed >> 8));
        d[5] = (byte) speed;
        d[6] = (byte) ((avpAuth << 6) | (indication << 3) | status);
        d[7] = (byte) ((avpSource << 6) | (avp == Avp.QUIT || request == 9 ? avpQuit : 0));
        d[8] = (byte) request;
        d[9] = (byte) Math.max(0, Math.min(255, avpLeft));
        d[10] = (byte) (counter++ & 0x0F);
        d[11] = checksum(d, 0, 10);
        return d;
    }

    /** The learnt paths: ten records id | depress << 4, source << 6 | status << 4 | lot << 2 | type, metres; then the GPS-match bits (little endian). */
    private void sendPaths() {
        byte[] d = new byte[32];
        int gps = 0;
        for (int i = 0; i < paths.size() && i < 10; i++) {
            Path p = paths.get(i);
            d[i * 3] = (byte) (p.id & 0x0F);
            d[i * 3 + 1] = (byte) ((p.lotType << 2) | p.parkingType);
            d[i * 3 + 2] = (byte) p.metres;
            gps |= (p.matchesGps ? 1 : 0) << i;
        }
        d[30] = (byte) gps;
        d[31] = (byte) (gps >> 8);
        car.pushPlain(0xD0, park(0x30, d));
    }

    private int metres(int pathId) {
        for (Path p : paths) {
            if (p.id == pathId) {
                return p.metres;
            }
        }
        return -1;
    }

    // ---- RPA ----

    private void rpaFrame(byte[] b) {
        int device = (b[2] >> 5) & 0x07;
        int chosen = b[2] & 0x1F;
        boolean check = ((b[4] >> 1) & 0x07) == 1;
        boolean cancel = (b[5] & 0x0C) == 0x0C;
        if (rpa == Rpa.OFF || rpa == Rpa.COMPLETE || rpa == Rpa.QUIT) {
            return;
        }
        if (cancel) {
            quitRpa(24);
            return;
        }
        rpaFinger = (b[5] & 0x03) == 0x03;
        switch (rpa) {
            case OFFERED:
                if (device == READY && check && inP) {
                    rpaFunction = 5;
                    challenge(RPA_FLAG);
                    setRpa(Rpa.PARK_IN_CHECK);
                }
                break;
            case PARK_OUT_STARTED:
                if (device == READY && check) {
                    challenge(RPA_FLAG);
                    setRpa(Rpa.PARK_OUT_DIRECTION);
                }
                break;
            case PARK_OUT_DIRECTION:
                if (chosen >= 1 && chosen <= 6) {
                    direction = chosen;
                    rpaFunction = chosen == 3 ? 9 : chosen == 6 ? 10 : chosen == 2 || chosen == 5 ? 8 : 7;
                    setRpa(Rpa.PARK_OUT_CHECK);
                }
                break;
            case PARK_IN_CHECK:
            case PARK_OUT_CHECK:
                if (rpaFinger && rpaReady()) {
                    setRpa(Rpa.GUIDANCE);
                }
                break;
            default:
                break;
        }
    }

    /** Authorised, doors and trunk closed, no charging gun, the phone 2-6 m away. */
    private boolean rpaReady() {
        return rpaAuth == 2 && !doorOpen() && !car.state().trunkOpen && !chargingGunLocked && rangeCode() == 0;
    }

    /** Where the car finds the phone: 0 in range, 1 too close, 3 too far. */
    private int rangeCode() {
        int m = phoneDistanceMetres;
        return m < 2 ? 1 : m > 6 ? 3 : 0;
    }

    private void rpaTick() {
        rpaTicks++;
        switch (rpa) {
            case GUIDANCE:
                if (rpaFinger && rpaReady()) {
                    rpaLeft = Math.max(0, rpaLeft - 1);
                    if (rpaLeft == 0) {
                        rpaOutcome = parkIn ? "in the slot" : "out to direction " + direction;
                        setRpa(Rpa.COMPLETE);
                    }
                }
                break;
            case COMPLETE:
                if (parkIn && rpaTicks == 1) {
                    power(false);
                }
                if (rpaTicks > 10) {
                    setRpa(Rpa.OFF);
                    return;
                }
                break;
            case QUIT:
                if (rpaTicks > 10) {
                    setRpa(Rpa.OFF);
                    return;
                }
                break;
            default:
                break;
        }
        car.pushPlain(0xD0, park(0x10, rpaStatus()));
    }

    private void quitRpa(int quit) {
        rpaQuit = quit;
        rpaOutcome = "stopped " + rpaLeft + " m short, quit " + quit;
        setRpa(Rpa.QUIT);
        car.pushPlain(0xD0, park(0x10, rpaStatus()));
    }

    private void setRpa(Rpa phase) {
        rpa = phase;
        rpaTicks = 0;
        if (phase != Rpa.OFF) {
            tickOn();
        }
    }

    /**
     * The RPA status: 0 phone range << 6 | BCM key (2 on, 0 off) << 4 | sunroof; 1, 2 as in the AVP
     * status; 3 gear << 4 | VCU ready << 3 | power type (0 fuel) << 2 | charging gun; 6 remote
     * parking enabled << 5 | short press supported << 4 | function; 7 status << 4 | authorisation
     * << 2; 8 recovery indication << 5 | quit; 9 driver request; 10 counter; 11 checksum.
     */
    private byte[] rpaStatus() {
        byte[] d = new byte[12];
        int status;
        switch (rpa) {
            case PARK_OUT_STARTED:
                status = 1;
                break;
            case GUIDANCE:
                status = 3;
                break;
            case COMPLETE:
                status = 4;
                break;
            case QUIT:
                status = 6;
                break;
            default:
                status = 2;
                break;
        }
        boolean checking = rpa == Rpa.PARK_IN_CHECK || rpa == Rpa.PARK_OUT_CHECK;
        boolean enabled = (checking || rpa == Rpa.GUIDANCE) && rpaAuth == 2;
        int request = rpa == Rpa.PARK_OUT_DIRECTION ? 14 : checking && rpaReady() ? 9 : 0;
        boolean powered = car.state().powerOn;
        body(d);
        d[0] = (byte) ((rangeCode() << 6) | (powered ? 0x20 : 0) | (d[0] & 0x0F));
        d[3] = (byte) (((inP ? GEAR_P : GEAR_D) << 4) | (powered ? 0x08 : 0) | (chargingGunLocked ? 1 : 0));
        d[6] = (byte) ((enabled ? 0x20 : 0) | 0x10 | rpaFunction);
        d[7] = (byte) ((status << 4) | (rpaAuth << 2));
        d[8] = (byte) (((rpa == Rpa.GUIDANCE && !rpaFinger) ? 1 << 5 : 0) | (rpa == Rpa.QUIT ? rpaQuit : 0));
        d[9] = (byte) request;
        d[10] = (byte) (counter++ & 0x0F);
        d[11] = checksum(d, 0, 10);
        return d;
    }

    // ---- shared ----

    /** Bytes 0-2 of both statuses from the body state: power, sunroof, doors, locks and windows. */
    private void body(byte[] d) {
        VehicleState s = car.state();
        synchronized (s) {
            d[0] = (byte) ((s.powerOn ? 0x10 : 0) | (s.sunroofOpen ? 0x02 : 0));
            d[1] = (byte) ((s.trunkOpen ? 0x01 : 0) | (s.hoodOpen ? 0x02 : 0) | (s.passengerDoorOpen ? 0x10 : 0)
                    | (s.driverDoorOpen ? 0x20 : 0) | (s.doorsLocked ? 0xC0 : 0));
            d[2] = (byte) (s.windowsOpen ? 0xAA : 0x55);
        }
    }

    private boolean doorOpen() {
        VehicleState s = car.state();
        synchronized (s) {
            return s.driverDoorOpen || s.passengerDoorOpen;
        }
    }

    private void power(boolean on) {
        VehicleState s = car.state();
        synchronized (s) {
            s.powerOn = on;
        }
    }

    private void challenge(int flag) {
        byte[] c = new byte[2];
        do {
            random.nextBytes(c);
        } while (c[0] == c[1]);
        challenge1 = c[0];
        challenge2 = c[1];
        byte[] d = {(byte) flag, 0x08, c[0], c[1], 0, 0, 0, 0, (byte) (counter++ & 0x0F), 0};
        d[9] = checksum(d, 2, 8);
        if (flag == AVP_FLAG) {
            avpAuth = 3;
        } else {
            rpaAuth = 3;
        }
        challengeFlag = flag;
        challengeSerial = car.pushPlain(0xC8, d);
    }

    private static byte[] park(int type, byte[] data) {
        byte[] b = new byte[2 + data.length];
        b[0] = (byte) type;
        b[1] = (byte) data.length;
        System.arraycopy(data, 0, b, 2, data.length);
        return b;
    }

    private static byte checksum(byte[] b, int from, int to) {
        int sum = 0;
        for (int i = from; i <= to; i++) {
            sum += b[i];
        }
        return (byte) (sum ^ 0xFF);
    }

    private synchronized void tickOn() {
        if (null == ticking || ticking.isDone()) {
            ticking = clock.scheduleAtFixedRate(() -> car.onModule(this::tick), TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
        }
    }

    private void tick() {
        if (avp != Avp.OFF) {
            avpTick();
        }
        if (rpa != Rpa.OFF) {
            rpaTick();
        }
        if (avp == Avp.OFF && rpa == Rpa.OFF) {
            synchronized (this) {
                if (null != ticking) {
                    ticking.cancel(false);
                    ticking = null;
                }
            }
        }
    }
}
