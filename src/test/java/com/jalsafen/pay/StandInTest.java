/*
 * Base of the tests. Before each one it starts a fresh MerchantApiServer as the HTTP proxy, clears
 * the library's statics and initializes xddPay for Robolectric's Application. Library calls answer
 * through HttpCallback, which Answer records. await runs the main looper until an answer or
 * another condition arrives, and login signs a store in with fixed details.
 */
package com.jalsafen.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.zenvavan.pos.sdk.impl.WeiposImpl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsafen.db.DataBaseHelper;
import com.jalsafen.net.HttpCallback;
import com.jalsafen.plugin.utils.ACache;
import com.jalsafen.standin.MerchantApiServer;
import com.torderel.cashbox.minisdk.CashboxProxy;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against a fresh merchant API stand-in, with the library's statics reset for the
 * test's new Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected MerchantApiServer api;
    protected Application app;
    protected xddPay pay;

    /** Records what the library hands back. */
    public static class Answer implements HttpCallback {
        /**
         * volatile because await polls these fields while the library may set them from another
         * thread.
         */
        public volatile Object success, failure;
        public volatile boolean started;

        public void onStart() {
            started = true;
        }

        public void onSuccess(Object t) {
            success = t;
        }

        public void onFailure(Object ex) {
            failure = ex;
        }

        /**
         * Only an outcome finishes a call; onStart alone does not.
         */
        public boolean done() {
            return success != null || failure != null;
        }

        public JSONObject json() {
            // Whichever payload is set is turned into a string and parsed, so success and failure
            // are read the same way.
            return JSON.parseObject(String.valueOf(success != null ? success : failure));
        }
    }

    @Before
    public void startStandIn() throws Exception {
        api = new MerchantApiServer().useAsProxy();
        // These statics would otherwise carry the previous test's Application, instances or
        // database helper into this one. Nulling them makes init and getInstance build new ones.
        for (Object[] f : new Object[][]{{xddPay.class, "app"}, {xddPay.class, "xdd"}, {xddPay.class, "mHttp"},
                {DataBaseHelper.class, "Helper"}, {WeiposImpl.class, "instance"}, {CashboxProxy.class, "instance"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Heart is reset by hand, so a type 0 login can be asserted to leave it null.
        xddPay.Heart = null;
        app = RuntimeEnvironment.getApplication();
        xddPay.init(app);
        pay = xddPay.getInstance();
    }

    @After
    public void stopStandIn() {
        api.stop();
    }

    /** Runs the main looper until the condition holds, as the host app's main thread would. */
    public static void await(BooleanSupplier condition) {
        // 15 seconds from now; running past it fails the test with timed out.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs work posted to the main thread. The short sleep between checks leaves
            // time for background threads.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits until either callback has fired, and returns the same Answer for chaining.
     */
    public static Answer await(Answer a) {
        await(a::done);
        return a;
    }

    /** Makes one library call and waits for its answer. */
    public static JSONObject call(java.util.function.Consumer<HttpCallback> call) {
        Answer a = new Answer();
        call.accept(a);
        return await(a).json();
    }

    /** Signs the store in; waits until getUdpAddress has stored the push address too. */
    protected Answer login(String storeId, String storeName, String type) {
        Answer a = new Answer();
        // The type comes last: 0 gives the card-settings sign-in, 1 the takeout answer and Heart.
        pay.shop_init(app.getPackageName(), "M1", storeId, storeName, "1 Main St", "Li", "0101", "U1", "Wang",
                "13800000000", "P1", "D1", "POS1", "1.0", "T1", "116.4", "39.9", type, a);
        await(a);
        // Only a successful login stores the push address, so waiting after a refused login would
        // time out.
        if (a.success != null) {
            await(() -> "127.0.0.1".equals(ACache.get(app).getAsString("socketIP")));
        }
        return a;
    }
}
