package com.jalsafen.pay;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsafen.plugin.dto.CardQueryDto;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class MemberCardTest extends StandInTest {

    @Test
    public void couponIsFoundUsedOnceListedAndCounted() throws Exception {
        login("S1", "Front", "0");
        String cid = api.stores.keySet().iterator().next();
        api.addCoupon(cid, "CP100", "Tea coupon", "1", 1500);
        api.addCoupon(cid, "CP200", "Cake coupon", "2", 2500);

        // CP100 is found with type 1. The same code with type 2 is refused with code 8, so the
        // type must match the coupon's.
        JSONObject found = call(c -> pay.card_query("CP100", "1", c));
        assertEquals("Tea coupon", found.getJSONObject("data").getString("couponName"));
        // The host may keep the answer as the library's result type, which serializes whole.
        CardQueryDto kept = JSON.parseObject(found.toJSONString(), CardQueryDto.class);
        assertEquals("CP100", kept.data.couponCode);
        // Writing the parsed CardQueryDto to an ObjectOutputStream throws unless the DTO and its
        // nested data are Serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(kept);
        assertEquals("8", call(c -> pay.card_query("CP100", "2", c)).getString("code"));
        JSONObject used = call(c -> pay.card_consume("CP100", "1", "1", c));
        assertEquals("CP100", used.getJSONObject("data").getString("certCode"));
        // Consuming a coupon a second time is refused with code 9.
        assertEquals("9", call(c -> pay.card_consume("CP100", "1", "1", c)).getString("code"));

        // Empty filters list both coupons, and type 2 in the sixth argument leaves only CP200.
        assertEquals(2, call(c -> pay.card_list("1", "10", "", "", "", "", "", c)).getIntValue("total"));
        assertEquals("CP200", call(c -> pay.card_list("1", "10", "", "", "", "2", "", c))
                .getJSONArray("data").getJSONObject(0).getString("couponCode"));
        // Today's total counts only the consumed coupon: one, worth CP100's 1500.
        JSONObject today = call(pay::card_order_total).getJSONObject("data");
        assertEquals("1", today.getString("num"));
        assertEquals("1500", today.getString("totalAmount"));
    }

    @Test
    public void uploadsAreKept() {
        login("S1", "Front", "0");
        // Both uploads are kept in order in the store's uploads. upfile answers a file name, 2.png
        // for this second upload.
        call(c -> pay.upload("menu", "{\"items\":2}", c));
        assertEquals("2.png", call(c -> pay.upfile("aGVsbG8=", "png", c)).getString("data"));
        assertEquals("{\"items\":2}", api.stores.values().iterator().next().uploads.get(0).getString("json"));
        assertEquals("aGVsbG8=", api.stores.values().iterator().next().uploads.get(1).getString("image"));
    }

    @Test
    public void callBeforeAnyLoginIsRefusedByTheServer() {
        assertEquals("3", call(pay::card_order_total).getString("code"));
    }
}
