package com.jalsafen.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.jalsafen.db.EditDB;
import com.jalsafen.plugin.dto.DbDto;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

public class LoginTest extends StandInTest {

    @Test
    public void storeSignsInAndGetsChannelsAndCardSettings() {
        JSONObject answer = login("S1", "Front", "0").json();
        assertEquals("0000", answer.getString("code"));
        assertEquals("0", answer.getString("BOXPAYCHANNELS"));
        assertEquals("1", answer.getString("WXCHANNELS"));
        DbDto row = new EditDB(app).getDb();
        assertEquals(api.stores.values().iterator().next().cid, row.cid);
        await(() -> new EditDB(app).gethzDbCount() == 1);
        assertEquals("M100200", new EditDB(app).gethzDb().merchantno);
        assertNull(xddPay.Heart);
    }

    @Test
    public void firstLoginWithoutTheCashAppStillAnswers() {
        // Without the APP_PAY_CASH setting the login must still answer 0000.
        api.settings.remove("APP_PAY_CASH");
        assertEquals("0000", login("S1", "Front", "0").json().getString("code"));
    }

    @Test
    public void takeoutMerchantGetsRawAnswerAndHeart() {
        // Type 1 passes the server's answer through as it is (code 0, cid under data) and sets
        // Heart to 0. Once the APP_THIRD_WM setting changes, a second login sets Heart to -1.
        JSONObject answer = login("S1", "Front", "1").json();
        assertEquals("0", answer.getString("code"));
        assertEquals(new EditDB(app).getDb().cid, answer.getJSONObject("data").getString("cid"));
        assertEquals("0", xddPay.Heart);
        api.settings.getJSONObject("APP_THIRD_WM").put("MEITUAN_ERP", "1");
        login("S1", "Front", "1");
        assertEquals("-1", xddPay.Heart);
    }

    @Test
    public void serverCodesMapToTheLibrarysCodes() {
        login("S1", "Front", "0");
        // Signing in as S2 after S1 is answered with the library's code 0003.
        assertEquals("0003", login("S2", "Front", "0").json().getString("code"));

        Answer repeated = new Answer();
        pay.addPay("10", "", "tea", "100", "T1", new Answer());
        await(() -> api.stores.values().iterator().next().orders.size() == 1);
        pay.addPay("10", "", "tea", "100", "T1", repeated);
        JSONObject passed = await(repeated).json();
        assertEquals("4", passed.getString("code"));
        assertEquals("third_no already used", passed.getString("msg"));

        DbDto row = new EditDB(app).getDb();
        // Overwriting the stored sign makes the next signed request fail, and the library maps
        // that failure to 0001.
        new EditDB(app).UpdateDB(row.packageName, row.data, row.service_time, row.pos_time, row.cid, "wrong", row.storename);
        Answer badSign = new Answer();
        pay.orderQuery("XO1", badSign);
        assertEquals("0001", await(badSign).json().getString("code"));
    }

    @Test
    public void transportFailureAndUnreadableAnswerAre0002() throws Exception {
        login("S1", "Front", "0");
        api.stop();
        Answer down = new Answer();
        pay.reFund("XO1", "100", "", down);
        assertEquals("0002", await(down).json().getString("code"));

        // A second server on a free port answers 200 with a cut-off HTML body. Pointing
        // http.proxyPort at it routes the library's next request there, and the parse failure
        // surfaces as the expected message.
        HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        garbage.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 5);
            ex.getResponseBody().write("<html".getBytes());
            ex.close();
        });
        garbage.start();
        System.setProperty("http.proxyPort", String.valueOf(garbage.getAddress().getPort()));
        Answer unreadable = new Answer();
        pay.orderQuery("XO1", unreadable);
        assertEquals("数据解析异常", await(unreadable).json().getString("msg"));
        garbage.stop(0);
    }
}
