/*
 * Stand-in for the POS terminal (a device): its system service "WeiposService" and each
 * sub-service that the terminal SDK names, plus "WangposWindowService" (window). A test or the
 * example registers them with Robolectric's ShadowServiceManager, as the device would. Each
 * sub-service does the plain thing with what it is given, and what was put before the device
 * (a scanned code, a card, a swiped stripe, a gallery image) is set on its public fields.
 */
package com.jalsafen.standin;

import android.app.Notification;
import android.os.IBinder;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.ServiceManager;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.authorize.IAuthorizeCallback;
import cn.zenvavan.service.authorize.IAuthorizeService;
import cn.zenvavan.service.biz.IBizCallback;
import cn.zenvavan.service.biz.IBizService;
import cn.zenvavan.service.biz.IPushCallback;
import cn.zenvavan.service.bizInvoke.IBizServiceInvokeManager;
import cn.zenvavan.service.bizInvoke.RequestInvoke;
import cn.zenvavan.service.bizInvoke.RequestResult;
import cn.zenvavan.service.bizProvider.IBizProviderService;
import cn.zenvavan.service.led.ILedService;
import cn.zenvavan.service.magnetic.IMagCardService;
import cn.zenvavan.service.nfc.INFCCard;
import cn.zenvavan.service.nfc.INFCService;
import cn.zenvavan.service.nfc.ISniffingCallback;
import cn.zenvavan.service.photo.IPhotograph;
import cn.zenvavan.service.photo.IPhotographCallback;
import cn.zenvavan.service.print.IPrintService;
import cn.zenvavan.service.sam.IPsamService;
import cn.zenvavan.service.sam.SamResult;
import cn.zenvavan.service.scan.IScanCallback;
import cn.zenvavan.service.scan.IScanService;
import cn.zenvavan.service.sonar.ISonarCallback;
import cn.zenvavan.service.sonar.ISonarService;
import cn.zenvavan.service.window.IWindowService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.jalsafen.plugin.utils.KmTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Hands out sub-service binders by name from the services map filled in the constructor. It
 * records what the app asks of the device in public fields, such as spoken text, notifications by
 * id, printed lines and LED states. Inputs such as a scanned code, card tracks or a gallery image
 * come from public fields that a test sets beforehand. Answers go back through callbacks inside
 * the same call, so any callback a sub-service stores must be set before the call that reports
 * through it.
 */
public class Terminal extends IWeiposService.Stub {

    public final String sn;
    public final List<String> spoken = new ArrayList<>();
    public final Map<Integer, Notification> notifications = new HashMap<>();
    public final Map<String, IBinder> services = new LinkedHashMap<>();
    public final Printer printer = new Printer(), latticePrinter = new Printer();
    public final Scanner scanner = new Scanner();
    public final Nfc nfc = new Nfc();
    public final Magnetic magnetic = new Magnetic();
    public final Psam psam = new Psam();
    public final Leds leds = new Leds();
    public final Sonar sonar = new Sonar();
    public final Camera camera;
    public final Authorize authorize = new Authorize();
    public final Providers providers = new Providers();
    public final BizInvoke bizInvoke = new BizInvoke();
    public final DataChannel dataChannel = new DataChannel();
    public final Window window = new Window();

    /**
     * @param sn the terminal's serial number
     * @param photoDir where the camera keeps its photos
     */
    public Terminal(String sn, File photoDir) {
        this.sn = sn;
        camera = new Camera(photoDir);
        services.put("service_print", printer);
        services.put("service_lattice_print", latticePrinter);
        services.put("service_scan", scanner);
        services.put("service_nfc", nfc);
        services.put("service_magnetic", magnetic);
        services.put("service_psam", psam);
        services.put("service_leds", leds);
        services.put("service_sonar", sonar);
        services.put("service_photograph", camera);
        services.put("service_authorize", authorize);
        services.put("service_biz_provider", providers);
        services.put("service_biz_invoke", bizInvoke);
        services.put("service_biz", dataChannel);
    }

    @Override
    public IBinder getService(String name) {
        return services.get(name);
    }

    @Override
    public String getDeviceInfo() {
        return new MerchantApiServer.J().fluentPut("sn", sn).fluentPut("services", services.size()).toJSONString();
    }

