package com.jalsafen.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsafen.db.EditDB;
import com.jalsafen.plugin.dto.CheckPayOrderDto;
import com.jalsafen.plugin.dto.DbDto;
import com.jalsafen.plugin.utils.KmTool;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Before;
import org.junit.Test;

public class PaymentTest extends StandInTest {

    @Before
    public void signIn() {
        login("S1", "Front", "0");
    }

    private String addPay(String thirdNo, String money) {
        Answer a = new Answer();
        pay.addPay("10", "code-1", "tea", money, thirdNo, a);
        JSONObject order = await(a).json();
        assertEquals("0", order.getString("code"));
        return order.getString("order_no");
    }

    @Test
    public void addPayCreatesAnOrderThatTheQueriesFind() throws Exception {
        String orderNo = addPay("T1", "1250");

        Answer query = new Answer();
        pay.orderQuery(orderNo, query);
        assertEquals("1250", await(query).json().getJSONObject("data").getString("amount"));
        // The host may keep the answer as the library's result type, which serializes whole.
        CheckPayOrderDto checked = JSON.parseObject(String.valueOf(query.success), CheckPayOrderDto.class);
        assertEquals("1250", checked.data.amount);
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(checked);
        Answer third = new Answer();
        pay.check_thirdNo_status("T1", third);
        assertEquals(orderNo, await(third).json().getJSONObject("data").getString("trade_no"));
        Answer wangPos = new Answer();
        pay.wangPosOrderQuery(orderNo, wangPos);
        assertEquals("T1", await(wangPos).json().getJSONObject("data").getString("sn"));

        // An unknown order number gives code 5, and an unknown third number gives the server's
        // message.
        Answer missing = new Answer();
        pay.orderQuery("XO999", missing);
        assertEquals("5", await(missing).json().getString("code"));
        Answer missingThird = new Answer();
        pay.check_thirdNo_status("T9", missingThird);
        assertEquals("order not found", await(missingThird).json().getString("msg"));
    }

    @Test
    public void refundIsKeptUpToTheOrdersAmount() {
        String orderNo = addPay("T1", "1000");
        Answer part = new Answer();
        // Of 1000, refunding 600 leaves 400, so a further 500 exceeds the rest and is refused with
        // code 6.
        pay.reFund(orderNo, "600", "pw", part);
        assertEquals("600", await(part).json().getString("data"));

        Answer tooMuch = new Answer();
        pay.reFund(orderNo, "500", "pw", tooMuch);
        assertEquals("6", await(tooMuch).json().getString("code"));

        DbDto row = new EditDB(app).getDb();
        Answer refunded = new Answer();
        // orderRefund_no finds the order by third number T1 and reports the 600 refunded so far.
        // view_payment then shows the payment status as refunded.
        xddPay.http().orderRefund_no(row.cid, KmTool.getTimestamp(row.service_time, row.pos_time) + "", row.sign,
                "T1", KmTool.getIMEI(app), refunded);
        assertEquals("600", await(refunded).json().getString("data"));
        Answer viewed = new Answer();
        xddPay.http().view_payment(row.cid, KmTool.getTimestamp(row.service_time, row.pos_time) + "", row.sign,
                orderNo, "Wang", KmTool.getIMEI(app), viewed);
        assertEquals("refunded", await(viewed).json().getJSONObject("data").getString("payment_status"));
    }

    @Test
    public void callWhileOfflineAnswersAFailure() {
        // The Robolectric shadow reports no active network, and the library answers 0002.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Answer offline = new Answer();
        pay.orderQuery("XO1", offline);
        assertEquals("0002", await(offline).json().getString("code"));
    }

    @Test
    public void payConfigOfTheTerminalTypeReachesTheCaller() {
        DbDto row = new EditDB(app).getDb();
        Answer config = new Answer();
        pay.pay_config(row.cid, KmTool.getTimestamp(row.service_time, row.pos_time) + "", row.sign, "20", config);
        assertEquals("WP300400", JSON.parseObject(String.valueOf(await(config).success)).getJSONObject("data").getString("merchantNo"));

        Answer unknown = new Answer();
        pay.pay_config(row.cid, KmTool.getTimestamp(row.service_time, row.pos_time) + "", row.sign, "99", unknown);
        assertEquals("7", await(unknown).json().getString("code"));
    }
}
