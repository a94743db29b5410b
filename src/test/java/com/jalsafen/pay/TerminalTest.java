/*
 * Drives the Weipos SDK (WeiposImpl) against a Terminal object that Robolectric's
 * ShadowServiceManager publishes under the "WeiposService" and "WangposWindowService" names. Each
 * test builds a fresh terminal, registers it and calls init with a listener that, like every other
 * callback here, appends one string to events. The test then opens device wrappers, calls them,
 * and compares either the terminal's public fields or the ordered events list. Most callbacks are
 * checked only after idle() drains the main looper. The init "ok" is asserted at once, so with the
 * terminal registered it arrives before init returns.
 */
package com.jalsafen.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.AuthorizationManager;
import cn.zenvavan.pos.sdk.BizServiceInvoker;
import cn.zenvavan.pos.sdk.BizServiceProvider;
import cn.zenvavan.pos.sdk.DataChannel;
import cn.zenvavan.pos.sdk.IPrint;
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
import cn.zenvavan.pos.sdk.impl.WeiposImpl;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.bizInvoke.RequestInvoke;
import cn.zenvavan.service.bizInvoke.RequestResult;
import cn.zenvavan.service.sam.SamResult;
import cn.zenvavan.service.window.IWindowService;

import com.jalsafen.standin.Terminal;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowServiceManager;

public class TerminalTest extends StandInTest {

    /**
     * Rebuilt before every test; the tests set its public fields as device input (scanner code,
     * card tracks, providers, services map) and read others as output (printed lines, spoken
     * phrases, notifications).
     */
    private Terminal terminal;
    /**
     * The object returned by WeiposImpl.as(); init and destroy are called on it directly, and
     * after destroy getDeviceInfo is expected to give null.
     */
    private Weipos weipos;
    /**
     * Every listener below appends one string here, so one equality check covers the content and
     * the order of all callbacks; with the terminal registered its first entry is init's "ok".
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Shared by every init call, so calling init a second time in one test adds a second "ok" (see
     * psamLedAndSonar), and service errors reported through onError show up as "error <message>".
     */
    private final Weipos.OnInitListener initListener = new Weipos.OnInitListener() {
        public void onInitOk() {
            events.add("ok");
        }

        public void onError(String err) {
            events.add("error " + err);
        }
    };

    @Before
    public void startTerminal() {
        // The cache directory is also where photo files are written; the photo test checks that
        // none named "photo-" are left there.
        terminal = new Terminal("SN0001", app.getCacheDir());
        weipos = WeiposImpl.as();
    }

    /** The device's part: its system services are there before the app starts. */
    private void registerTerminal() {
        // Both binders must be published before init, since init looks the terminal up by these
        // names; initWithoutTheTerminalReportsAnError shows init without them.
        ShadowServiceManager.addBinderService("WeiposService", IWeiposService.class, terminal);
        ShadowServiceManager.addBinderService("WangposWindowService", IWindowService.class, terminal.window);
        weipos.init(app, initListener);
    }

