/*
 * Defines how a business-service provider returns its result to the requester, with the request
 * token identifying which request the data belongs to.
 */
package cn.zenvavan.pos.sdk;

public interface BizServiceProvider {
	
	/**
	 * Key names under which a request's sdCode, bpId, token, parameters and sequence number are
	 * carried.
	 */
	public static final String KEY_REQ_SDCODE = "sdCode";
	public static final String KEY_REQ_BPID = "bpId";
	public static final String KEY_REQ_TOKEN = "requestToken";
	public static final String KEY_REQ_PARAMS = "requestParams";
	public static final String KEY_SEQ_NO = "seqNo";
	
	/**
	 * Codes response returns; RESP_NONE lies outside the success and error values.
	 */
	public static final int RESP_NONE = -1;
	public static final int RESP_SUCCESS = 0;
	public static final int RESP_ERR_NO_TOKEN = 1;
	public static final int RESP_ERR_INVAILD_TOKEN = 2;
	public static final int RESP_ERR_NO_SERVICE = 3;
	public static final int RESP_ERR_NO_CALLBACK = 4;
	public static final int RESP_ERR_CALLBACK_DISCONNECT = 5;
	public static final int RESP_ERR_INVAILD_PARAM = 6;	
	
	/**
	 * 当某个业务提供方处理完请求后，或者失败后通过此回调将数据传回请求方
	 * @param token
	 * @param data
	 * @return 
	 */
	public int response(String token, byte[] data);
	
}
