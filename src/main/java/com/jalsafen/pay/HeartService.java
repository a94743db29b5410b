/*
 * Holds a UDP session with a push server at SEVERR_IP, port 8585, using length-delimited protobuf
 * Request and Response messages. The first start command stores the address and credentials and
 * runs threadWorkKey. That thread sends "workKeyCommand" and waits for a reply carrying a workKey.
 * Once it has one, it starts threadReceive and a loop that calls heartBeat every 8 s. Order pushes
 * are rebroadcast and acknowledged with "notifyResponseCommand". All threads share one lazily
 * created DatagramSocket from getUdpSocket and stop when the volatile isPush flag goes false.
 * Failures drop the socket and go through kill.
 */
package com.jalsafen.pay;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.communication.proxy.message.Protocol.Request;
import com.communication.proxy.message.Protocol.Response;
import com.jalsafen.db.EditDB;
import com.jalsafen.plugin.dto.DbDto;
import com.jalsafen.plugin.dto.UDPServiceBean;
import com.jalsafen.plugin.dto.WokerJson;
import com.jalsafen.plugin.utils.ACache;
import com.jalsafen.plugin.utils.KmTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 外卖心跳服务
 */
public class HeartService extends Service {

    private static final int SERVER_UDP_PORT = 8585;
    /**
     * Shared by every thread. getUdpSocket creates it, and error paths set it to null so the next
     * getUdpSocket call builds a new one.
     */
    private DatagramSocket datasocket;
    //预先建立udp连接超时时间
    private int UDP_TIMEOUT = 9000;

    /**
     * Volatile so the loops running on pool threads see the false written by onDestroy on the main
     * thread.
     */
    public volatile boolean isPush = true;
    private ExecutorService cachedThreadPool; // 线程池对象
    public static final String ACTION = "com.jalsafen.weidge.MyService";// 服务Action
    /**
     * Null until the first start command and also used as that method's guard. Later start
     * commands, even with another "ip", do not redo the handshake.
     */
    private String SEVERR_IP;
    private String appid;
    private String sign;
    /**
     * Set by threadWorkKey's reply and sent in every heartbeat and acknowledgement.
     */
    private String workKey;
    private String packageName;
    private String service_time;
    private String pos_time;

    private String gps;

    private String today;

    private DbDto dbDto;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start command loads credentials and starts threadWorkKey.
        if (SEVERR_IP == null) {
            this.SEVERR_IP = intent.getStringExtra("ip");
            try {
                // A missing extra, like a missing intent, falls back to the stored login.
                dbDto = (DbDto) Objects.requireNonNull(intent.getSerializableExtra("db"));
            } catch (Exception e) {
                EditDB db = new EditDB(getApplicationContext());
                dbDto = db.getDb();
            }
            appid = dbDto.cid;
            sign = dbDto.sign;
            packageName = dbDto.packageName;
            service_time = dbDto.service_time;
            pos_time = dbDto.pos_time;
            // Runs on cachedThreadPool, so onCreate must have created the pool first.
            threadWorkKey();
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Ends the receive, heartbeat and workKey loops; kill() does nothing more from now on.
        isPush = false;
        // shutdownNow interrupts the sleeping heartbeat loop. A thread blocked in receive is
        // released by the socket close below.
        if (cachedThreadPool != null) {
            cachedThreadPool.shutdownNow();
            cachedThreadPool = null;
        }
        if (datasocket != null) {
            datasocket.close();
        }
        datasocket = null;
        workKey = null;

        super.onDestroy();
    }

    ACache mCache;

    @Override
    public void onCreate() {
        today = KmTool.getNowDate();
        mCache = ACache.get(HeartService.this);
        // A cached pool gives the handshake, the receive loop, the heartbeat loop and each single
        // heartbeat send their own threads.
        cachedThreadPool = Executors.newCachedThreadPool();
        super.onCreate();
    }

