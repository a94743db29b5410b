package cn.zenvavan.pos.sdk;

/**
 * Shared base of Printer and LatticePrinter. Status changes are reported through OnEventListener
 * as EVENT_* codes.
 */
public interface IPrint {
	/**
	 * 事件常量：未知事件
	 */
	public static final int EVENT_UNKNOW = 0;
	/**
	 * 事件常量：无可用纸
	 */
	public static final int EVENT_NO_PAPER = 1;
	/**
	 * 事件常量：卡纸错误
	 */
	public static final int EVENT_PAPER_JAM = 2;
	/**
	 * 事件常量：打印机准备接受数据
	 */
	public static final int EVENT_OK = 3;
	/**
	 * 事件常量：打印头温度过高
	 */
	public static final int EVENT_HIGH_TEMP = 4;

	/**
	 * 事件常量：打印机已经连接
	 */
	public static final int EVENT_CONNECTED = 5;

	/**
	 * 事件常量：打印机连接失败
	 */
	public static final int EVENT_CONNECT_FAILD = 6;
	//------------------- STATE CONSTANT ---------------------	
	/**
	 * 事件常量：打印机正常
	 */
	public static final int EVENT_STATE_OK = 7;

	
	/**
	 * 文字对齐方式
	 * 
	 */
	public enum Gravity {
		/**
		 * 左对齐
		 */
		LEFT,
		/**
		 * 居中对齐
		 */
		CENTER,
		/**
		 * 右对齐
		 */
		RIGHT
	};

	/**
	 * 状态事件监听器
	 * 
	 */
	public interface OnEventListener {
		/**
		 * 
		 * @param what
		 *            事件代码(EVENT_*)
		 * @param error
		 *            事件信息
		 */
		public void onEvent(int what,String error);
	}
	
	/**
	 * The what argument passed to the listener is one of the EVENT_* constants above, 0 to 7.
	 */
	public void setOnEventListener(OnEventListener l);
	
	public void startNewLine();
	
	/**
	 * 打印二维码
	 * 
	 * @param content
	 *            二维码内容
	 * @param size
	 *            生成的二维码像素大小
	 * @param g
	 *            对齐方式
	 */
	public void printQrCode(String content,int size, Gravity g);
	
	/**
	 * 打印图片
	 * 
	 * @param image
	 *            图片字节数组
	 * @param g
	 *            对齐方式
	 */
	public void printImage(byte[] image, Gravity g);
	
	/**
	 * 打印机走纸切纸
	 */
	public void cutting();
	
	/**
	 * 打印机走纸
	 * 
	 * @param lines
	 *            走纸的行数
	 */
	public void feed(int lines);
	
	/**
	 * 检查打印机状态
	 * @param action 状态检查的Action
	 */
	public void checkPrinterState(String action);
	
	
}
