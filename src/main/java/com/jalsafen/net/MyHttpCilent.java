package com.jalsafen.net;

import org.xutils.http.RequestParams;

/**
 * Every argument is a String, so the compiler cannot catch two swapped values. Match the declared
 * order exactly, because the position of brandName, tid and the wm-prefixed fields differs from
 * method to method.
 */
public interface MyHttpCilent {

    /**
     * 请求基本接口
     */
    public <T> void post(RequestParams paramsMap, MyRequestCallBack<T> callBack);

    void shop_init(String mchId_, String storeCode, String machineCode,
                   String lat, String lng, String appVer, String sysId,
                   String img, String pbulicKey, String z, String servicePhone,
                   String type, String status, String openTime,
                   String storeAddress, String sn, String signsn,
                   HttpCallback callback);

    public void orderRefund(String transId, String refundAmount,
                            String refunderType, String refunderId,
                            String refunderName, String hxPayId, String refundreason,
                            String authcode, HttpCallback callback);

    /**
     * Unlike orderRefund, this takes orderNo second and only refundAmount, refunderName and i
     * after it.
     */
    public void orderRefund_no(String transId, String orderNo,
                               String refundAmount, String refunderName, String i,
                               HttpCallback callback);

    public void OrderPayConfig(String z, String brandName, String transId,
                               String orderpayid, String ext, HttpCallback callback);

    public void view_payment(String paytype, String paymentAccount,
                             String paymentMemo, String transId, String hxPayId,
                             String ext_info, HttpCallback callback);

    public void addpay(String paytype, String paymentAccount,
                       String paymentMemo, String transId, String hxPayId,
                       String paymentMchId, String ext_info, String type_name,
                       String printsn, HttpCallback callback);

    public void check_third_status(String cmd, String orderNo, String thirdNo,
                                   String printOrderNo, String deliveryOrderNo, HttpCallback callback);

    /**
     * Same trailing order as check_third_status, but transId comes first where that method takes
     * cmd.
     */
    public void check_pay_status(String transId, String orderNo,
                                 String thirdNo, String printOrderNo, String deliveryOrderNo,
                                 HttpCallback callback);

    public void wmOrderViewNotice(String orderNo,
                                  String thirdApi, String tid,
                                  String brandName, String printOrderNo,
                                  String deliveryOrderNo, HttpCallback callback);

    public void order_view_ext(String orderNo,
                               String thirdApi, String tid,
                               String brandName, String printOrderNo,
                               String deliveryOrderNo, HttpCallback callback);

    public void WmOrderOp(String orderNo,
                          String op, String reason,
                          String brandName, String printOrderNo,
                          String deliveryOrderNo, String tid,
                          HttpCallback callback);

    public void wm_heart(String status, String service_time,
                         String sync_key, String time_out, HttpCallback callback);

    public void wangPosOrderQuery(String transNo, String printName, String terminalId, String authCode, String payTenantId, HttpCallback callback);

    public void orderNotify(String orderNo,
                            String print_order_no,
                            String thirdOrder,
                            String tid,
                            String timeCost,
                            HttpCallback callback);

    void food_category_list(String first_category_id,
                            String brandName,
                            String tid,
                            String secondCateId,
                            HttpCallback callback);

    /**
     * firstCategoryId and first_category_id are two separate parameters, seventh and ninth.
     */
    void wmFoodList(String foodCategoryId,
                    String brandName,
                    String tid,
                    String wmFoodCategoryId,
                    String wmBrandName,
                    String wmTid,
                    String firstCategoryId,
                    String platform,
                    String first_category_id,
                    HttpCallback callback);

    void wmFoodFull(String brandName,
                    String tid,
                    String wmBrandName,
                    String wmTid,
                    String first_category_id,
                    String platform,
                    HttpCallback callback);

    void wmFoodSoldOut(String foodName,
                       String sold_out,
                       String brandName,
                       String tid,
                       String wmFoodCode,
                       String wmBrandName,
                       HttpCallback callback);

