/*
 * Connects this app to a companion app on a wearable through WearKit peer-to-peer messaging and
 * answers the requests it sends. init sets up the peer client and then asks for permission. Each
 * success step then triggers the next: device availability, bonded devices, the app-installed
 * check, ping, and receiver registration for each connected device. Incoming type-1 messages hold
 * JSON parsed into a WearModel. File requests are downloaded with LCFile, saved to a temp file and
 * sent back as a type-2 message. Other requests are run over HTTP, and the response text is
 * returned as a type-1 message. Errors return as a status JSON. p2pClient is shared by most steps,
 * so init must run first, and release unregisters every receiver collected along the way.
 */
package com.daltetec.com.xichuangzhu.wear;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.leancloud.LCFile;
import cn.leancloud.convertor.ObserverBuilder;

import com.hihonor.mcs.fitness.wear.WearKit;
import com.hihonor.mcs.fitness.wear.api.auth.AuthCallback;
import com.hihonor.mcs.fitness.wear.api.auth.Permission;
import com.hihonor.mcs.fitness.wear.api.connect.WearKitClient;
import com.hihonor.mcs.fitness.wear.api.device.Device;
import com.hihonor.mcs.fitness.wear.api.p2p.Message;
import com.hihonor.mcs.fitness.wear.api.p2p.P2pClient;
import com.hihonor.mcs.fitness.wear.api.p2p.PingCallback;
import com.hihonor.mcs.fitness.wear.api.p2p.Receiver;
import com.hihonor.mcs.fitness.wear.api.p2p.SendCallback;
import com.hihonor.mcs.fitness.wear.task.OnFailureListener;
import com.hihonor.mcs.fitness.wear.task.OnSuccessListener;
import com.valdafen.commonlib.okhttp.GsonUtil;
import com.valdafen.commonlib.okhttp.HttpManager;
import com.valdafen.commonlib.okhttp.TypeCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HonorWearManager {

    /**
     * Package-private so FileDownloadCallback and SaveTempFileTask log under the same tag.
     */
    static final String TAG = "HonorWearManager";

    /**
     * Package name of the wearable-side app; it is used for the install check and set as the peer
     * in setupPeerClient.
     */
    private String peerPackageName = "com.valdafen.watch";
    private String peerFingerPrint = "YOUR_PEER_FINGERPRINT";
    private WearKitClient wearKitClient;

    /**
     * Assigned only in setupPeerClient; checkAppInstalled, pingDevice, sendData and sendFile
     * dereference it, so they need init to have run.
     */
    private P2pClient p2pClient;

    /**
     * Every receiver passed to registration is kept here so release can unregister it; each
     * successful ping adds one.
     */
    private final List<Receiver> mReceivers = new ArrayList<>();

    /**
     * Package-private because SaveTempFileTask reads it to find the cache directory.
     */
    Activity activity;

    public HonorWearManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only a true result moves on to the bonded-device query; false or a failure ends the chain
     * with just a log line.
     */
    private void checkAvailableDevice() {
        Log.d(TAG, "checkAvailableDevice start----------");
        WearKit.getDeviceClient(activity).hasAvailableDevices().addOnSuccessListener(new OnSuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Log.d(TAG, "checkAvailableDevice result:" + aBoolean);
                if (aBoolean) {
                    queryBondedDevices();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "checkAvailableDevice onFailure:" + e.getMessage());
            }
        });
    }

    /**
     * Skips null or disconnected devices, and pings only when the wearable reports the peer app as
     * installed.
     */
    private void checkAppInstalled(Device device) {
        if (device == null) {
            return;
        }
        if (!device.isConnected()) {
            return;
        }
        p2pClient.isAppInstalled(device, peerPackageName).addOnSuccessListener(new OnSuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Log.d(TAG, "isAppInstalled ：" + aBoolean);
                if (aBoolean) {
                    pingDevice(device);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "isAppInstalled onFailure：" + e.getMessage());
            }
        });
    }

    private void queryBondedDevices() {
        Log.d(TAG, "getBoundedDevices start----------");
        List<Device> deviceList = new ArrayList<>();
        // Each connected bonded device starts its own install-check chain, so several devices can
        // each end up with a receiver.
        WearKit.getDeviceClient(activity).getBondedDevices().addOnSuccessListener(new OnSuccessListener<List<Device>>() {
            @Override
            public void onSuccess(List<Device> devices) {
                if (devices == null || devices.size() == 0) {
                    Log.d(TAG, "getBondedDevices list is null or list size is 0");
                    return;
                }
                deviceList.clear();
                deviceList.addAll(devices);
                Log.d(TAG, "getBondedDevices list ：" + deviceList.size());
                if (deviceList.isEmpty()) {
                    return;
                }
                // Bonded devices that are not connected are skipped.
                for (Device device : deviceList) {
                    Log.d(TAG, "bound device:" + device);
                    if (device.isConnected()) {
                        checkAppInstalled(device);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "getBondedDevices onFailure：" + e.getMessage());
            }
        });
    }

    /**
     * Downloads the bytes at model.url. The callback is bound to this device so the saved file or
     * the error goes back to the wearable that asked.
     */
    private void loadFile(final Device device, WearModel model) {
        Log.d(TAG, "loadFile model:" + model);

        LCFile file = new LCFile("file", model.url, null);
        file.getDataInBackground().subscribe(ObserverBuilder.buildSingleObserver(new FileDownloadCallback(this, device)));
    }

    /**
     * The PingCallback only logs the code. Success of the ping task is what registers a receiver,
     * and a failure only logs.
     */
    private void pingDevice(final Device device) {
        Log.d(TAG, "pingDevice start------" + device);
        if (device == null) {
            return;
        }
        if (!device.isConnected()) {
            return;
        }
        p2pClient.ping(device, new PingCallback() {
            @Override
            public void onPingResult(int errCode) {
                // The log text gives the meaning of the codes: 200 means the wearable app is not
                // installed, 201 means it is installed but not started, and 202 means it is
                // running.
                Log.d(TAG, "onPingResult errCode:" + errCode + "  | 200表示穿戴设备侧应用未安装，201表示穿戴设备侧应用已安装未启动，202表示穿戴设备侧应用已启动");

            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Log.d(TAG, "onSuccess:" + unused);
                registerReceiver(device);
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d(TAG, "onFailure:" + e.getMessage());
                    }
                });
    }

    /**
     * The receiver is built before the device checks, but it is only stored and registered for a
     * connected device.
     */
    private void registerReceiver(final Device device) {
        Log.d(TAG, "registerReceiver start----" + device);
        Receiver receiver = new Receiver() {
            @Override
            public void onReceiveMessage(Message message) {
                int type = message.getType();
                if (type == 1) {
                    // The payload is decoded with the platform default charset, which is UTF-8 on
                    // Android and matches how sendData encodes its replies.
                    String msg = new String(message.getData());
                    Log.d(TAG, "onReceiveMessage:" + msg);
                    // Any exception from parsing or dispatch is caught and only printed, so a
                    // malformed message gets no reply.
                    try {
                        WearModel model = GsonUtil.fromJson3(WearModel.class, msg);
                        // Requests without a url are dropped without replying.
                        if (TextUtils.isEmpty(model.url)) {
                            Log.d(TAG, "onReceiveMessage url is empty,return");
                            return;
                        }
                        // A file request is downloaded. Any other requestType is used as the HTTP
                        // method for a server call.
                        if (model.isFile()) {
                            loadFile(device, model);
                        } else {
                            requestServer(device, model);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type == 2) {

                }
            }
        };
        if (device == null) {
            return;
        }
        if (!device.isConnected()) {
            return;
        }

        // Added before the registration result is known, so release also unregisters receivers
        // whose registration failed.
        mReceivers.add(receiver);
        WearKit.getP2pClient(activity).registerReceiver(device, receiver).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "registerReceiver onFailure:" + e.getMessage());
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Log.d(TAG, "registerReceiver onSuccess");
            }
        });

    }

    /**
     * Asks for the DEVICE_MANAGER permission. Only the onOk callback continues to device
     * discovery; a cancel ends the chain, and the task listeners only log.
     */
    private void requestPermission() {
        Log.d(TAG, "requestPermission start----------");
        AuthCallback authCallback = new AuthCallback() {
            @Override
            public void onOk(Permission[] permissions) {
                Log.d(TAG, "getAuthClient onOk");
                checkAvailableDevice();
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "getAuthClient onCancel");
            }
        };

        WearKit.getAuthClient(activity).requestPermissions(authCallback, Permission.DEVICE_MANAGER)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "getAuthClient onSuccess");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d(TAG, "getAuthClient onFailure:" + e.getMessage());
                    }
                });
    }

    /**
     * Builds the HTTP call from the model: requestType as the method, plus url and params. An
     * error text returns to the device as status JSON, and a non-null result is sent back as text;
     * a null result sends nothing.
     */
    private void requestServer(final Device device, WearModel model) {
        Log.d(TAG, "requestServer:" + model);
        HttpManager.newRequestBuilder()
                .method(model.requestType).url(model.url).params(model.params)
                .build().enqueue(new TypeCallback() {
                    @Override
                    public void onError(String errMsg) {
                        Log.d(TAG, "requestServer err:" + errMsg);
                        sendStatusJson(device, errMsg);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        Log.d(TAG, "requestServer success:" + object);
                        if (object != null) {
                            sendData(device, object.toString());
                        }
                    }
                });
    }

    /**
     * Sends text as a UTF-8 payload with message type 1, the same type the receiver reads as text.
     * The message is built before the null and connection checks, which make it return without
     * sending. The SendCallback only logs progress and the result code.
     */
    private void sendData(final Device device, String message) {
        Log.d(TAG, "sendData start------ device:" + device + ",  message:" + message);
        Message.Builder builder = new Message.Builder();
        builder.setPayload(message.getBytes(StandardCharsets.UTF_8));
        builder.setMessageType(1);
        Message msg = builder.build();

        SendCallback sendCallback = new SendCallback() {
            @Override
            public void onSendProgress(long progress) {
                Log.d(TAG, "onSendProgress:" + progress);
            }

            @Override
            public void onSendResult(int resultCode) {
                Log.d(TAG, "onSendResult:" + resultCode);
            }
        };
        if (device == null) {
            return;
        }
        if (!device.isConnected()) {
            return;
        }
        if (msg == null) {
            return;
        }
        p2pClient.send(device, msg, sendCallback).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Log.d(TAG, "send success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "send fail:" + e.getMessage());
            }
        });
    }

    /**
     * Wraps an error as JSON: "timeout" becomes {"status":-1,"data":"timeout"}. Because
     * JSONObject.put with a null value removes the key, a null msg produces {"status":-1}.
     */
    void sendStatusJson(Device device, String msg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", -1);
            jsonObject.put("data", msg);
            sendData(device, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a file as message type 2. It is called from SaveTempFileTask off the main thread. file
     * must be non-null, because its path is logged before any check.
     */
    void sendFile(final Device device, File file) {
        Log.d(TAG, "sendFile :" + device + ",file:" + file.getAbsolutePath());
        Message.Builder builder = new Message.Builder();
        builder.setPayload(file);
        builder.setMessageType(2);
        Message msg = builder.build();

        SendCallback sendCallback = new SendCallback() {
            @Override
            public void onSendProgress(long progress) {
                Log.d(TAG, "sendFile progress:" + progress);
            }

            @Override
            public void onSendResult(int resultCode) {
                Log.d(TAG, "sendFile result:" + resultCode);
            }
        };
        if (device == null) {
            return;
        }
        if (!device.isConnected()) {
            return;
        }
        if (msg == null) {
            return;
        }
        p2pClient.send(device, msg, sendCallback).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Log.d(TAG, "add success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "add err:" + e.getMessage());
            }
        });
    }

    /**
     * Must run before any method that uses p2pClient. init calls it first for that reason.
     */
    private void setupPeerClient() {
        p2pClient = WearKit.getP2pClient(activity);
        p2pClient.setPeerPkgName(peerPackageName);
        p2pClient.setPeerFingerPrint(peerFingerPrint);
    }

    /**
     * Entry point: the peer client is set up before permission is requested, because every step
     * after permission depends on p2pClient.
     */
    public void init() {
        Log.d(TAG, "init ~ ");
        //setup
        setupPeerClient();

        //请求权限，并连接穿戴设备。
        requestPermission();
    }


    /**
     * Unregisters every stored receiver and clears the list, so a second call does nothing and
     * later registrations start from an empty list.
     */
    public void release() {
        for (Receiver receiver : mReceivers) {
            WearKit.getP2pClient(activity).unregisterReceiver(receiver);
        }
        mReceivers.clear();
    }
}
