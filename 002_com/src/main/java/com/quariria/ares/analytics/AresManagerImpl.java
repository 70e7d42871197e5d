/*
 * Concrete manager that turns page, click, execute and vehicle-info calls into model objects,
 * stamps them with the shared user context and hands them to the native store. Each public add
 * method builds its model through a private helper, then logs the call; the helper skips empty ids
 * and swallows exceptions. addRecord is the common sink: it fills context fields, serialises,
 * optionally encrypts and wraps the JSON, then calls native_add_record with the model's numeric
 * type. The constructor validates the configuration and sets up native state before any event can
 * be recorded.
 */
package com.quariria.ares.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.quariria.ares.analytics.model.AMExecuteEvent;
import com.quariria.ares.analytics.model.AnalyticsModel;
import com.quariria.ares.analytics.model.EncryptedModel;
import com.quariria.ares.analytics.model.AMClickEvent;
import com.quariria.ares.analytics.model.AMPvEvent;
import com.quariria.ares.analytics.model.AMGenericEvent;
import com.quariria.ares.config.AresConfiguration;
import com.quariria.ares.core.AresBaseModel;
import com.quariria.ares.log.AnalyticsLogger;
import com.quariria.ares.natives.AresNative;
import com.quariria.ares.prefs.LogSwitchStore;
import com.quariria.ares.util.DeviceInfoUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AresManagerImpl extends AnalyticsBase {
    private final String TAG = AresManagerImpl.class.getSimpleName();

    /**
     * Both checks run before any side effect, so a bad configuration throws
     * IllegalArgumentException without touching prefs or native state; device info is filled
     * before initNative, which reads it.
     */
    public AresManagerImpl(@NonNull Context mContext, @NonNull AresConfiguration configuration) {
        if (configuration.getEncryptCallBack() == null) {
            throw new IllegalArgumentException("encrypt callback can not be null");
        }
        if (configuration.getAppId() == null || configuration.getAppId().isEmpty()) {
            throw new IllegalArgumentException("app id can not be null");
        }
        LogSwitchStore.setLogEnabled(mContext, configuration.isEnableLog());
        DeviceInfoUtils.fillDeviceInfo(mContext, configuration.getGuid());
        initNative(mContext, configuration);
    }


    private void addInternalPvEvent(String pageId, Map<String, String> pageParams, String messageId) {
        try {
            AMPvEvent event = new AMPvEvent();
            event.page_id = pageId;
            // Params become a JSON object string, e.g. {"a":"1"}; a null map stays null rather
            // than "{}".
            event.page_param = pageParams == null ? null : new JSONObject(pageParams).toString();
            // An empty or null page id is only logged, so the event is dropped without an error.
            if (!TextUtils.isEmpty(pageId)) {
                addRecord(event, messageId);
            } else {

                AnalyticsLogger.logInfo("AnalyticsTagPage", "pageId is empty");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addInternalClickEvent(String eventId, Map<String, String> eventParams, String messageId) {
        try {
            AMClickEvent eventModel = new AMClickEvent();
            eventModel.event_id = eventId;
            // Same JSON conversion and empty-id rule as the page helper.
            eventModel.event_param = eventParams == null ? null : new JSONObject(eventParams).toString();
            if (!TextUtils.isEmpty(eventId)) {
                addRecord(eventModel, messageId);
            } else {

                AnalyticsLogger.logInfo("AnalyticsTagPage", "eventId is empty");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addInternalExecuteEvent(String eventId, Map<String, String> eventParams, String messageId) {
        try {
            AMExecuteEvent eventModel = new AMExecuteEvent();
            eventModel.event_id = eventId;
            eventModel.event_param = eventParams == null ? null : new JSONObject(eventParams).toString();
            if (!TextUtils.isEmpty(eventId)) {
                addRecord(eventModel, messageId);
            } else {

                AnalyticsLogger.logInfo("AnalyticsTagPage", "eventId is empty");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addInternalVehicleInfoEvent(String eventId, Map<String, String> eventParams, String messageId) {
        try {
            // Vehicle info uses the generic event model; otherwise it matches the execute helper.
            AMGenericEvent eventModel = new AMGenericEvent();
            eventModel.event_id = eventId;
            eventModel.event_param = eventParams == null ? null : new JSONObject(eventParams).toString();
            if (!TextUtils.isEmpty(eventId)) {
                addRecord(eventModel, messageId);
            } else {

                AnalyticsLogger.logInfo("AnalyticsTagPage", "eventId is empty");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addPvEvent(String pageId, Map<String, String> pageParams, String messageId) {
        addInternalPvEvent(pageId, pageParams, messageId);
        // The null check comes after recording and only serves the log line, which then reads e.g.
        // GeneratePage[home], Params[{}], Des[manual]; the String[] is passed as the format's
        // argument array.
        if (pageParams == null) {
            pageParams = new ConcurrentHashMap<>();
        }
        String[] content = {pageId, pageParams.toString(), "manual"};
        AnalyticsLogger.logInfo("AnalyticsTagPage", String.format("GeneratePage[%s], Params[%s], Des[%s]", content));
    }

    @Override
    public void addClickEvent(String eventId, Map<String, String> eventParams, String messageId) {
        addInternalClickEvent(eventId, eventParams, messageId);
        if (eventParams == null) {
            eventParams = new ConcurrentHashMap<>();
        }

        String[] content = {eventId, eventParams.toString(), "manual"};
        AnalyticsLogger.logInfo("AnalyticsTagEvent", String.format("GenerateClick[%s], Params[%s], Des[%s]", content));
    }

    @Override
    public void addExecuteEvent(String eventId, Map<String, String> eventParams, String messageId) {
        addInternalExecuteEvent(eventId, eventParams, messageId);
        if (eventParams == null) {
            eventParams = new ConcurrentHashMap<>();
        }

        String[] content = {eventId, eventParams.toString(), "manual"};
        AnalyticsLogger.logInfo("AnalyticsTagEvent", String.format("GenerateExecute[%s], Params[%s], Des[%s]", content));
    }

    @Override
    public void addVehicleInfoEvent(String eventId, Map<String, String> eventParams, String messageId) {
        addInternalVehicleInfoEvent(eventId, eventParams, messageId);
        if (eventParams == null) {
            eventParams = new ConcurrentHashMap<>();
        }

        String[] content = {eventId, eventParams.toString(), "manual"};
        AnalyticsLogger.logInfo("AnalyticsTagEvent", String.format("GenerateVehicleStatus[%s], Params[%s], Des[%s]", content));
    }

    /**
     * The cast sits outside the try, so an event that is not an AnalyticsModel throws
     * ClassCastException to the caller. Context fields come from the static map and are null when
     * never set, and event_time is taken now, not when the event was created.
     */
    public void addRecord(AresBaseModel event, String messageId) {
        AnalyticsModel analyticsModel = (AnalyticsModel) event;

        analyticsModel.msg_id = messageId;
        analyticsModel.city = mAnalyticsData.get(AnalyticsCity);
        analyticsModel.latitude = mAnalyticsData.get(AnalyticsLat);
        analyticsModel.longitude = mAnalyticsData.get(AnalyticsLng);
        analyticsModel.user_id = mAnalyticsData.get(AnalyticsUserId);
        analyticsModel.telephone = mAnalyticsData.get(AnalyticsTelephone);
        analyticsModel.vin = mAnalyticsData.get(AnalyticsVin);
        analyticsModel.key_id = mAnalyticsData.get(AnalyticsKeyId);
        analyticsModel.vck_version = mAnalyticsData.get(AnalyticsVckVersion);
        analyticsModel.net_type = networkType;
        analyticsModel.event_time = System.currentTimeMillis();
        analyticsModel.pvext = mAnalyticsData.get(AnalyticsExt);

        try {
            String token;

            // With a callback the event JSON is encrypted, then wrapped with the message id in an
            // EncryptedModel and serialised again; without one the plain JSON is stored.
            if (null != encryptCallBack) {
                token = gson.toJson(event);
                token = encryptCallBack.onEncrypt(token);
            } else {
                token = gson.toJson(event);
            }

            // The network type is pushed to the native side before each record.
            AresNative.native_set_value("networkType", networkType);
            if (null != encryptCallBack) {
                token = gson.toJson(new EncryptedModel(messageId, token));
            }
            // type must parse as an int; a NumberFormatException or any failure in encryption or
            // the native calls is logged and the record is lost.
            AresNative.native_add_record(token, Integer.parseInt(((AnalyticsModel) event).type), messageId);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Passes the values to the native layer unchanged.
     */
    @Override
    public void updateAres(String cityCode, String vin, String network, String token) {
        AresNative.native_update(cityCode, vin, network, token);
    }
}
