package cn.zenvavan.pos.sdk;

import java.util.List;
import java.util.Map;

public interface ServiceManager {
	//----------------服务调用*常量定义----------------//
	public static final String KEY_PROVIDER_ID = "providerId";	
	public static final String KEY_NAME = "name";
	public static final String KEY_ICON = "icon";
	/**
	 * These keys hold their own names as values, for example KEY_PARAMS is "KEY_PARAMS".
	 * KEY_SERVICE_TYPE is the exception: its value is "KEY_SERVICETYPE".
	 */
	public static final String KEY_INVOKER = "KEY_INVOKER";
	public static final String KEY_SERVICE_TYPE = "KEY_SERVICETYPE";
	public static final String KEY_CALLBACK_ACTIVITY = "KEY_CALLBACK_ACTIVITY";
	public static final String KEY_PARAMS = "KEY_PARAMS";

	/**
	 * Service type codes passed to getAllServiceProvider and invokeService. The same code is
	 * passed back to onGetProviders.
	 */
	public static final int SERVICE_TYPE_PAYMENT = 1;
	public static final int SERVICE_TYPE_COLLECT_MONEY = 2;
	
	/**
	 * 设置回调
	 * @param cb
	 */
	public void setEventCallback(EventCallback cb);
	/**
	 * 重新申请服务列表
	 * @param serviceType
	 */
	public void getAllServiceProvider(int serviceType);
	
	/**
	 * ServiceProvider回调ServiceInvoker，返回SDK或者Invoker后，Weipos调内置应用
	 * 支持服务同步响应,内置应用根据SERVICE_TYPE不同回调不同Report接口
	 * @param serviceType
	 * @param providerId
	 * @param params
	 * @param callbackActivityClassName
	 */
	public void invokeService(int serviceType, String providerId, final Map<String, String> params, String callbackActivityClassName);
	
	/**
	 * 
	 *服务调用事件回调
	 *
	 */
	public interface EventCallback{
		
		/**
		 * 当ServiceManager接受到某个服务提供商列表信息时，触发此事件
		 * Map中信息如下：
		 * providerId  serviceType  name icon参考KEY_*所示
		 * @param providers 服务商列表
		 */
		public void onGetProviders(List<Map<String, Object>> providers, int serviceType);
		
		/**
		 * 当服务执行有错误是激发
		 * @param msg
		 */
		public void onError(String msg);
		
	}

}
