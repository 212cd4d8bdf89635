package com.belvenex.vpnfree;

import android.app.Activity;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.androidnetworking.AndroidNetworking;
import com.belvenex.vpnfree.activities.MainActivity;
import com.belvenex.vpnfree.billing.BillingClientLifecycle;
import com.belvenex.vpnfree.helpers.AdsManager;
import com.belvenex.vpnfree.helpers.ConfigAppManager;
import com.belvenex.vpnfree.helpers.DownloadManager;
import com.belvenex.vpnfree.helpers.FirebaseManager;
import com.belvenex.vpnfree.observable.DownloadRepository;
import com.belvenex.vpnfree.observable.FirebaseRepository;
import com.belvenex.vpnfree.observable.UserInteractionRepository;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Base of the app's tests: every test starts as a fresh process would. Robolectric gives each test
 * a new application but keeps static fields, so after each test the app's singletons, the engine's
 * state and the process lifecycle are cleared before the next application is created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    private MockWebServer listServer;

    @Before
    public void startProcess() throws Exception {
        app = Host.start();
        // No test reaches the real servers, whose answer (or silence) depends on the machine: a
        // download or lookup that no test serves fails at once, as with no such host.
        FileDownloader.setupOnApplicationOnCreate(app).connectionCreator(url -> {
            throw new UnknownHostException(url);
        });
        AndroidNetworking.initialize(app, new OkHttpClient.Builder().addInterceptor(chain -> {
            throw new UnknownHostException(chain.request().url().host());
        }).build());
    }

    @After
    public void endProcess() throws Exception {
        if (listServer != null)
            listServer.shutdown();
        FileDownloader.getImpl().clearAllTaskData();
        DownloadManager.instance = null;
        DownloadRepository.instance = null;
        FirebaseManager.instance = null;
        FirebaseRepository.instance = null;
        UserInteractionRepository.instance = null;
        MainActivity.openVPNService = null;
        setStatic(AdsManager.class, "instance", null);
        setStatic(ConfigAppManager.class, "manager", null);
        setStatic(BillingClientLifecycle.class, "INSTANCE", null);
        EventBus.clearCaches();
        setStatic(EventBus.class, "defaultInstance", null);
        Method stopEngine = OpenVPNService.class.getDeclaredMethod("stopEngine");
        stopEngine.setAccessible(true);
        stopEngine.invoke(null);
        for (String listeners : new String[]{"stateListeners", "byteCountListeners"}) {
            Field field = VpnStatus.class.getDeclaredField(listeners);
            field.setAccessible(true);
            ((List<?>) field.get(null)).clear();
        }
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        Object process = ProcessLifecycleOwner.get();
        set(process, "mRegistry", new LifecycleRegistry(ProcessLifecycleOwner.get()));
        set(process, "mStartedCounter", 0);
        set(process, "mResumedCounter", 0);
        set(process, "mPauseSent", true);
        set(process, "mStopSent", true);
    }

    /** Lets time pass until background work (downloads, lookups, billing) has answered. */
    protected static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Host.idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The network goes away or comes back, and the system tells the network callbacks. */
    protected void setConnected(boolean connected) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            if (connected)
                callback.onAvailable(cm.getActiveNetwork());
            else
                callback.onLost(cm.getActiveNetwork());
        }
        Host.idleFor(Duration.ZERO);
    }

    /** The bundled list, or its first lines (two header lines, then one server a line). */
    protected String bundledList(int lines) throws Exception {
        try (InputStream asset = app.getAssets().open("vpngate.txt")) {
            String[] all = new Buffer().readFrom(asset).readUtf8().split("\n");
            return String.join("\n", Arrays.copyOf(all, Math.min(lines, all.length))) + "\n";
        }
    }

    /**
     * Serves the list in place of the list server, to every request the downloader makes, as a
     * file server does: the range asked for, with the list's length, 2 KB at a time with a pause
     * between, so the downloader knows the total and reports progress before a longer list ends.
     * Without a list it answers with an error.
     */
    protected void serveList(String list) throws Exception {
        listServer = serveList(app, list);
    }

    /** The same for the start, which runs outside the tests; the caller shuts the server down. */
    static MockWebServer serveList(Application app, String list) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (list == null)
                    return new MockResponse().setResponseCode(503);
                byte[] bytes = list.getBytes(StandardCharsets.UTF_8);
                Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(request.getHeader("Range")));
                if (!range.matches())
                    return new MockResponse().setBody(list).throttleBody(2048, 150, TimeUnit.MILLISECONDS);
                int start = Integer.parseInt(range.group(1));
                int end = range.group(2).isEmpty() ? bytes.length - 1 : Integer.parseInt(range.group(2));
                return new MockResponse().setResponseCode(206)
                        .setHeader("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length)
                        .setBody(new Buffer().write(bytes, start, end - start + 1))
                        .throttleBody(2048, 150, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
        String url = server.url("/api/iphone/").toString();
        FileDownloader.setupOnApplicationOnCreate(app).connectionCreator(u -> new FileDownloadUrlConnection(url));
        return server;
    }

    /** Lets time pass until the screen starts another one, for at most the given seconds. */
    protected static Intent nextStarted(Activity activity, int seconds) throws Exception {
        Intent next = null;
        for (int i = 0; i < seconds && next == null; i++) {
            Host.idleFor(Duration.ofSeconds(1));
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        set(type, null, name, value);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        set(target.getClass(), target, name, value);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Creates, starts and resumes a screen, then lets the host settle. */
    protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        Host.idleFor(Duration.ofMillis(500));
        return controller;
    }
}
