/*
 * Checks the keep-alive facade on a Robolectric phone. Each test sets Build.BRAND and the app's
 * manifest meta-data through phone, may record a MAC for a VIN with carFound, then calls
 * QuaririaAliveManager and checks both the result codes and what the vendor wrapper class
 * recorded. The tests share the static Build.BRAND field, the package's meta-data Bundle, the
 * SPHelper MAC store and the static AliveWrapper instance. newAppProcess clears that instance so
 * each test's brand and meta-data apply afresh. phone must run before the first facade call, and
 * carFound before an enableAlive that should succeed.
 */
package com.quariria.key.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.quariria.key.QuaririaAliveManager;
import com.quariria.key.alive.third.AliveWrapper;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.tools.SPHelper;
import com.quariria.vck.third.DeviceBean;
import com.quariria.vck.third.oppo.OppoAliveWrapper;
import com.quariria.vck.third.vivo.VivoAliveWrapper;
import com.quariria.vck.third.xiaomi.XiaoMiAliveWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 38 and 39: keep-alive through QuaririaAliveManager, with the vendors' keep-alive services
 * played by the companion stand-ins (com.quariria.vck.third.*). The phone's brand picks the vendor;
 * the app declares the vendors it takes part with in its manifest meta-data.
 */
@RunWith(RobolectricTestRunner.class)
public class QuaririaAliveManagerTest {

    /**
     * The MAC that carFound stores; the enable tests expect it in the DeviceBean the vendor
     * wrapper recorded.
     */
    private static final String MAC = "C8:47:8C:10:20:30";
    /**
     * Written as meta-data in the OPPO-brand tests and expected back in the bound DeviceBean's
     * companyId.
     */
    private static final String COMPANY_ID = "company-7";

    @Before
    public void newAppProcess() {
        // Each test runs as a new app process: AliveWrapper starts the vendor SDKs when first used.
        ReflectionHelpers.setStaticField(AliveWrapper.class, "aliveWrapper", null);
    }

