package cn.zenvavan.pos.sdk;

/**
 * Success is 0 here, unlike Photograph. TYPE_QR and TYPE_BAR are separate values for the type
 * argument of scan.
 */
public interface Scanner {
	
	/**
	 * 扫描成功
	 */
	public static final int RESULT_OK = 0;

	/**
	 * 扫描失败
	 */
	public static final int RESULT_FAIL = 1;
	/**
	 * 扫描已经被取消
	 */
	public static final int RESULT_CANCEL = 2;
	/**
	 * 使用二维码模式
	 */
	public static final int TYPE_QR = 1;

	/**
	 * 使用条形码模式
	 */
	public static final int TYPE_BAR = 2;

	/**
	 * 扫描结果回调接口
	 *
	 */
	public interface OnResultListener {
		/**
		 * 扫描结果回调
		 * @param result 成功或失败/取消
		 * @param data 扫描到的数据
		 */
		public void onResult(int result, String data);
	}

	/**
	 * 执行扫码功能，调用该函数会调用扫码界面，如果应用已经集成了Weipass提供的界面，则启动Activity，如果没有，则提示未安装应用
	 * @param type 二维码或条形码，支持多种模式，根据业务具体而定，使用哪些模式请参考本类中的 TYPE_* 开头的变量
	 * @param listener 设置对应的结果回调
	 */
	public void scan(int type, OnResultListener listener);	
}
