/*
 * Robolectric tests of the payments that hand off to another app, or that show a toast instead.
 * The base class supplies app, pay, api, await and Answer. Each test signs a store in first, then
 * checks the Intent that was started or the toast text.
 */
package com.jalsafen.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.jalsafen.db.EditDB;
import com.jalsafen.plugin.dto.DbDto;
import com.jalsafen.plugin.utils.KmTool;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AppPaymentTest extends StandInTest {

    @Before
    public void signIn() {
        // Runs before each test, so the tests below find a signed-in row in EditDB.
        login("S1", "Front", "0");
    }

    /** The L3 payment app, installed on the device (the host's part). */
    private void installL3() {
        ComponentName l3 = new ComponentName("com.sunmi.pay", "com.sunmi.pay.L3Activity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(l3);
        // CATEGORY_DEFAULT is required for the activity to be found by a MATCH_DEFAULT_ONLY lookup
        // such as KmTool.isIntentExisting.
        IntentFilter filter = new IntentFilter("sunmi.payment.L3");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(l3, filter);
    }

    private String serverOrderNo() {
        // The first order the server recorded in its first store; the tests compare it with what
        // was sent to the payment app.
        return api.stores.values().iterator().next().orders.get(0).getString("order_no");
    }

    private void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void l3PaymentStartsTheAppWithTheServersOrder() {
        installL3();
        pay.smPay(1250, "32", "T1", false, new Answer());
        Intent[] started = new Intent[1];
        // The payment starts asynchronously, so the test polls until an activity is started; the
        // one-element array lets the lambda keep it.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(21, started[0].getIntExtra("transType", 0));
        assertEquals(serverOrderNo(), started[0].getStringExtra("transId"));
        assertEquals(1250L, started[0].getLongExtra("amount", 0));

        pay.smRefund(0, "000123");
        // The refund starts at once, so no wait is needed.
        Intent refund = shadowOf(app).getNextStartedActivity();
        assertEquals(1, refund.getIntExtra("transType", 0));
        assertEquals("000123", refund.getStringExtra("oriVoucherNo"));
    }

    @Test
    public void l3MissingOrMoneyNotWholeShowsAToast() {
        pay.smPay(1250, "32", "T1", false, new Answer());
        // The L3 app is not installed yet, so the payment shows this toast.
        awaitToast("此机器上没有安装L3应用");

        installL3();
        DbDto row = new EditDB(app).getDb();
        // The amount "12.5" is not whole, which leads to the toast below and no started activity.
        pay.addPayType(null, row.cid, KmTool.getTimestamp(row.service_time, row.pos_time) + "", row.sign, "32",
                "tl-token", "通联支付", "12.5", row.storename, "T2", "", "", new Answer());
        awaitToast("消费金额填写错误");
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void addPayTypeOnANewInstanceAnswersItsOwnCallback() throws Exception {
        Field xdd = xddPay.class.getDeclaredField("xdd");
        xdd.setAccessible(true);
        // Clearing the static xdd makes getInstance build a fresh instance, so the answer, here
        // for amount abc, must still reach the callback passed to it.
        xdd.set(null, null);
        DbDto row = new EditDB(app).getDb();
        Answer a = new Answer();
        xddPay.getInstance().addPayType(null, row.cid, KmTool.getTimestamp(row.service_time, row.pos_time) + "", row.sign,
                "21", "box-token", "银联刷卡", "abc", row.storename, "T3", "", "", a);
        assertEquals("10", await(a).json().getString("code"));
    }

    @Test
    public void newlandPaymentStartsForResultFromTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pay.newLandPay(activity, 1990, "T1", new Answer());
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(1, started[0].requestCode);
        Bundle b = started[0].intent.getExtras();
        assertEquals("com.newland.caishen", started[0].intent.getComponent().getPackageName());
        // The amount 1990 is in cents: 1990 / 100 gives the two-decimal 19.90 sent as amt.
        assertEquals("19.90", b.getString("amt"));
        assertEquals(serverOrderNo(), b.getString("order_no"));
        // The server's order records pay_type 31 for this payment.
        assertEquals("31", api.stores.values().iterator().next().orders.get(0).getString("pay_type"));

        pay.newLandRefund(activity);
        // The refund is started for result from the same activity, with proc_cd 200000.
        assertEquals("200000", shadowOf(activity).getNextStartedActivityForResult().intent.getExtras().getString("proc_cd"));
    }

    @Test
    public void newlandFromAnotherContextShowsTheError() {
        // An Application is not an Activity, so the cast inside newLandPay fails and its message
        // is shown as a toast; the refund does the same, giving two toasts.
        pay.newLandPay(app, 1250, "T1", new Answer());
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(true, ShadowToast.getTextOfLatestToast().contains("cannot be cast"));
        pay.newLandRefund(app);
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
