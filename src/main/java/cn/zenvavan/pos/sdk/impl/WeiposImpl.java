/*
 * Singleton entry point that connects an app to the device's system service and hands out one
 * object per device feature. init() first looks up "WeiposService" by reflection on
 * android.os.ServiceManager and connects directly; if that fails it binds a service by the
 * OLD_SERVICE_NAME action and connects when the binding callback fires. A launch-finished
 * broadcast and a binder death recipient both re-run init(), while checkWeiposService() re-runs it
 * on demand for the feature classes, which receive this object and read getWeiposService(). Errors
 * from any thread are posted to a main-looper Handler and reach the listener's onError; destroy()
 * releases features, the connection and the receiver.
 */
package cn.zenvavan.pos.sdk.impl;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import cn.zenvavan.pos.sdk.AuthorizationManager;
import cn.zenvavan.pos.sdk.BizServiceInvoker;
import cn.zenvavan.pos.sdk.BizServiceProvider;
import cn.zenvavan.pos.sdk.DataChannel;
import cn.zenvavan.pos.sdk.Initializer;
import cn.zenvavan.pos.sdk.LatticePrinter;
import cn.zenvavan.pos.sdk.LedLightManager;
import cn.zenvavan.pos.sdk.MagneticReader;
import cn.zenvavan.pos.sdk.NFCReader;
import cn.zenvavan.pos.sdk.Photograph;
import cn.zenvavan.pos.sdk.Printer;
import cn.zenvavan.pos.sdk.PsamManager;
import cn.zenvavan.pos.sdk.Scanner;
import cn.zenvavan.pos.sdk.ServiceManager;
import cn.zenvavan.pos.sdk.Sonar;
import cn.zenvavan.pos.sdk.Weipos;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.window.IWindowService;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class WeiposImpl implements Weipos, Handler.Callback {

    /**
     * Name for the direct ServiceManager lookup; OLD_SERVICE_NAME below is the Intent action used
     * by the bindService path when the lookup returns null.
     */
    private static final String SERVICE_NAME = "WeiposService";
    private static final String OLD_SERVICE_NAME = "cn.zenvavan.action.bizservice";

    private Context mContext;
    private String pkgName;
    /**
     * Fields typed Initializer are the ones destroy() can call destory() on; their open methods
     * cast them to the feature interface before returning.
     */
    private Initializer mDataChannelImpl;
    private Scanner mScannerImpl;
    private IWeiposService mIWeiposService;
    private Initializer mPrinterImpl;
    private Initializer mMagneticReader;
    private Sonar mSonar;
    private Initializer mServiceManager;
    private Initializer mPsamManager;
    private Initializer mLatticePrinterImpl;
    private Initializer mBizServiceInvoker;
    private AuthorizationManager mAuthorizationManager;
    private NFCReader mNFCReader;
    private Photograph mPhotograph;
    private LedLightManager mLedLightManager;
    private BizServiceProvider mBizeServiceProvider;

    /**
     * Receives onInitOk after each connection and onError for every message posted by sendInitErr;
     * each init() call replaces it.
     */
    private Weipos.OnInitListener mOnFinishedInitListener;

    //一个单例
    private static WeiposImpl instance = null;

    /**
     * The handler lives on the main looper, so sendInitErr can be called from binder threads while
     * onError still runs on the UI thread.
     */
    private WeiposImpl() {
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Returns the single shared instance, creating it on first call; all state below belongs to
     * that instance.
     */
    public static final Weipos as() {
        if (instance == null) {
            instance = new WeiposImpl();
        }
        return instance;
    }

    public void init(Context context, OnInitListener listener) {
        // Stored before the null check so that the "Context must not be null" error can still
        // reach this listener.
        this.mOnFinishedInitListener = listener;
        if (context == null) {
            sendInitErr("Context 不能为空，请传入正确的参数！");
            return;
        }
        mContext = context.getApplicationContext();

        // Once connected, a repeated call only logs a warning and does not call onInitOk again,
        // although the new listener has already replaced the old one.
        if (state == STATE_CONNECTED) {
            String msg = "weipos服务已经启动！";
            Log.w(tag, msg);
            return;
        }

        pkgName = mContext.getPackageName();
        IBinder service = getServiceByName(SERVICE_NAME);
        Log.d(tag, "find Weipos service:" + service);
        // Decided afresh on every init(); destroy() uses it to choose between unbinding and only
        // unlinking the death recipient.
        isOldVersion = service == null;

        if (service != null) {
            connectedWeiposService(service);
        } else {
            startOldService();
        }
        // The filter field doubles as a registered flag, so the receiver is registered once;
        // innerDestroy() resets it so the next init() registers again.
        if (lauchFinishedIntentFilter == null) {
            //拉起bizservice完成的通知的Intent action
            String ACTION_WANGPOS_LAUNCH_FINISHED = "action.wangpos.LAUNCHFINISHED";
            lauchFinishedIntentFilter = new IntentFilter(ACTION_WANGPOS_LAUNCH_FINISHED);
            mContext.registerReceiver(launchFinishedReceiver, lauchFinishedIntentFilter);
        }
    }

    /**
     * A failure to link the death recipient is only logged, and the connection is still used
     * without restart on death; onInitOk runs on the calling thread, which is the main thread for
     * ServiceConnection callbacks.
     */
    private void connectedWeiposService(IBinder service) {
        try {
            service.linkToDeath(mDeathRecipient, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mIWeiposService = IWeiposService.Stub.asInterface(service);
        state = mIWeiposService != null ? STATE_CONNECTED : STATE_DISCONNECTED;
        if (mOnFinishedInitListener != null) mOnFinishedInitListener.onInitOk();
    }

    /**
     * android.os.ServiceManager is a hidden platform class, so it is reached by reflection; any
     * reflective failure is logged and yields null, which init() treats as "service absent" and
     * falls back to binding.
     */
    private IBinder getServiceByName(String name) {
        IBinder service = null;
        try {
            Class<?> smcls = Class.forName("android.os.ServiceManager");
            Class<?>[] parameterTypes = new Class[]{String.class};
            Method method = smcls.getMethod("getService", parameterTypes);
            Object ret = method.invoke(null, name);
            service = (IBinder) ret;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return service;
    }

    private IntentFilter lauchFinishedIntentFilter = null;
    /**
     * Re-runs init() when the service announces that launching has finished; init() converts the
     * receiving context to the application context.
     */
    private BroadcastReceiver launchFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String ACTION_WANGPOS_LAUNCH_FINISHED = "action.wangpos.LAUNCHFINISHED";
            if (ACTION_WANGPOS_LAUNCH_FINISHED.equals(intent.getAction())) {
                init(context, mOnFinishedInitListener);
            }
        }
    };

    /**
     * STATE_CONNECTTING is only set by the bindService path, between bindService and
     * onServiceConnected.
     */
    static final int STATE_DISCONNECTED = 0;
    static final int STATE_CONNECTTING = 1;
    static final int STATE_CONNECTED = 2;

    private int state = STATE_DISCONNECTED;
    private boolean isOldVersion = false;

    /**
     * Binds only on the fallback path and only while not connected; a call while still connecting
     * binds again with the same ServiceConnection.
     */
    private void startOldService() {
        if (isOldVersion) {
            try {
                if (state == STATE_DISCONNECTED || state == STATE_CONNECTTING) {
                    Intent it = new Intent(OLD_SERVICE_NAME);
                    mContext.bindService(it, mConnection, Context.BIND_AUTO_CREATE);
                    state = STATE_CONNECTTING;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Any failure from bindService, such as a SecurityException, is reported to
                // onError instead of propagating.
                sendInitErr(e.getMessage());
            }
        }
    }

    /**
     * Message what = 0 carries the error text; handleMessage treats every message as an error
     * string.
     */
    void sendInitErr(String err) {
        mHandler.sendMessage(mHandler.obtainMessage(0, err));
    }

    public static final String ERR_NOT_SUPPORT = "不支持此能力！";

    /**
     * Features are destroyed first, while the service is still reachable, then the connection is
     * released and finally innerDestroy() drops all references.
     */
    public void destroy() {
        Log.d(tag, "Weipos Destroy!");
        if (mDataChannelImpl != null) mDataChannelImpl.destory();
        if (mPrinterImpl != null) mPrinterImpl.destory();
        if (mMagneticReader != null) mMagneticReader.destory();
        if (mPsamManager != null) mPsamManager.destory();
        if (mBizServiceInvoker != null) mBizServiceInvoker.destory();
        // Only the bindService path holds a connection to unbind; the direct lookup only unlinks
        // its death recipient, so a later death does not init a destroyed SDK again.
        if (isOldVersion) {
            try {
                // Unbinding is skipped unless the binding has completed.
                if (state == STATE_CONNECTED) {
                    mContext.unbindService(mConnection);
                    mIWeiposService.asBinder().unlinkToDeath(mDeathRecipient, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mIWeiposService != null) {
            try {
                mIWeiposService.asBinder().unlinkToDeath(mDeathRecipient, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        innerDestroy();
        state = STATE_DISCONNECTED;
    }

    /**
     * Clears the feature objects so that open methods create new ones after reconnecting; the
     * authorization, photograph, LED and lattice printer objects are not cleared here and are
     * returned again.
     */
    private void innerDestroy() {
        mServiceManager = null;
        mDataChannelImpl = null;
        mScannerImpl = null;
        mPrinterImpl = null;
        mSonar = null;
        this.mNFCReader = null;
        mMagneticReader = null;
        mIWeiposService = null;
        mOnFinishedInitListener = null;
        mPsamManager = null;
        mBizServiceInvoker = null;
        mBizeServiceProvider = null;

        lauchFinishedIntentFilter = null;
        state = STATE_DISCONNECTED;
        try {
            // Wrapped because Android throws IllegalArgumentException when the receiver is not
            // registered, as on a second teardown.
            mContext.unregisterReceiver(launchFinishedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String tag = "Weipos_SDK";

    public static final String ERR_NO_SERVICE = "Weipos服务未完成初始化，请稍后重试！";

    /**
     * Each open method creates its implementation on first use, passing this instance, and returns
     * the same object until innerDestroy() clears the field; the constructors may throw
     * DeviceStatusException.
     */
    @Override
    public Printer openPrinter() throws DeviceStatusException {
        if (mPrinterImpl == null) {
            mPrinterImpl = new PrinterImpl(this);
        }
        return (Printer) mPrinterImpl;
    }

    @Override
    public Scanner openScanner() throws DeviceStatusException {
        if (mScannerImpl == null) {
            mScannerImpl = new ScannerImpl(this);
        }
        return mScannerImpl;
    }

    @Override
    public DataChannel openDataChannel() throws DeviceStatusException {
        if (mDataChannelImpl == null) {
            mDataChannelImpl = new DataChannelImpl(this);
        }
        return (DataChannel) mDataChannelImpl;
    }

    /**
     * Null before the first connection and after any teardown; feature classes should call
     * checkWeiposService() before using it.
     */
    public IWeiposService getWeiposService() {
        return mIWeiposService;
    }

    /**
     * True only when a stub exists and its binder is both alive and answers a ping; pingBinder
     * fails once the service process has died.
     */
    public boolean isInit() {
        return mIWeiposService != null
                && mIWeiposService.asBinder() != null
                && mIWeiposService.asBinder().isBinderAlive()
                && mIWeiposService.asBinder().pingBinder();
    }

    /**
     * When the link is down, init() is re-run synchronously. On the direct path the lookup
     * connects at once, so the call returns true; on the bindService path the connection arrives
     * later through mConnection, so this call returns false and a later one succeeds. If init()
     * was never called, mContext is null, init() reports an error and false is returned.
     */
    public boolean checkWeiposService() {
        if (!isInit()) {
            state = STATE_DISCONNECTED;
            init(mContext, this.mOnFinishedInitListener);
            return isInit();
        } else {
            return true;
        }
    }

    public String getPkgName() {
        return pkgName;
    }

    @Override
    public Sonar openSonar() throws DeviceStatusException {
        if (mSonar == null) {
            mSonar = new SonarImpl(this);
        }
        return mSonar;
    }

    /**
     * Returns 0 for every field; the service is not queried.
     */
    @Override
    public int getWeiposStatus(int field) {
        return 0;
    }

    @Override
    public NFCReader openNFCReader() throws DeviceStatusException {
        if (mNFCReader == null) {
            mNFCReader = new NFCReaderImpl(this);
        }
        return mNFCReader;
    }

    @Override
    public MagneticReader openMagneticReader() throws DeviceStatusException {
        if (mMagneticReader == null) {
            mMagneticReader = new MagneticReaderImpl(this);
        }
        return (MagneticReader) mMagneticReader;
    }

    @Override
    public AuthorizationManager openAuthorizationManager() throws DeviceStatusException {
        if (mAuthorizationManager == null) {
            mAuthorizationManager = new AuthorizationManagerImp(this);
        }
        return mAuthorizationManager;
    }

    @Override
    public ServiceManager openServiceManager() throws DeviceStatusException {
        if (mServiceManager == null) {
            mServiceManager = new ServiceManagerImpl(this);
        }
        return (ServiceManager) mServiceManager;
    }

    /**
     * Does not reconnect: returns null while no service stub is held, and turns a RemoteException
     * into DeviceStatusException.
     */
    @Override
    public String getDeviceInfo() throws DeviceStatusException {
        if (mIWeiposService != null) {
            try {
                return mIWeiposService.getDeviceInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new DeviceStatusException(e.getMessage());
            }
        }
        return null;
    }

    private Handler mHandler = null;

    @Override
    public boolean handleMessage(Message msg) {
        if (mOnFinishedInitListener != null)
            mOnFinishedInitListener.onError((String) msg.obj);
        return false;
    }

    @Override
    public void setOnInitListener(OnInitListener listener) {
        this.mOnFinishedInitListener = listener;
    }

    @Override
    public PsamManager openPsamManager() throws DeviceStatusException {
        if (mPsamManager == null) {
            mPsamManager = new PsamManagerImpl(this);
        }
        return (PsamManager) mPsamManager;
    }

    @Override
    public Photograph openPhotograph() throws DeviceStatusException {
        if (mPhotograph == null) {
            mPhotograph = new PhotographImpl(this);
        }
        return mPhotograph;
    }

    @Override
    public LedLightManager openLedLightManager() throws DeviceStatusException {
        if (mLedLightManager == null) {
            mLedLightManager = new LedLightManagerImpl(this);
        }
        return mLedLightManager;
    }

    /**
     * Needs no connection: true only when both device nodes exist on the filesystem.
     */
    public static final boolean IsWeiposDevice() {
        File f = new File("/dev/ttyS3");
        File mcu = new File("/dev/isp_mcu");
        return f.exists() && mcu.exists();
    }

    @Override
    public void notify(int id, Notification notification) throws DeviceStatusException {
        // A null notification is reported through onError rather than thrown, and nothing is sent.
        if (notification == null) {
            sendInitErr("通知不能为null！");
            return;
        }
        if (checkWeiposService()) {
            try {
                mIWeiposService.notify(id, notification);
            } catch (RemoteException e) {
                e.printStackTrace();
                sendInitErr(e.getMessage());
            }
        }
    }

    /**
     * Used only by the bindService path; a disconnect tears everything down without rebinding, and
     * the next checkWeiposService() call starts a new init().
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder iservice) {
            connectedWeiposService(iservice);
        }

        public void onServiceDisconnected(ComponentName className) {
            innerDestroy();
        }
    };

    /**
     * Runs on a binder thread when the directly looked-up service process dies; it clears all
     * state and reconnects using the stored context.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e(tag, "binderDied!restart bind Service!");
            innerDestroy();
            init(mContext, mOnFinishedInitListener);
        }
    };

    private static final String WINDOW_SERVICE_NAME = "WangposWindowService";

    @Override
    public void speech(String content) {
        if (checkWeiposService()) {
            try {
                // Blank or null text is skipped without an error, after the connection check has
                // already run.
                if (content != null && content.trim().length() > 0) {
                    mIWeiposService.speech(content);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                sendInitErr(e.getMessage());
            }
        }
    }

    /**
     * Looks up a separate window service by name on every call, independent of the main
     * connection; a missing service or remote failure is only logged.
     */
    @Override
    public void setSuspendViewVisibility(boolean isVisible) {
        IBinder iBinder = getServiceByName(WINDOW_SERVICE_NAME);
        if (iBinder != null) {
            try {
                IWindowService iws = IWindowService.Stub.asInterface(iBinder);
                iws.setSuspendViewVisibility(isVisible);
            } catch (RemoteException e) {
                Log.e(tag, String.valueOf(e.getMessage()));
            }
        } else Log.w(tag, ERR_NOT_SUPPORT);
    }

    @Override
    public LatticePrinter openLatticePrinter() throws DeviceStatusException {
        if (mLatticePrinterImpl == null) {
            mLatticePrinterImpl = new LatticePrinterImpl(this);
        }
        return (LatticePrinter) mLatticePrinterImpl;
    }

    @Override
    public BizServiceProvider openBizServiceProvider() throws DeviceStatusException {
        if (mBizeServiceProvider == null) {
            mBizeServiceProvider = new BizServiceProviderImpl(this);
        }
        return mBizeServiceProvider;
    }

    @Override
    public BizServiceInvoker openBizServiceInvoker() throws DeviceStatusException {
        if (mBizServiceInvoker == null) {
            mBizServiceInvoker = new BizServiceInvokerImpl(this);
        }
        return (BizServiceInvoker) mBizServiceInvoker;
    }

    @Override
    public List<String> getSupportServiceList() {
        // Returns null when not connected or when the remote call throws; both Error and Exception
        // are reported to onError instead of crashing the caller.
        if (checkWeiposService()) {
            try {
                return mIWeiposService.getSupportServiceList();
            } catch (Error e) {
                e.printStackTrace();
                sendInitErr(e.getMessage());
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                sendInitErr(e.getMessage());
                return null;
            }
        }
        return null;
    }

    @Override
    public Object openService(String zenvavanServiceName) {

        Object service = null;

        if (zenvavanServiceName != null && zenvavanServiceName.length() > 0) {
            if (zenvavanServiceName.equals("service_authorize")) {
                service = openAuthorizationManager();
            } else if (zenvavanServiceName.equals("service_biz_invoke")) {
                service = openBizServiceInvoker();
            } else if (zenvavanServiceName.equals("service_biz_invoke")) {
                service = openBizServiceProvider();
            } else if (zenvavanServiceName.equals("service_biz")) {
                service = openDataChannel();
            } else if (zenvavanServiceName.equals("service_lattice_print")) {
                service = openLatticePrinter();
            } else if (zenvavanServiceName.equals("service_leds")) {
                service = openLedLightManager();
            } else if (zenvavanServiceName.equals("service_magnetic")) {
                service = openMagneticReader();
            } else if (zenvavanServiceName.equals("service_nfc")) {
                service = openNFCReader();
            } else if (zenvavanServiceName.equals("service_photograph")) {
                service = openPhotograph();
            } else if (zenvavanServiceName.equals("service_print")) {
                service = openPrinter();
            } else if (zenvavanServiceName.equals("service_psam")) {
                service = openPsamManager();
            } else if (zenvavanServiceName.equals("service_scan")) {
                service = openScanner();
            } else if (zenvavanServiceName.equals("service_biz_provider")) {
                service = openServiceManager();
            } else if (zenvavanServiceName.equals(SonarImpl.SERVICE_NAME)) {
                service = openSonar();
            }
        }
        return service;
    }
}