    @Override
    public List<String> getSupportServiceList() {
        return new ArrayList<>(services.keySet());
    }

    @Override
    public void notify(int id, Notification notification) {
        notifications.put(id, notification);
    }

    @Override
    public void speech(String text) {
        spoken.add(text);
    }

    /** Keeps each print operation as a line; reports no paper once paper is false. */
    public static class Printer extends IPrintService.Stub {
        public final List<String> printed = new ArrayList<>();
        private final List<String> page = new ArrayList<>();
        public boolean paper = true;
        public double lineSpacing = 1;

        private void print(String line) {
            if (paper) {
                printed.add(line);
            }
        }

        public void printText(String text, int family, int size, int style, int gravity) {
            print(text);
        }

        public void printLatticeText(String text, int family, int size, int style) {
            page.add(text);
        }

        /** Width and height in dots: 12 by 24 a character at SMALL, scaled 1, 1.5, 2 or 3 times. */
        public int[] getTextFontSize(String text, int family, int size, int style) {
            double scale = new double[]{1, 1.5, 2, 3}[size];
            return new int[]{(int) (text.length() * 12 * scale), (int) (24 * scale * lineSpacing)};
        }

        public void printQrCode(String content, int size, int gravity) {
            print("QR " + size + " " + content);
        }

        public void printImage(byte[] image, int gravity) {
            print("IMAGE " + image.length);
        }

        public void startNewLine() {
            print("");
        }

        public void feed(int lines) {
            print("FEED " + lines);
        }

        public void cutting() {
            print("CUT");
        }

        public void goBlackLabel() {
            print("BLACK LABEL");
        }

        public void setLineSpacing(double ratio) {
            lineSpacing = ratio;
        }

        public void checkKeyPress() {
            print("KEY");
        }

        public void submitPrint() {
            page.forEach(this::print);
            page.clear();
        }

        public void writeData(byte[] data, int size) {
            print(new String(data, 0, size, StandardCharsets.UTF_8));
        }

        /** The printer's status byte: 0 ready, 1 out of paper. */
        public int readData(byte[] buffer, int size) {
            buffer[0] = (byte) (paper ? 0 : 1);
            return 1;
        }

        public int checkPrinterState(String action) {
            return paper ? 3 : 1;
        }
    }

    /** Hands back the code before it (result 0), or fails (1) when there is none. */
    public static class Scanner extends IScanService.Stub {
        public String code;

        public void scan(int type, IScanCallback callback) throws RemoteException {
            callback.onResult(code == null ? 1 : 0, code);
        }
    }

    /** Reports a card put to the reader to whoever sniffs. */
    public static class Nfc extends INFCService.Stub {
        private ISniffingCallback sniffing;
        private byte[] card;

        public void sniffing(ISniffingCallback callback) throws RemoteException {
            sniffing = callback;
            putCard(card);
        }

        public void putCard(final byte[] id) throws RemoteException {
            card = id;
            if (id != null && sniffing != null) {
                sniffing.onCardConnected(new INFCCard.Stub() {
                    public byte[] getId() {
                        return id;
                    }
                });
            }
        }
    }

    /** Reads the tracks of the stripe swiped (null: none). */
    public static class Magnetic extends IMagCardService.Stub {
        public String[] tracks;

        public byte[] readCard() {
            return tracks == null ? null : String.join(";", tracks).getBytes(StandardCharsets.UTF_8);
        }

        public String getCardDecodeData() {
            return tracks == null ? null : tracks[1] != null ? tracks[1] : tracks[2];
        }

        public String[] getCardDecodeThreeTrackData() {
            return tracks;
        }
    }

    /** A PSAM card: GET CHALLENGE (INS 0x84) answers random bytes; other commands are not supported. */
    public static class Psam extends IPsamService.Stub {
        public final Set<String> connected = new HashSet<>();

        public void connect(String pkgName) {
            connected.add(pkgName);
        }

        public void disconnect(String pkgName) {
            connected.remove(pkgName);
        }

        public SamResult doCommand(byte[] command) {
            if (connected.isEmpty()) {
                return new SamResult(0x6985, null);
            }
            if (command.length >= 5 && command[1] == (byte) 0x84) {
                byte[] challenge = new byte[command[4]];
                new SecureRandom().nextBytes(challenge);
                return new SamResult(0x9000, challenge);
            }
            return new SamResult(0x6D00, null);
        }
    }

