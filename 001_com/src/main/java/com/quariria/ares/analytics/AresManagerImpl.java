/*
 * Turns page, click, execute and vehicle-status calls into analytics records for the native store.
 * Each public method first runs a private builder, which picks an AnalyticsModel subtype, fills in
 * the id and a JSON string of the parameters, and calls addRecord only when the id is non-empty.
 * The public method then writes a log line. addRecord stamps the event with the shared business
 * fields, the network type and the current time, serialises it, encrypts and wraps it when a
 * callback is set, and passes it to native_add_record.
 */
package com.quariria.ares.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import logconfig.AresLogConfig;

import logging.AresLog;

import com.quariria.ares.analytics.model.AMExecuteEvent;
import com.quariria.ares.analytics.model.AnalyticsModel;
import com.quariria.ares.analytics.model.EncryptedModel;
import com.quariria.ares.config.AresConfiguration;
import com.quariria.ares.core.BaseModel;
import com.quariria.ares.natives.AresNative;
import com.quariria.ares.util.DeviceInfoUtils;

import analytics.event.AnalyticsTypeNinetyNineModel;
import analytics.event.AnalyticsTypeOneModel;
import analytics.event.AnalyticsTypeTwoModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AresManagerImpl extends AresAnalyticsBase {

    private final String TAG = AresManagerImpl.class.getSimpleName();

    /**
     * Fails fast on a missing encrypt callback or an empty app id, before any logging or native
     * setup. DeviceInfoUtils.populate runs before initNative because initNative reads
     * DeviceInfoUtils.getDeviceInfo().
     */
    public AresManagerImpl(Context context, AresConfiguration aresConfiguration) {

        if (aresConfiguration.getEncryptCallBack() == null) {
            throw new IllegalArgumentException("encrypt callback can not be null");
        }

        if (aresConfiguration.getAppId() == null || aresConfiguration.getAppId().isEmpty()) {
            throw new IllegalArgumentException("app id can not be null");
        }

        AresLogConfig.init(context, aresConfiguration.isEnableLog());

        DeviceInfoUtils.populate(context, aresConfiguration.getGuid());

        initNative(context, aresConfiguration);
    }

    /**
     * Forwards the four values to the native layer only and does not write mAnalyticsData. The vin
     * and userId given here are therefore not the ones addRecord copies into events.
     */
    @Override
    public void updateAres(String appId, String worker, String vin, String userId) {
        AresNative.native_update(appId, worker, vin, userId);
    }

    /**
     * 埋点生成页面服务接口
     *
     * @param eventID   页面Id
     * @param eventData 页面参数
     * @param msgId     事件唯一标识
     */
    @Override
    public void addPvEvent(String eventID, Map<String, String> eventData, String msgId) {
        // The builder gets the caller's map, possibly null, so page_param is null for a null map.
        // The empty map below exists only for the log line, which is written even when the page id
        // is empty and no record was added.
        addInternalPvEvent(eventID, eventData, msgId);
        if (eventData == null) {
            eventData = new ConcurrentHashMap<>();
        }
        AresLog.log("AnalyticsTagPage", String.format("GeneratePage[%s], Params[%s], Des[%s]", eventID, eventData.toString(), "manual"));
    }

    /**
     * 埋点生成点击服务接口
     *
     * @param eventID   事件Id
     * @param eventData 事件参数
     * @param msgId     事件唯一标识
     */
    @Override
    public void addClickEvent(String eventID, Map<String, String> eventData, String msgId) {
        // As with page views, the log line is written whether or not a record was stored, and its
        // Des part is always manual.
        addInternalClickEvent(eventID, eventData, msgId);
        if (eventData == null) {
            eventData = new ConcurrentHashMap<>();
        }
        AresLog.log("AnalyticsTagEvent", String.format("GenerateClick[%s], Params[%s], Des[%s]", eventID, eventData.toString(), "manual"));
    }

    /**
     * 人工埋点
     *
     * @param eventID   事件Id
     * @param eventData 事件参数
     * @param msgId     事件唯一标识
     */
    @Override
    public void addExecuteEvent(String eventID, Map<String, String> eventData, String msgId) {
        // Same order: record first, then the log line, which runs even when the id was empty.
        addInternalExecuteEvent(eventID, eventData, msgId);
        if (eventData == null) {
            eventData = new ConcurrentHashMap<>();
        }
        AresLog.log("AnalyticsTagEvent", String.format("GenerateExecute[%s], Params[%s], Des[%s]", eventID, eventData.toString(), "manual"));
    }

    /**
     * 生成汽车状态事件
     *
     * @param eventId   事件id
     * @param eventData 事件数据
     * @param msgId     事件唯一标识
     */
    @Override
    public void addVehicleInfoEvent(String eventId, Map<String, String> eventData, String msgId) {
        // Same order as the other public methods, with its own log label for vehicle status.
        addInternalVehicleInfoEvent(eventId, eventData, msgId);
        if (eventData == null) {
            eventData = new ConcurrentHashMap<>();
        }
        AresLog.log("AnalyticsTagEvent", String.format("GenerateVehicleStatus[%s], Params[%s], Des[%s]", eventId, eventData.toString(), "manual"));
    }

    /**
     * Builds a page-view model with page_id and page_param. Any exception, including a failed cast
     * in addRecord, is printed and swallowed, so the public call never throws.
     */
    private void addInternalPvEvent(String eventID, Map<String, String> eventData, String msgId) {
        try {
            AnalyticsModel analyticsModel = new AnalyticsTypeOneModel();
            analyticsModel.page_id = eventID;
            // For eventData {"from":"home"} this stores the string {"from":"home"}.
            analyticsModel.page_param = eventData == null ? null : new JSONObject(eventData).toString();
            // TextUtils.isEmpty treats both null and "" as empty, so such events are logged and
            // dropped rather than stored.
            if (!TextUtils.isEmpty(eventID)) {
                addRecord(analyticsModel, msgId);
            } else {
                AresLog.log("AnalyticsTagPage", "pageId is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the page builder, but it fills event_id and event_param; the empty-id message
     * still uses the page tag.
     */
    private void addInternalClickEvent(String eventID, Map<String, String> eventData, String msgId) {
        try {
            AnalyticsModel analyticsModel = new AnalyticsTypeTwoModel();
            analyticsModel.event_id = eventID;
            analyticsModel.event_param = eventData == null ? null : new JSONObject(eventData).toString();
            if (!TextUtils.isEmpty(eventID)) {
                addRecord(analyticsModel, msgId);
            } else {
                AresLog.log("AnalyticsTagPage", "eventId is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow, using an AMExecuteEvent model.
     */
    private void addInternalExecuteEvent(String eventID, Map<String, String> eventData, String msgId) {
        try {
            AnalyticsModel analyticsModel = new AMExecuteEvent();
            analyticsModel.event_id = eventID;
            analyticsModel.event_param = eventData == null ? null : new JSONObject(eventData).toString();
            if (!TextUtils.isEmpty(eventID)) {
                addRecord(analyticsModel, msgId);
            } else {
                AresLog.log("AnalyticsTagPage", "eventId is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow, using an AnalyticsTypeNinetyNineModel for vehicle status.
     */
    private void addInternalVehicleInfoEvent(String eventId, Map<String, String> eventData, String msgId) {
        try {
            AnalyticsModel analyticsModel = new AnalyticsTypeNinetyNineModel();
            analyticsModel.event_id = eventId;
            analyticsModel.event_param = eventData == null ? null : new JSONObject(eventData).toString();
            if (!TextUtils.isEmpty(eventId)) {
                addRecord(analyticsModel, msgId);
            } else {
                AresLog.log("AnalyticsTagPage", "eventId is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * data must be an AnalyticsModel, because the cast and the field stamping sit outside the try,
     * so any other BaseModel makes this public method throw ClassCastException. Business fields
     * are read from the static map at the moment of the call, so a value set after an event was
     * added does not reach that event.
     */
    public void addRecord(BaseModel data, String uuid) {
        String record;
        AnalyticsModel analyticsModel = (AnalyticsModel) data;
        analyticsModel.msg_id = uuid;
        analyticsModel.city = mAnalyticsData.get(AnalyticsCity);
        analyticsModel.latitude = mAnalyticsData.get(AnalyticsLat);
        analyticsModel.longitude = mAnalyticsData.get(AnalyticsLng);
        analyticsModel.user_id = mAnalyticsData.get(AnalyticsUserId);

        analyticsModel.telephone = mAnalyticsData.get(AnalyticsTelephone);

        analyticsModel.vin = mAnalyticsData.get(AnalyticsVin);
        analyticsModel.key_id = mAnalyticsData.get(AnalyticsKeyId);
        analyticsModel.vck_version = mAnalyticsData.get(AnalyticsVckVersion);
        analyticsModel.net_type = networkType;
        // Wall-clock milliseconds at the time of this call.
        analyticsModel.event_time = System.currentTimeMillis();
        analyticsModel.pvext = mAnalyticsData.get(AnalyticsExt);
        try {
            // With a callback, the encrypted output of the full JSON becomes the record; without
            // one, the plain JSON is stored.
            if (encryptCallBack != null) {
                record = encryptCallBack.onEncrypt(gson.toJson(data));
            } else {
                record = gson.toJson(data);
            }
            // Sent before each record, so the native side gets the value captured at init along
            // with every add.
            AresNative.native_set_value("networkType", networkType);
            if (encryptCallBack != null) {
                // Wraps the encrypted string with the uuid in an EncryptedModel, so the stored
                // record is JSON again, holding the uuid beside the ciphertext.
                record = gson.toJson(new EncryptedModel(uuid, record));
            }
            // type is a string on the model and is parsed here. A non-numeric value throws
            // NumberFormatException, which lands in the catch below, so the error is logged and
            // the record is not added.
            AresNative.native_add_record(record, Integer.parseInt(((AnalyticsModel) data).type), uuid);
        } catch (Exception e) {
            // Failures from encryption, serialisation or the native calls are only logged, and the
            // caller gets no sign that the record was lost.
            Log.e(TAG, e.toString());
        }
    }
}
