package com.jalsafen.pay;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.jalsafen.db.EditDB;
import com.jalsafen.standin.MerchantApiServer;
import com.torderel.cashbox.minisdk.CashboxProxy;

import org.junit.Test;

public class CardPaymentTest extends StandInTest {

    /**
     * The settings row is written apart from the login answer, so gethzDbCount only reaches 1 some
     * time after login returns.
     */
    private void signInWithCardSettings() {
        login("S1", "Front", "0");
        await(() -> new EditDB(app).gethzDbCount() == 1);
    }

    /**
     * Blocks until the library answers, then returns either the success payload or the failure
     * payload as JSON.
     */
    private JSONObject boxOrder(long money, String thirdNo) {
        Answer a = new Answer();
        pay.boxOrder(money, "Front", thirdNo, a);
        return await(a).json();
    }

    @Test
    public void cardIsPaidThenRefunded() {
        signInWithCardSettings();
        Answer auth = new Answer();
        pay.initAppInfo(auth);
        assertEquals("0000", await(auth).json().getString("code"));
        CashboxProxy.getInstance(app).merchantKeys.put("M100200", api.settings.getJSONObject("pay_config.11").getString("MD5key"));

        CashboxProxy.getInstance(app).putCard("6222020000001234");
        JSONObject paid = boxOrder(1250, "T1");
        assertEquals("0000", paid.getString("code"));
        // CARD_NO and outTradeNo are trimmed before comparing, since the answer may pad them.
        assertEquals("6222020000001234", paid.getString("CARD_NO").trim());
        MerchantApiServer.Store store = api.stores.values().iterator().next();
        assertEquals("21", store.orders.get(0).getString("pay_type"));
        String orderNo = paid.getString("outTradeNo").trim();
        assertEquals(store.orders.get(0).getString("order_no"), orderNo);

        // The app restarts before the refund: a new instance, with the card settings stored at login.
        xddPay.xdd = null;
        // With the static xdd cleared, getInstance cannot hand back the earlier object.
        pay = xddPay.getInstance();
        Answer refund = new Answer();
        pay.boxRefund(orderNo, paid.getString("tradeNo").trim(), 1250, refund);
        assertEquals("退款成功", await(refund).json().getString("msg"));
        Answer again = new Answer();
        // A second refund of the same trade is refused by the double with TRADE_NOT_FOUND.
        pay.boxRefund(orderNo, paid.getString("tradeNo").trim(), 1250, again);
        assertEquals("TRADE_NOT_FOUND", await(again).json().getString("code"));

        CashboxProxy.getInstance(app).putCard("6222020000005678", true);
        assertEquals("交易成功", boxOrder(800, "T2").getString("msg"));
    }

    @Test
    public void checksComeInOrderCidAppCodeMerchantNumber() {
        // With no login there is no cid, so that check fires first. After a type 1 login the cid
        // exists but AppCode is missing. Only a type 0 login with an empty merchantNo reaches the
        // merchant-number check, which answers 0002.
        assertEquals("cid不能为空", boxOrder(100, "T1").getString("msg"));
        login("S1", "Front", "1");
        assertEquals("AppCode不能为空", boxOrder(100, "T1").getString("msg"));
        // Blanking merchantNo before the sign-in means the stored card settings carry an empty
        // merchant number.
        api.settings.getJSONObject("pay_config.11").put("merchantNo", "");
        signInWithCardSettings();
        JSONObject noMerchant = boxOrder(100, "T1");
        assertEquals("0002", noMerchant.getString("code"));
        assertEquals("商户号不能为空", noMerchant.getString("msg"));
    }

    @Test
    public void authAndTradeFailuresReachTheCaller() {
        signInWithCardSettings();
        // No card was put into the double, so the trade fails with NO_CARD.
        assertEquals("NO_CARD", boxOrder(100, "T1").getString("code"));

        // A single space passes the empty check, but the double refuses authorization. The wait
        // confirms the space was stored unchanged, and the failure comes back as 0001 with message
        // AUTH_FAIL.
        api.settings.getJSONObject("pay_config.11").put("merchantNo", " ");
        login("S1", "Front", "0");
        await(() -> " ".equals(new EditDB(app).gethzDb().merchantno));
        JSONObject refused = boxOrder(100, "T2");
        assertEquals("0001", refused.getString("code"));
        assertEquals("AUTH_FAIL", refused.getString("msg"));
    }
}
