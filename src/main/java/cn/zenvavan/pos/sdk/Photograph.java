/*
 * Camera and gallery access: takePicture and pickImage start an operation whose outcome arrives
 * later through OnResultListener, as a RESULT_* code, image bytes and a file path.
 */
package cn.zenvavan.pos.sdk;

public interface Photograph {
	
	/**
	 * Success is 1 and error is 0 here, the reverse of Scanner, where RESULT_OK is 0.
	 */
	public static final int RESULT_OK = 1;
	public static final int RESULT_ERR = 0;
	public static final int RESULT_CANCEL = 2;
	
	public interface OnResultListener{
		public void onResult(int result, byte[] data, String file);
	}
	
	/**
	 * 使用android原生照相机应用进行拍照
	 * @param saveInAlbum 为true则选中的照片会存入系统默认的目录下，false则不存，只在回调中返回图片结果
	 */
	public void takePicture(boolean saveInAlbum);
	
	/**
	 * 从android系统的图库中选取图片，并进行裁剪
	 * @param crop  true则选取后会进入裁剪程序，否则直接返回图片
	 */
	public void pickImage(boolean crop);
	
	/**
	 * 设置摄像头操作结果回调
	 *
	 */
	public void setResultListener(OnResultListener listener);
}
