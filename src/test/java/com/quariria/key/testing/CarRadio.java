package com.quariria.key.testing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.quariria.stubs.vehicle.Vehicle;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The air between the phone and the car stand-in: what the phone's Bluetooth stack does for the car
 * under Robolectric's shadows. While the car is in range, each scan of the phone's scanner whose
 * filters take the car's advertisement hears it;
 * bonding sends the stack's pairing request and bond-state broadcasts, and the bond holds when the
 * SDK sets the car's PIN; a GATT connection to the car's address discovers the car's services, hands
 * every write to the car and the car's packets back as notifications.
 */
public final class CarRadio {

    private final Context context;
    private final Vehicle car;
    private final BluetoothDevice device;
    private final ShadowBluetoothDevice shadowDevice;
    /**
     * One daemon thread does all the air's work (advertising, bonding, delayed link-up), so
     * pairing and lastAdvertisement are only touched here. The thread does not keep the JVM alive.
     */
    private final ScheduledExecutorService air = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "car-radio");
        t.setDaemon(true);
        return t;
    });
    private final ShadowBluetoothAdapter shadowAdapter;
    private final ShadowBluetoothLeScanner scanner;
    private final ScanResult advertisement;
    private long lastAdvertisement;
    private volatile boolean inRange = true;
    /**
     * Volatile fields: set on the phone's or test's thread, read on the air thread or in walkAway.
     */
    private volatile BluetoothGatt gatt;

    private CarRadio(Context context, Vehicle car) {
        this.context = context;
        this.car = car;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // the phone's Bluetooth is on
        shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        device = adapter.getRemoteDevice(car.mac);
        shadowDevice = Shadow.extract(device);
        shadowDevice.setName(car.bleName);
        // createBond reports success. watchBonding then takes a BOND_BONDED state that the car
        // does not share as the SDK's createBond call.
        shadowDevice.setCreatedBond(true);
        shadowDevice.setBondState(car.isBonded() ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        shadowDevice.setGattConnectionInterceptor(this::onNewGatt);
        scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        advertisement = new ScanResult(device, ScanRecord.parseFromBytes(car.scanRecord()), -45,
                SystemClock.elapsedRealtimeNanos());
        air.scheduleWithFixedDelay(() -> {
            // An exception escaping a scheduleWithFixedDelay task would cancel every later run, so
            // it is caught here.
            try {
                advertise();
                watchBonding();
            } catch (RuntimeException e) {
                // what the phone does with an advertisement or a bond event is the phone's
                // business; the air goes on
                e.printStackTrace();
            }
        }, 20, 20, TimeUnit.MILLISECONDS);
    }

    /** Puts the car in range of the phone. */
    public static CarRadio install(Context context, Vehicle car) {
        return new CarRadio(context, car);
    }

    /** The phone walks away from the car: the link drops and the car is out of range. */
    public void walkAway() {
        // The car leaves range first, so no advertisement or new link-up follows the drop.
        inRange = false;
        BluetoothGatt current = gatt;
        if (null != current) {
            ((ShadowBluetoothGatt) Shadow.extract(current)).notifyDisconnection(car.mac);
        }
    }

    /** The phone comes back in range of the car. */
    public void comeBack() {
        // Advertising resumes and later connections come up; a link dropped by walkAway stays down
        // until the phone connects again.
        inRange = true;
    }

    /** The end of a test: the air goes quiet. */
    public void shutdown() {
        air.shutdownNow();
    }

    // ---- advertising ----

    /** Each scan that is on and whose filters take the car hears its advertisement (every 200 ms). */
    private void advertise() {
        long now = System.currentTimeMillis();
        // The task ticks every 20 ms, but the car advertises at most every 200 ms.
        // lastAdvertisement starts at 0, so the first tick advertises.
        if (!inRange || now - lastAdvertisement < 200) {
            return;
        }
        lastAdvertisement = now;
        List<ShadowBluetoothLeScanner.ScanParams> scans;
        try {
            // The phone starts and stops scans on its own threads, so the active scans are copied;
            // copying can still throw.
            scans = new ArrayList<>(scanner.getActiveScans());
        } catch (ConcurrentModificationException e) {
            return; // the phone is starting or stopping a scan: heard on the next advertisement
        }
        for (ShadowBluetoothLeScanner.ScanParams scan : scans) {
            ScanCallback callback = scan.scanCallback();
            // A scan without a ScanCallback cannot hear the car and is skipped.
            if (null == callback) {
                continue;
            }
            // A scan with no filters takes every advertisement; otherwise one matching filter is
            // enough.
            boolean match = scan.scanFilters().isEmpty();
            for (ScanFilter filter : scan.scanFilters()) {
                match |= filter.matches(advertisement);
            }
            if (match) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
            }
        }
    }

    // ---- bonding ----

    private boolean pairing;

    private void watchBonding() {
        int bondState = device.getBondState();
        if (car.isBonded() && bondState == BluetoothDevice.BOND_NONE) {
            // the phone removed the bond
            car.setBonded(false);
            shadowAdapter.setBondedDevices(Collections.emptySet());
            // The next createBond succeeds again and starts a new pairing.
            shadowDevice.setCreatedBond(true);
            return;
        }
        if (!pairing && !car.isBonded() && bondState == BluetoothDevice.BOND_BONDED) {
            // the SDK called createBond: the stack starts pairing and asks for the PIN
            pairing = true;
            shadowDevice.setBondState(BluetoothDevice.BOND_BONDING);
            context.sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PIN), null);
            return;
        }
        byte[] pin = shadowDevice.getPin();
        if (pairing && null != pin) {
            pairing = false;
            // The PIN the SDK sets must be the decimal digits of pairingPin() as bytes, e.g. 1234
            // as "1234". A wrong PIN ends pairing unbonded with BOND_NONE.
            boolean right = Arrays.equals(pin, String.valueOf(car.pairingPin()).getBytes());
            car.setBonded(right);
            shadowDevice.setBondState(right ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
            shadowAdapter.setBondedDevices(right ? Collections.singleton(device) : Collections.emptySet());
            // The state is set before the broadcast, so a receiver that reads the device's bond
            // state sees the same value as the extra.
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, device.getBondState())
                    .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        }
    }

    // ---- GATT ----

    private void onNewGatt(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        // Services are added before the link comes up, so discovery finds them. Only the NOTIFY
        // characteristic accepts notification setup.
        for (BluetoothGattService service : car.gattServices()) {
            shadowGatt.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if (Vehicle.NOTIFY.equals(characteristic.getUuid())) {
                    shadowGatt.allowCharacteristicNotification(characteristic);
                }
            }
        }
        // The SDK's callback is wrapped so the car sees connections, writes and MTU changes before
        // the phone does.
        shadowGatt.setGattCallback(new Air(shadowGatt.getGattCallback()));
        gatt = newGatt;
        // the link comes up a moment later, as a real one does, when the car is in range
        if (inRange) {
            // The link comes up 30 ms later on the air thread. Out of range, no connection ever
            // arrives.
            air.schedule(() -> shadowGatt.notifyConnection(car.mac), 30, TimeUnit.MILLISECONDS);
        }
    }

    /** Stands between the phone's GATT callback and the car. */
    private final class Air extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;

        Air(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The car's packets go to the phone as NOTIFY changes. Before discovery finds the
                // service, a packet is dropped.
                car.onConnected(packet -> {
                    BluetoothGattService service = g.getService(Vehicle.SERVICE);
                    BluetoothGattCharacteristic notify = null == service ? null : service.getCharacteristic(Vehicle.NOTIFY);
                    if (null != notify) {
                        phone.onCharacteristicChanged(g, notify, packet);
                    }
                });
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                car.onDisconnected();
            }
            // The car is told first, so it is ready when the SDK reacts to the state change.
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Only writes to the WRITE characteristic that carry a value reach the car.
            if (Vehicle.WRITE.equals(characteristic.getUuid()) && null != characteristic.getValue()) {
                car.onWrite(characteristic.getValue());
            }
            phone.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value,
                                         int status) {
            phone.onCharacteristicRead(g, characteristic, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            phone.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            phone.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            // The car learns the MTU before the phone can send at that size.
            car.onMtu(mtu);
            phone.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            phone.onReadRemoteRssi(g, rssi, status);
        }
    }
}
