/*
 * Declares the authorization API: register an app's icon and list, request authorization for a
 * user and phone, and receive an int result through a callback.
 */
package cn.zenvavan.pos.sdk;

import android.graphics.Bitmap;

import java.util.List;

public interface AuthorizationManager {
	
	public interface AuthorizeCallback{
		public void getAuthorizeResult(int result);
	}
	
	public void setAuthorizeApplicationList(String pkg, Bitmap bitmap, int appId, List<String> list);
	
	public void setAuthorizeCallback(AuthorizeCallback cb);
	
	public void requestAuthorize(String pkg, String user, String phone);
}
