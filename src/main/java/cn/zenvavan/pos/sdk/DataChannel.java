package cn.zenvavan.pos.sdk;

/**
 * 提供数据透传通道，用于第三方与第三方BP服务交换数据
 *
 */
public interface DataChannel {
	
	public interface ResponseCallback{
		public void onResponse(String json);
		public void onError(String err);
	}
	
	/**
	 * Receives data the BP service pushes on its own, outside any request.
	 */
	public interface OnPushDataListener{
		public void onDataReceived(String data);
	}
	
	/**
	 * 监听BP服务主动推送的数据
	 * @param cb
	 */
	public void setOnPushDataListener(OnPushDataListener cb);
	
	/**
	 * 透传数据到服务提供方（BP服务）
	 * @param request 请求内容，序列化后的json数据
	 * @param cb  回调
	 */
	public void request(String request, ResponseCallback cb);
}