    private void idle() {
        // Runs every task queued on Robolectric's paused main looper, so callbacks the SDK posted
        // there reach their listeners before the assertions that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A sub-service in the terminal's own process, reached through a binder that dies with it. */
    private static class Remote extends Binder {
        private final IBinder service;
        /**
         * Set from the test thread while binder calls may read it, hence volatile; once true, both
         * liveness checks report false, while transactions are still forwarded.
         */
        private volatile boolean dead;

        Remote(IBinder service) {
            this.service = service;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // A null local interface makes Android's asInterface build a proxy, so calls go
            // through transact and onTransact instead of reaching the wrapped service object
            // directly.
            return null;
        }

        @Override
        public boolean isBinderAlive() {
            return !dead;
        }

        @Override
        public boolean pingBinder() {
            return !dead;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Passes code, data, reply and flags unchanged to the wrapped service, so a Remote
            // differs from the service only in how it reports being alive.
            return service.transact(code, data, reply, flags);
        }
    }

    @Test
    public void deadServicesAreLookedUpAgainOrReportedMissing() {
        // These four names are removed from the terminal after the simulated death; the sonar is
        // wrapped as well but gets a fresh Terminal.Sonar in its place.
        List<String> missing = Arrays.asList("service_authorize", "service_photograph", "service_biz_provider", "service_scan");
        List<Remote> remotes = new ArrayList<>();
        // Replacing values of existing keys while iterating the key set changes no structure of
        // the map, so the loop can wrap the chosen entries in place.
        for (String name : terminal.services.keySet()) {
            if (missing.contains(name) || name.equals("service_sonar")) {
                remotes.add(new Remote(terminal.services.get(name)));
                terminal.services.put(name, remotes.get(remotes.size() - 1));
            }
        }
        // Registration comes after the wrapping so that init and the open calls below receive the
        // Remote binders rather than the raw services.
        registerTerminal();
        AuthorizationManager auth = weipos.openAuthorizationManager();
        Photograph camera = weipos.openPhotograph();
        ServiceManager manager = weipos.openServiceManager();
        Scanner scanner = weipos.openScanner();
        Sonar sonar = weipos.openSonar();
        sonar.setOnReceiveListener(pcm -> events.add("pcm " + pcm.length));
        // The terminal's process dies; of these services it has brought back only the sonar so far.
        remotes.forEach(r -> r.dead = true);
        // Removing from keySet() removes the entries from the map itself, so a later lookup by any
        // of these names finds nothing.
        terminal.services.keySet().removeAll(missing);
        terminal.services.put("service_sonar", new Terminal.Sonar());

        // Each of these calls meets a dead binder; the test expects the SDK to look the service up
        // again, which fails for the four removed names and succeeds for the replaced sonar.
        auth.requestAuthorize("Front desk", "Wang", "13800000000");
        camera.takePicture(false);
        manager.getAllServiceProvider(ServiceManager.SERVICE_TYPE_PAYMENT);
        scanner.scan(Scanner.TYPE_QR, (result, data) -> events.add(result + " " + data));
        sonar.init(Sonar.RUNTYPE_BOTH);
        sonar.send(new byte[16]);
        idle();
        // The error string uses the init listener's "error " prefix, since the failed lookups are
        // expected to be reported through that listener's onError.
        String err = "error " + WeiposImpl.ERR_NOT_SUPPORT;
        // Expected: init's "ok", four ERR_NOT_SUPPORT errors in call order (authorize, photograph,
        // provider list, scan), then "pcm 16" from the new sonar through the listener set before
        // the death.
        assertEquals(Arrays.asList("ok", err, err, err, err, "pcm 16"), events);
    }

    @Test
    public void initReachesTheTerminalAndItsDeviceServices() {
        registerTerminal();
        // Checked without idle(), so the "ok" must already be recorded when init returns.
        assertEquals(Arrays.asList("ok"), events);
        assertTrue(weipos.getDeviceInfo().contains("SN0001"));
        weipos.speech("收款成功");
        // A blank phrase is expected not to reach the terminal: spoken holds only the first
        // phrase.
        weipos.speech(" ");
        assertEquals(Arrays.asList("收款成功"), terminal.spoken);
        Notification n = new Notification();
        weipos.notify(7, n);
        // The terminal keeps each notification under the id it was posted with, here 7.
        assertEquals(n, terminal.notifications.get(7));
        weipos.setSuspendViewVisibility(true);
        assertTrue(terminal.window.suspendViewVisible);
        assertTrue(weipos.getSupportServiceList().contains("service_print"));
        weipos.destroy();
        // After destroy the SDK no longer answers device queries, so getDeviceInfo gives null.
        assertNull(weipos.getDeviceInfo());
    }

    @Test
    public void initWithoutTheTerminalReportsAnError() {
        // Another device: no "WeiposService", so the old action service is bound, which Android refuses.
        ShadowServiceManager.setServiceAvailability("WeiposService", false);
        weipos.init(app, initListener);
        // The failure is expected only after the looper runs, as a single listener error.
        idle();
        // One event only: no "ok" comes before the error.
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("error Service Intent must be explicit"));
    }

