/*
 * Declares each request the app can send to its server, one method per operation. post is the
 * generic entry: it takes ready-made xUtils RequestParams and a typed MyRequestCallBack. Each
 * other method names its request fields as separate parameters and reports through an
 * HttpCallback.
 */
package com.jalsafen.net;

import org.xutils.http.RequestParams;

/**
 * Every argument is a String, so the compiler cannot catch two swapped values. After shop_init,
 * each call takes the login's cid (appid), the server timestamp and its sign (secret) first.
 */
public interface MyHttpCilent {

    /**
     * 请求基本接口
     */
    public <T> void post(RequestParams params, MyRequestCallBack<T> callBack);

    /**
     * This is the only named operation without the appid, timestamp and secret lead and without a
     * device_id. It has both posId and pos_id as distinct parameters, so these two must be kept in
     * their declared order, as must the store and user fields.
     */
    void shop_init(String mId, String storeId, String storeName,
                   String storeAddress, String storeUser, String storeTelephone, String userId,
                   String userName, String userMobile, String posId, String dogId,
                   String pos_id, String pos_version, String pos_type,
                   String longitude, String latitude, String type,
                   HttpCallback callback);

    /**
     * Carries order_no, money, memo and password between the common lead and device_id.
     */
    public void orderRefund(String appid, String timestamp,
                            String secret, String order_no,
                            String money, String memo, String password,
                            String device_id, HttpCallback callback);

    /**
     * Keyed by third_no, not the order_no used by orderRefund.
     */
    public void orderRefund_no(String appid, String timestamp,
                               String secret, String third_no, String device_id,
                               HttpCallback callback);

    /**
     * type is the only field besides the common lead and device_id.
     */
    public void OrderPayConfig(String appid, String timestamp, String secret,
                               String type, String device_id, HttpCallback callback);

    public void view_payment(String appid, String timestamp,
                             String secret, String oid, String worker,
                             String device_id, HttpCallback callback);

    /**
     * Here device_id sits before third_no, rather than just before the callback as in most
     * methods.
     */
    public void addpay(String appid, String timestamp,
                       String secret, String pay_type, String scan_code,
                       String subject, String money, String device_id,
                       String third_no, HttpCallback callback);

    /**
     * Same shape as check_pay_status below, except that the key is third_no rather than order_no.
     */
    public void check_third_status(String appid, String timestamp, String secret,
                                   String third_no, String device_id, HttpCallback callback);

    public void check_pay_status(String appid, String timestamp,
                                 String secret, String order_no, String device_id,
                                 HttpCallback callback);

    /**
     * Same parameter list as order_view_ext, with ext_order_id followed by wm_code; only the
     * method name tells the two apart.
     */
    public void wmOrderViewNotice(String appid,
                                  String timestamp, String secret,
                                  String ext_order_id, String wm_code,
                                  String device_id, HttpCallback callback);

    public void order_view_ext(String appid,
                               String timestamp, String secret,
                               String ext_order_id, String wm_code,
                               String device_id, HttpCallback callback);

    /**
     * Has the same parameters in the same order as wm_order_op. Both methods are declared, so a
     * change to one signature does not carry over to the other.
     */
    public void WmOrderOp(String appid,
                          String timestamp, String secret,
                          String order_id, String status,
                          String reason, String device_id,
                          HttpCallback callback);

    public void wm_heart(String appid, String timestamp,
                         String secret, String device_id, HttpCallback callback);

    public void wangPosOrderQuery(String appid, String timestamp, String secret, String order_no, String device_id, HttpCallback callback);

    public void orderNotify(String appid,
                            String timestamp,
                            String secret,
                            String oid,
                            String device_id,
                            HttpCallback callback);

    void food_category_list(String appid,
                            String timestamp,
                            String secret,
                            String device_id,
                            HttpCallback callback);

    /**
     * Paging and the soldout flag are passed as strings after typeid and name.
     */
    void wmFoodList(String appid,
                    String timestamp,
                    String secret,
                    String typeid,
                    String name,
                    String page_no,
                    String page_size,
                    String soldout,
                    String device_id,
                    HttpCallback callback);

    /**
     * Shares its exact parameter list with wmFoodSoldOut; both foodcode and foodid are passed.
     */
    void wmFoodFull(String appid,
                    String timestamp,
                    String secret,
                    String foodcode,
                    String foodid,
                    String device_id,
                    HttpCallback callback);

