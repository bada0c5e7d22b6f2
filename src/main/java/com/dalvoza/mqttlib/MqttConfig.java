/*
 * Process-wide settings the MQTT service reads once in initClient: server URL, topic and QoS
 * arrays, SSL mode and trust-store stream. It also keeps three static topic strings built from
 * DeviceInfo. saveDeviceInfo, initConfig and the SSL setters must all run before the service is
 * created, because a client that already exists does not pick up later changes.
 */
package com.dalvoza.mqttlib;

import android.content.Context;
import android.os.Environment;

import com.dalvoza.mqttlib.util.MqttLog;

import java.io.InputStream;

public class MqttConfig {

    /**
     * Start empty, are filled when the class loads and are rebuilt by saveDeviceInfo.
     */
    public static String invokeTopic = "";
    public static String registerReplyTopic = "";

    public static boolean debugMode = false;
    public static String shadowGetTopic = "";


    private String serverUrl;
    private String sslMode;
    private InputStream certStream;
    private String certPassword;

    static {
        // Runs once, when the class is first used, with whatever DeviceInfo holds then. Calling
        // MqttConfig.getInstance().saveDeviceInfo(...) loads the class first, so with untouched
        // DeviceInfo registerReplyTopic starts as "/ext/registerReply/UN_DEFINED/UN_DEFINED".
        String deviceInform = "/ota/device/inform/" + DeviceInfo.getInstance().getProductKey() + "/" + DeviceInfo.getInstance().getUuid();
        String deviceProgress = "/ota/device/progress/" + DeviceInfo.getInstance().getProductKey() + "/" + DeviceInfo.getInstance().getUuid();
        String deviceConfigGet = "/shadow/update/" + DeviceInfo.getInstance().getProductKey() + "/" + DeviceInfo.getInstance().getUuid();
        String sysLogPush = "/sys/" + DeviceInfo.getInstance().getProductKey() + "/" + DeviceInfo.getInstance().getUuid() + "/thing/upload/log/push";
        String devicePropertyPost = "/sys/" + DeviceInfo.getInstance().getProductKey() + "/" + DeviceInfo.getInstance().getUuid() + "/thing/event/property/post";

        String deviceSendTokenPost_reply = "/sys/" + DeviceInfo.getInstance().getProductKey() + "/" + DeviceInfo.getInstance().getUuid() + "/thing/service/sendToken/invoke_reply";
        String deviceBinVersionUpdate = "/ota/device/upgrade/" + DeviceInfo.getInstance().getProductKey() + "/" + DeviceInfo.getInstance().getUuid();
        registerReplyTopic = "/ext/registerReply/" + DeviceInfo.getInstance().getProductKey() + "/" + DeviceInfo.getInstance().getUuid();
        shadowGetTopic = "/shadow/get/" + DeviceInfo.getInstance().getProductKey() + "/" + DeviceInfo.getInstance().getUuid();
        String deviceReceiveOrder = "/sys/" + DeviceInfo.getInstance().getProductKey() + "/" + DeviceInfo.getInstance().getUuid() + "/thing/service/#";
        String LogPushReply = "/sys/" + DeviceInfo.getInstance().getProductKey() + "/" + DeviceInfo.getInstance().getUuid() + "/thing/upload/log/push_reply";
        String UploadGPSPost_reply = "/sys/" + DeviceInfo.getInstance().getProductKey() + "/" + DeviceInfo.getInstance().getUuid() + "/thing/event/UploadGPS/post_reply";

        invokeTopic = "/sys/" + DeviceInfo.getInstance().getProductKey() + "/" + DeviceInfo.getInstance().getUuid() + "/thing/service/sendToken/invoke";
        String propertyReply = "/sys/" + DeviceInfo.getInstance().getProductKey() + "/" + DeviceInfo.getInstance().getUuid() + "/thing/event/property/post_reply";


    }

    /**
     * Null until initConfig; the service takes these same arrays into its own static fields.
     */
    private String[] topics=null;
    private int[] qos=null;

    private final String TAG = MqttConfig.class.getSimpleName();

    private static class MqttConfigHolder {
        public static MqttConfig INSTANCE = new MqttConfig();
    }

    public static MqttConfig getInstance() {
        return MqttConfig.MqttConfigHolder.INSTANCE;
    }

    /**
     * The arrays are stored as given, so later edits by the caller show up in the next initClient.
     */
    public void initConfig(Context context,String mqttServerUrl, String[] topics,int[] qos) {
        this.serverUrl = mqttServerUrl;
        this.topics = topics;
        this.qos = qos;
    }

    /**
     * "1" uses the supplied trust store and "2" the platform's trusted certificates; any other
     * value, including null, leaves the TLS options unset.
     */
    public String getSslMode() {
        return sslMode;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getCertPassword() {
        return certPassword;
    }

    public int[] getQos() {
        return qos;
    }
    public String[] getTopics() {
        return topics;
    }

    private MqttConfig() {
        String logDir = Environment.getExternalStorageState() + "/vPad/log/";
        String apkDir = Environment.getExternalStorageState() + "/vPad/apk/";
    }

    /**
     * Updates only the singleton and these three topics; an already running service keeps the
     * identity it signed with.
     */
    public void saveDeviceInfo(String pid, String uuid, String authkey, String productSecret) {
        MqttLog.info(TAG, " pid: " + pid + " uuid: " + uuid);
        DeviceInfo.getInstance().setAuthKey(authkey);
        DeviceInfo.getInstance().setProductKey(pid);
        DeviceInfo.getInstance().setUuid(uuid);
        DeviceInfo.getInstance().setProductSecret(productSecret);
        // The topics follow the device set here, not the unset one of class load
        registerReplyTopic = "/ext/registerReply/" + pid + "/" + uuid;
        shadowGetTopic = "/shadow/get/" + pid + "/" + uuid;
        invokeTopic = "/sys/" + pid + "/" + uuid + "/thing/service/sendToken/invoke";
    }

    public void setSslMode(String sslMode) {
        this.sslMode = sslMode;
    }

    /**
     * Read by initClient only in SSL mode "1", where the password unlocks the BKS store.
     */
    public void setCertStream(InputStream certStream, String certPassword) {
        this.certStream = certStream;
        this.certPassword = certPassword;
    }

    public InputStream getCertStream() {
        return certStream;
    }

    /**
     * Global and static, unlike the instance settings.
     */
    public static void setDebugMode(boolean debugMode) {
        MqttConfig.debugMode = debugMode;
    }
}