    @Test
    public void openServiceMapsNamesToWrappers() {
        registerTerminal();
        assertTrue(weipos.openService("service_print") instanceof Printer);
        assertTrue(weipos.openService("service_lattice_print") instanceof LatticePrinter);
        assertTrue(weipos.openService("service_biz") instanceof DataChannel);
        assertTrue(weipos.openService("service_biz_invoke") instanceof BizServiceInvoker);
        assertTrue(weipos.openService("service_biz_provider") instanceof ServiceManager);
        assertTrue(weipos.openService("service_sonar") instanceof Sonar);
        assertTrue(weipos.openService("service_leds") instanceof LedLightManager);
        // Service names are matched exactly, so the upper-case form and the empty name both give
        // null rather than a wrapper.
        assertNull(weipos.openService("SERVICE_PRINT"));
        assertNull(weipos.openService(""));
    }

    @Test
    public void printersPrintAndReportTheirState() {
        registerTerminal();
        Printer printer = weipos.openPrinter();
        printer.setOnEventListener((what, error) -> events.add(what + " " + error));
        printer.printText("Receipt", Printer.FontFamily.SONG, Printer.FontSize.MEDIUM, Printer.FontStyle.NORMAL, IPrint.Gravity.CENTER);
        printer.printQrCode("http://pay/1", 200, IPrint.Gravity.CENTER);
        printer.printImage(new byte[]{1, 2, 3}, IPrint.Gravity.LEFT);
        printer.writeData("raw".getBytes(), 3);
        printer.feed(2);
        printer.goBlackLabel();
        printer.cutting();
        // Each print call is expected to add one entry to terminal.printer.printed, in call order:
        // text as given, a QR code as "QR <size> <content>", an image by its byte length, raw
        // bytes as text, then markers for feed, black label and cut.
        assertEquals(Arrays.asList("Receipt", "QR 200 http://pay/1", "IMAGE 3", "raw", "FEED 2", "BLACK LABEL", "CUT"),
                terminal.printer.printed);
        // checkPrinterState reports through the event listener, passing its argument back as the
        // second value; turning paper off between the two calls makes the second report
        // EVENT_NO_PAPER instead of EVENT_OK.
        printer.checkPrinterState("before");
        terminal.printer.paper = false;
        printer.checkPrinterState("after");
        byte[] status = new byte[1];
        // With paper off, readData is expected to return a count of 1 and put 1 in the first byte.
        assertEquals(1, printer.readData(status, 1));
        assertEquals(1, status[0]);
        // All-null arguments are expected to print nothing and to report event 0 with a message
        // followed by a space, seen only after idle().
        printer.printText(null, null, null, null, null);
        idle();
        assertEquals(Arrays.asList("ok", IPrint.EVENT_OK + " before", IPrint.EVENT_NO_PAPER + " after", "0 打印内容为空！ "), events);

        LatticePrinter lattice = weipos.openLatticePrinter();
        lattice.printText("Line 1", LatticePrinter.FontFamily.SONG, LatticePrinter.FontSize.SMALL, LatticePrinter.FontStyle.BOLD);
        // Lattice text is buffered: nothing reaches printed until submitPrint.
        assertTrue(terminal.latticePrinter.printed.isEmpty());
        lattice.submitPrint();
        assertEquals(Arrays.asList("Line 1"), terminal.latticePrinter.printed);
        lattice.setLineSpacing(1.5);
        // Two characters at LARGE size are expected to measure {48, 72}.
        assertArrayEquals(new int[]{48, 72}, lattice.getTextFontSize("ab", LatticePrinter.FontFamily.SONG,
                LatticePrinter.FontSize.LARGE, LatticePrinter.FontStyle.NORMAL));
    }

