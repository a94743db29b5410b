package cn.zenvavan.pos.sdk;

public interface LedLightManager {
	
	/**
	 * The light argument is a plain int, so the type does not restrict it to these values.
	 */
	public static final int COLOR_RED = 0;
	public static final int COLOR_GREEN = 1;
	
	/**
	 * 设置小灯光的颜色
	 * @param light
	 * @param show
	 */
	public void setLedlightState(int light, boolean show);
	
}
