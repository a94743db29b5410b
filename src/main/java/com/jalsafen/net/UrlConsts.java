/*
 * Builds each server endpoint by appending a path to the one base URL, so changing URL moves all
 * of them at once. Most paths fall under order, wm, card, app/conf or wangPos; shop_init,
 * order_notify, upload and upfile sit directly under the base.
 */
package com.jalsafen.net;

public class UrlConsts {

    /**
     * Ends with a slash, so each path below is appended without a leading one; for example, URL +
     * "wm/heart" gives the base followed by wm/heart.
     */
    public static final String URL = "https://api.service.example/api/";
    public static final String shop_init = URL + "shop_init"; // 门店初始化
    /**
     * check_third_order and check_order differ only by the _third suffix after query.
     */
    public static final String check_third_order = URL + "order/query_third";
    public static final String add_pay_type = URL + "order/add";
    public static final String order_refund = URL + "order/refund";
    public static final String order_refund_no = URL + "order/refund_query_no";
    public static final String getUdpAddress = URL
            + "app/conf/getUdpAddress";
    public static final String check_order = URL + "order/query";
    public static final String order_pay_config = URL + "order/pay_config";
    public static final String view_payment = URL + "order/view_payment";

    public static final String wm_heart = URL + "wm/heart";
    /**
     * Sits directly under the base, not under order/ like the other order paths.
     */
    public static final String order_notify = URL + "order_notify";
    public static final String wm_category_list = URL
            + "wm/food_category_list";
    public static final String wm_food_list = URL + "wm/food_list";

    public static final String wm_food_full = URL + "wm/food_full";
    public static final String wm_food_sold_out = URL + "wm/food_sold_out";
    public static final String wm_list_search = URL + "wm/order_list_search";
    public static final String wm_order_op = URL + "wm/order_op";
    public static final String wm_order_view = URL + "wm/order_view";
    /**
     * Points to a separate order_view2 path rather than reusing wm_order_view.
     */
    public static final String wm_order_view2 = URL + "wm/order_view2";
    public static final String order_view_ext = URL + "wm/order_view_ext";
    public static final String order_group_total = URL
            + "wm/order_group_total";
    public static final String upload = URL + "upload";
    public static final String upfile = URL + "upfile";
    public static final String order_count = URL + "wm/order_count";
    public static final String food_delete = URL + "wm/food_delete";
    public static final String wm_order_delivery = URL
            + "wm/order_delivery";
    /**
     * The only path in the wangPos area.
     */
    public static final String wangPosOrderQuery = URL
            + "wangPos/wangPosOrderQuery";
    public static final String wm_order_refund = URL
            + "wm/order_refund";
    public static final String food_load_local = URL + "wm/food_load_local";
    public static final String food_code_bind = URL + "wm/food_code_bind";
    public static final String order_view_seg = URL + "wm/order_view_seg";
    public static final String store_status_op = URL + "wm/store_status_op";
    public static final String order_list_without = URL + "wm/order_list_without";

    // 会员卡
    public static final String card_query = URL + "card/query";
    public static final String card_consume = URL + "card/consume";
    public static final String card_list = URL + "card/list";
    public static final String card_today_total=URL+"card/today_total";
}