    public static class Leds extends ILedService.Stub {
        public final Map<Integer, Boolean> lights = new HashMap<>();

        public void setLedlightState(int light, boolean show) {
            lights.put(light, show);
        }
    }

    /** Sends back what it is given while it runs (init, resume), nothing while paused or released. */
    public static class Sonar extends ISonarService.Stub {
        private ISonarCallback callback;
        public boolean running;

        public void init(int runType) {
            running = true;
        }

        public void pause() {
            running = false;
        }

        public void resume() {
            running = true;
        }

        public void release() {
            running = false;
        }

        public void send(byte[] data) throws RemoteException {
            if (running && callback != null) {
                callback.onReceive(data);
            }
        }

        public void setSonarCallback(ISonarCallback callback) {
            this.callback = callback;
        }
    }

    /** Takes a photo into a file; picks the gallery's image (cancel, 2, when it has none). */
    public static class Camera extends IPhotograph.Stub {
        private final File dir;
        private IPhotographCallback callback;
        public String gallery;

        Camera(File dir) {
            this.dir = dir;
        }

        public void setCallback(IPhotographCallback callback) {
            this.callback = callback;
        }

        public void takePicture(boolean saveInAlbum) throws RemoteException {
            File photo = new File(dir, "photo-" + System.nanoTime() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(("photo taken at " + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                callback.onResult(0, e.getMessage());
                return;
            }
            callback.onResult(1, photo.getPath());
        }

        public void pickImage(boolean crop) throws RemoteException {
            callback.onResult(gallery == null ? 2 : 1, gallery);
        }
    }

    /** Authorizes the apps in the list last set, answering 1, and refuses others with 0. */
    public static class Authorize extends IAuthorizeService.Stub {
        private IAuthorizeCallback callback;
        public final Set<String> apps = new HashSet<>();

        public void askAuthorize(String appName, String userName, String phone) throws RemoteException {
            callback.getAuthorizeResult(apps.contains(appName) ? 1 : 0);
        }

        public void setAuthorizeApplicationList(String pkg, Map icons, int appId, List<String> list) {
            apps.clear();
            apps.addAll(list);
        }

        public void setAuthorizeCallback(IAuthorizeCallback callback) {
            this.callback = callback;
        }
    }

    /** The service providers installed on the terminal, each a map keyed with ServiceManager.KEY_*. */
    public static class Providers extends IBizProviderService.Stub {
        public final List<Map<String, Object>> providers = new ArrayList<>();
        public final List<String> invoked = new ArrayList<>();
        private final Map<String, cn.zenvavan.service.bizProvider.IEventCallback> callbacks = new HashMap<>();

        public void setEventCallback(String pkgName, cn.zenvavan.service.bizProvider.IEventCallback callback) {
            callbacks.put(pkgName, callback);
        }

        public void getAllServiceProvider(String pkgName, int serviceType) throws RemoteException {
            List<Map<String, Object>> found = new ArrayList<>();
            providers.stream().filter(p -> p.get(ServiceManager.KEY_SERVICE_TYPE).equals(serviceType)).forEach(found::add);
            callbacks.get(pkgName).onGetProviders(found, serviceType);
        }

        public void invokeService(int serviceType, String providerId, Map params, String pkgName, String activity)
                throws RemoteException {
            if (providers.stream().noneMatch(p -> p.get(ServiceManager.KEY_PROVIDER_ID).equals(providerId)
                    && p.get(ServiceManager.KEY_SERVICE_TYPE).equals(serviceType))) {
                callbacks.get(pkgName).onError("no provider " + providerId);
                return;
            }
            invoked.add(providerId + " " + params + " " + activity);
        }

        public void disconnect(String pkgName) {
            callbacks.remove(pkgName);
        }
    }

    /**
     * Routes requests to business providers (bpId). The terminal's own cashier answers "CASH002"
     * requests of the bpIds in cashiers (their cashier keys): it checks the request's sign and
     * answers the trade; it refunds only a trade it paid, once. Requests to another provider wait
     * for its response(token, data).
     */
    public static class BizInvoke extends IBizServiceInvokeManager.Stub {
        public final Map<String, String> cashiers = new HashMap<>();
        public final Set<String> providers = new HashSet<>();
        private final Map<String, cn.zenvavan.service.bizInvoke.IEventCallback> callbacks = new HashMap<>();
        private final Map<String, RequestInvoke> pending = new HashMap<>();
        private final Set<String> subscribed = new HashSet<>();
        private final Set<String> paid = new HashSet<>();

        public RequestResult request(RequestInvoke req) throws RemoteException {
            if (req.sdCode == null || req.bpId == null || req.pkgName == null) {
                return new RequestResult(1, null, "sdCode, bpId and pkgName are required");
            }
            boolean cashier = "CASH002".equals(req.sdCode) && cashiers.containsKey(req.bpId);
            if (!cashier && !providers.contains(req.bpId)) {
                return new RequestResult(3, null, "unknown provider " + req.bpId);
            }
            String token = UUID.randomUUID().toString();
            pending.put(token, req);
            if (cashier) {
                response(token, cashierAnswer(req.params, cashiers.get(req.bpId)).getBytes(StandardCharsets.UTF_8));
            }
            return new RequestResult(0, token, null);
        }

        private String cashierAnswer(String params, String key) {
            JSONObject p = JSON.parseObject(params, Feature.OrderedField);
            String sign = (String) p.remove("sign");
            StringBuilder text = new StringBuilder();
            p.values().forEach(text::append);
            MerchantApiServer.J answer = new MerchantApiServer.J().fluentPut("out_trade_no", p.get("out_trade_no"));
            if (!KmTool.getMD5Str(text + key).equals(sign)) {
                return answer.fluentPut("errCode", "SIGN_ERROR").toJSONString();
            }
            if (!p.containsKey("refund")) {
                paid.add(p.getString("out_trade_no"));
            } else if (!paid.remove(p.getString("out_trade_no"))) {
                return answer.fluentPut("errCode", "TRADE_NOT_FOUND").toJSONString();
            }
            return answer.fluentPut("errCode", "0").fluentPut("trade_status", p.containsKey("refund") ? "REFUND" : "SUCCESS")
                    .fluentPut("total_fee", p.get("total_fee")).toJSONString();
        }

        public int response(String token, byte[] data) throws RemoteException {
            RequestInvoke req = token == null ? null : pending.remove(token);
            if (req == null) {
                return token == null ? 1 : 2;
            }
            cn.zenvavan.service.bizInvoke.IEventCallback cb = callbacks.get(req.pkgName);
            if (cb == null) {
                return 4;
            }
            cb.onResponse(req.sdCode, req.bpId, data);
            return 0;
        }

        public void setEventCallback(String pkgName, cn.zenvavan.service.bizInvoke.IEventCallback callback) {
            callbacks.put(pkgName, callback);
        }

        public boolean isSubscribeService(String sdCode, String bpId) {
            return subscribed.contains(sdCode + "/" + bpId);
        }

        public void subscribeService(String pkgName, String sdCode, String bpId) throws RemoteException {
            boolean known = providers.contains(bpId) || cashiers.containsKey(bpId);
            if (known) {
                subscribed.add(sdCode + "/" + bpId);
            }
            callbacks.get(pkgName).onFinishSubscribeService(known, known ? "subscribed" : "unknown provider " + bpId);
        }
    }

    /** The BP side of the data channel: answers each request with what it got; push() sends data to the app. */
    public static class DataChannel extends IBizService.Stub {
        private final Map<String, IPushCallback> push = new HashMap<>();

        public void request(String pkgName, String request, IBizCallback callback) throws RemoteException {
            if (request == null || request.isEmpty()) {
                callback.onError("empty request");
            } else {
                callback.onResponse(new MerchantApiServer.J().fluentPut("from", pkgName).fluentPut("request", request).toJSONString());
            }
        }

        public void setPushCallback(String pkgName, IPushCallback callback) {
            push.put(pkgName, callback);
        }

        public void push(String pkgName, String data) throws RemoteException {
            IPushCallback cb = push.get(pkgName);
            if (cb != null) {
                cb.onDataReceived(data);
            }
        }
    }

    public static class Window extends IWindowService.Stub {
        public boolean suspendViewVisible;

        public void setSuspendViewVisibility(boolean visible) {
            suspendViewVisible = visible;
        }
    }
}