    public void heartBeat() {
        // After onDestroy the pool is null, so a heartbeat requested from the loop does nothing.
        if (cachedThreadPool != null) {
            cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The same map becomes the JSON message and goes to KmTool.getSign, so the
                        // sign is computed over exactly the fields that are sent.
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("workKey", workKey);
                        map.put("deviceInfo", appid);
                        if (gps != null) {
                            map.put("gps", gps);
                        }
                        // A fresh random double per request makes two heartbeats with the same
                        // workKey produce different messages.
                        map.put("nonceStr", Math.random());
                        String jsonStr = JSON.toJSONString(map);
                        Request request = Request.newBuilder().setPartner(appid).setCommand("heartBeatCommand").setSign(KmTool.getSign(sign, map))
                                .setMessage(jsonStr).build();

                        ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
                        // The delimited format puts a length prefix before the message. The
                        // receive side reads replies with parseDelimitedFrom, which expects the
                        // same framing.
                        request.writeDelimitedTo(output);
                        DatagramPacket packet = new DatagramPacket(output.toByteArray(), output.size(), InetAddress.getByName(SEVERR_IP), SERVER_UDP_PORT);
                        // Sending from the shared socket means replies reach the local port that
                        // threadReceive is listening on.
                        DatagramSocket so = getUdpSocket();

                        if (so != null) {
                            so.send(packet);
                        }
                    } catch (Exception ee) {
                        // Any failure closes and forgets the shared socket, so the next user gets
                        // a new one. Closing it also makes a receive that is blocked on it throw.
                        DatagramSocket old = datasocket;
                        if (old != null) old.close();
                        datasocket = null;
                        kill(ee.toString(), false);
                        ee.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Synchronized so concurrent callers cannot each create a socket. With the 9000 ms timeout, a
     * receive that hears nothing for 9 s throws, and the callers treat that as an error. Returns
     * null when creation fails.
     */
    private synchronized DatagramSocket getUdpSocket() {
        try {
            if (datasocket == null) {
                datasocket = new DatagramSocket();
                datasocket.setSoTimeout(UDP_TIMEOUT);
            }
        } catch (SocketException e) {
            e.printStackTrace();
            datasocket = null;
            kill(e.toString(), false);
        }
        return datasocket;
    }

    private void threadReceive() {
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // One 1024-byte buffer is reused for every datagram; a longer datagram is cut to
                // 1024 bytes.
                byte recvBytes[] = new byte[1024];
                while (isPush) {
                    boolean isReceived = true;
                    DatagramPacket dp = new DatagramPacket(recvBytes, recvBytes.length);
                    // Fetched on every pass, so a socket that was replaced after an error is
                    // picked up.
                    DatagramSocket socket = getUdpSocket();
                    if (socket != null) {
                        try {
                            socket.receive(dp);
                        } catch (IOException e) {
                            isReceived = false;
                            kill(e.toString(), false);
                            e.printStackTrace();
                        }
                        if (isReceived) {
                            // Parsing reads from the whole buffer instead of dp's length; the
                            // length prefix decides how many bytes make up the message.
                            ByteArrayInputStream bio = new ByteArrayInputStream(recvBytes);
                            Response resultMessage = null;
                            try {
                                resultMessage = Response.parseDelimitedFrom(bio);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (resultMessage != null) {
                                String receiveMsg = resultMessage.getMessage();
                                Log.i("TAG", "接收到的推送:" + receiveMsg);
                                // Marks in the cache that the socket has received data.
                                if (mCache != null)
                                    mCache.put("socketStatus", "1");
                                sendBroadLog(receiveMsg);
                                if (receiveMsg != null) {
                                    //处理推送消息
                                    UDPServiceBean dto = JSON.parseObject(receiveMsg, UDPServiceBean.class);
                                    // An order push has no errorCode, no status and a non-null
                                    // type, and it is broadcast and then acknowledged. A reply
                                    // with no errorCode but with a status is ignored.
                                    if (dto.errorCode == null) {
                                        if (dto.status == null) {
                                            //正常接收订单信息
                                            if (dto.type != null) {
                                                sendBroadPush(receiveMsg);
                                                sentMess(receiveMsg);
                                            }
                                        }
                                    } else {
                                        //服务端返回的错误码
                                        if (dto.errorCode.equals("355")) {
                                            sendBroadPush(receiveMsg);
                                            Intent intent = new Intent();
                                            intent.setAction("com.jalsafen.noRestart");
                                            intent.setPackage(getPackageName());
                                            sendBroadcast(intent);
                                            return;
                                        } else {
                                            // Any other error code drops the socket, so the next
                                            // loop pass creates a new one, and then calls kill.
                                            socket.disconnect();
                                            socket.close();
                                            datasocket = null;
                                            kill(receiveMsg, false);
                                        }
                                    }
                                } else {
                                    // A Response whose message is null ends the receive loop.
                                    break;
                                }
                            }
                        }
                        try {
                            // Pauses 100 ms between receives.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public void sendBroadPush(String msg) {
        Intent intent = new Intent();
        intent.setAction("com.jalsafen.push");
        intent.setPackage(getPackageName());
        intent.putExtra("push", msg);
        sendBroadcast(intent);
    }

    public void sendBroadLog(String msg) {
        Intent intent = new Intent();
        intent.setAction("com.jalsafen.log");
        intent.setPackage(getPackageName());
        intent.putExtra("log", msg);
        sendBroadcast(intent);
    }

    /**
     * The handshake always runs first. The receive loop and heartbeats start only after it has
     * stored a non-null workKey.
     */
    private void threadWorkKey() {
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                boolean wKey = false;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("deviceInfo", appid);
                // Only the handshake carries a timestamp; heartbeats and acknowledgements carry
                // workKey instead.
                map.put("timestamp", KmTool.getTimestamp(service_time, pos_time));
                map.put("nonceStr", Math.random());
                String jsonStr = JSON.toJSONString(map);
                Request request = Request.newBuilder().setPartner(appid).setCommand("workKeyCommand").setSign(KmTool.getSign(sign, map))
                        .setMessage(jsonStr).build();

                ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
                try {
                    request.writeDelimitedTo(output);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                DatagramSocket socket = getUdpSocket();
                try {
                    DatagramPacket packetSend = new DatagramPacket(output.toByteArray(), output.size(), InetAddress.getByName(SEVERR_IP), SERVER_UDP_PORT);
                    socket.send(packetSend);
                } catch (UnknownHostException e) {
                    kill(e.toString(), false);
                    e.printStackTrace();
                } catch (IOException e) {
                    kill(e.toString(), false);
                    e.printStackTrace();
                }
                byte recvBytes[] = new byte[1024];

                int i = 0;
                // Keeps receiving until a reply yields a workKey or onDestroy clears isPush. With
                // the 9 s timeout, every 9 s of silence calls kill and then waits again.
                while (!wKey && isPush) {
                    DatagramPacket packetRecv = new DatagramPacket(recvBytes, recvBytes.length);
                    try {
                        socket.receive(packetRecv);
                    } catch (IOException e) {
                        kill(e.toString(), false);
                        e.printStackTrace();
                        // Nothing was received, so there is nothing to parse; wait again.
                        continue;
                    }
                    ByteArrayInputStream bio = new ByteArrayInputStream(recvBytes);
                    try {
                        Response resultMessage = Response.parseDelimitedFrom(bio);
                        String mJson = resultMessage.getMessage();
                        WokerJson fromJson = JSON.parseObject(mJson, WokerJson.class);
                        // workKey takes the parsed value even when it is null, in which case the
                        // loop keeps waiting.
                        workKey = fromJson.workKey;
                        if (workKey != null) {
                            wKey = true;
                            // Once wKey is true this thread leaves its loop, so from then on only
                            // the receive loop reads from the socket.
                            threadReceive();
                            cachedThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Requests one heartbeat send every 8000 ms until isPush turns
                                    // false; each send runs on its own pool thread.
                                    while (isPush) {
                                        heartBeat();
                                        try {
                                            Thread.sleep(8000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    } catch (IOException e) {
                        kill(e.toString(), false);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Does nothing after onDestroy. Otherwise it broadcasts the error text as a log and passes
     * packageName and isClearTask to KmTool.killProess. Every call in this class passes false.
     */
    private void kill(String exc, boolean isClearTask) {
        if (!isPush) {
            return;
        }
        sendBroadLog(exc);
        KmTool.killProess(packageName, getApplicationContext(), isClearTask);
    }

    private void sentMess(String receiveMsg) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("deviceInfo", appid);
        map.put("workKey", workKey);
        map.put("nonceStr", Math.random());
        // The acknowledgement carries KmTool.getMD5Str of the received text rather than the text
        // itself.
        map.put("message", KmTool.getMD5Str(receiveMsg));
        String jsonStr = JSON.toJSONString(map);
        try {
            Request request = Request.newBuilder().setPartner(appid).setCommand("notifyResponseCommand").setSign(KmTool.getSign(sign, map))
                    .setMessage(jsonStr).build();

            ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
            request.writeDelimitedTo(output);
            DatagramPacket packet = new DatagramPacket(output.toByteArray(), output.size(), InetAddress.getByName(SEVERR_IP), SERVER_UDP_PORT);
            DatagramSocket so = getUdpSocket();
            if (so != null) {
                so.send(packet);
            }
        } catch (Exception ee) {
            // A failed acknowledgement is handled like a failed heartbeat: the socket is dropped
            // and kill is called.
            DatagramSocket old = datasocket;
            if (old != null) old.close();
            datasocket = null;
            kill(ee.toString(), false);
            ee.printStackTrace();
        }

    }
}
