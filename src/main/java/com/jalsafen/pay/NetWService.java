/*
 * Supervises the order services. It listens for connectivity, Wi-Fi state,
 * "com.jalsafen.pushRestart" and "com.jalsafen.noRestart", and holds a wake lock from onCreate to
 * onDestroy. Every start command starts HeartService, when an address is cached under "socketIP",
 * and CheckService, both with the current DbDto. The receiver starts them again when connectivity
 * returns unless "noRestart" has arrived. On lost connectivity, on "noRestart" and on destroy it
 * calls KmTool.killProess with true.
 */
package com.jalsafen.pay;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.jalsafen.db.EditDB;
import com.jalsafen.plugin.dto.DbDto;
import com.jalsafen.plugin.utils.ACache;
import com.jalsafen.plugin.utils.KmTool;

import java.util.Objects;

/**
 * 网络服务
 */
public class NetWService extends Service {

    /**
     * Created in onCreate and used only for the delayed HeartService start after "pushRestart".
     */
    private Handler mHandler;
    private Context mContext;
    private DbDto dbDto;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        IntentFilter mFilter = new IntentFilter();

        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        // "noRestart" is the broadcast HeartService sends on error code "355".
        mFilter.addAction("com.jalsafen.pushRestart");

        mFilter.addAction("com.jalsafen.noRestart");

        // The stored login until onStartCommand, since a sticky broadcast may reach the receiver
        // first.
        dbDto = new EditDB(getApplicationContext()).getDb();
        registerReceiver(mReceiver, mFilter);

        mHandler = new Handler();
        // Acquired here and released in onDestroy, so it is held for the whole life of the
        // service.
        KmTool.acquireWakeLock(getApplicationContext());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed restart so it cannot start HeartService after destroy.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        unregisterReceiver(mReceiver);
        KmTool.releaseWakeLock();
        KmTool.killProess(dbDto.packageName,getApplicationContext(), true);
        // CheckService is stopped explicitly here; HeartService is not.
        Intent intens = new Intent(getApplicationContext(), CheckService.class);
        stopService(intens);
    }

    /**
     * Starts true. A "noRestart" broadcast sets it false for the rest of this service instance,
     * and after that reconnects start nothing.
     */
    private boolean Restart = true;

    private int count;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // A missing extra, like a missing intent, falls back to the stored login.
            dbDto = (DbDto) Objects.requireNonNull(intent.getSerializableExtra("db"));
        } catch (Exception e) {
            EditDB db = new EditDB(getApplicationContext());
            dbDto = db.getDb();
        }
        // With no DbDto from either source, nothing is started.
        if (dbDto != null) {
            // Without a cached "socketIP" only CheckService runs. A repeated start of HeartService
            // skips its handshake because its address is already set.
            String ip = ACache.get(this).getAsString("socketIP");
            if (!TextUtils.isEmpty(ip)) {
                Intent intents = new Intent(NetWService.this, HeartService.class);
                intents.putExtra("ip", ip);
                intents.putExtra("db", dbDto);
                startService(intents);
            }
            Intent inten = new Intent(getApplicationContext(), CheckService.class);
            inten.putExtra("db", dbDto);
            startService(inten);
        }


        super.onStartCommand(intent, flags, startId);
        return Service.START_NOT_STICKY;
    }



    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override

        public void onReceive(final Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Connected with Restart still true starts both services again. Not connected
                // always calls killProess, whatever Restart is.
                if (KmTool.isConnected(context)) {
                    if (Restart) {
                        String ip = ACache.get(context).getAsString("socketIP");
                        if (!TextUtils.isEmpty(ip)) {
                            Intent intents = new Intent(context, HeartService.class);
                            intents.putExtra("ip", ip);
                            intents.putExtra("db", dbDto);
                            startService(intents);
                        }
                        Intent inten = new Intent(context, CheckService.class);
                        inten.putExtra("db", dbDto);
                        startService(inten);
                    }
                } else {
                	KmTool.killProess(dbDto.packageName,context, true);
                }
            } else if (action.equals("com.jalsafen.noRestart")) {
                // Restart is cleared before killProess, so later connectivity changes in this
                // instance do not restart the services.
                Restart = false;
                KmTool.killProess(dbDto.packageName,getApplicationContext(), true);
            } else if (action.equals("com.jalsafen.pushRestart")) {
                // Waits 3000 ms and reads "socketIP" when the delay ends, so the address cached at
                // that moment is used. Only HeartService is started here.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String ip = ACache.get(context).getAsString("socketIP");
                        if (!TextUtils.isEmpty(ip)) {
                            Intent intents = new Intent(context, HeartService.class);
                            intents.putExtra("ip", ip);
                            intents.putExtra("db", dbDto);
                            startService(intents);
                        }
                    }
                }, 3000);
            }
        }

    };

}
