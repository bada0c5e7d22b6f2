/*
 * Android started service that keeps one MQTT connection with the Paho Android client and passes
 * its events to a single MessageCallback. onCreate registers with MQTTManager, then initClient
 * reads DeviceInfo and MqttConfig once to build the client id, signed password and TLS options and
 * starts an asynchronous connect. A successful connect subscribes to the configured topics and
 * reports code 0; arrivals report code 1 and a lost connection code 2. Failures, losses and
 * missing network hand off to a one-thread scheduler that calls connect again until a successful
 * connect or onDestroy stops it.
 */
package com.dalvoza.mqttlib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvoza.mqttlib.callback.MessageCallback;
import com.dalvoza.mqttlib.util.MqttLog;
import com.dalvoza.mqttlib.util.NetworkUtil;
import com.dalvoza.mqttlib.util.SignUtil;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTService extends Service {

    private static String LOG_TAG = MQTTService.class.getSimpleName() + "------->";

    /**
     * Goes into the client id as securemode; initClient sets it to "3" or "2". The wire protocol
     * level is set separately in the connect options.
     */
    private String mqttVersion = "2";//2、3
    private String signMethod = "hmacsha1";
    private String userName = "";
    private String password = "";

    /**
     * Last state reported by the Paho callbacks and returned by isConnected; connect itself asks
     * the client directly.
     */
    private boolean connected = false;

    private String clientId = "";
    private MqttAndroidClient mqttClient;

    private MessageCallback messageCallback;
    /**
     * Static and filled from MqttConfig in initClient; subscribe pairs each topic with the QoS at
     * the same index.
     */
    private static String[] topics;
    private static int[] qos;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private MqttConnectOptions conOpt;

    private void initClient() {
        String deviceNumber = DeviceInfo.getInstance().getUuid();
        // Example: uuid "d1" and product key "p1" give the user name "d1&p1".
        userName = deviceNumber + "&" + DeviceInfo.getInstance().getProductKey();
        // nextInt(899) + 100 gives 100 to 998, a three-digit value that also enters the signed
        // string.
        int random = new Random().nextInt(899) + 100;

        // The auth key must not be null. Example without an auth key, uuid "d1", random 123:
        // client id "d1|securemode=2,authType=register,random=123,signmethod=hmacsha1|", signed
        // over "deviceNumberd1productKey<key>random123" with the product secret.
        if (DeviceInfo.getInstance().getAuthKey().length() != 0) {
            mqttVersion = "3";
            clientId = deviceNumber + "|securemode=" + mqttVersion + ",signmethod=" + signMethod + "|";
            // In this branch the auth key is lowercased before use as the signing key; the
            // register branch below lowercases the resulting signature instead.
            password = SignUtil.sign("clientId" + deviceNumber + "deviceNumber" + deviceNumber + "productKey" + DeviceInfo.getInstance().getProductKey(), DeviceInfo.getInstance().getAuthKey().toLowerCase());
            topics = MqttConfig.getInstance().getTopics();
        } else {
            mqttVersion = "2";
            clientId = deviceNumber + "|securemode=" + mqttVersion + ",authType=register,random=" + random + ",signmethod=" + signMethod + "|";
            password = SignUtil.sign("deviceNumber" + deviceNumber + "productKey" + DeviceInfo.getInstance().getProductKey() + "random" + random, DeviceInfo.getInstance().getProductSecret()).toLowerCase();
            topics = MqttConfig.getInstance().getTopics();
        }

        qos = MqttConfig.getInstance().getQos();

        MqttLog.debug(LOG_TAG, "mqttUserName>>>" + userName + ">>>mqttClientId>>>" + clientId);
        MqttLog.debug(LOG_TAG, "content>>>clientId" + clientId + "deviceNumber" + deviceNumber + "productKey" + DeviceInfo.getInstance().getProductKey());


        String MQTT_url = MqttConfig.getInstance().getServerUrl();

        MqttLog.info(LOG_TAG, "MQTT_url>>>>>>" + MQTT_url);

        // The callback is set before connect so loss and arrival events from the first connection
        // reach mqttCallback.
        mqttClient = new MqttAndroidClient(this, MQTT_url, clientId);
        mqttClient.setCallback(mqttCallback);

        conOpt = new MqttConnectOptions();
        // Mode "1" loads a BKS trust store from the config's stream and password; if loading
        // fails, the error is logged and no socket factory is set.
        if ("1".equals(MqttConfig.getInstance().getSslMode())) {//验证mqtt证书
            MqttLog.info(LOG_TAG, "使用证书连接");
            try {
                KeyStore trustStore = KeyStore.getInstance("BKS");
                trustStore.load(MqttConfig.getInstance().getCertStream(), MqttConfig.getInstance().getCertPassword().toCharArray());
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                tmf.init(trustStore);
                TrustManager[] trustManagers = tmf.getTrustManagers();
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, null);
                SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                conOpt.setSocketFactory(socketFactory);
            } catch (Exception e) {
                e.printStackTrace();
                MqttLog.debug(LOG_TAG, "MQTT证书解析异常");
            }
        } else if ("2".equals(MqttConfig.getInstance().getSslMode())) {//不用证书文件，按系统信任的证书验证mqtt证书
            MqttLog.info(LOG_TAG, "不用使用证书连接");
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, null);
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                conOpt.setSocketFactory(sslSocketFactory);
            } catch (Exception e) {
                e.printStackTrace();
                MqttLog.debug(LOG_TAG, LOG_TAG + "ssl初始化错误");
            }
        } else if ("3".equals(MqttConfig.getInstance().getSslMode())) {
        }

        // A clean session means the broker keeps no subscriptions, so onSuccess subscribes again
        // on every connect. Version 4 is MQTT 3.1.1; both timeouts are 30 s, and Paho's own
        // reconnect is off because retries run through the scheduler.
        conOpt.setCleanSession(true);
        conOpt.setMqttVersion(4);
        conOpt.setConnectionTimeout(30);
        conOpt.setKeepAliveInterval(30);

        conOpt.setUserName(userName);
        conOpt.setPassword(password.toCharArray());
        conOpt.setAutomaticReconnect(false);

        connect();

    }


    /**
     * 重连定时器
     */
    public ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1);

    private void stopReconnect() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    private void startReconnect() {
// 开启定时器
        stopReconnect();
        scheduler = new ScheduledThreadPoolExecutor(1);
        // First try after 3 s, then every 15 s (3, 18, 33 s and so on). While the network is down,
        // connect calls startReconnect from inside the task, which restarts this schedule, so
        // checks then repeat every 3 s.
        scheduler.scheduleAtFixedRate(reconnectTask, 3, 15, TimeUnit.SECONDS);
    }

    private Runnable reconnectTask = this::connect;


    @Override
    public void onCreate() {
        Log.e(LOG_TAG, "MQTT服务的onCreate方法");
        // Registering first installs the CallbackManager as messageCallback before initClient
        // begins connecting.
        MQTTManager.getInstance().setService(this);
        initClient();
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        // Order matters: detach from the manager, stop the scheduler so no task connects on a
        // closing client, then release the client; any exception is printed and super still runs.
        MQTTManager.getInstance().setService(null);

        stopReconnect();

        try {
            if (mqttClient != null) {
                mqttClient.unregisterResources();
            }
            if (mqttClient != null) {
                MqttLog.debug(LOG_TAG, "MQTT服务销毁之后，断开连接");
                mqttClient.disconnect();
                mqttClient.close();
                mqttClient.setCallback(null);
                mqttClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private IMqttActionListener mIMqttActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            // Stopping the scheduler ends the retry loop started by a failure or lost connection.
            connected = true;
            MqttLog.info(LOG_TAG, "连接成功 ");
            stopReconnect();

            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("mqttClientId", clientId);
            paramsMap.put("mqttUserName", userName);
            paramsMap.put("mqttPassword", password);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String objStr = gson.toJson(paramsMap);

            // 消息订阅
            try {

                MqttLog.debug(LOG_TAG, "订阅myTopic话题");

                // A subscribe exception is only printed; the connection is still reported with
                // code 0.
                mqttClient.subscribe(topics, qos);
                for (String topic : topics) {
                    MqttLog.info(LOG_TAG, "订阅topic：" + topic);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Code 0 carries a JSON object with mqttClientId, mqttUserName and mqttPassword, and
            // an empty topic.
            if (messageCallback != null) {
                messageCallback.onMessage(0, objStr, "");
            }
        }

        @Override
        public void onFailure(IMqttToken token, Throwable exception) {
            connected = false;

            if (exception != null) {
                exception.printStackTrace();
            }
            MqttLog.debug(LOG_TAG, "连接失败，重新连接");
            startReconnect();
        }
    };


    private MqttCallback mqttCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable throwable) {
            // Listeners hear code 2 with empty payload and topic before retries begin.
            connected = false;
            MqttLog.debug(LOG_TAG, "断开连接，重新连接");
            if (messageCallback != null) {
                messageCallback.onMessage(2, "", "");
            }
            startReconnect();
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            connected = true;
            // The payload is decoded with the platform default charset, which is UTF-8 on Android.
            String json = new String(message.getPayload());

            if (messageCallback != null) {
                messageCallback.onMessage(1, json, topic);
            }

        }


        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

        }


    };

    /**
     * 连接MQTT服务器
     */
    private void connect() {
        // The connect is asynchronous and reports through mIMqttActionListener. Without network it
        // only reschedules; with a null or already connected client it does nothing.
        if (NetworkUtil.isNetworkAvailable()) {
            if (mqttClient != null && !mqttClient.isConnected()) {
                try {
                    MqttLog.info(LOG_TAG, "doClientConnection: >>>");
                    if (mqttClient != null) {
                        mqttClient.connect(conOpt, null, mIMqttActionListener);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            startReconnect();
        }
    }


    public boolean isConnected() {
        return connected;
    }

    public void setMessageCallback(MessageCallback callback) {
        this.messageCallback = callback;
    }

    /**
     * 消息发布
     *
     * @param topic   主题
     * @param message 消息体
     */
    public void publish(String topic, String message) {
        try {
            MqttLog.info(LOG_TAG, "publish" + topic + ">>>>>>MQTT>>>: " + message);
            // QoS 0, not retained. Any exception, including one from a null client, is logged and
            // not rethrown.
            mqttClient.publish(topic, message.getBytes(), 0, false);
        } catch (Exception e) {
            MqttLog.info(LOG_TAG, "publish" + topic + ">>>>>>MQTT>>>: 消息发送失败" + e.getMessage());
            e.printStackTrace();
        }

    }


    /**
     * 消息发布
     *
     * @param topic   主题
     * @param message 消息体
     * @param qos     服务质量等级
     */
    public void publish(String topic, String message, int qos) {

        try {
            MqttLog.info(LOG_TAG, "publish" + topic + ">>>>>>MQTT>>>: " + message);
            mqttClient.publish(topic, message.getBytes(), qos, false);
        } catch (Exception e) {
            MqttLog.info(LOG_TAG, "publish" + topic + ">>>>>>MQTT>>>: 消息发送失败" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 消息发布
     *
     * @param topic    主题
     * @param message  消息体
     * @param qos      服务质量等级
     * @param listener 发布结果回调
     */
    public void publishWithCallback(@NonNull String topic, @NonNull String message,
                                    int qos, @NonNull IMqttActionListener listener) {

        try {
            MqttLog.info(LOG_TAG, "publish" + topic + ">>>>>>MQTT>>>: " + message);
            // The listener gets the asynchronous result; a synchronous exception is turned into
            // onFailure with a null token and null exception, so the listener must accept nulls.
            mqttClient.publish(topic, message.getBytes(), qos, false, null, listener);


        } catch (Exception e) {
            MqttLog.debug(LOG_TAG, topic + ">>>>>>MQTT>>>: 缓存消息发送失败 " + e.getMessage());
            listener.onFailure(null, null);
        }

    }


    /**
     * 断开连接
     */

    public void disconnect() {
        try {
            mqttClient.disconnect();
            MqttLog.debug(LOG_TAG, "MQTT主动断开连接");
        } catch (MqttException | NullPointerException e) {
            e.printStackTrace();
        }
    }

}
