/*
 * PCM audio exchange: init selects a RUNTYPE_* mode (record, track or both), send outputs PCM
 * bytes, and OnReceiveListener receives incoming PCM; pause, resume and release control the
 * session.
 */
package cn.zenvavan.pos.sdk;

public interface Sonar {
	
	public final static int RUNTYPE_BOTH = 0;
    public final static int RUNTYPE_RECORD = 1;
    public final static int RUNTYPE_TRACK = 2;
	
	public interface OnReceiveListener{
		public void onReceive(byte[] pcm);
	}
	
	public void init(int runType);
	
	public void release();
    
    public void resume();
    
    public void pause();
	
	public void setOnReceiveListener(OnReceiveListener listener);
	
	public void send(byte[] pcm);
	
}
