// Stand-in for the car: the vehicle's digital-key BLE module (a GATT peripheral) and the body
// controller behind it. The SDK scans for it, bonds with it, connects, and then talks the key
// protocol over GATT service 0xFFF0 (the phone writes 0xFFF1, the car notifies on 0xFFF2; service
// 0xFFE0 / characteristic 0xFFE1 reads 0x81 once the phone is bonded).
//
// Radio: the car advertises its BLE name (prefix + the last 11 characters of the vin), service
// 0xFFF0 and manufacturer data {random(4), 0} (scanRecord()); its pairing PIN is derived from its
// MAC and that random the way a phone computes it for name types 2 and 3 (double SHA-256 of the
// MAC, XOR the random, six digits). The Robolectric side (the phone's Bluetooth stack, see the
// tests' CarRadio) hands it each write with onWrite and sends what it answers through the Link.
//
// Frames (both directions): msgId(1) | seq(1): 0xA1 whole, else 0xF0+n then n-1 .. 1 | body
// length(2, of the whole body in the first packet) | serial(2) | body. The car answers a request
// with message 0x90 whose body is answered serial(2) | request msgId | stage 0 | res 0 |
// error(1) | payload; a longer answer is split with that 6-byte head repeated in each packet.
// The car speaks GATT version 1. Messages it understands:
//   0xFF info exchange (01 11 + 17 bytes) -> 01 len + the car's versions and attributes: GATT
//        version 1, advertising type 1, location type 1 (none), personalisation 1 (not synced),
//        RTC type 3 (through the car); any other 0xFF body is an internal command: 0x10 reads the
//        vin, 0x11 the status bytes
//   0x0A RTC random -> vin(17) | random(8) | car time "yyyyMMddHHmmss00" (16 ASCII)
//   0x05 set RTC, body = random(8) | server time "yyyyMMddHHmmss" (ASCII): accepted when the random
//        is the one the car gave out
//   0x02 auth, 0x03 session: the AES handshake described at the top of SecurityEngineTa, with the
//        vehicle key K of the key the phone names (read from the platform, KeyServerState): an
//        unknown, revoked or frozen key answers error 0x35, a key not yet valid 0x60, expired 0x61
//   0x04 / 0x06 sealed with the session (AES/CBC/PKCS5, session key and IV): a command
//        type(1) | length(1) | value. Body commands answer sealed action | result | reason with
//        result 4 (received), 6 (executing), then 0 (done) or 2 (refused), and after a change the
//        car sends its status frame (0x10, sealed; layout in VehicleState). Types: 01 doors (1 lock,
//        0 unlock), 02 windows, 03 sunroof, 04 trunk (1 open, 0 close), 05 horn, 06 flasher, 07 power
//        (1 on, 0 off). F5 bind / F6 verify, in a session opened with an activation key: the
//        activation exchange of KeyServerState's top; the answer is the action byte followed by
//        Rc || MAC(K, "BIND", vin, phone, Rc), then by MAC(K, "DONE", Rc) once the signature
//        MAC(K, "SIGN", Rc) checks. Other types go to the module's services (ModuleServices).
//   0x07 (sealed) calibration debug and 0x01 (plain) BLE debug: ModuleServices
//   0xE0 custom plain, 0xE1 custom sealed: kept, answered with 00 | the data (sealed for 0xE1)
//   0x08 passthrough plain, 0x09 passthrough sealed: kept, not answered
//   parking (ParkingServices): the app frames among the 0x08 passthrough, 0x7F challenge answers,
//        sealed command types 0x25 / 0x26, and the car's own parking frames 0xD0 / 0xC8
//   PKI (PkiServices): 0x02 with a PKI auth packet, 0xC0-0xC3; a PKI session seals as it says,
//        and sessionKeyId() is the serial number of the phone's DEVICE certificate
// Without an open session every sealed message is answered with error 0x48.
package com.quariria.stubs.vehicle;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.quariria.stubs.keyserver.KeyServerState;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Vehicle {

    public static final UUID SERVICE = uuid16(0xFFF0);
    public static final UUID WRITE = uuid16(0xFFF1);
    public static final UUID NOTIFY = uuid16(0xFFF2);
    public static final UUID CLIENT_CONFIG = uuid16(0x2902);
    public static final UUID PAIR_SERVICE = uuid16(0xFFE0);
    public static final UUID PAIR_STATUS = uuid16(0xFFE1);

    static final int ERR_UNSUPPORTED = 0x0A;
    static final int ERR_KEY = 0x35;
    static final int ERR_AUTH = 0x39;
    static final int ERR_SESSION = 0x3E;
    static final int ERR_RTC = 0x44;
    static final int ERR_NO_SESSION = 0x48;
    static final int ERR_KEY_NOT_YET = 0x60;
    static final int ERR_KEY_EXPIRED = 0x61;

    /** Sealed command types of the activation's bind exchange (GATT version 1). */
    static final int BIND = 0xF5;
    static final int VERIFY = 0xF6;

    /** How the car reaches the phone: the radio of the test's Bluetooth stack. */
    public interface Link {
        /** Sends one packet as a notification on 0xFFF2. */
        void notify(byte[] packet);
    }

    public final String vin;
    public final String mac;
    public final String bleName;
    private final KeyServerState platform;
    private final VehicleState state = new VehicleState();
    private final ModuleServices services;
    private final ParkingServices parking;
    private final PkiServices pki;
    private final SecureRandom random = new SecureRandom();
    private final byte[] advertisedRandom = new byte[4];
    private final ExecutorService module;

    private final List<byte[]> passthrough = new ArrayList<>();
    private final List<byte[]> customData = new ArrayList<>();
    private final List<byte[]> internalCommands = new ArrayList<>();
    private volatile Link link;
    private volatile boolean bonded;
    private volatile int mtu = 23;
    private short serial;
    private long rtcOffset;
    private byte[] rtcRandom;
    private long rtcRandomTime;

    // the reassembly of the phone's split messages
    private ByteArrayOutputStream pending;
    private int pendingLeft;

    // the AES session
    private byte[] vehicleKey;
    private byte[] phoneRandom;
    private byte[] vehicleRandom;
    private byte[] sessionKey;
    private byte[] sessionIv;
    private volatile boolean sessionOpen;
    private volatile String sessionKeyId;
    private byte[] bindChallenge;
    private volatile boolean bound;

    public Vehicle(String vin, String mac, String blePrefix, KeyServerState platform) {
        this.vin = vin;
        this.mac = mac;
        this.bleName = blePrefix + vin.substring(Math.max(0, vin.length() - 11));
        this.platform = platform;
        this.services = new ModuleServices(this, platform);
        this.parking = new ParkingServices(this);
        this.pki = new PkiServices(vin, platform);
        do {
            random.nextBytes(advertisedRandom);
        } while (new String(advertisedRandom, StandardCharsets.ISO_8859_1).indexOf('\u00ff') >= 0);
        module = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "vehicle-" + vin);
            t.setDaemon(true);
            return t;
        });
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    public VehicleState state() {
        return state;
    }

    /** The key module's other services (calibration, personal profile, debug logs). */
    public ModuleServices services() {
        return services;
    }

    /** The car's parking functions (valet parking and remote park assist). */
    public ParkingServices parking() {
        return parking;
    }

    // ---- radio ----

    /** The advertisement: flags, the 16-bit service 0xFFF0, the complete name, manufacturer data. */
    public byte[] scanRecord() {
        byte[] name = bleName.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        out.write(3);
        out.write(0x03);
        out.write(0xF0);
        out.write(0xFF);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        out.write(6);
        out.write(0xFF);
        out.write(advertisedRandom, 0, 4);
        out.write(0);
        return out.toByteArray();
    }

    /** The six-digit PIN the car asks for when a phone bonds. */
    public int pairingPin() {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] macBytes = new byte[6];
            String[] parts = mac.split(":");
            for (int i = 0; i < 6; i++) {
                macBytes[i] = (byte) Integer.parseInt(parts[i], 16);
            }
            byte[] hash = sha.digest(sha.digest(macBytes));
            int b1 = (hash[1] ^ advertisedRandom[1]) & 0xFF;
            int b2 = (hash[2] ^ advertisedRandom[2]) & 0xFF;
            int b3 = (hash[3] ^ advertisedRandom[3]) & 0xFF;
            int pin = ((b1 << 16) | (b2 << 8) | b3) % 1000000;
            return pin < 100000 ? pin + 100000 : pin;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void setBonded(boolean bonded) {
        this.bonded = bonded;
    }

    public boolean isBonded() {
        return bonded;
    }

    /** The car's GATT services, as a newly connected phone discovers them. */
    public List<BluetoothGattService> gattServices() {
        BluetoothGattService key = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        key.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        key.addCharacteristic(notify);
        BluetoothGattService pair = new BluetoothGattService(PAIR_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic bondState = new BluetoothGattCharacteristic(PAIR_STATUS,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        bondState.setValue(new byte[]{(byte) (bonded ? 0x81 : 0x11)});
        pair.addCharacteristic(bondState);
        List<BluetoothGattService> list = new ArrayList<>();
        list.add(key);
        list.add(pair);
        return list;
    }

    /** A phone connected over GATT. */
    public void onConnected(Link link) {
        module.execute(() -> {
            this.link = link;
            mtu = 23;
            resetSession();
        });
    }

    public void onMtu(int mtu) {
        module.execute(() -> this.mtu = mtu);
    }

    /** The link to the phone is gone. */
    public void onDisconnected() {
        module.execute(() -> {
            link = null;
            resetSession();
            parking.onDisconnected();
        });
    }

    /** A packet the phone wrote to 0xFFF1. */
    public void onWrite(byte[] packet) {
        byte[] copy = packet.clone();
        module.execute(() -> receive(copy));
    }

    /** Whether a phone holds an open session with the car, and with which key id. */
    public boolean hasSession() {
        return sessionOpen;
    }

    public String sessionKeyId() {
        return sessionKeyId;
    }

    public synchronized List<byte[]> passthrough() {
        return new ArrayList<>(passthrough);
    }

    public synchronized List<byte[]> customData() {
        return new ArrayList<>(customData);
    }

    public synchronized List<byte[]> internalCommands() {
        return new ArrayList<>(internalCommands);
    }

    private void resetSession() {
        pending = null;
        vehicleKey = null;
        phoneRandom = null;
        vehicleRandom = null;
        sessionKey = null;
        sessionIv = null;
        sessionOpen = false;
        sessionKeyId = null;
        bindChallenge = null;
        pki.reset();
    }

    // ---- frames ----

    private void receive(byte[] packet) {
        if (packet.length < 6) {
            return;
        }
        int msgId = packet[0] & 0xFF;
        int seq = packet[1] & 0xFF;
        int bodyLength = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
        short requestSerial = (short) (((packet[4] & 0xFF) << 8) | (packet[5] & 0xFF));
        byte[] part = Arrays.copyOfRange(packet, 6, packet.length);
        if (seq == 0xA1) {
            pending = null;
            handle(msgId, requestSerial, part);
            return;
        }
        if (seq > 0xF0) {
            pending = new ByteArrayOutputStream(bodyLength);
            pendingLeft = seq - 0xF0;
        }
        if (null == pending) {
            return;
        }
        pending.write(part, 0, part.length);
        if (--pendingLeft == 0 || seq == 1) {
            byte[] body = pending.toByteArray();
            pending = null;
            handle(msgId, requestSerial, body);
        }
    }

    private void handle(int msgId, short requestSerial, byte[] body) {
        try {
            switch (msgId) {
                case 0xFF:
                    if (body.length == 19 && body[0] == 0x01 && body[1] == 0x11) {
                        answer(msgId, requestSerial, 0, info());
                    } else {
                        internalCommand(msgId, requestSerial, body);
                    }
                    break;
                case 0x0A:
                    rtcRandom(msgId, requestSerial);
                    break;
                case 0x05:
                    setRtc(msgId, requestSerial, body);
                    break;
                case 0x02:
                case PkiServices.ACTIVATE_AUTH:
                case PkiServices.ACTIVATE_ISSUE:
                case PkiServices.DEVICE_CERT:
                case PkiServices.DEVICE_CERT_CLEAR:
                    if (msgId == 0x02 && !PkiServices.isConnectAuth(body)) {
                        auth(msgId, requestSerial, body);
                    } else {
                        pki(msgId, requestSerial, body);
                    }
                    break;
                case 0x03:
                    session(msgId, requestSerial, body);
                    break;
                case 0x04:
                case 0x06:
                    sealed(msgId, requestSerial, body);
                    break;
                case 0x07: {
                    byte[] clear = open(body);
                    if (null == clear) {
                        answer(msgId, requestSerial, ERR_NO_SESSION, new byte[0]);
                    } else {
                        answer(msgId, requestSerial, 0, seal(services.calibrateDebugSwitch(clear)));
                    }
                    break;
                }
                case 0x01: {
                    answer(msgId, requestSerial, 0, services.bleDebugSwitch(body));
                    byte[] line = services.bleDebugLine();
                    if (null != line) {
                        push(0x11, line);
                    }
                    break;
                }
                case 0xE0:
                    synchronized (this) {
                        customData.add(body);
                    }
                    answer(msgId, requestSerial, 0, concat(new byte[]{0}, body));
                    break;
                case 0xE1: {
                    byte[] clear = open(body);
                    if (null == clear) {
                        answer(msgId, requestSerial, ERR_NO_SESSION, new byte[0]);
                        break;
                    }
                    synchronized (this) {
                        customData.add(clear);
                    }
                    answer(msgId, requestSerial, 0, seal(concat(new byte[]{0}, clear)));
                    break;
                }
                case 0x08:
                    if (parking.frame(body)) {
                        break;
                    }
                    synchronized (this) {
                        passthrough.add(body);
                    }
                    break;
                case 0x09: {
                    byte[] clear = open(body);
                    if (null != clear) {
                        synchronized (this) {
                            passthrough.add(clear);
                        }
                    }
                    break;
                }
                case 0x7F:
                    parking.answer(body);
                    break;
                default:
                    answer(msgId, requestSerial, ERR_UNSUPPORTED, new byte[0]);
                    break;
            }
        } catch (Exception e) {
            answer(msgId, requestSerial, ERR_UNSUPPORTED, new byte[0]);
        }
    }

    /** Answers a request (message 0x90). */
    private void answer(int requestMsgId, short requestSerial, int error, byte[] payload) {
        byte[] head = {(byte) (requestSerial >> 8), (byte) requestSerial, (byte) requestMsgId, 0, 0, (byte) error};
        send(0x90, head, payload);
    }

    /** Sends a message of the car's own (status frame: no answer head). */
    private void push(int msgId, byte[] body) {
        send(msgId, new byte[0], body);
    }

    private void send(int msgId, byte[] head, byte[] payload) {
        Link current = link;
        if (null == current) {
            return;
        }
        serial = (short) (serial >= Short.MAX_VALUE ? 1 : serial + 1);
        int room = Math.max(1, mtu - 3 - 6 - head.length);
        int count = Math.max(1, (payload.length + room - 1) / room);
        if (count == 1) {
            current.notify(packet(msgId, 0xA1, head.length + payload.length, concat(head, payload)));
            return;
        }
        for (int i = 0; i < count; i++) {
            byte[] chunk = Arrays.copyOfRange(payload, i * room, Math.min(payload.length, (i + 1) * room));
            int seq = i == 0 ? 0xF0 + count : count - i;
            current.notify(packet(msgId, seq, i == 0 ? head.length + payload.length : head.length + chunk.length,
                    concat(head, chunk)));
        }
    }

    private byte[] packet(int msgId, int seq, int bodyLength, byte[] body) {
        byte[] p = new byte[6 + body.length];
        p[0] = (byte) msgId;
        p[1] = (byte) seq;
        p[2] = (byte) (bodyLength >> 8);
        p[3] = (byte) bodyLength;
        p[4] = (byte) (serial >> 8);
        p[5] = (byte) serial;
        System.arraycopy(body, 0, p, 6, body.length);
        return p;
    }

    // ---- info exchange and internal commands ----

    private byte[] info() {
        byte[] d = new byte[30];
        d[2] = 0x01;          // sync: BLE attributes
        d[3] = 0x02;          // sync: communication version
        d[4] = 0x07;          // security kit
        d[5] = 1;             // communication version 1.0 (GATT version 1)
        d[7] = 2;             // BLE software 2.0
        d[9] = 1;             // BLE hardware 1.0
        d[19] = 1;            // device type
        d[23] = 0x11;         // advertising type 1, location type 1
        d[24] = 0x01;         // personalisation type 1
        d[25] = 3;            // RTC calibrated through the car
        return concat(new byte[]{0x01, (byte) d.length}, d);
    }

    private void internalCommand(int msgId, short requestSerial, byte[] body) {
        synchronized (this) {
            internalCommands.add(body);
        }
        if (body.length > 0 && body[0] == 0x10) {
            answer(msgId, requestSerial, 0, vin.getBytes(StandardCharsets.US_ASCII));
        } else if (body.length > 0 && body[0] == 0x11) {
            answer(msgId, requestSerial, 0, state.statusBytes());
        } else {
            answer(msgId, requestSerial, ERR_UNSUPPORTED, new byte[0]);
        }
    }

    // ---- RTC ----

    private long carClock() {
        return System.currentTimeMillis() + rtcOffset;
    }

    private String carTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        return format.format(new Date(carClock()));
    }

    private void rtcRandom(int msgId, short requestSerial) {
        rtcRandom = new byte[8];
        random.nextBytes(rtcRandom);
        rtcRandomTime = carClock();
        byte[] vinBytes = Arrays.copyOf(vin.getBytes(StandardCharsets.US_ASCII), 17);
        byte[] time = (carTime() + "00").getBytes(StandardCharsets.US_ASCII);
        answer(msgId, requestSerial, 0, concat(concat(vinBytes, rtcRandom), time));
    }

    private void setRtc(int msgId, short requestSerial, byte[] body) throws Exception {
        if (null == rtcRandom || body.length < 8 + 14 || !Arrays.equals(rtcRandom, Arrays.copyOf(body, 8))) {
            answer(msgId, requestSerial, ERR_RTC, new byte[0]);
            return;
        }
        rtcRandom = null;
        String serverTime = new String(body, 8, 14, StandardCharsets.US_ASCII);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date time = format.parse(serverTime);
        // the platform read its time, in whole seconds, after the car's random went out: a car clock that
        // agrees with it keeps running, so that it does not fall behind by the second's dropped part and the delay
        if (time.getTime() < rtcRandomTime / 1000 * 1000 || time.getTime() > carClock()) {
            rtcOffset = time.getTime() - System.currentTimeMillis();
        }
        answer(msgId, requestSerial, 0, new byte[0]);
    }

    // ---- the AES handshake ----

    private void auth(int msgId, short requestSerial, byte[] body) throws Exception {
        resetSession();
        if (body.length != 32) {
            answer(msgId, requestSerial, ERR_AUTH, new byte[0]);
            return;
        }
        byte[] keyIdBytes = Arrays.copyOf(body, 16);
        KeyServerState.Key key = platform.keyById(keyIdBytes);
        if (null == key || !vin.equals(key.vin) || key.state == KeyServerState.KeyState.REVOKED
                || key.state == KeyServerState.KeyState.CANCELLED || key.state == KeyServerState.KeyState.FROZEN) {
            answer(msgId, requestSerial, ERR_KEY, new byte[0]);
            return;
        }
        // the car's clock counts whole seconds
        long now = carClock() / 1000;
        if (now < key.startTime / 1000) {
            answer(msgId, requestSerial, ERR_KEY_NOT_YET, new byte[0]);
            return;
        }
        if (now > key.endTime / 1000) {
            answer(msgId, requestSerial, ERR_KEY_EXPIRED, new byte[0]);
            return;
        }
        vehicleKey = key.k.clone();
        phoneRandom = aes(vehicleKey, new byte[16], Arrays.copyOfRange(body, 16, 32), false, false);
        vehicleRandom = new byte[16];
        random.nextBytes(vehicleRandom);
        sessionKeyId = key.keyId;
        answer(msgId, requestSerial, 0, aes(vehicleKey, new byte[16], concat(phoneRandom, vehicleRandom), true, false));
    }

    private void session(int msgId, short requestSerial, byte[] body) throws Exception {
        if (null == vehicleKey || body.length != 32) {
            answer(msgId, requestSerial, ERR_SESSION, new byte[0]);
            return;
        }
        byte[] opened = aes(vehicleKey, new byte[16], body, false, false);
        if (!Arrays.equals(concat(vehicleRandom, phoneRandom), opened)) {
            answer(msgId, requestSerial, ERR_SESSION, new byte[0]);
            return;
        }
        byte[] s = MessageDigest.getInstance("SHA-256").digest(concat(phoneRandom, vehicleRandom));
        sessionKey = Arrays.copyOf(s, 16);
        sessionIv = Arrays.copyOfRange(s, 16, 32);
        sessionOpen = true;
        answer(msgId, requestSerial, 0, aes(sessionKey, sessionIv, vehicleRandom, true, false));
        pushStatus();
    }

    private byte[] seal(byte[] clear) throws Exception {
        if (null != pki.sessionSerial()) {
            return pki.seal(clear);
        }
        return aes(sessionKey, sessionIv, clear, true, true);
    }

    /** The clear bytes of a sealed message, or null without an open session or when they do not open. */
    private byte[] open(byte[] sealed) {
        if (!sessionOpen) {
            return null;
        }
        if (null != pki.sessionSerial()) {
            return pki.open(sealed);
        }
        try {
            return aes(sessionKey, sessionIv, sealed, false, true);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] aes(byte[] key, byte[] iv, byte[] data, boolean encrypt, boolean padding) throws Exception {
        Cipher cipher = Cipher.getInstance(padding ? "AES/CBC/PKCS5Padding" : "AES/CBC/NoPadding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** The PKI frames (PkiServices); a connect auth that checks opens the session. */
    private void pki(int msgId, short requestSerial, byte[] body) throws Exception {
        if (msgId == 0x02 || msgId == PkiServices.ACTIVATE_AUTH) {
            resetSession();
        }
        PkiServices.Reply reply = pki.frame(msgId, body, carClock());
        answer(msgId, requestSerial, reply.error, reply.payload);
        if (msgId == 0x02 && null != pki.sessionSerial()) {
            sessionKeyId = pki.sessionSerial();
            sessionOpen = true;
            pushStatus();
        }
    }

    // ---- sealed messages: activation and body commands ----

    /**
     * The bind exchange of an activation (see KeyServerState's top), in a session opened with an
     * activation key: the clear answer.
     */
    private byte[] activation(int type, byte[] value) {
        KeyServerState.Key key = platform.key(sessionKeyId);
        if (null == key || key.style != KeyServerState.STYLE_ACTIVATION) {
            return new byte[]{(byte) type, 0x01, (byte) ModuleServices.RESULT_REFUSED};
        }
        if (type == BIND) {
            bindChallenge = new byte[16];
            random.nextBytes(bindChallenge);
            byte[] proof = KeyServerState.activationMac(vehicleKey, "BIND", vin.getBytes(StandardCharsets.UTF_8),
                    Arrays.copyOf(value, 11), bindChallenge);
            return concat(concat(new byte[]{(byte) BIND}, bindChallenge), proof);
        }
        if (null == bindChallenge
                || !MessageDigest.isEqual(value, KeyServerState.activationMac(vehicleKey, "SIGN", bindChallenge))) {
            return new byte[]{(byte) VERIFY, 0x01, (byte) ModuleServices.RESULT_REFUSED};
        }
        byte[] done = KeyServerState.activationMac(vehicleKey, "DONE", bindChallenge);
        bindChallenge = null;
        bound = true;
        return concat(new byte[]{(byte) VERIFY}, done);
    }

    /** Whether a phone has bound the car to its owner with an activation. */
    public boolean isBound() {
        return bound;
    }

    private void sealed(int msgId, short requestSerial, byte[] body) throws Exception {
        byte[] clear = open(body);
        if (null == clear || clear.length < 2) {
            answer(msgId, requestSerial, ERR_NO_SESSION, new byte[0]);
            return;
        }
        int type = clear[0] & 0xFF;
        byte[] value = Arrays.copyOfRange(clear, 2, Math.min(clear.length, 2 + (clear[1] & 0xFF)));
        if (type >= 0x01 && type <= 0x07) {
            control(msgId, requestSerial, type, value);
            return;
        }
        byte[] answer = type == BIND || type == VERIFY ? activation(type, value) : services.command(type, value);
        answer = null == answer ? parking.command(type, value) : answer;
        answer(msgId, requestSerial, null == answer ? ERR_UNSUPPORTED : 0, null == answer ? new byte[0] : seal(answer));
    }

    private void control(int msgId, short requestSerial, int type, byte[] value) throws Exception {
        answer(msgId, requestSerial, 0, seal(new byte[]{(byte) type, 4, 0}));
        boolean on = value.length > 0 && value[0] != 0;
        boolean known = true;
        synchronized (state) {
            switch (type) {
                case 0x01:
                    state.doorsLocked = on;
                    break;
                case 0x02:
                    state.windowsOpen = on;
                    break;
                case 0x03:
                    state.sunroofOpen = on;
                    break;
                case 0x04:
                    state.trunkOpen = on;
                    break;
                case 0x05:
                    state.hornOn = on;
                    break;
                case 0x06:
                    state.flasherOn = on;
                    break;
                case 0x07:
                    state.powerOn = on;
                    break;
                default:
                    known = false;
                    break;
            }
        }
        if (!known) {
            answer(msgId, requestSerial, 0, seal(new byte[]{(byte) type, 2, 1}));
            return;
        }
        answer(msgId, requestSerial, 0, seal(new byte[]{(byte) type, 6, 0}));
        answer(msgId, requestSerial, 0, seal(new byte[]{(byte) type, 0, 0}));
        pushStatus();
    }

    /** Sends a message of the car's own, sealed with the session, to the connected phone. */
    void pushSealed(int msgId, byte[] clear) throws Exception {
        if (sessionOpen) {
            push(msgId, seal(clear));
        }
    }

    /** Sends a plain message of the car's own (on the module's thread): the serial it went out with. */
    short pushPlain(int msgId, byte[] body) {
        push(msgId, body);
        return serial;
    }

    /** Runs a task on the module's thread. */
    void onModule(Runnable task) {
        module.execute(task);
    }

    /** Sends the car's status frame (sealed) to the connected phone. */
    private void pushStatus() throws Exception {
        if (sessionOpen) {
            push(0x10, seal(state.statusBytes()));
        }
    }
}
