/*
 * Drives the library end to end under Robolectric. It starts MerchantApiServer and a PushServer
 * built on it, then initialises xddPay with the test Application. It then signs a store in, pays,
 * queries the order and refunds it. Every call hands its answer to one shared callback, and next
 * spins the main looper until that answer lands, so the calls run strictly one after another.
 */
package com.jalsafen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.jalsafen.net.HttpCallback;
import com.jalsafen.pay.xddPay;
import com.jalsafen.plugin.utils.ACache;
import com.jalsafen.standin.MerchantApiServer;
import com.jalsafen.standin.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A host app's part, under Robolectric (mvn -Pexample test): sign a store in, pay, query the
 * payment and refund it, printing each answer. The server stand-ins play the merchant's servers.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /**
     * The latest success or failure from the library; null means none is waiting, which tells next
     * when to stop idling.
     */
    private Object answer;

    private final HttpCallback print = new HttpCallback() {
        public void onStart() {
        }

        public void onSuccess(Object t) {
            answer = t;
        }

        // A failure also ends next's wait, and its text is printed like any answer.
        public void onFailure(Object ex) {
            answer = ex;
        }
    };

    /** Runs the app's main thread until the library answers, and prints the answer. */
    private String next(String what) {
        while (answer == null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        String json = String.valueOf(answer);
        System.out.println(what + ": " + json);
        // Clearing it makes the following next wait for a fresh answer instead of returning this
        // one again.
        answer = null;
        return json;
    }

    @Test
    public void run() throws Exception {
        MerchantApiServer api = new MerchantApiServer().useAsProxy();
        PushServer push = new PushServer(api);
        Application app = RuntimeEnvironment.getApplication();
        xddPay.init(app);
        xddPay pay = xddPay.getInstance();

        pay.shop_init(app.getPackageName(), "M1", "S1", "Front", "1 Main St", "Li", "0101", "U1", "Wang",
                "13800000000", "P1", "D1", "POS1", "1.0", "T1", "116.4", "39.9", "0", print);
        next("shop_init");
        // Paying waits until the cached socketIP matches the expected value that sign-in leads to;
        // this loop has no time limit.
        while (!"127.0.0.1".equals(ACache.get(app).getAsString("socketIP"))) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        pay.addPay("10", "code-1", "tea", "1250", "T-" + System.currentTimeMillis(), print);
        // The order number used by the query and the refund comes from the order_no field of the
        // addPay answer.
        String orderNo = JSON.parseObject(next("addPay")).getString("order_no");
        pay.orderQuery(orderNo, print);
        next("orderQuery");
        pay.reFund(orderNo, "1250", "", print);
        next("reFund");
        push.stop();
        api.stop();
    }
}