    @Test
    public void readersHandBackWhatIsPutBeforeThem() throws Exception {
        registerTerminal();
        Scanner scanner = weipos.openScanner();
        // The scanner answers each scan with whatever code is set when the scan is made: a set
        // code gives result 0 with that code, a null one gives result 1 with null.
        terminal.scanner.code = "6901234567890";
        scanner.scan(Scanner.TYPE_BAR, (result, data) -> events.add(result + " " + data));
        terminal.scanner.code = null;
        scanner.scan(Scanner.TYPE_QR, (result, data) -> events.add(result + " " + data));

        NFCReader nfc = weipos.openNFCReader();
        // sniffing only registers the listener; the card appears when putCard is called, and its
        // id reaches the listener after idle().
        nfc.sniffing(card -> events.add("card " + Arrays.toString(card.getId())));
        terminal.nfc.putCard(new byte[]{4, 2});
        idle();
        assertEquals(Arrays.asList("ok", "0 6901234567890", "1 null", "card [4, 2]"), events);

        MagneticReader magnetic = weipos.openMagneticReader();
        // With no tracks set, the decoded data is null.
        assertNull(magnetic.getCardDecodeData());
        // Tracks are indexed 0 to 2: getCardDecodeData returns track 1,
        // getCardDecodeThreeTrackData all three, and readCard joins them with ";", writing a null
        // track as "null".
        terminal.magnetic.tracks = new String[]{null, "6222020000001234=2512", "996222020000001234"};
        assertEquals("6222020000001234=2512", magnetic.getCardDecodeData());
        assertEquals("996222020000001234", magnetic.getCardDecodeThreeTrackData()[2]);
        assertEquals("null;6222020000001234=2512;996222020000001234", new String(magnetic.readCard()));
    }

    @Test
    public void psamLedAndSonar() {
        registerTerminal();
        PsamManager psam = weipos.openPsamManager();
        SamResult challenge = psam.doCommand(new byte[]{0, (byte) 0x84, 0, 0, 8});
        // The five-byte command with 0x84 as its second byte is expected to give 0x9000 and 8 data
        // bytes; the one with 0xB0 gets 0x6D00.
        assertEquals(0x9000, challenge.result);
        assertEquals(8, challenge.data.length);
        assertEquals(0x6D00, psam.doCommand(new byte[]{0, (byte) 0xB0, 0, 0, 0}).result);
        weipos.destroy();
        // destroy is expected to empty the terminal's connected PSAM list; init runs again
        // afterwards, which puts a second "ok" into events.
        assertTrue(terminal.psam.connected.isEmpty());
        weipos.init(app, initListener);

        weipos.openLedLightManager().setLedlightState(LedLightManager.COLOR_GREEN, true);
        assertEquals(true, terminal.leds.lights.get(LedLightManager.COLOR_GREEN));

        Sonar sonar = weipos.openSonar();
        sonar.setOnReceiveListener(pcm -> events.add("pcm " + pcm.length));
        sonar.init(Sonar.RUNTYPE_BOTH);
        sonar.send(new byte[16]);
        // After pause, the 32-byte send produces no pcm event, so only "pcm 16" arrives.
        sonar.pause();
        sonar.send(new byte[32]);
        idle();
        assertEquals(Arrays.asList("ok", "ok", "pcm 16"), events);
    }

    @Test
    public void photoIsReadFromItsFileAndAMissingFileIsAnError() {
        registerTerminal();
        Photograph camera = weipos.openPhotograph();
        // The listener records the result code with either the photo's bytes as text or, when data
        // is null, the error message.
        camera.setResultListener((result, data, err) -> events.add(result + " " + (data == null ? err : new String(data))));
        camera.takePicture(false);
        // The gallery path names a file that does not exist, so pickImage is expected to give
        // result 0 with a message.
        terminal.camera.gallery = new File(app.getCacheDir(), "gone.jpg").getPath();
        camera.pickImage(true);
        idle();
        // events[0] is init's "ok"; the taken photo, read back as text, begins with "photo taken
        // at".
        assertTrue(events.get(1).startsWith("1 photo taken at"));
        assertEquals("0 照片文件不存在！", events.get(2));
        // No "photo-" file may remain in the cache directory once the photo has been read.
        assertEquals(0, app.getCacheDir().listFiles((d, name) -> name.startsWith("photo-")).length);
    }

