package com.jalsafen.pay;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsafen.db.EditDB;
import com.jalsafen.plugin.dto.DbDto;
import com.jalsafen.plugin.utils.KmTool;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class TakeoutTest extends StandInTest {

    private String cid;

    @Before
    public void signIn() {
        login("S1", "Front", "1");
        cid = api.stores.keySet().iterator().next();
    }

    /**
     * Joins each row's foodcode, or its order_id when it has no foodcode, with single spaces;
     * empty data gives an empty string. Example: rows F1 and F2 give F1 F2.
     */
    private static String codes(JSONObject answer) {
        StringBuilder sb = new StringBuilder();
        for (Object row : answer.getJSONArray("data")) {
            sb.append(((JSONObject) row).getString(((JSONObject) row).containsKey("foodcode") ? "foodcode" : "order_id")).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void menuIsBoundListedSoldOutAndDeleted() {
        // F1 and F2 are under wmCode MT01, F3 under EL01. F1 and F3 share type T1 and both have
        // noodles in the name.
        String foods = "[{\"foodcode\":\"F1\",\"foodid\":\"1\",\"name\":\"Beef noodles\",\"typeid\":\"T1\",\"wmCode\":\"MT01\"},"
                + "{\"foodcode\":\"F2\",\"foodid\":\"2\",\"name\":\"Rice\",\"typeid\":\"T2\",\"wmCode\":\"MT01\"},"
                + "{\"foodcode\":\"F3\",\"foodid\":\"3\",\"name\":\"Pork noodles\",\"typeid\":\"T1\",\"wmCode\":\"EL01\"}]";
        call(c -> pay.food_code_bind(foods, c));
        // food_load_local filters by wmCode, giving only F1 and F2. The first category counts two
        // foods, matching T1's F1 and F3.
        assertEquals("F1 F2", codes(call(c -> pay.food_load_local("MT01", c))));
        JSONArray types = call(pay::food_category_list).getJSONArray("data");
        assertEquals(2, types.getJSONObject(0).getIntValue("count"));
        // Type T1 and name containing noodles match F1 and F3. Page 2 of size 1 therefore returns
        // F3.
        assertEquals("F3", codes(call(c -> pay.wmFoodList("T1", "noodles", "2", "1", "", c))));

        // Selling F1 out makes it the only match when the last argument is 1. wmFoodFull restores
        // it, and the same filter then returns nothing.
        call(c -> pay.wmFoodSoldOut("F1", "1", c));
        assertEquals("F1", codes(call(c -> pay.wmFoodList("", "", "1", "10", "1", c))));
        call(c -> pay.wmFoodFull("F1", "1", c));
        assertEquals("", codes(call(c -> pay.wmFoodList("", "", "1", "10", "1", c))));

        call(c -> pay.food_delete("F2", c));
        assertEquals("F1", codes(call(c -> pay.food_load_local("MT01", c))));
        // Deleting F2 a second time is refused with code 5.
        assertEquals("5", call(c -> pay.food_delete("F2", c)).getString("code"));
    }

    @Test
    public void ordersAreFoundHandledRefundedAndCounted() {
        // Two orders under MT01 (3200 and 1000) and one under EL01 (1800); the third MT01 order
        // differs from the first in the fifth argument.
        JSONObject first = api.placeWmOrder(cid, "MT01", "1", "1", "1", "13800000001", 3200);
        String second = api.placeWmOrder(cid, "EL01", "2", "2", "1", "13800000002", 1800).getString("order_id");
        String third = api.placeWmOrder(cid, "MT01", "1", "1", "2", "13800000003", 1000).getString("order_id");
        String id = first.getString("order_id");
        String ext = first.getString("ext_order_id");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // Today's MT01 orders are the first and the third. The phone number filter alone finds
        // only the first.
        JSONObject meituan = call(c -> pay.wm_list_search("1", "", "", today, today, "", "1", "10", "", "MT01", "", c));
        assertEquals(2, meituan.getIntValue("total"));
        assertEquals(id, codes(call(c -> pay.wm_list_search("", "", "", "", "", "", "1", "10", "13800000001", "", "", c))));

        // Operation 2 sets the first order's status to 2. The order is found by external id under
        // MT01 but not under EL01 (code 5), and order_view_seg finds it by date and MT01.
        call(c -> pay.wm_order_op(id, "2", "", c));
        assertEquals("2", call(c -> pay.wm_order_view(id, c)).getJSONObject("data").getString("status"));
        assertEquals(id, call(c -> pay.wm_order_view2(ext, "MT01", c)).getJSONObject("data").getString("order_id"));
        assertEquals("5", call(c -> pay.order_view_ext(ext, "EL01", c)).getString("code"));
        assertEquals(ext, call(c -> pay.order_view_seg(today, "1", "MT01", c)).getJSONObject("data").getString("ext_order_id"));
        // Excluding the first and third orders leaves only the second.
        assertEquals(second, codes(call(c -> pay.order_list_without(id + "," + third, c))));

        // The group total still counts the refunded order: 3200 + 1800 + 1000 = 6000 in all and
        // 3200 + 1000 = 4200 for MT01. order_count finds three today and none in the past range.
        call(c -> pay.wmOrderRefund(id, "1", "sold out", c));
        assertEquals("refunded", call(c -> pay.wm_order_view(id, c)).getJSONObject("data").getString("status"));
        JSONObject total = call(pay::wm_group_total).getJSONObject("data");
        assertEquals("6000", total.getString("dataCount"));
        assertEquals("4200", total.getString("meiTuanAmount"));
        assertEquals("3", call(c -> pay.order_count(today, today, c)).getJSONObject("data").getString("dataSum"));
        assertEquals("0", call(c -> pay.order_count("2000-01-01", "2000-01-02", c)).getJSONObject("data").getString("dataSum"));

        call(c -> pay.store_status_op("MT01", "0", c));
        assertEquals("0", api.store(cid).storeStatus.get("MT01"));
    }

    @Test
    public void directClientCallsAnswerFromTheStandInsState() {
        String id = api.placeWmOrder(cid, "MT01", "1", "1", "1", "13800000001", 3200).getString("order_id");
        DbDto row = new EditDB(app).getDb();
        // The client methods take the derived timestamp, the stored sign and the device id
        // directly.
        String ts = KmTool.getTimestamp(row.service_time, row.pos_time) + "";
        String device = KmTool.getIMEI(app);
        // Operation 3 answers status 3, and one takeout heartbeat is counted. orderNotify with 0
        // lists the one order, while passing that order's own id lists none.
        assertEquals("3", call(c -> xddPay.http().WmOrderOp(row.cid, ts, row.sign, id, "3", "", device, c))
                .getJSONObject("data").getString("status"));
        assertEquals(1, call(c -> xddPay.http().wm_heart(row.cid, ts, row.sign, device, c)).getIntValue("hearts"));
        assertEquals(1, call(c -> xddPay.http().orderNotify(row.cid, ts, row.sign, "0", device, c)).getJSONArray("data").size());
        assertEquals(0, call(c -> xddPay.http().orderNotify(row.cid, ts, row.sign, id, device, c)).getJSONArray("data").size());
    }
}
