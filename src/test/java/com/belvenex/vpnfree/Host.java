package com.belvenex.vpnfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Does the host's part that Robolectric leaves out, for the tests and the start alike: it creates
 * the content providers the manifest declares, hands each declared service's binder to
 * bindService, and runs the services the app starts, after the caller's work, as Android does.
 */
public final class Host {

    /** The OpenVPN engine is bound with this action, FileDownloader's services with none. */
    private static final String[] BIND_ACTIONS = {null, "de.blinkt.openvpn.START_SERVICE"};

    private static final Map<String, Service> services = new HashMap<>();

    private static int startId;

    private Host() {
    }

    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_SERVICES);
        services.clear();
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        }
        ShadowApplication shadowApp = shadowOf(app);
        for (ServiceInfo serviceInfo : info.services) {
            Class<? extends Service> type = Class.forName(serviceInfo.name).asSubclass(Service.class);
            ComponentName name = new ComponentName(app, type);
            for (String action : BIND_ACTIONS) {
                Intent intent = new Intent(app, type).setAction(action);
                IBinder binder = service(serviceInfo.name).onBind(intent);
                shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
            }
        }
        // FileDownloader's service has a process of its own on a device; here its creation took
        // this process's download messages, which go back to the app.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // The device has room for the app's files; Robolectric reports none free.
        ShadowStatFs.registerStats(app.getFilesDir(), 1024, 1024, 1024);
        return app;
    }

    /** The one instance of a declared service, created on first use. */
    public static Service service(String className) throws Exception {
        Service service = services.get(className);
        if (service == null) {
            service = Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create().get();
            services.put(className, service);
        }
        return service;
    }

    /** Runs the services started since the last call. */
    public static void runServices() throws Exception {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            if (intent.getComponent() != null && services.containsKey(intent.getComponent().getClassName()))
                service(intent.getComponent().getClassName()).onStartCommand(intent, 0, ++startId);
        }
    }

    /**
     * Lets time pass on the main looper in steps, running started services and giving background
     * threads (downloads, lookups) real time to answer.
     */
    public static void idleFor(Duration duration) throws Exception {
        Duration step = Duration.ofMillis(100);
        for (Duration passed = Duration.ZERO; passed.compareTo(duration) < 0; passed = passed.plus(step)) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(5);
        }
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
