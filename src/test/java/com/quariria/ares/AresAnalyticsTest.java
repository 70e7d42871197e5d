/*
 * Runs the analytics SDK against a local analytics server in a Robolectric sandbox and checks what
 * arrives there. Each test gets its own server, started before and stopped after it, and the
 * configuration builder points the upload, vehicle-status and strategy URLs at that server. A test
 * starts the SDK through AnalyticsOps.init or by constructing AresManagerImpl directly, tracks
 * events or drives an activity lifecycle, and then waits on the server for a strategy request or
 * for an uploaded event matched by a body field. Events are matched by content, not by arrival
 * order, so several tracked events can be checked in any order.
 */
package com.quariria.ares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.quariria.ares.analytics.AresManagerImpl;
import com.quariria.ares.config.AresConfiguration;
import com.quariria.ares.core.AresSdk;
import com.quariria.ares.core.EventParams;
import com.quariria.ares.core.UploadParams;
import com.quariria.ares.session.SessionTracker;
import com.quariria.key.security.Resolver;
import com.quariria.stubs.analytics.AnalyticsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Jobs 55 to 58: analytics through AnalyticsOps, AresSdk and SessionTracker. The native library ares
 * is the stand-in built from stubs/src/main/c/ares.c; it uploads to the analytics-server stand-in on
 * this machine, whose URLs the app gives in its AresConfiguration.
 */
@RunWith(RobolectricTestRunner.class)
public class AresAnalyticsTest {

    /**
     * Timeout in milliseconds for every wait on the server; a wait that runs out shows up as a
     * failure in the assertNotNull that follows it.
     */
    private static final long WAIT_MS = 10_000;
    /**
     * Vehicle-info records are expected at this path, while the other event types go to the
     * server's collect path.
     */
    private static final String VEHICLE_STATUS_PATH = "/analysis/apis/v3/vehicle-status/collect";

    private AnalyticsServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server per test keeps one test's uploads out of another test's awaitEvent and
        // events() results.
        server = new AnalyticsServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The app's configuration; it encrypts records with the SDK's cipher, as the SDK's AresInit does. */
    private AresConfiguration.Builder configuration() {
        // Returns the builder and not a built configuration, so a test can override one field,
        // such as the encrypt callback or the app id, before calling build.
        return new AresConfiguration.Builder()
                .setAppId("ares-test-app")
                .setGuid("guid-ares-test")
                .setUploadUrl(server.collectUrl())
                .setVehicleStatusUrl(server.baseUrl() + VEHICLE_STATUS_PATH)
                .setConfigUrl(server.strategyUrl())
                .setEncryptCallBack(value -> Resolver.getInstance().encrypt(value));
    }

    private void init() {
        // Goes through the AnalyticsOps facade, as an app would, and not through AresManagerImpl.
        AnalyticsOps.init(RuntimeEnvironment.getApplication(), configuration().build());
    }

    private AnalyticsServer.Event awaitEventId(String eventId) throws InterruptedException {
        // optString gives "" for a body without event_id, so such an event never matches a
        // non-empty id; page events carry page_id and have to be awaited separately.
        AnalyticsServer.Event event = server.awaitEvent(e -> eventId.equals(e.body.optString("event_id")), WAIT_MS);
        assertNotNull("event " + eventId + " reached the server", event);
        return event;
    }

    @Test
    public void initAsksTheAnalyticsServerForItsStrategy() throws Exception {
        init();
        // The first strategy request is expected to follow init alone, with no event tracked.
        assertNotNull(server.awaitStrategyRequest(1, WAIT_MS));
    }

    @Test
    public void strategyRequestCarriesTheAppsGuid() throws Exception {
        // Constructing the manager on its own is enough to send the strategy request, and that
        // request carries the configured guid.
        new AresManagerImpl(RuntimeEnvironment.getApplication(), configuration().build());
        JSONObject strategyRequest = server.awaitStrategyRequest(1, WAIT_MS);
        assertNotNull(strategyRequest);
        assertEquals("guid-ares-test", strategyRequest.getString("guid"));
    }

    @Test
    public void trackedEventsReachTheServerWithTheirTypeAndMessageId() throws Exception {
        init();
        // The id is read before addClickEvent, and the test expects the click to be uploaded with
        // that same message id.
        String clickMessageId = AnalyticsOps.getMessageId();
        AnalyticsOps.addClickEvent("click-56", new AnalyticsValue().put("button", "unlock"));
        AnalyticsOps.addPageEvent("page-56", new AnalyticsValue().put("from", "home"));
        AnalyticsOps.addExecuteEvent("execute-56");
        AresSdk.trackVehicleInfo("vehicle-56", new EventParams().addParam("door", "locked"), "msg-vehicle-56");

        AnalyticsServer.Event click = awaitEventId("click-56");
        // Each tracker is expected to upload with its own type: 2 for click, 1 for page, 4 for
        // execute and 99 for vehicle info.
        assertEquals(2, click.type);
        assertEquals(clickMessageId, click.msgId);
        // event_param is a JSON string inside the JSON body, so it is parsed a second time;
        // channel is never set by the test, so the "1" here and the "0" for execute come from the
        // SDK.
        JSONObject clickParams = new JSONObject(click.body.getString("event_param"));
        assertEquals("unlock", clickParams.getString("button"));
        assertEquals("1", clickParams.getString("channel"));

        // The page id is under page_id, which awaitEventId does not look at, so the predicate is
        // written out here.
        AnalyticsServer.Event page = server.awaitEvent(e -> "page-56".equals(e.body.optString("page_id")), WAIT_MS);
        assertEquals(1, page.type);
        assertEquals("home", new JSONObject(page.body.getString("page_param")).getString("from"));

        AnalyticsServer.Event execute = awaitEventId("execute-56");
        assertEquals(4, execute.type);
        assertEquals("0", new JSONObject(execute.body.getString("event_param")).getString("channel"));
        // Execute events go to the collect path, while the vehicle event below is expected at
        // VEHICLE_STATUS_PATH.
        assertEquals(AnalyticsServer.COLLECT_PATH, execute.path);

        AnalyticsServer.Event vehicle = awaitEventId("vehicle-56");
        assertEquals(99, vehicle.type);
        assertEquals("msg-vehicle-56", vehicle.msgId);
        assertEquals(VEHICLE_STATUS_PATH, vehicle.path);
    }

