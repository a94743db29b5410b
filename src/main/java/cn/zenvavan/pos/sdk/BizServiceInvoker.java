/*
 * Defines how an app sends business-service requests to a provider. A request returns a
 * RequestResult whose code follows REQ_*. Provider responses and subscription outcomes arrive
 * later through a single OnResponseListener.
 */
package cn.zenvavan.pos.sdk;

import cn.zenvavan.service.bizInvoke.RequestInvoke;
import cn.zenvavan.service.bizInvoke.RequestResult;

/**
 * 业务服务完全交给服务提供者和调用者处理，这边只作为消息分发
 *
 */
public interface BizServiceInvoker {

	/**
	 * 发起请求
	 * @param req 请求的参数
	 * @return 请求结果，其中rs为错误码，错误码参考REQ_*常量
	 */
	public RequestResult request(RequestInvoke req);
	
	/**
	 * 监听服务响应地回调
	 */
    interface OnResponseListener{
    	
    	/**
    	 * Delivers a provider's reply as raw bytes, tagged with the sdCode and bpId the request
    	 * went to.
    	 */
    	public void onResponse(String sdCode, String bpId, byte[] data);
    	
    	/**
    	 * 订阅完成回调(针对subscribeService的回调)
    	 * @param result 订阅是否成功
    	 * @param msg 订阅状态
    	 */
       	public void onFinishSubscribeService(boolean result, String msg);
	
	}
    
    /**
     * REQ_NONE is kept apart from success and from the three error codes.
     */
    public final int REQ_NONE = -1;
	public final int REQ_SUCCESS = 0;
	public final int REQ_ERR_INVAILD_PARAM = 1;
	public final int REQ_ERR_NO_SERVICE = 2;
	public final int REQ_ERR_NO_BP = 3;
    
    /**
     * 设置服务请求响应回调
     * @param cb
     */
	void setOnResponseListener(OnResponseListener cb);

	public static final int LAUNCH_TYPE_DEFAULT = 0;
	public static final int LAUNCH_TYPE_ACTIVITY = 1;
	public static final int LAUNCH_TYPE_SERVICE = 2;
	
	
    /**
     * 订阅业务服务，订阅结果通过OnResponseListener.onFinishSubscribeService回调
     * @param sdCode 业务服务调用的sdCode
     * @param bpId 服务提供方的Id
     */
    public void subscribeService(String sdCode, String bpId);
    
    /**
     * Answers synchronously, unlike subscribeService, which reports through the listener.
     */
    public boolean isSubscribeService(String sdCode, String bpId);
 
    
}
