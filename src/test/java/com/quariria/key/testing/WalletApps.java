package com.quariria.key.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.IBinder;

import com.finshell.wallet.key.AIDLOperater;
import com.finshell.wallet.key.WalletKeyService;
import com.miui.tsmclient.CardOpenService;
import com.vivo.pay.base.openapi.service.VivoOpenApiService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The test phone's side of the NFC jobs: its maker (Build.MANUFACTURER and BRAND), its embedded
 * secure element, and the vendor wallet apps installed on it. A wallet app bound by Intent is served
 * by its stand-in Service (stubs/) through Robolectric's service binding.
 */
public final class WalletApps {

    public static final String FEATURE_ESE = "android.hardware.se.omapi.ese";

    private WalletApps() {
    }

    /** Sets the phone's maker; returns the previous {MANUFACTURER, BRAND} to give back to restore(). */
    public static String[] maker(String manufacturer, String brand) {
        // Read before either field is overwritten, so restore() can put back exactly what was
        // there.
        String[] previous = {Build.MANUFACTURER, Build.BRAND};
        // Build fields are static and stay changed for later tests until restore() is called with
        // the array returned here.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        return previous;
    }

    public static void restore(String[] maker) {
        // Expects the two-element {MANUFACTURER, BRAND} array that maker() returned. The array
        // maker() returns here is not needed.
        maker(maker[0], maker[1]);
    }

    public static void secureElement(boolean present) {
        // The package manager reports the OMAPI eSE feature only while this is true.
        shadowOf(context().getPackageManager()).setSystemFeature(FEATURE_ESE, present);
    }

    /** Huawei Wallet, recent enough for car keys (its SDK is the WalletPassApi stand-in). */
    public static void installHuaweiWallet() {
        install("com.huawei.wallet", 900133040L);
    }

    /** Xiaomi's wallet with its card service; returns the service's binder. */
    public static IBinder installXiaomiWallet() {
        install("com.miui.tsmclient", 700L);
        Intent intent = new Intent().setPackage("com.miui.tsmclient")
                .setAction("com.miui.tsmclient.action.CARD_OPEN_SERVICE");
        return serve(intent, CardOpenService.class);
    }

    /** vivo's wallet with its car-key service; returns the service's binder. */
    public static IBinder installVivoWallet() {
        install("com.vivo.wallet", 22510L);
        Intent intent = new Intent().setClassName("com.vivo.wallet", VivoOpenApiService.class.getName())
                .setAction("com.vivo.openapi.carkey.RemoteService").setPackage("com.vivo.wallet");
        return serve(intent, VivoOpenApiService.class);
    }

    /** OPPO's wallet with its car-key service (reached through the AIDLOperater stand-in). */
    public static void installOppoWallet() {
        install(AIDLOperater.WALLET_PACKAGE, 1L);
        serve(new Intent(AIDLOperater.SERVICE_ACTION).setPackage(AIDLOperater.WALLET_PACKAGE), WalletKeyService.class);
    }

    private static IBinder serve(Intent intent, Class<? extends Service> service) {
        // The service is created and bound once, and this one binder is handed to every matching
        // bind.
        IBinder binder = Robolectric.setupService(service).onBind(intent);
        // Only a bindService Intent matching this one gets the binder, so action, package (and
        // class for vivo) must match what the SDK sends. intent.getPackage() must be set, and
        // every caller sets it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(intent.getPackage(), service.getName()), binder);
        return binder;
    }

    private static void install(String packageName, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Sets both the int and the long version code. The int cast drops the high bits of values
        // above Integer.MAX_VALUE; the codes used here fit.
        info.versionCode = (int) versionCode;
        info.setLongVersionCode(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
