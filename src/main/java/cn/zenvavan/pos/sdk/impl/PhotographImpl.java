/*
 * Runs camera capture and gallery picking through the remote photograph service and delivers the
 * resulting image bytes to the app on the main thread. init looks up the service binder, creates a
 * main-looper handler and registers one binder callback. takePicture and pickImage first revive a
 * dead proxy through checkSelf and then forward the request. When the service reports a result,
 * the callback reads the returned file into memory, deletes it and posts bytes or an error text.
 * handleMessage then unpacks that message for the result listener.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.Photograph;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.photo.IPhotograph;
import cn.zenvavan.service.photo.IPhotographCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.util.ByteArrayBuffer;

class PhotographImpl implements Photograph, Handler.Callback {
	private WeiposImpl parent;	
	private Handler mHandler = null;
	private IPhotograph mIPhotograph;
	private OnResultListener mOnResultListener;
	static final String SERVICE_NAME = "service_photograph";
	
	protected PhotographImpl(WeiposImpl parent) throws DeviceStatusException {
		this.parent = parent;
		if(parent.checkWeiposService()){
			init();
		}
	}
	
	private void init() throws DeviceStatusException{
		IWeiposService mIWeiposService = parent.getWeiposService();
		IBinder binder;
		try {
			binder = mIWeiposService.getService(SERVICE_NAME);
			if (binder != null) {
				mIPhotograph = IPhotograph.Stub
						.asInterface(binder);
				mHandler = null;
				// The handler exists before setCallback registers the callback, so a result
				// arriving right away finds mHandler non-null instead of being dropped.
				mHandler = new Handler(Looper.getMainLooper(), PhotographImpl.this);
				mIPhotograph.setCallback(mIPhotographCallbackImpl);
			}else {
				parent.sendInitErr("不支持此能力！");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}		
	}
	
	/**
	 * Reconnects when the cached proxy is null, dead or unresponsive by clearing it and rerunning
	 * init, which fetches a new binder and registers the callback again. If init gets no binder,
	 * mIPhotograph stays null, which is why callers test it again after this call.
	 */
	private void checkSelf(){
		if(mIPhotograph!=null){
			IBinder b = mIPhotograph.asBinder();
			if(b.isBinderAlive() && b.pingBinder()){
				return;
			}
		}
		mIPhotograph=null;
		init();		
	}

	@Override
	public void takePicture(boolean isCrop) {
		// Nothing happens when the parent check fails or no proxy was obtained earlier; checkSelf
		// is reached only for a proxy that once existed.
		if(parent.checkWeiposService()){
			if(mIPhotograph!=null){
				try {
					checkSelf();
					if(mIPhotograph!=null) mIPhotograph.takePicture(isCrop);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}		
		}
	}
	
	@Override
	public void setResultListener(OnResultListener listener) {
		this.mOnResultListener = listener;	
	}
	
	@Override
	public void pickImage(boolean isCrop) {
		if(parent.checkWeiposService()){
			if(mIPhotograph!=null){
				try {
					checkSelf();
					if(mIPhotograph!=null) mIPhotograph.pickImage(isCrop);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}		
		}		
	}

	/**
	 * arg1 is the result code. obj is either image bytes or error text, so at most one of data and
	 * err is set. Both stay null when obj was null, for example a non-OK code with a null path.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if(mOnResultListener!=null){
			String err = null;
			byte[] data = null;
			if(msg.obj instanceof byte[]){
				data = (byte[])msg.obj;
			}else if(msg.obj instanceof String){
				err  = (String) msg.obj; 
			}
			mOnResultListener.onResult(msg.arg1, data, err);
		}
		return false;
	}
	
	class IPhotographCallbackImpl extends IPhotographCallback.Stub{
		@Override
		public void onResult(int result, String filepath) throws RemoteException {
			if(mHandler!=null){
				Message msg = mHandler.obtainMessage(0);
				msg.arg1 = result;
				// RESULT_OK means success with a file path. Any other code passes filepath through
				// as the error text.
				if(result==RESULT_OK){
					if(filepath!=null){
						File file = new File(filepath);
						if(file.exists()){
							// The file is read in 1024-byte chunks. If reading fails, the
							// listener gets RESULT_ERR with a message in place of data.
							ByteArrayBuffer bab = new ByteArrayBuffer(0);
				            FileInputStream fis = null;
				            try {
				                fis = new FileInputStream(file);
				                byte[] buffer = new byte[1024];
				                int len = 0;
				                while ((len = fis.read(buffer)) > 0) {
				                    bab.append(buffer, 0, len);
				                }
				                buffer = null;
				                msg.obj = bab.toByteArray();
				                bab = null;
				                
				            } catch (Exception e) {
				                e.printStackTrace();
				                msg.arg1 = RESULT_ERR;
				                msg.obj = "照片读取失败！";
				            } finally {
				                if (fis != null) {
				                    try {
				                        fis.close();
				                    } catch (IOException e1) {e1.printStackTrace();}
				                }
				                fis = null;
				                // The photo file is deleted whether reading succeeded or failed,
				                // once its bytes are in memory or the error is recorded.
				                file.delete();
				            }
						}else{
							// A missing file or a null path turns a success into RESULT_ERR, with a
							// message in place of data.
							msg.arg1 = RESULT_ERR;
							msg.obj = "照片文件不存在！";
						}
					}else{
						msg.arg1 = RESULT_ERR;
						msg.obj = "照片保存失败！";
					}
				}else{
					msg.obj = filepath;
				}								
				
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Field initialisers run before the constructor body calls init, so setCallback is never
	 * handed a null callback.
	 */
	private IPhotographCallbackImpl mIPhotographCallbackImpl  = new IPhotographCallbackImpl();
	
	
}
