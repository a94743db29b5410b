package cn.zenvavan.pos.sdk;

import android.app.Notification;
import android.content.Context;

import cn.zenvavan.pos.sdk.execption.DeviceStatusException;

import java.util.List;

/**
 * 此类是Weipos SDK的接口入口，所有的服务都从此接口最初操作
 *
 */
public interface Weipos {
	
	/**
	 * 获取设备的各种信息
	 * @param why 这个参数为用途，用于得到不同的信息(STATUS_*)
	 * @return 对应的状态值
	 */
	public int getWeiposStatus(int why);

	/**
	 * Completes asynchronously and reports through the listener's onInitOk or onError, not through
	 * a return value.
	 */
	public void init(Context cx, OnInitListener cb);
	
	public void destroy();
	
	public void setOnInitListener(OnInitListener cb);
	
	/**
	 * 初始化设备回调，需要在初始化时设置监听，因为初始化过程是异步的，所以在初始化成功后会回调OnInitOk方法
	 */
	public interface OnInitListener {
		/**
		 * 初始化完成
		 */
		void onInitOk();
		
		/**
		 * 当初始化异常时调用此方法
		 * @param err  是初始化错误信息
		 */
		void onError(String err);
	}
	
	/**
	 * 打开打印机
	 * 
	 * @return
	 */
	Printer openPrinter()throws DeviceStatusException;
	
	LatticePrinter openLatticePrinter()throws DeviceStatusException;
	
	/**
	 * 打开扫描枪
	 * 
	 * @return
	 */
	Scanner openScanner()throws DeviceStatusException;

	DataChannel openDataChannel()throws DeviceStatusException;
	
	Sonar openSonar()throws DeviceStatusException;
	
	/**
	 * 业务服务二次开发，服务方最终通过此接口进行数据的响应回调，以达到请求方式返回的结果通过SDK回调给请求方
	 * @return
	 */
	BizServiceProvider openBizServiceProvider()throws DeviceStatusException;
	
	/**
	 * 业务服务发起调用，打开相对应的业务方接口
	 * 
	 * @return
	 */
	BizServiceInvoker openBizServiceInvoker()throws DeviceStatusException;

	Photograph openPhotograph() throws DeviceStatusException;
	
	/**
	 * 打开NFCReader
	 * @return
	 * @throws DeviceStatusException
	 */
	NFCReader openNFCReader()throws DeviceStatusException;
	
	MagneticReader openMagneticReader()throws DeviceStatusException;
	
	AuthorizationManager openAuthorizationManager()throws DeviceStatusException;
	
	ServiceManager openServiceManager()throws DeviceStatusException;
	
	/**
	 * 获取设备唯一号
	 * @return
	 * @throws DeviceStatusException
	 */
	String getDeviceInfo()throws DeviceStatusException;
	
	PsamManager openPsamManager()throws DeviceStatusException;
	
	public LedLightManager openLedLightManager()throws DeviceStatusException;

	/**
	 * 状态通知
	 *
	 * @param statusId  通知的状态ID
	 * @param notification  通知的内容
	 * @throws DeviceStatusException
	 */
	public void notify(int statusId, final Notification notification)throws DeviceStatusException;

	/**
	 * 语音播报
	 *
	 * @param text  播报的文字
	 */
	public void speech(String text);

	/**
	 * 设备状态类型，用于getWeiposStatus
	 *
	 */
	public static final int STATUS_POWER = 1;// 电源功率
	/**
	 * These are values for the why argument of getWeiposStatus, and they start at 1.
	 */
	public static final int STATUS_NETWORK = 2;// 网络状态
	public static final int STATUS_BATTERY = 3;// 电池状态
	
	/**
	 *主动展开和收起悬浮菜单
	 * @param isShow分别为展开和收起
	 */
	public void setSuspendViewVisibility(boolean isShow);
	
	/**
	 * Compare with openService, which returns null for an unsupported name or a missing
	 * permission.
	 */
	public List<String> getSupportServiceList();
	
	/**
	 * 通过服务名称获得对应服务
	 * @param serviceType
	 * @return null时用户要么不支持该功能或者需要判断Permission
	 */
	public Object openService(String serviceType);
}
