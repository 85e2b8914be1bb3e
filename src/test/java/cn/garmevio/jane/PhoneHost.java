package cn.garmevio.jane;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowStatFs;

import cn.garmevio.puzzleMix.service.IMixService;
import cn.garmevio.puzzleMix.service.MixService;
import localserver.LocalServer;
import phone.MediaIndex;

/**
 * The phone the app runs on here: the replacement server and the JVM's settings that send the code's
 * hosts to it, an SD card in a folder (mounted), the app's data kept beside it, the user's pictures in
 * DCIM/Camera listed by the media index, the other apps the code hands over to, the collage mix
 * service's bind (it runs in a process of its own on a phone), the app's services started as the
 * system starts them (while runUntil runs), and a phone's memory and storage figures.
 * Used by StartApp and by the job tests (with a phone folder of their own); a test class that uses it
 * runs with {@code @LazyApplication(LazyLoad.ON)}, so all this is set before the app.
 */
public final class PhoneHost {
    public static LocalServer server;
    private static File phone;
    /** The service starts the host has run; the app's services running, by class, with the last start id each got. */
    private static final Set<Intent> STARTS = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();
    private static final Map<String, Integer> LAST_START = new HashMap<>();

    private PhoneHost() {
    }

    /**
     * Before the app is created: the server (its state in serverState unless the setting server.state
     * names another; a run's own server, a new one for each run in the JVM), the settings, the SD card
     * and the app's kept data.
     */
    public static void beforeApp(File phoneDir, File pictures, File serverState) throws Exception {
        phone = phoneDir;
        RUNNING.clear();
        STARTS.clear();
        if (server != null) server.stop();
        server = LocalServer.startForJvm(serverState.getPath());
        // Retrofit hands replies to the main thread only on an Android runtime.
        System.setProperty("java.vm.name", "Dalvik");
        File sdcard = new File(phoneDir, "sdcard");
        File camera = new File(sdcard, "DCIM/Camera");
        camera.mkdirs();
        File[] given = pictures == null ? null : pictures.listFiles();
        for (int i = 0; given != null && i < given.length; i++) {
            if (given[i].isFile()) Files.copy(given[i].toPath(), new File(camera, given[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ShadowEnvironment.setExternalStorageDirectory(sdcard.getAbsoluteFile().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 16 GB free of 32 GB, in 4 kB blocks.
        ShadowStatFs.registerStats(sdcard.getAbsoluteFile(), 8 * 1024 * 1024, 4 * 1024 * 1024, 4 * 1024 * 1024);
        copy(new File(phoneDir, "data").toPath(), dataDir());
    }

    /** The app's private data folder, which Robolectric makes afresh for each run. */
    private static Path dataDir() throws IOException {
        return RuntimeEnvironment.getTempDirectory().createIfNotExists("cn.garmevio.jane-dataDir");
    }

    /** After the app is created: memory, Wi-Fi, the media index, the installed apps, the mix service's bind. */
    public static void afterApp(Application app) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 3L << 30;
        memory.availMem = 1L << 30;
        memory.threshold = 128L << 20;
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowStatFs.registerStats(app.getFilesDir().getParentFile(), 8 * 1024 * 1024, 4 * 1024 * 1024, 4 * 1024 * 1024);
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        for (String name : new String[]{"com.tencent.mm", "com.sina.weibo", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // current clients (the Weibo sharer takes one older than version 498 for none)
            info.versionCode = 3000;
            pm.installPackage(info);
        }
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        pm.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, web);
        // The mix service runs in its own process on a phone; here its bind hands over the service's binder.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MixService.class),
                new IMixService.Stub() {
                    @Override
                    public void startMix(int type, String path) throws RemoteException {
                        Intent bound = null;
                        for (Intent i : Shadows.shadowOf(app).getAllStartedServices()) {
                            if (i.getComponent() != null && i.getComponent().getClassName().equals(MixService.class.getName())) bound = i;
                        }
                        MixService service = Robolectric.buildService(MixService.class, bound).create().get();
                        IMixService.Stub.asInterface(service.onBind(bound)).startMix(type, path);
                    }
                });
    }

    /** Keeps the app's data beside the SD card, so that the next start finds it. */
    public static void keepData() throws IOException {
        copy(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir).toPath(), new File(phone, "data").toPath());
    }

    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> all = Files.walk(from)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** A field of a page or view, declared in its class or a superclass. */
    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Runs the main looper while the start's worker thread loads, until the condition holds; the
     * app's services run as a phone's system runs them (services()).
     */
    public static boolean runUntil(java.util.function.BooleanSupplier done, int seconds) throws InterruptedException {
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            services(RuntimeEnvironment.getApplication());
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /**
     * Each service of the app's manifest that the app started (by its class or by an intent that
     * resolves to it) is created once and gets onStartCommand for each start; stopService, or
     * stopSelf (for its last start), destroys it. The mix service is bound, not started (afterApp).
     */
    private static void services(Application app) {
        java.util.List<Intent> started;
        try {
            started = Shadows.shadowOf(app).getAllStartedServices();
        } catch (java.util.ConcurrentModificationException e) {
            return;   // a worker thread started one while the list was read: the next round takes it
        }
        for (Intent start : started) {
            String name = STARTS.add(start) ? serviceOf(app, start) : null;
            if (name == null || name.equals(MixService.class.getName())) continue;
            if (!RUNNING.containsKey(name)) {
                RUNNING.put(name, Robolectric.buildService(service(name), start).create());
                LAST_START.put(name, 0);
            }
            LAST_START.merge(name, 1, Integer::sum);
            RUNNING.get(name).withIntent(start).startCommand(0, LAST_START.get(name));
        }
        for (Intent stop; (stop = Shadows.shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> running = RUNNING.remove(serviceOf(app, stop));
            if (running != null) running.destroy();
        }
        for (String name : RUNNING.keySet().toArray(new String[0])) {
            ShadowService s = Shadows.shadowOf(RUNNING.get(name).get());
            if (s.isStoppedBySelf() && (s.getStopSelfId() == 0 || s.getStopSelfId() == LAST_START.get(name))) RUNNING.remove(name).destroy();
        }
    }

    private static Class<? extends Service> service(String name) {
        try {
            return Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The class of the app's service that the intent names or resolves to; null for none. */
    private static String serviceOf(Application app, Intent intent) {
        ResolveInfo r = app.getPackageManager().resolveService(intent, 0);
        return r == null || !app.getPackageName().equals(r.serviceInfo.packageName) ? null : r.serviceInfo.name;
    }
}
