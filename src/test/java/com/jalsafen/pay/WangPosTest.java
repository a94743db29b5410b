/*
 * Runs the plugin's WangPos pay calls through the base class's pay object, against a Terminal
 * published as "WeiposService" and the base class's api server, after logging in as S1.
 * cashierPaysOnceAndRefunds follows the whole path: init fetches the pay config, payment creates
 * one order whose number comes back as out_trade_no, and refunds succeed only with the key
 * registered for cashier BP1. withoutInitTheCashierShowsAToast checks the toast shown when no init
 * came first.
 */
package com.jalsafen.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.zenvavan.pos.sdk.impl.WeiposImpl;
import cn.zenvavan.service.IWeiposService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsafen.standin.Terminal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

public class WangPosTest extends StandInTest {

    private Terminal terminal;

    /** Keeps every answer, to count them. */
    private static class Answers extends Answer {
        /**
         * A CopyOnWriteArrayList, so answers can be added from a callback thread while the test
         * reads the list.
         */
        final List<Object> all = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess(Object t) {
            all.add(t);
            super.onSuccess(t);
        }
    }

    @Before
    public void signInOnTheTerminal() {
        login("S1", "Front", "0");
        terminal = new Terminal("SN0001", app.getCacheDir());
        // Only BP1 with "cashier-key" is known to the terminal; the tests use another key and an
        // unknown id to reach the error answers.
        terminal.bizInvoke.cashiers.put("BP1", "cashier-key");
        ShadowServiceManager.addBinderService("WeiposService", IWeiposService.class, terminal);
    }

    @Test
    public void cashierPaysOnceAndRefunds() {
        Answer config = new Answer();
        pay.wangPosInit(config);
        assertEquals("WP300400", JSON.parseObject(String.valueOf(await(config).success)).getJSONObject("data").getString("merchantNo"));

        Answers paid = new Answers();
        pay.wangPosPay("BP1", "cashier-key", "http://notify", 1250, "T1", paid);
        JSONObject trade = await(paid).json();
        // The payment must have created exactly this order on the api server, recorded with
        // pay_type "30".
        String orderNo = api.stores.values().iterator().next().orders.get(0).getString("order_no");
        assertEquals("30", api.stores.values().iterator().next().orders.get(0).getString("pay_type"));
        assertEquals(orderNo, trade.getString("out_trade_no"));
        assertEquals("SUCCESS", trade.getString("trade_status"));
        assertEquals("1250", trade.getString("total_fee"));
        // The payment answers its callback once, not once per status update.
        assertEquals(1, paid.all.size());

        Answer refund = new Answer();
        pay.wangPosRefund("BP1", "cashier-key", orderNo, refund);
        assertEquals("REFUND", await(refund).json().getString("trade_status"));

        Answer badKey = new Answer();
        pay.wangPosRefund("BP1", "other-key", orderNo, badKey);
        assertEquals("SIGN_ERROR", await(badKey).json().getString("errCode"));

        pay.wangPosRefund("BP404", "cashier-key", orderNo, new Answer());
        // An unknown cashier id is reported by a toast rather than through the answer.
        assertEquals("未知的合作伙伴！", ShadowToast.getTextOfLatestToast());

        pay.wangPosDestroy();
        assertNull(WeiposImpl.as().getDeviceInfo());
    }

    @Test
    public void withoutInitTheCashierShowsAToast() {
        pay.wangPosRefund("BP1", "cashier-key", "XO1", new Answer());
        assertEquals("初始化服务调用失败", ShadowToast.getTextOfLatestToast());
    }
}
