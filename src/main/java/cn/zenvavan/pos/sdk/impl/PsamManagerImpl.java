/*
 * Wraps the remote PSAM service. Construction looks up its binder, wraps it and calls connect with
 * the app's package name. doCommand sends one command buffer and returns the service's SamResult,
 * and destory sends disconnect for the same package. checkSelf revives a dead proxy by rerunning
 * init, which calls connect again.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.IBinder;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.Initializer;
import cn.zenvavan.pos.sdk.PsamManager;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.sam.IPsamService;
import cn.zenvavan.service.sam.SamResult;

class PsamManagerImpl implements Initializer, PsamManager{
	
	static final String SERVICE_NAME = "service_psam";
	private WeiposImpl parent;
	
	private IPsamService mIPsamService;
	
	
	PsamManagerImpl(WeiposImpl parent) throws DeviceStatusException {
		this.parent = parent;
		if(parent.checkWeiposService()){
			init();
		}
	}
	
	private void init(){
		IWeiposService mIWeiposService = this.parent.getWeiposService();
		try {
			IBinder binder = mIWeiposService.getService(SERVICE_NAME);
			if (binder != null) {
				mIPsamService = IPsamService.Stub
						.asInterface(binder);
				mIPsamService.connect(parent.getPkgName());
			}else {
				parent.sendInitErr("不支持此能力！");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}		
	}
	
	private void checkSelf(){
		if(mIPsamService!=null){
			IBinder b = mIPsamService.asBinder();
			if(b.isBinderAlive() && b.pingBinder()){
				return;
			}
		}
		mIPsamService=null;
		init();		
	}

	@Override
	public void destory() {
		if(parent.checkWeiposService()){
			if(mIPsamService!=null){
				try {
					mIPsamService.disconnect(parent.getPkgName());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}			
	}

	@Override
	public SamResult doCommand(byte[] command) {
		if(parent.checkWeiposService()){
			if(mIPsamService!=null && command!=null){
				try {
					checkSelf();
					return mIPsamService.doCommand(command);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}		
		return null;
	}
}