    @Test
    public void commonAttributesGoWithTheEventsTrackedAfterThem() throws Exception {
        init();
        // Each setter must run before the event is tracked, because the test expects the values on
        // the execute event tracked after them.
        AnalyticsOps.setCity("city-57");
        AnalyticsOps.setUserId("user-57");
        AnalyticsOps.setTelephone("13800000057");
        AnalyticsOps.setVin("LQRARES0000000057");
        AnalyticsOps.setKeyId("key-57");
        AnalyticsOps.setLat("31.23");
        AnalyticsOps.setLng("121.47");
        AnalyticsOps.setVckVersion("3.0.0");
        AnalyticsOps.setExt("ext-57");
        AnalyticsOps.addSdkExtParam("ta_version", "ta-57");
        AnalyticsOps.addExecuteEvent("execute-57");

        JSONObject event = awaitEventId("execute-57").body;
        // Several body keys differ from the setter names: setLat becomes latitude, setLng becomes
        // longitude and setExt becomes pvext.
        assertEquals("city-57", event.getString("city"));
        assertEquals("user-57", event.getString("user_id"));
        assertEquals("13800000057", event.getString("telephone"));
        assertEquals("LQRARES0000000057", event.getString("vin"));
        assertEquals("key-57", event.getString("key_id"));
        assertEquals("31.23", event.getString("latitude"));
        assertEquals("121.47", event.getString("longitude"));
        assertEquals("3.0.0", event.getString("vck_version"));
        assertEquals("ext-57", event.getString("pvext"));
        // The SDK ext parameter is expected inside event_param and not among the top-level body
        // fields.
        assertEquals("ta-57", new JSONObject(event.getString("event_param")).getString("ta_version"));
    }

    @Test
    public void sessionIsReportedAfterThirtySecondsInTheBackground() throws Exception {
        init();
        // Waiting for the first strategy request here means the count of 2 awaited later can only
        // come from the reload the background step causes.
        assertNotNull(server.awaitStrategyRequest(1, WAIT_MS));
        Application app = RuntimeEnvironment.getApplication();
        // The session id is read before any lifecycle callback, so the uploaded session can be
        // matched by it.
        SessionTracker tracker = new SessionTracker(new UploadParams.UploadParamsBuilder().setEnabled(true).build());
        String sessionId = tracker.getSession().getSessionId();
        app.registerActivityLifecycleCallbacks(tracker);
        try {
            // Taking an activity through setup, pause and stop is what moves the app into the
            // background for the tracker.
            Robolectric.buildActivity(Activity.class).setup().pause().stop();
            assertNotNull("the remote config is reloaded", server.awaitStrategyRequest(2, WAIT_MS));
            // idleFor moves the main looper's clock forward by 30 seconds and runs the tasks that
            // were delayed up to then, without any real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

            AnalyticsServer.Event session = server.awaitEvent(
                    e -> sessionId.equals(e.body.optString("sessionId")), WAIT_MS);
            assertNotNull("the session reached the server", session);
            assertEquals(3, session.type);
            long created = Long.parseLong(session.body.getString("createdTime"));
            // The closed time must not be earlier than the created time; both are decimal strings
            // in the body.
            assertTrue(Long.parseLong(session.body.getString("closedTime")) >= created);
        } finally {
            // Done in finally so a failed assertion does not leave the tracker registered on the
            // application.
            app.unregisterActivityLifecycleCallbacks(tracker);
        }
    }

    @Test
    public void eventWithoutIdIsNotRecorded() throws Exception {
        init();
        // An empty event id is expected to be dropped and never uploaded.
        AresSdk.trackClick("", new EventParams().addParam("probe", "no-id"), "msg-no-id");
        AresSdk.trackClick("after-no-id", null, "msg-after-no-id");

        // Waiting for the later event before scanning events() gives the empty-id event time to
        // arrive if it had been recorded.
        awaitEventId("after-no-id");
        for (AnalyticsServer.Event event : server.events()) {
            assertNotEquals("msg-no-id", event.msgId);
        }
    }

    @Test
    public void managerRefusesAConfigurationWithoutEncryptCallback() {
        // build() runs outside assertThrows, so an exception from build itself would fail the
        // test; only the manager's constructor may throw.
        AresConfiguration configuration = configuration().setEncryptCallBack(null).build();
        assertThrows(IllegalArgumentException.class,
                () -> new AresManagerImpl(RuntimeEnvironment.getApplication(), configuration));
    }

    @Test
    public void managerRefusesAConfigurationWithoutAppId() {
        AresConfiguration configuration = configuration().setAppId("").build();
        // An empty app id, like a null encrypt callback, must be refused by the constructor with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> new AresManagerImpl(RuntimeEnvironment.getApplication(), configuration));
    }
}