    void wm_list_search(String originId,
                        String recipientName,
                        String type,
                        String start_date,
                        String end_date,
                        String recipientPhone,
                        String is_prebook,
                        String brandName,
                        String tid,
                        String orderIndex,
                        String wmTid,
                        String wmBrandName,
                        String wmTypeName,
                        String platForm,
                        String wmStoreId, HttpCallback callback);

    /**
     * Here brandName and tid come before wmTid and wmBrandName.
     */
    void wm_order_op(String orderId,
                     String op,
                     String reason,
                     String brandName,
                     String tid,
                     String wmTid,
                     String wmBrandName, HttpCallback callback);

    /**
     * Here wmTid and wmBrandName come before brandName and tid, the reverse of wm_order_op.
     */
    void wm_order_view(String orderId,
                       String wmTid,
                       String wmBrandName,
                       String brandName,
                       String tid, HttpCallback callback);

    void wm_group_total(String platform,
                        String sync_id,
                        String sync_time,
                        String wmBrandName, HttpCallback callback);

    void upfile(String originId,
                String recipientName,
                String recipientPhone,
                String balancePaid,
                String first_category_id,
                String amount, HttpCallback callback);

    void upload(String brandName,
                String tid,
                String ids,
                String wmTypeName,
                String wmTid,
                String wmbrandName, HttpCallback callback);

    void food_delete(String wmFoodCode,
                     String wmBrandName,
                     String cancelerType,
                     String cancelerId,
                     String cancelerName, HttpCallback callback);

    void order_count(String tid,
                     String brandName,
                     String wmTid,
                     String wmType,
                     String wmBrandName,
                     String is_prebook, HttpCallback callback);

    void wmOrderRefund(String brandName,
                       String tid,
                       String id,
                       String typeName,
                       String amount,
                       String reason,
                       String wmtid, HttpCallback callback);


    void food_load_local(String brandName,
                         String tid,
                         String deleted_list,
                         String wmTypeName,
                         String wmTid, HttpCallback callback);


    void card_order_total(String brandName,
                          String tid,
                          String payInfoTenantId,
                          String orderNo, HttpCallback callback);

    void card_query(String brandName,
                    String tid,
                    String cardNo,
                    String cardType,
                    String payTenantId,
                    String thirdStoreId, HttpCallback callback);


    void card_consume(String brandName,
                      String tid,
                      String cardId,
                      String cardNo,
                      String payTenantId,
                      String payInfoTenantId,
                      String orderNo, HttpCallback callback);

    /**
     * pageNumber and pageNo are separate parameters.
     */
    void card_list(String pageSize,
                   String pageNumber,
                   String orderTime,
                   String transAmount,
                   String serialNumber,
                   String eventDesc,
                   String pageNo,
                   String brandName,
                   String tid,
                   String cardnum,
                   String start_date, HttpCallback callback);

    /**
     * code sits between brandName and tid.
     */
    void food_code_bind(String brandName,
                        String code,
                        String tid,
                        String id_list,
                        String wmTypeName, HttpCallback callback);

    /**
     * tid comes before brandName here, as in order_count.
     */
    void order_view_seg(String tid,
                        String brandName,
                        String wmTid,
                        String status,
                        String wmbrandName,
                        String lastOrderIds,
                        String pageSize,
                        HttpCallback callback);

    /**
     * Snake_case names, but brand_name still comes before tid.
     */
    void store_status_op(String brand_name,
                         String tid,
                         String operate,
                         String wm_tid,
                         String platform,
                         String wm_brand_name, HttpCallback callback);

    void getUdpAddress(String mchntCd_,
                       String termlNo,
                       String packageName,
                       String sysId, HttpCallback callback);

    void order_list_without(String type_name,
							String tid,
							String is_dispatching,
							String version,
							String brand_name, HttpCallback callback);
}
