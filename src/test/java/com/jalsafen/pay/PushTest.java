package com.jalsafen.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jalsafen.db.EditDB;
import com.jalsafen.plugin.utils.KmTool;
import com.jalsafen.standin.PushServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class PushTest extends StandInTest {

    private PushServer push;
    private String cid;
    /**
     * heartStatus taken right after login, before any service runs.
     */
    private String statusAtLogin;
    private ServiceController<NetWService> net;
    private ServiceController<HeartService> heart;
    private ServiceController<CheckService> check;
    /**
     * Written by the receiver and read by await's polling. Being copy-on-write, the list can be
     * iterated while the receiver adds without ConcurrentModificationException.
     */
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();

    @Before
    public void startPush() throws Exception {
        push = new PushServer(api);
        login("S1", "Front", "1");
        cid = api.stores.keySet().iterator().next();
        statusAtLogin = pay.heartStatus();
        IntentFilter filter = new IntentFilter();
        // Each action's extra is named after the part that follows com.jalsafen., which
        // awaitBroadcast relies on.
        for (String action : new String[]{"com.jalsafen.push", "com.jalsafen.pull", "com.jalsafen.log", "com.jalsafen.noRestart", "com.jalsafen.pushRestart"}) {
            filter.addAction(action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // startService only asks for the services. getNextStartedService returns the requests in
        // order, and each service is built from its own request Intent so it sees the extras the
        // library put there.
        pay.startService();
        // The host's part: Android starts each service that was asked for.
        net = Robolectric.buildService(NetWService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        heart = Robolectric.buildService(HeartService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        check = Robolectric.buildService(CheckService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @After
    public void stopPush() throws Exception {
        heart.destroy();
        check.destroy();
        push.stop();
    }

    /**
     * Polls until a broadcast with the action arrives whose extra contains the text, e.g. extra
     * push for com.jalsafen.push; null matches any. The one-slot array lets the lambda hand the
     * match back.
     */
    private Intent awaitBroadcast(String action, String contains) {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i : broadcasts) {
                String extra = i.getStringExtra(action.substring("com.jalsafen.".length()));
                if (i.getAction().equals(action) && (contains == null || (extra != null && extra.contains(contains)))) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void takeoutOrderIsPushedBroadcastAndAcknowledged() {
        // The status is 0 before the services start and 1 once the push was acknowledged.
        assertEquals("0", statusAtLogin);
        await(() -> !push.heartbeats(cid).isEmpty());
        String order = api.placeWmOrder(cid, "MT01", "1", "1", "1", "13800000000", 3200).getString("ext_order_id");
        String pushed = awaitBroadcast("com.jalsafen.push", order).getStringExtra("push");
        await(() -> push.acks(cid).contains(KmTool.getMD5Str(pushed)));
        assertEquals("1", pay.heartStatus());
    }

    @Test
    public void pollingBroadcastsOrderNotifyAndSendsTheTakeoutHeartbeat() {
        String order = api.placeWmOrder(cid, "MT01", "1", "1", "1", "13800000000", 3200).getString("ext_order_id");
        assertTrue(awaitBroadcast("com.jalsafen.pull", order).getStringExtra("pull").startsWith("{\"code\":\"0\""));
        await(() -> api.store(cid).wmHearts > 0);
    }

    /**
     * Robolectric hands back stop requests in order, one per call.
     */
    private String nextStopped() {
        return shadowOf(app).getNextStoppedService().getComponent().getClassName();
    }

    @Test
    public void stopServiceLeavesNoPushWorkRunning() {
        await(() -> !push.heartbeats(cid).isEmpty());
        // stopService stops NetWService first. Only after NetWService is destroyed are
        // HeartService and then CheckService stopped.
        pay.stopService();
        assertEquals(NetWService.class.getName(), nextStopped());
        net.destroy();
        assertEquals(HeartService.class.getName(), nextStopped());
        assertEquals(CheckService.class.getName(), nextStopped());
        heart.destroy();
        check.destroy();
        // No thread runs HeartService's loops any more: no heartbeat, receive or broadcast.
        await(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().startsWith(HeartService.class.getName())));
    }

    @Test
    public void netServiceOfflineAndWithoutItsExtraUsesTheStoredLoginAndIsNotSticky() {
        // Offline, the sticky connectivity broadcast reaches a new service before its start command.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ServiceController<NetWService> bare = Robolectric.buildService(NetWService.class).create();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The Intent lacks the login extra, so the service falls back to the stored login row. The
        // call must return START_NOT_STICKY.
        assertEquals(Service.START_NOT_STICKY, bare.get().onStartCommand(new Intent(app, NetWService.class), 0, 1));
        bare.destroy();
    }

    @Test
    public void workKeyRequestWaitsAgainAfterATimeout() throws Exception {
        await(() -> !push.heartbeats(cid).isEmpty());
        heart.destroy();
        push.stop();
        broadcasts.clear();
        heart = Robolectric.buildService(HeartService.class, new Intent(app, HeartService.class)
                .putExtra("ip", "127.0.0.1").putExtra("db", new EditDB(app).getDb())).create();
        Field timeout = HeartService.class.getDeclaredField("UDP_TIMEOUT");
        timeout.setAccessible(true);
        timeout.setInt(heart.get(), 300);
        heart.startCommand(0, 1);
        await(() -> broadcasts.stream().filter(i -> i.getAction().equals("com.jalsafen.log")
                && i.getStringExtra("log").contains("SocketTimeoutException")).count() >= 2);
    }

    @Test
    public void pushComesBackAfterThePushServerRestarts() throws Exception {
        await(() -> !push.heartbeats(cid).isEmpty());
        push.stop();
        push = new PushServer(api);
        // The new server refuses the old workKey (401): logged, not pushed; HeartService stops and asks for its restart.
        awaitBroadcast("com.jalsafen.log", "401");
        awaitBroadcast("com.jalsafen.pushRestart", null);
        // The refused exchange must not produce any push broadcast.
        for (Intent i : broadcasts) {
            assertTrue(!i.getAction().equals("com.jalsafen.push"));
        }
        assertEquals(HeartService.class.getName(), nextStopped());
        heart.destroy();
        // Three seconds of main-looper time let the delayed restart request reach Android. The
        // restarted HeartService then delivers the next order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        heart = Robolectric.buildService(HeartService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        String order = api.placeWmOrder(cid, "MT02", "1", "1", "1", "13800000000", 1800).getString("ext_order_id");
        String pushed = awaitBroadcast("com.jalsafen.push", order).getStringExtra("push");
        await(() -> push.acks(cid).contains(KmTool.getMD5Str(pushed)));
    }

    @Test
    public void errorCode355StopsPushForGoodAndUntypedMessagesAreNotPushed() {
        await(() -> !push.heartbeats(cid).isEmpty());
        // A message with only a nonceStr is logged, matched by n1, and never pushed.
        push.push(cid, "{\"nonceStr\":\"n1\"}");
        awaitBroadcast("com.jalsafen.log", "n1");
        for (Intent i : broadcasts) {
            assertTrue(!i.getAction().equals("com.jalsafen.push"));
        }

        // Error 355 is broadcast as a push carrying its message, followed by noRestart.
        push.push(cid, "{\"errorCode\":\"355\",\"errorMsg\":\"e355\"}");
        awaitBroadcast("com.jalsafen.push", "e355");
        awaitBroadcast("com.jalsafen.noRestart", null);
        // NetWService registered for it too: it stops HeartService, and neither time nor a network change restarts it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HeartService.class.getName(), nextStopped());
        heart.destroy();
        // A connectivity change and ten idle seconds start nothing and send no pushRestart.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(app).getNextStartedService());
        for (Intent i : broadcasts) {
            assertTrue(!i.getAction().equals("com.jalsafen.pushRestart"));
        }
    }
}
