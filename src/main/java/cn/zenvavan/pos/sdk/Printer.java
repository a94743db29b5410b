package cn.zenvavan.pos.sdk;

/**
 * FontFamily, FontStyle and FontSize are distinct from LatticePrinter's same-named enums and
 * cannot be mixed with them.
 */
public interface Printer extends IPrint{
	/**
	 * 写入数据到打印缓存，此过程阻塞等待，如果打印缓存区满，则打印需要多久，方法返回多久
	 * @param data 
	 * @param size
	 */
	public void writeData(byte[] data, int size);
	
	/**
	 * 从打印机读数据
	 * @param buffer
	 * @param size
	 * @return
	 */
	public int readData(byte[] buffer, int size);
	
	public void goBlackLabel();
	
	/**
	 * 字体类型
	 * 
	 */
	public static enum FontFamily {
		/**
		 * 宋体
		 */
		SONG,
		/**
		 * 黑体
		 */
		HEI,
		/**
		 * 楷体
		 */
		KAI
	};

	/**
	 * 字体风格
	 * 
	 */
	public static enum FontStyle {
		/**
		 * 字体风格 - 正常
		 */
		NORMAL,
		/**
		 * 字体风格 - 斜体
		 */
		ITALIC,
		/**
		 * 字体风格 - 倾斜
		 */
		OBLIQUE,
		/**
		 * 字体风格 - 继承
		 */
		INHERIT
	};

	/**
	 * 字体大小
	 * 
	 */
	public static enum FontSize {
		/**
		 * 字体大小 - 小
		 */
		SMALL,
		/**
		 * 字体大小 - 中
		 */
		MEDIUM,
		/**
		 * 字体大小 - 大
		 */
		LARGE,
		/**
		 * 字体大小 - 特大
		 */
		EXTRALARGE
	};

	/**
	 * 打印文字
	 * 
	 * @param text
	 *            要打印的字符串
	 * @param family
	 *            字体类型
	 * @param size
	 *            大小
	 * @param style
	 *            风格
	 * @param gravity
	 *            对齐方式
	 */
	public void printText(String text, FontFamily family, FontSize size,
			FontStyle style, Gravity gravity);
}
