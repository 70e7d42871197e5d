/*
 * Initialises the SDK through QuaririaSecureKeyManager against a key server started fresh for each
 * test, and checks the codes that init returns. It also checks that a GPS fix fed to Robolectric's
 * location manager reaches a LocationGetter callback. setUp gives each test its own server and
 * phone context, and tearDown logs out before stopping that server.
 */
package com.quariria.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.quariria.key.compat.stone.business.gps.LocationGetter;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.testing.SdkHarness;
import com.quariria.stubs.keyserver.KeyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

/** Job 1: initSecureKey through the facade, against the key-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitSecureKeyTest {

    private KeyServer keyServer;
    private Context context;

    @Before
    public void setUp() throws Exception {
        keyServer = SdkHarness.startKeyServer();
        context = SdkHarness.phone();
    }

    @After
    public void tearDown() {
        // Logging out before the server stops leaves the facade uninitialised for the next test.
        QuaririaSecureKeyManager.logout();
        keyServer.stop();
    }

    @Test
    public void initSucceeds() {
        // SdkHarness.init returns 0 on success or else the error code, and after a successful init
        // the status query also reports 0.
        assertEquals(0, SdkHarness.init(context, keyServer.baseUrl(), "user-2002", "13800002002"));
        assertEquals(0, QuaririaSecureKeyManager.getInitializationStatus(context));
    }

    @Test
    public void emptyBaseUrlIsInvalidInput() {
        // An empty base URL is refused with 3000.
        assertEquals(3000, SdkHarness.init(context, "", "user-2002", "13800002002"));
    }

    /** Init starts a location fix; an app's callback subclass in its own package gets the result. */
    @Test
    public void locationReachesCallbackSubclassedElsewhere() {
        // Both location permissions and the GPS provider must be in place before the fix is
        // simulated, or onStartLocate would have no fix to read.
        shadowOf((Application) context).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf(locationManager).simulateLocation(fix);
        AtomicBoolean located = new AtomicBoolean();
        LocationGetter.getInstance().onStartLocate(context, new LocationGetter.Callback() {
            public void onLocatedResult(boolean isSuc, Location location, QuaririaException exception) {
                located.set(isSuc && location.getLatitude() == 31.23);
            }
        });
        // located starts false and only the callback sets it, and there is no wait, so this passes
        // only if the callback ran before onStartLocate returned.
        assertTrue(located.get());
    }
}
