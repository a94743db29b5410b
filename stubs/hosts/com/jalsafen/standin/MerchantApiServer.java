/*
 * Stand-in for the merchant API server (http(s)://api.merchant.example/api/...), which can't be
 * had here. It serves HTTP on 127.0.0.1 on a free port, and HTTPS with its own certificate for
 * api.merchant.example behind a CONNECT tunnel on another; the library reaches them through the
 * JVM's http(s).proxyHost/proxyPort settings (useAsProxy), so the library keeps its URLs. It takes
 * a password only over HTTPS, checks each request's sign (KmTool.getSign with the secret it issued
 * at shop_init), keeps in memory what requests create, and answers each path from that state and
 * the request's values.
 */
package com.jalsafen.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsafen.plugin.utils.KmTool;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MerchantApiServer {

    /** One store's login and everything its calls created. */
    public static class Store {
        public final String cid, secret, mid, storeId, storeName;
        public final List<JSONObject> orders = new ArrayList<>();
        public final Map<String, JSONObject> foods = new LinkedHashMap<>();
        public final List<JSONObject> wmOrders = new ArrayList<>();
        public final Map<String, String> storeStatus = new HashMap<>();
        public final Map<String, JSONObject> coupons = new LinkedHashMap<>();
        public final List<JSONObject> uploads = new ArrayList<>();
        public int wmHearts;

        Store(String cid, String secret, String mid, String storeId, String storeName) {
            this.cid = cid;
            this.secret = secret;
            this.mid = mid;
            this.storeId = storeId;
            this.storeName = storeName;
        }
    }

    /**
     * The merchant's settings: channel and app flags (shop_init), pay configs by type
     * ("pay_config.&lt;type&gt;", pay_config) and the push address (getUdpAddress).
     */
    public final JSONObject settings = new JSONObject();
    public final Map<String, Store> stores = new LinkedHashMap<>();
    private final Map<String, BiFunction<Store, Map<String, String>, JSONObject>> paths = new HashMap<>();
    private static SSLContext tls;
    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnel;
    private PushServer push;
    private int seq;

    public MerchantApiServer() throws IOException {
        settings.put("channels", JSON.parseObject("{\"BOXPAYCHANNELS\":\"0\",\"WXCHANNELS\":\"1\","
                + "\"ALIPAYCHANNELS\":\"1\",\"QQPAYCHANNELS\":\"0\",\"JDCHANNELS\":\"0\",\"DPCHANNELS\":\"0\","
                + "\"WINGPAYCHANNELS\":\"0\"}"));
        settings.put("APP_PAY_CASH", JSON.parseObject("{\"appStatus\":\"1\"}"));
        settings.put("APP_THIRD_WM", JSON.parseObject("{\"appStatus\":\"1\",\"MEITUAN_ERP\":\"0\"}"));
        settings.put("pay_config.11", JSON.parseObject("{\"merchantNo\":\"M100200\",\"MD5key\":\"box-md5-key\","
                + "\"appCode\":\"APP01\",\"notify_url\":\"http://api.merchant.example/notify/box\"}"));
        settings.put("pay_config.20", JSON.parseObject("{\"merchantNo\":\"WP300400\",\"APIKEY\":\"wp-api-key\","
                + "\"MD5key\":\"wp-md5-key\",\"notify_url\":\"http://api.merchant.example/notify/wangpos\"}"));
        settings.put("udpAddress", "127.0.0.1");
        routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        tlsServer.createContext("/", this::handle);
        tlsServer.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::tunnel, "api-stand-in-tunnel");
        t.setDaemon(true);
        t.start();
    }

    /**
     * A key pair and certificate for api.merchant.example, made once with the JDK's keytool, in a
     * TLS context of the first provider (Conscrypt under Robolectric, whose EC parameters the JDK's
     * own TLS engine can't start with).
     */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            char[] pass = "stand-in".toCharArray();
            File file = new File(System.getProperty("java.io.tmpdir"), "merchant-api-" + UUID.randomUUID() + ".p12");
            try {
                Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                        "-dname", "CN=api.merchant.example", "-ext", "SAN=dns:api.merchant.example",
                        "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", "stand-in")
                        .redirectErrorStream(true).start();
                p.getInputStream().transferTo(OutputStream.nullOutputStream());
                if (p.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
                try (InputStream in = new FileInputStream(file)) {
                    keys.load(in, pass);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, pass);
                tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), null, null);
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            } finally {
                file.delete();
            }
        }
        return tls;
    }

    /** Takes CONNECT requests, as an HTTPS proxy does, and joins each to the HTTPS port. */
    private void tunnel() {
        while (!tunnel.isClosed()) {
            try {
                // Unlike an HTTPS proxy, which connects to the host and port named in the CONNECT
                // line, this loop never reads that target: the request head is only skipped, and
                // every tunnel is joined to this server's own HTTPS port.
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                // The request's head ends with an empty line.
                for (int breaks = 0, b; breaks < 4 && (b = in.read()) >= 0; ) {
                    breaks = b == '\r' || b == '\n' ? breaks + 1 : 0;
                }
                // An HTTPS proxy sends 200 once its connection to the named target is made; here
                // 200 is written before the local connection is tried, whatever target was asked
                // for.
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket server = new Socket("127.0.0.1", tlsServer.getAddress().getPort());
                pipe(client, server);
                pipe(server, client);
            } catch (IOException e) {
                if (!tunnel.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        Thread t = new Thread(() -> {
            try (from; to) {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException ignored) {
                // One side closed: the other is closed with it.
            }
        }, "api-stand-in-pipe");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Points the JVM's HTTP and HTTPS proxy settings at this server, as the host app's network
     * would. xUtils' default socket factory takes the server's certificate as it is.
     */
    public MerchantApiServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The plain HTTP proxy port is this server itself: unlike an HTTP proxy, which forwards
        // each request to the host in its absolute URI, it answers every request from its own
        // state.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        return this;
    }

    /** The push server that takeout orders placed here are pushed through. */
    public void setPushServer(PushServer push) {
        this.push = push;
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized Store store(String cid) {
        return stores.get(cid);
    }

    /**
     * A takeout platform places an order with the store (as the platform would): it is kept and
     * pushed to the store's device. Returns the order.
     */
    public synchronized JSONObject placeWmOrder(String cid, String wmCode, String wmtype, String pay,
            String ship, String mobile, long money) {
        Store s = stores.get(cid);
        JSONObject o = new JSONObject(true);
        o.put("order_id", String.valueOf(++seq));
        o.put("ext_order_id", "EXT" + seq);
        o.put("wm_code", wmCode);
        o.put("wmtype", wmtype);
        o.put("pay", pay);
        o.put("ship", ship);
        o.put("mobile", mobile);
        o.put("money", money);
        o.put("status", "1");
        o.put("date", today());
        o.put("day_seq", String.valueOf(s.wmOrders.stream().filter(x -> today().equals(x.get("date"))).count() + 1));
        s.wmOrders.add(o);
        if (push != null) {
            JSONObject msg = new JSONObject(true);
            msg.put("order_id", o.get("order_id"));
            msg.put("wmCode", wmCode);
            msg.put("ext_order_id", o.get("ext_order_id"));
            msg.put("amount", String.valueOf(money));
            msg.put("time", String.valueOf(System.currentTimeMillis()));
            JSONObject bean = new JSONObject(true);
            bean.put("type", "1");
            bean.put("nonceStr", UUID.randomUUID().toString());
            bean.put("message", msg);
            push.push(cid, bean.toJSONString());
        }
        return o;
    }

    /** The store sells a coupon that its customer may later use (card paths). */
    public synchronized JSONObject addCoupon(String cid, String couponCode, String name, String type, long price) {
        JSONObject c = new JSONObject(true);
        c.put("id", String.valueOf(++seq));
        c.put("couponCode", couponCode);
        c.put("couponName", name);
        c.put("couponType", type);
        c.put("couponPrice", String.valueOf(price));
        c.put("couponState", "1");
        c.put("buyingDate", now());
        stores.get(cid).coupons.put(couponCode, c);
        return c;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            parse(body.toString(StandardCharsets.UTF_8), params);
        }
        // Through the proxy settings the client sends an absolute URI, but only its path is used
        // here, so the host in it is never checked, unlike a forwarding proxy, which sends the
        // request on to that host.
        String path = ex.getRequestURI().getPath().replaceFirst("^/api/", "");
        boolean refused = params.containsKey("password") && !(ex instanceof HttpsExchange);
        JSONObject answer;
        synchronized (this) {
            answer = refused ? null : answer(path, params);
        }
        byte[] out = (refused ? "password over plain HTTP" : answer == null ? "not found" : answer.toJSONString())
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(refused ? 403 : answer == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, Map<String, String> p) {
        if (path.equals("shop_init")) {
            return shopInit(p);
        }
        BiFunction<Store, Map<String, String>, JSONObject> f = paths.get(path);
        if (f == null) {
            return null;
        }
        Store s = stores.get(p.get("appid"));
        if (s == null) {
            return code("3", "unknown appid");
        }
        Map<String, Object> signed = new HashMap<>(p);
        String sign = (String) signed.remove("sign");
        if (!KmTool.getSign(s.secret, signed).equals(sign)) {
            return code("2", "sign mismatch");
        }
        return f.apply(s, p);
    }

    private JSONObject shopInit(Map<String, String> p) {
        Store s = null;
        for (Store x : stores.values()) {
            if (x.mid.equals(p.get("mid")) && x.storeName.equals(p.get("store_name"))) {
                if (!x.storeId.equals(p.get("store_id"))) {
                    return code("12", "store name already used under this merchant");
                }
                s = x;
            }
        }
        if (s == null) {
            s = new Store("C" + (++seq), UUID.randomUUID().toString().replace("-", ""), p.get("mid"),
                    p.get("store_id"), p.get("store_name"));
            stores.put(s.cid, s);
        }
        JSONObject r = code("0", "ok");
        r.put("timestamp", String.valueOf(System.currentTimeMillis()));
        JSONObject data = new JSONObject(true);
        data.put("cid", s.cid);
        data.put("sign", s.secret);
        data.put("code", 0);
        r.put("data", data);
        JSONObject flags = settings.getJSONObject("channels");
        JSONArray channels = new JSONArray();
        for (String name : flags.keySet()) {
            channels.add(new J().fluentPut("channels", name).fluentPut("switch_flag", flags.get(name)));
        }
        r.put("channels", channels);
        JSONObject wm = settings.getJSONObject("APP_THIRD_WM");
        JSONArray apps = new JSONArray();
        if (settings.containsKey("APP_PAY_CASH")) {
            apps.add(new J().fluentPut("appCode", "APP_PAY_CASH").fluentPut("appStatus",
                    settings.getJSONObject("APP_PAY_CASH").get("appStatus")).fluentPut("channels", flags));
        }
        apps.add(new J().fluentPut("appCode", "APP_THIRD_WM").fluentPut("appStatus", wm.get("appStatus"))
                .fluentPut("channels", new J().fluentPut("MEITUAN_ERP", wm.get("MEITUAN_ERP"))));
        r.put("appList", apps);
        return r;
    }

    /** An ordered JSON object that can be filled in one expression. */
    public static class J extends JSONObject {
        public J() {
            super(true);
        }

        public J fluentPut(String key, Object value) {
            put(key, value);
            return this;
        }
    }

    private static J code(String code, String msg) {
        return new J().fluentPut("code", code).fluentPut("msg", msg);
    }

    private static J ok(Object data) {
        return code("0", "ok").fluentPut("data", data);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject find(List<JSONObject> list, Predicate<JSONObject> p) {
        return list.stream().filter(p).findFirst().orElse(null);
    }

    /** One page (page_no from 1) of the rows, with their total; an absent or empty field pages nothing. */
    private static JSONObject page(List<JSONObject> rows, Map<String, String> p) {
        String ps = p.get("page_size"), pn = p.get("page_no");
        int size = ps == null || ps.isEmpty() ? rows.size() : Integer.parseInt(ps);
        int from = pn == null || pn.isEmpty() ? 0 : (Integer.parseInt(pn) - 1) * size;
        J r = ok(new JSONArray(new ArrayList<>(rows.subList(Math.min(from, rows.size()),
                Math.min(from + size, rows.size())))));
        r.put("total", rows.size());
        return r;
    }

    /** True where the filter is absent or empty, or the row's field equals it. */
    private static boolean matches(JSONObject row, Map<String, String> p, String... fields) {
        for (String f : fields) {
            String v = p.get(f);
            if (v != null && !v.isEmpty() && !v.equals(row.getString(f))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True where the date (or date and time) lies from st_date to ed_date, both days included; an
     * absent or empty bound is open, and a row without a date lies only in an open range.
     */
    private static boolean inRange(String date, Map<String, String> p) {
        String st = p.get("st_date"), ed = p.get("ed_date");
        boolean open = (st == null || st.isEmpty()) && (ed == null || ed.isEmpty());
        if (date == null) {
            return open;
        }
        String day = date.substring(0, 10);
        return (st == null || st.isEmpty() || day.compareTo(st) >= 0) && (ed == null || ed.isEmpty() || day.compareTo(ed) <= 0);
    }

    /** Totals of the takeout orders, overall and by platform (1 Meituan, 2 Ele.me, 3 Baidu). */
    private static JSONObject totals(List<JSONObject> orders) {
        JSONObject t = new JSONObject(true);
        t.put("dataSum", String.valueOf(orders.size()));
        t.put("dataCount", String.valueOf(orders.stream().mapToLong(o -> o.getLongValue("money")).sum()));
        String[][] names = {{"1", "metTuanSum", "meiTuanAmount"}, {"2", "eleSum", "eleAmount"}, {"3", "baiduSum", "baiduAmount"}};
        for (String[] n : names) {
            t.put(n[1], String.valueOf(orders.stream().filter(o -> n[0].equals(o.get("wmtype"))).count()));
            t.put(n[2], String.valueOf(orders.stream().filter(o -> n[0].equals(o.get("wmtype")))
                    .mapToLong(o -> o.getLongValue("money")).sum()));
        }
        return t;
    }

    private void routes() {
        paths.put("order/add", (s, p) -> {
            if (find(s.orders, o -> o.getString("third_no").equals(p.get("third_no"))) != null) {
                return code("4", "third_no already used");
            }
            BigDecimal money;
            try {
                money = new BigDecimal(p.get("money"));
            } catch (RuntimeException e) {
                return code("10", "money is not a number");
            }
            JSONObject o = new JSONObject(true);
            o.put("order_no", "XO" + (++seq));
            o.put("third_no", p.get("third_no"));
            o.put("money", money);
            o.put("pay_type", p.get("pay_type"));
            o.put("subject", p.get("subject"));
            o.put("refunded", BigDecimal.ZERO);
            o.put("time", System.currentTimeMillis());
            s.orders.add(o);
            return code("0", "ok").fluentPut("order_no", o.get("order_no")).fluentPut("pay_name", o.get("subject"))
                    .fluentPut("order_data", o.toJSONString());
        });
        BiFunction<Store, JSONObject, JSONObject> payOrder = (s, o) -> o == null ? code("5", "order not found")
                : ok(new J().fluentPut("trade_no", o.get("order_no")).fluentPut("sn", o.get("third_no"))
                        .fluentPut("amount", o.getBigDecimal("money").toPlainString()).fluentPut("memo", o.get("subject"))
                        .fluentPut("payment_method_name", o.get("pay_type"))
                        .fluentPut("payment_status", o.getBigDecimal("refunded").signum() > 0 ? "refunded" : "paid")
                        .fluentPut("time", String.valueOf(o.get("time"))));
        paths.put("order/query", (s, p) -> payOrder.apply(s, find(s.orders, o -> o.get("order_no").equals(p.get("order_no")))));
        paths.put("wangPos/wangPosOrderQuery", paths.get("order/query"));
        paths.put("order/query_third", (s, p) -> payOrder.apply(s, find(s.orders, o -> o.get("third_no").equals(p.get("third_no")))));
        paths.put("order/view_payment", (s, p) -> payOrder.apply(s, find(s.orders, o -> o.get("order_no").equals(p.get("oid")))));
        paths.put("order/refund", (s, p) -> {
            JSONObject o = find(s.orders, x -> x.get("order_no").equals(p.get("order_no")));
            if (o == null) {
                return code("5", "order not found");
            }
            BigDecimal refunded = o.getBigDecimal("refunded").add(new BigDecimal(p.get("money")));
            if (refunded.compareTo(o.getBigDecimal("refunded")) <= 0 || refunded.compareTo(o.getBigDecimal("money")) > 0) {
                return code("6", "refund exceeds what is left of the order");
            }
            o.put("refunded", refunded);
            return ok(refunded.toPlainString());
        });
        paths.put("order/refund_query_no", (s, p) -> {
            JSONObject o = find(s.orders, x -> x.get("third_no").equals(p.get("third_no")));
            return o == null ? code("5", "order not found") : ok(o.getBigDecimal("refunded").toPlainString());
        });
        paths.put("order/pay_config", (s, p) -> {
            JSONObject c = settings.getJSONObject("pay_config." + p.get("type"));
            return c == null ? code("7", "no pay config of this type") : ok(c);
        });
        paths.put("app/conf/getUdpAddress", (s, p) -> ok(settings.getString("udpAddress")));
        paths.put("wm/heart", (s, p) -> code("0", "ok").fluentPut("hearts", ++s.wmHearts));
        paths.put("order_notify", (s, p) -> {
            long after = Long.parseLong(p.get("oid"));
            JSONArray rows = new JSONArray();
            s.wmOrders.stream().filter(o -> o.getLongValue("order_id") > after).forEach(rows::add);
            return ok(rows);
        });
        foodRoutes();
        wmOrderRoutes();
        cardRoutes();
        paths.put("upload", (s, p) -> {
            s.uploads.add(new J().fluentPut("type", p.get("type")).fluentPut("json", p.get("json")));
            return ok(String.valueOf(s.uploads.size()));
        });
        paths.put("upfile", (s, p) -> {
            s.uploads.add(new J().fluentPut("image", p.get("image")).fluentPut("ext", p.get("ext")));
            return ok(s.uploads.size() + "." + p.get("ext"));
        });
    }

    private void foodRoutes() {
        paths.put("wm/food_code_bind", (s, p) -> {
            JSONArray foods = JSON.parseArray(p.get("json"));
            for (int i = 0; i < foods.size(); i++) {
                JSONObject f = foods.getJSONObject(i);
                f.putIfAbsent("soldout", "0");
                s.foods.put(f.getString("foodcode"), f);
            }
            return ok(String.valueOf(foods.size()));
        });
        paths.put("wm/food_load_local", (s, p) -> {
            JSONArray rows = new JSONArray();
            s.foods.values().stream().filter(f -> f.get("wmCode").equals(p.get("wmCode"))).forEach(rows::add);
            return ok(rows);
        });
        paths.put("wm/food_category_list", (s, p) -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            s.foods.values().forEach(f -> counts.merge(f.getString("typeid"), 1, Integer::sum));
            JSONArray rows = new JSONArray();
            counts.forEach((t, n) -> rows.add(new J().fluentPut("typeid", t).fluentPut("count", n)));
            return ok(rows);
        });
        paths.put("wm/food_list", (s, p) -> {
            List<JSONObject> rows = new ArrayList<>();
            s.foods.values().stream().filter(f -> matches(f, p, "typeid", "soldout")
                    && (p.get("name") == null || f.getString("name").contains(p.get("name")))).forEach(rows::add);
            return page(rows, p);
        });
        Function<String, BiFunction<Store, Map<String, String>, JSONObject>> flag = value -> (s, p) -> {
            JSONObject f = s.foods.get(p.get("foodcode"));
            if (f == null || !f.get("foodid").equals(p.get("foodid"))) {
                return code("5", "food not found");
            }
            f.put("soldout", value);
            return ok(f);
        };
        paths.put("wm/food_sold_out", flag.apply("1"));
        paths.put("wm/food_full", flag.apply("0"));
        paths.put("wm/food_delete", (s, p) -> s.foods.remove(p.get("foodcode")) == null
                ? code("5", "food not found") : ok(p.get("foodcode")));
    }

    private void wmOrderRoutes() {
        paths.put("wm/order_list_search", (s, p) -> {
            List<JSONObject> rows = new ArrayList<>();
            s.wmOrders.stream().filter(o -> matches(o, p, "wmtype", "pay", "ship", "status", "mobile", "wm_code")
                    && (p.get("order_no") == null || p.get("order_no").isEmpty() || p.get("order_no").equals(o.get("ext_order_id")))
                    && inRange(o.getString("date"), p)).forEach(rows::add);
            return page(rows, p);
        });
        BiFunction<Store, JSONObject, JSONObject> view = (s, o) -> o == null ? code("5", "order not found") : ok(o);
        paths.put("wm/order_op", (s, p) -> {
            JSONObject o = find(s.wmOrders, x -> x.get("order_id").equals(p.get("order_id")));
            if (o != null) {
                o.put("status", p.get("status"));
                o.put("reason", p.get("reason"));
            }
            return view.apply(s, o);
        });
        paths.put("wm/order_view", (s, p) -> view.apply(s, find(s.wmOrders, x -> x.get("order_id").equals(p.get("order_id")))));
        BiFunction<Store, Map<String, String>, JSONObject> byExt = (s, p) -> view.apply(s, find(s.wmOrders,
                x -> x.get("ext_order_id").equals(p.get("ext_order_id")) && x.get("wm_code").equals(p.get("wm_code"))));
        paths.put("wm/order_view2", byExt);
        paths.put("wm/order_view_ext", byExt);
        paths.put("wm/order_view_seg", (s, p) -> view.apply(s, find(s.wmOrders, x -> x.get("date").equals(p.get("date"))
                && x.get("day_seq").equals(p.get("day_seq")) && x.get("wm_code").equals(p.get("wm_code")))));
        paths.put("wm/order_list_without", (s, p) -> {
            List<String> ids = Arrays.asList(p.get("ids").split(","));
            JSONArray rows = new JSONArray();
            s.wmOrders.stream().filter(o -> !ids.contains(o.getString("order_id"))).forEach(rows::add);
            return ok(rows);
        });
        paths.put("wm/order_refund", (s, p) -> {
            JSONObject o = find(s.wmOrders, x -> x.get("order_id").equals(p.get("order_id")));
            if (o == null || "refunded".equals(o.get("status"))) {
                return code("5", "no such order to refund");
            }
            o.put("status", "refunded");
            o.put("refund_type", p.get("type"));
            o.put("reason", p.get("reason"));
            return ok(o.getString("order_id"));
        });
        paths.put("wm/order_group_total", (s, p) -> ok(totals(s.wmOrders)));
        paths.put("wm/order_count", (s, p) -> {
            List<JSONObject> rows = new ArrayList<>();
            s.wmOrders.stream().filter(o -> inRange(o.getString("date"), p)).forEach(rows::add);
            return ok(totals(rows));
        });
        paths.put("wm/store_status_op", (s, p) -> {
            s.storeStatus.put(p.get("wmCode"), p.get("status"));
            return ok(p.get("status"));
        });
    }

    private void cardRoutes() {
        paths.put("card/query", (s, p) -> {
            JSONObject c = s.coupons.get(p.get("sn"));
            return c == null || !c.get("couponType").equals(p.get("type")) ? code("8", "coupon not found") : ok(c);
        });
        paths.put("card/consume", (s, p) -> {
            JSONObject c = s.coupons.get(p.get("sn"));
            if (c == null || !c.get("couponType").equals(p.get("type"))) {
                return code("8", "coupon not found");
            }
            if (!"1".equals(c.get("couponState"))) {
                return code("9", "coupon already used");
            }
            c.put("couponState", "2");
            c.put("usingDate", now());
            c.put("couponNum", p.get("count"));
            JSONObject detail = new J().fluentPut("code", c.get("couponCode"))
                    .fluentPut("dealTitle", c.get("couponName")).fluentPut("dealPrice", c.get("couponPrice"));
            return ok(new J().fluentPut("return_code", "0").fluentPut("certCode", c.get("couponCode"))
                    .fluentPut("useTime", c.get("usingDate")).fluentPut("results",
                            new J().fluentPut(c.getString("couponCode"), detail)));
        });
        paths.put("card/list", (s, p) -> {
            Map<String, String> f = new HashMap<>(p);
            f.put("couponType", p.get("coupon_type"));
            f.put("couponCode", p.get("coupon_code"));
            List<JSONObject> rows = new ArrayList<>();
            s.coupons.values().stream().filter(c -> matches(c, f, "couponType", "couponCode", "worker")
                    && inRange(c.getString("usingDate"), p)).forEach(rows::add);
            return page(rows, p);
        });
        paths.put("card/today_total", (s, p) -> {
            List<JSONObject> used = new ArrayList<>();
            s.coupons.values().stream().filter(c -> c.getString("usingDate") != null
                    && c.getString("usingDate").startsWith(today())).forEach(used::add);
            return ok(new J().fluentPut("dayDate", today()).fluentPut("num", String.valueOf(used.size()))
                    .fluentPut("totalAmount", String.valueOf(used.stream().mapToLong(c -> c.getLongValue("couponPrice")).sum())));
        });
    }
}
