/*
 * Polls for takeaway orders on a single-thread scheduler and, when enabled, sends a takeaway
 * heartbeat. onCreate schedules both fixed-rate tasks at once, but each run skips until
 * onStartCommand has loaded appid, sign and the two time values from the intent's DbDto or from
 * EditDB. Every pulled order response is rebroadcast inside the app as "com.jalsafen.pull".
 * onDestroy stops the scheduler and with it both tasks.
 */
package com.jalsafen.pay;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.jalsafen.db.EditDB;
import com.jalsafen.net.HttpCallback;
import com.jalsafen.plugin.dto.DbDto;
import com.jalsafen.plugin.utils.KmTool;

import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 查询外卖订单
 */
public class CheckService extends Service {
    /**
     * Null until the first start command; both periodic tasks check it, so runs before then do
     * nothing.
     */
    private String appid;
    private String sign;
    ScheduledExecutorService heartBeat;
    private String service_time;
    private String pos_time;
    private DbDto dbDto;

    @Override
    public void onCreate() {
        // The scheduler must exist before callBack and Wm_heartBeat schedule on it. Its single
        // thread runs the two tasks one at a time, so a slow request delays the other task.
        heartBeat = Executors.newSingleThreadScheduledExecutor();
        callBack();
        String heart = xddPay.Heart;
        if (!TextUtils.isEmpty(heart)) {
            // The heartbeat is scheduled only when Heart is exactly "0"; a null, empty or any
            // other value leaves only the order pull.
            if (heart.equals("0")) {
                Wm_heartBeat();//外卖服务心跳
            }
        }

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A missing extra, like a missing intent, falls back to the stored login.
            dbDto = (DbDto) Objects.requireNonNull(intent.getSerializableExtra("db"));
        } catch (Exception e) {
            EditDB db = new EditDB(getApplicationContext());
            dbDto = db.getDb();
        }
        // Each later start command overwrites these copies, and the tasks read them on every run,
        // so new credentials apply from the next run on.
        appid = dbDto.cid;
        sign = dbDto.sign;
        service_time = dbDto.service_time;
        pos_time = dbDto.pos_time;
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public void Wm_heartBeat() {
        // The first run comes 2 s after onCreate, then one every 30 s. The timestamp is recomputed
        // on each run from the stored server and POS times.
        heartBeat.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (appid != null) {
                    wm_heart(appid, KmTool.getTimestamp(service_time, pos_time) + "", sign);
                }
            }
        }, 2, 30, TimeUnit.SECONDS);
    }

    //外卖心跳!
    public void wm_heart(final String appid, String timestamp, String sign) {
        // All three callbacks are empty, so the heartbeat's result is not used.
        xddPay.mHttp.wm_heart(appid, timestamp, sign, KmTool.getIMEI(getApplicationContext()), new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object t) {

            }


            @Override
            public void onFailure(Object t) {

            }
        });
    }

    public void callBack() {
        // The first pull comes 2 s after onCreate, then one every 120 s.
        heartBeat.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (appid != null) {
                    Log.i("TAG", "2分钟主动拉取外卖数据");
                    orderNotifyT();
                }
            }
        }, 2, 120, TimeUnit.SECONDS);
    }

    public void orderNotifyT() {
        xddPay.getInstance().http().orderNotify(this.appid, KmTool.getTimestamp(service_time, pos_time) + "", this.sign, "0", KmTool.getIMEI(getApplicationContext()), new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object t) {
                // The response object's toString() becomes the broadcast payload.
                sendBroad(t.toString());
            }


            @Override
            public void onFailure(Object t) {

            }
        });
    }

    public void sendBroad(String json) {
        Intent intent = new Intent();
        intent.setAction("com.jalsafen.pull");
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("pull", json);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        if (heartBeat != null) {
            // shutdownNow cancels both periodic tasks and interrupts a run in progress. Nulling
            // the field makes a second onDestroy skip this block.
            heartBeat.shutdownNow();
            heartBeat = null;
        }
        super.onDestroy();

    }

}