    /** The phone's brand and the app's manifest meta-data (null: not declared). */
    private static void phone(String brand, String thirdCompany, String oppoCompanyId) {
        // Build.BRAND is a static field, so the reflective write holds for the whole JVM; every
        // test calls phone and never relies on an earlier test's value.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        Context context = RuntimeEnvironment.getApplication();
        // A new Bundle on each call replaces the previous test's meta-data, so a key that is not
        // passed here is absent rather than left over.
        Bundle metaData = new Bundle();
        // A null argument leaves the key out; the not-configured cases are built this way.
        if (null != thirdCompany) {
            // Comma-separated vendor list. The tests expect matching that ignores case: brand
            // "OPPO" with "oppo" succeeds, while brand "vivo" with only "oppo" gives 100005.
            metaData.putString("com.quariria.alive.third.company", thirdCompany);
        }
        if (null != oppoCompanyId) {
            metaData.putString("oplus.app.carlink.sdk.companyid", oppoCompanyId);
        }
        // This edits the shadow package manager's own PackageInfo, so application info read back
        // through the package manager carries this Bundle.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    /** What the SDK stores when its BLE scan first finds the car (BleDeviceHelper.matchDevice). */
    private static void carFound(String vin) {
        // Stored per VIN. Without it enableAlive gives 100007 and nothing is bound, as
        // carNeverFoundAsksToConnectFirst shows.
        SPHelper.getIns(InitBusiness.getAppContext()).setMac(vin, MAC);
    }

    @Test
    public void vivoPhoneReportsSupportAndTheEnabledStateOfAVin() {
        String vin = "LQRVIVO0000000038";
        phone("vivo", "quariria,vivo", null);
        carFound(vin);

        assertEquals(0, QuaririaAliveManager.getSupportState().getCode());
        // In these checks 1 means not enabled and 0 means enabled or success; the state changes
        // from 1 to 0 only after enableAlive.
        assertEquals(1, QuaririaAliveManager.getEnableState(vin).getCode());
        assertEquals(0, QuaririaAliveManager.enableAlive(vin).getCode());
        assertEquals(0, QuaririaAliveManager.getEnableState(vin).getCode());
        // The MAC comes from carFound and the service UUID from SDKConfigManager, so both pass
        // through the facade into the registration.
        DeviceBean registered = VivoAliveWrapper.registeredDevice(vin);
        assertEquals(MAC, registered.macAddress);
        assertEquals(SDKConfigManager.getBleServiceUUID(), registered.serviceUUID);
    }

    @Test
    public void oppoPhoneBindsTheCarIssuesTheWalletCardAndUnbinds() {
        String vin = "LQROPPO0000000039";
        phone("OPPO", "oppo", COMPANY_ID);
        carFound(vin);

        assertEquals(0, QuaririaAliveManager.enableAlive(vin).getCode());
        DeviceBean bound = OppoAliveWrapper.boundDevice(vin);
        assertEquals(MAC, bound.macAddress);
        // The company id reaches the binding from the manifest meta-data.
        assertEquals(COMPANY_ID, bound.companyId);
        assertEquals(0, QuaririaAliveManager.getEnableState(vin).getCode());

        // Disabling removes the binding, so boundDevice returns null and the enabled state goes
        // back to 1.
        assertEquals(0, QuaririaAliveManager.disableAlive(vin).getCode());
        assertNull(OppoAliveWrapper.boundDevice(vin));
        assertEquals(1, QuaririaAliveManager.getEnableState(vin).getCode());
    }

    @Test
    public void xiaomiPhoneRegistersAndUnregistersTheCar() {
        String vin = "LQRXIAOMI00000039";
        phone("Xiaomi", "xiaomi", null);
        carFound(vin);

        assertEquals(0, QuaririaAliveManager.enableAlive(vin).getCode());
        assertEquals(MAC, XiaoMiAliveWrapper.registeredDevice(vin).macAddress);
        assertEquals(0, QuaririaAliveManager.getEnableState(vin).getCode());

        assertEquals(0, QuaririaAliveManager.disableAlive(vin).getCode());
        // Unregistering leaves no record for the VIN.
        assertNull(XiaoMiAliveWrapper.registeredDevice(vin));
        assertEquals(1, QuaririaAliveManager.getEnableState(vin).getCode());
    }

    @Test
    public void phoneOfAnotherBrandIsNoTargetDevice() {
        phone("google", "oppo,vivo,xiaomi", COMPANY_ID);
        // The list names all three vendors and a company id is present, yet the code is 100002, so
        // meta-data alone cannot make a phone of another brand supported.
        assertEquals(100002, QuaririaAliveManager.getSupportState().getCode());
    }

    @Test
    public void appThatDoesNotNameTheVendorIsNotConfigured() {
        phone("vivo", "oppo", null);
        assertEquals(100005, QuaririaAliveManager.getSupportState().getCode());
    }

    @Test
    public void oppoAppWithoutCompanyIdIsNotConfigured() {
        phone("oppo", "oppo", null);
        // carFound is not called, yet the code is 100001 rather than 100007, so the missing
        // company id is reported ahead of the missing MAC.
        assertEquals(100001, QuaririaAliveManager.enableAlive("LQROPPO0000000001").getCode());
    }

    @Test
    public void emptyVinIsRefused() {
        phone("Xiaomi", "xiaomi", null);
        // 100006 for an empty VIN.
        assertEquals(100006, QuaririaAliveManager.enableAlive("").getCode());
    }

    @Test
    public void carNeverFoundAsksToConnectFirst() {
        phone("OPPO", "oppo", COMPANY_ID);
        assertEquals(100007, QuaririaAliveManager.enableAlive("LQROPPO0000000002").getCode());
        assertNull(OppoAliveWrapper.boundDevice("LQROPPO0000000002"));
    }
}
