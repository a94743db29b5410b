package cn.zenvavan.pos.sdk;

/**
 * The font enums here are separate types from Printer's same-named enums, so printText needs the
 * LatticePrinter ones.
 */
public interface LatticePrinter extends IPrint{
	
	/**
	 * 写入数据到打印缓存，此过程阻塞等待，如果打印缓存区满，则打印需要多久，方法返回多久
	 * @param data 
	 * @param size
	 */
	public void writeData(byte[] data, int size);
	
	public void checkKeyPress();
	
	public void submitPrint();
	
	/**
	 * 设置打印行距
	 * @param ratio  行距比例
	 */
	public void setLineSpacing(double ratio);
	
	/**
	 * 字体类型
	 * 
	 */
	public static enum FontFamily {
		/**
		 * 宋体
		 */
		SONG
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
		 * 字体风格 - 粗体
		 */
		BOLD
	};

	/**
	 * 字体大小, 文字高度的等级划分：100%、150%、200% and 300%
	 */
	public static enum FontSize{
		/**
		 * Sizes scale text height. SMALL is the base height, and EXTRALARGE is three times it.
		 */
		SMALL,//(100%) 
		MEDIUM,//(150%) 
		LARGE,//(200%) 
		EXTRALARGE//(300%) 
	};
	
	public void printText(String text, FontFamily family, FontSize size, FontStyle style);
		
	public int[] getTextFontSize(String text,FontFamily family, FontSize size, FontStyle style);
	
}
