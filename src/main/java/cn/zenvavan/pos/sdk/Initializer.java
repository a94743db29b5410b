/*
 * The single release hook, destory, shared by the device wrappers that hold service references.
 */
package cn.zenvavan.pos.sdk;

/**
 * A device wrapper that holds resources on the terminal; WeiposImpl.destroy releases them.
 */
public interface Initializer {
	public void destory();
}