    @Test
    public void authorizationProvidersDataChannelAndBizServices() throws Exception {
        registerTerminal();
        AuthorizationManager auth = weipos.openAuthorizationManager();
        auth.setAuthorizeCallback(result -> events.add("auth " + result));
        // Only "Front desk" is on this package's authorized list, so its request gives result 1
        // and the one for "Other" gives 0.
        auth.setAuthorizeApplicationList(app.getPackageName(), null, 1, Arrays.asList("Front desk"));
        auth.requestAuthorize("Front desk", "Wang", "13800000000");
        auth.requestAuthorize("Other", "Wang", "13800000000");

        Map<String, Object> provider = new HashMap<>();
        provider.put(ServiceManager.KEY_PROVIDER_ID, "P1");
        provider.put(ServiceManager.KEY_SERVICE_TYPE, ServiceManager.SERVICE_TYPE_PAYMENT);
        // One PAYMENT provider, P1, is in place before the manager asks, so the list reported for
        // the type has one entry ("providers 1 1").
        terminal.providers.providers.add(provider);
        ServiceManager manager = weipos.openServiceManager();
        manager.setEventCallback(new ServiceManager.EventCallback() {
            public void onGetProviders(List<Map<String, Object>> list, int serviceType) {
                events.add("providers " + list.size() + " " + serviceType);
            }

            public void onError(String msg) {
                events.add(msg);
            }
        });
        manager.getAllServiceProvider(ServiceManager.SERVICE_TYPE_PAYMENT);
        // P9 is not a provider, so invokeService is expected to report "no provider P9" through
        // onError.
        manager.invokeService(ServiceManager.SERVICE_TYPE_PAYMENT, "P9", new HashMap<>(), "Main");

        DataChannel channel = weipos.openDataChannel();
        channel.setOnPushDataListener(data -> events.add("pushed " + data));
        // The answer is expected to wrap the request string with the caller's package name under
        // "from".
        channel.request("{\"q\":1}", new DataChannel.ResponseCallback() {
            public void onResponse(String json) {
                events.add(json);
            }

            public void onError(String err) {
                events.add(err);
            }
        });
        // A push addressed to this package reaches the listener set on the channel.
        terminal.dataChannel.push(app.getPackageName(), "menu changed");
        idle();
        assertEquals(Arrays.asList("ok", "auth 1", "auth 0", "providers 1 1", "no provider P9",
                "{\"from\":\"com.jalsafen.pay\",\"request\":\"{\\\"q\\\":1}\"}", "pushed menu changed"), events);

        // BP9 is made a known provider before the request, so the request returns a token that the
        // provider side can answer.
        terminal.bizInvoke.providers.add("BP9");
        BizServiceInvoker invoker = weipos.openBizServiceInvoker();
        invoker.setOnResponseListener(new BizServiceInvoker.OnResponseListener() {
            public void onResponse(String sdCode, String bpId, byte[] data) {
                events.add(sdCode + " " + bpId + " " + new String(data));
            }

            public void onFinishSubscribeService(boolean result, String msg) {
                events.add("subscribed " + result);
            }
        });
        RequestInvoke req = new RequestInvoke();
        req.pkgName = app.getPackageName();
        req.sdCode = "SD1";
        req.bpId = "BP9";
        RequestResult r = invoker.request(req);
        BizServiceProvider bp = weipos.openBizServiceProvider();
        assertEquals(BizServiceProvider.RESP_SUCCESS, bp.response(r.token, "done".getBytes()));
        // A token answers only once: reusing it gives RESP_ERR_INVAILD_TOKEN.
        assertEquals(BizServiceProvider.RESP_ERR_INVAILD_TOKEN, bp.response(r.token, "again".getBytes()));
        invoker.subscribeService("SD1", "BP9");
        assertTrue(invoker.isSubscribeService("SD1", "BP9"));
        assertFalse(invoker.isSubscribeService("SD1", "BP1"));
        idle();
        // subList(7, 9) skips the seven events checked above; the provider's response and the
        // subscribe result follow them in that order.
        assertEquals(Arrays.asList("SD1 BP9 done", "subscribed true"), events.subList(7, 9));
    }
}