    void wmFoodSoldOut(String appid,
                       String timestamp,
                       String secret,
                       String foodcode,
                       String foodid,
                       String device_id,
                       HttpCallback callback);

    /**
     * The longest call: after the common lead come eleven strings, from wmtype through order_no,
     * in this fixed order before device_id.
     */
    void wm_list_search(String appid,
                        String timestamp,
                        String secret,
                        String wmtype,
                        String pay,
                        String ship,
                        String st_date,
                        String ed_date,
                        String status,
                        String page_no,
                        String page_size,
                        String mobile,
                        String wm_code,
                        String order_no,
                        String device_id, HttpCallback callback);

    void wm_order_op(String appid,
                     String timestamp,
                     String secret,
                     String order_id,
                     String status,
                     String reason,
                     String device_id, HttpCallback callback);

    void wm_order_view(String appid,
                       String timestamp,
                       String secret,
                       String order_id,
                       String device_id, HttpCallback callback);

    void wm_group_total(String appid,
                        String timestamp,
                        String secret,
                        String device_id, HttpCallback callback);

    /**
     * device_id comes before image and ext here, and the image is passed as a String.
     */
    void upfile(String appid,
                String timestamp,
                String secret,
                String device_id,
                String image,
                String ext, HttpCallback callback);

    /**
     * device_id again precedes the payload fields, here type and json.
     */
    void upload(String appid,
                String timestamp,
                String secret,
                String device_id,
                String type,
                String json, HttpCallback callback);

    /**
     * device_id precedes foodcode here, unlike wmFoodFull and wmFoodSoldOut, where foodcode comes
     * first.
     */
    void food_delete(String appid,
                     String timestamp,
                     String secret,
                     String device_id,
                     String foodcode, HttpCallback callback);

    /**
     * st_date and ed_date follow device_id here, the reverse of wm_list_search and card_list,
     * which place their dates before it.
     */
    void order_count(String appid,
                     String timestamp,
                     String secret,
                     String device_id,
                     String st_date,
                     String ed_date, HttpCallback callback);

    void wmOrderRefund(String appid,
                       String timestamp,
                       String secret,
                       String order_id,
                       String type,
                       String reason,
                       String device_id, HttpCallback callback);


    /**
     * Takes wmCode, spelled as in store_status_op rather than wm_code, before device_id.
     */
    void food_load_local(String appid,
                         String timestamp,
                         String secret,
                         String wmCode,
                         String device_id, HttpCallback callback);


    /**
     * Takes only the common lead and device_id, like wm_heart, food_category_list, wm_group_total
     * and getUdpAddress.
     */
    void card_order_total(String appid,
                          String timestamp,
                          String secret,
                          String device_id, HttpCallback callback);

    void card_query(String appid,
                    String timestamp,
                    String secret,
                    String sn,
                    String type,
                    String device_id, HttpCallback callback);


    /**
     * Extends card_query's sn and type with a count string.
     */
    void card_consume(String appid,
                      String timestamp,
                      String secret,
                      String sn,
                      String type,
                      String count,
                      String device_id, HttpCallback callback);

    /**
     * Seven strings, page_no through coupon_code, sit between secret and device_id in a fixed
     * order.
     */
    void card_list(String appid,
                   String timestamp,
                   String secret,
                   String page_no,
                   String page_size,
                   String worker,
                   String st_date,
                   String ed_date,
                   String coupon_type,
                   String coupon_code,
                   String device_id, HttpCallback callback);

    void food_code_bind(String appid,
                        String timestamp,
                        String secret,
                        String json,
                        String device_id, HttpCallback callback);

    /**
     * Takes date, day_seq and wm_code in place of an order id.
     */
    void order_view_seg(String appid,
                        String timestamp,
                        String secret,
                        String date,
                        String day_seq,
                        String wm_code,
                        String device_id,
                        HttpCallback callback);

    /**
     * Pairs a wmCode with a status string, both passed by position.
     */
    void store_status_op(String appid,
                         String timestamp,
                         String secret,
                         String wmCode,
                         String status,
                         String device_id, HttpCallback callback);

    void getUdpAddress(String appid,
                       String timestamp,
                       String secret,
                       String device_id, HttpCallback callback);

    /**
     * ids is a single String, so several ids must be packed into it by the caller.
     */
    void order_list_without(String appid,
							String timestamp,
							String secret,
							String ids,
							String device_id, HttpCallback callback);
}
