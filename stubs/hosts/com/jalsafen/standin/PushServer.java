/*
 * Stand-in for the push server, which can't be had here: UDP on 127.0.0.1:8585 (the port that
 * HeartService names; getUdpAddress answers 127.0.0.1), speaking Protocol.Request and
 * Protocol.Response as length-delimited messages. Each request is signed with the store's secret
 * from the merchant API stand-in. workKeyCommand answers a new workKey; heartBeatCommand and
 * notifyResponseCommand must carry it and are recorded; push() sends a message to a store's
 * device, held until the device has a workKey.
 */
package com.jalsafen.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.communication.proxy.message.Protocol.Request;
import com.communication.proxy.message.Protocol.Response;
import com.jalsafen.plugin.utils.KmTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PushServer {

    public static final int PORT = 8585;

    private final MerchantApiServer api;
    private final DatagramSocket socket;
    private final Thread thread;
    private final Map<String, String> workKeys = new HashMap<>();
    private final Map<String, SocketAddress> devices = new HashMap<>();
    private final Map<String, List<String>> pending = new HashMap<>();
    /** What each store's device sent, by command: "heartBeatCommand" and the acknowledged messages' MD5. */
    public final Map<String, List<String>> heartbeats = new HashMap<>();
    public final Map<String, List<String>> acks = new HashMap<>();

    public PushServer(MerchantApiServer api) throws IOException {
        this.api = api;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        api.setPushServer(this);
        thread = new Thread(this::serve, "push-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** Closes the port; it is free again once this returns. */
    public void stop() throws InterruptedException {
        socket.close();
        thread.join();
    }

    /** Sends the message to the store's device now, or once it has a workKey. */
    public synchronized void push(String cid, String message) {
        SocketAddress to = workKeys.containsKey(cid) ? devices.get(cid) : null;
        if (to == null) {
            pending.computeIfAbsent(cid, k -> new ArrayList<>()).add(message);
        } else {
            send(to, message);
        }
    }

    public synchronized List<String> heartbeats(String cid) {
        return new ArrayList<>(heartbeats.getOrDefault(cid, new ArrayList<>()));
    }

    public synchronized List<String> acks(String cid) {
        return new ArrayList<>(acks.getOrDefault(cid, new ArrayList<>()));
    }

    private void serve() {
        byte[] buf = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                Request req = Request.parseDelimitedFrom(new ByteArrayInputStream(p.getData(), 0, p.getLength()));
                // The store is looked up before this server's lock is taken: placeWmOrder holds the
                // API stand-in's lock while it calls push().
                MerchantApiServer.Store store = api.store(req.getPartner());
                synchronized (this) {
                    handle(req, store, p.getSocketAddress());
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handle(Request req, MerchantApiServer.Store store, SocketAddress from) {
        String cid = req.getPartner();
        // Numbers are read back as Double and Long, so each value's text is what the device signed.
        JSONObject msg = (JSONObject) JSON.parse(req.getMessage(),
                Feature.config(JSON.DEFAULT_PARSER_FEATURE, Feature.UseBigDecimal, false));
        if (store == null || !KmTool.getSign(store.secret, msg).equals(req.getSign())) {
            send(from, error("355", "unknown device or bad sign"));
            return;
        }
        if ("workKeyCommand".equals(req.getCommand())) {
            String key = UUID.randomUUID().toString();
            workKeys.put(cid, key);
            devices.put(cid, from);
            send(from, new MerchantApiServer.J().fluentPut("workKey", key).fluentPut("nonceStr", UUID.randomUUID().toString()).toJSONString());
            for (String m : pending.getOrDefault(cid, new ArrayList<>())) {
                send(from, m);
            }
            pending.remove(cid);
            return;
        }
        if (!msg.getString("workKey").equals(workKeys.get(cid))) {
            send(from, error("401", "unknown workKey"));
            return;
        }
        devices.put(cid, from);
        if ("heartBeatCommand".equals(req.getCommand())) {
            heartbeats.computeIfAbsent(cid, k -> new ArrayList<>()).add(msg.getString("nonceStr"));
            send(from, new MerchantApiServer.J().fluentPut("status", "200").fluentPut("nonceStr", msg.get("nonceStr")).toJSONString());
        } else if ("notifyResponseCommand".equals(req.getCommand())) {
            acks.computeIfAbsent(cid, k -> new ArrayList<>()).add(msg.getString("message"));
        }
    }

    private static String error(String code, String text) {
        return new MerchantApiServer.J().fluentPut("errorCode", code).fluentPut("errorMsg", text).toJSONString();
    }

    private void send(SocketAddress to, String message) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Response.newBuilder().setMessage(message).build().writeDelimitedTo(out);
            socket.send(new DatagramPacket(out.toByteArray(), out.size(), to));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
