/*
 * Prepares each test's start of the app before BF8Application.onCreate runs. It resets the
 * sandbox's single BackendServer and rewrites the host fields of AdressSwitch, PassportApi and
 * UrlUtil to the backend's base URL. It stops and drops the NetworkEngine singleton, clears other
 * singletons, and undoes any BF8Api URL a test moved. A test moves a URL through pointAt(BF8Api,
 * String), which records the first original of each constant in movedApis; the next onCreate
 * writes those originals back and empties the map. All of it works by reflection on static fields
 * named instance, requestQueue and mUrl.
 */
package com.dralatec.bf8;

import com.android.volley.RequestQueue;
import com.dralatec.bf8.model.UserHelper;
import com.dralatec.bf8.model.net.AdressSwitch;
import com.dralatec.bf8.model.net.BF8Api;
import com.dralatec.bf8.passport.login.PassportApi;
import com.dralatec.bf8.server.BackendServer;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.bf8.upload.UploadCache;
import com.dralatec.bf8.upload.UploadManager;
import com.dralatec.bf8.upload.UploadServiceManager;
import com.prirotor.app.engine.net.NetworkEngine;
import com.sohu.uploadsdk.util.UrlUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The application Robolectric creates in tests ("Test" + the manifest's application name, same
 * package): before BF8Application starts, it points every host of the app at the backend
 * replacement, which runs once per test sandbox on 127.0.0.1. It must come first because BF8Api
 * copies its URLs from AdressSwitch once, and BF8Application.onCreate already loads it (H265
 * request). So every test of the app talks to the local backend and none reaches a placeholder;
 * each test (a new application) starts against the backend as seeded.
 */
public class TestBF8Application extends BF8Application {
    /**
     * Null until backend() first runs, then kept for the rest of the sandbox, so all tests share
     * one server.
     */
    private static BackendServer backend;
    /** The BF8Api URLs a test moved to its own server, with the app's URL to put back. */
    private static final Map<BF8Api, Object> movedApis = new HashMap<>(); // no BF8Api.class: it must load after the hosts are set

    /** The backend replacement of this sandbox, started on its first use. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = new BackendServer().start(0);
            } catch (IOException e) {
                // Wrapped as unchecked so that backend() can be called from field initialisers and
                // from onCreate, neither of which declares IOException.
                throw new UncheckedIOException(e);
            }
        }
        return backend;
    }

    @Override
    public void onCreate() {
        backend().reset(); // each test starts against the seeded backend
        String base = backend().baseUrl();
        pointAt(AdressSwitch.class, base);
        pointAt(PassportApi.class, base);
        pointAt(UrlUtil.class, base);
        // The engine is stopped before super.onCreate, so the app's start builds a new
        // NetworkEngine with an empty queue.
        freshNetworkEngine();
        try {
            // Each forget needs a static field named instance. A class without one throws
            // NoSuchFieldException, which ends the start with IllegalStateException.
            forget(UserSession.class);
            forget(UserHelper.class);
            forget(UploadServiceManager.class);
            forget(UploadManager.class);
            forget(UploadCache.class);
            // BF8Api copied its URLs only once, so without this loop a URL moved by the previous
            // test would stay moved.
            for (Map.Entry<BF8Api, Object> moved : movedApis.entrySet()) {
                apiUrl().set(moved.getKey(), moved.getValue());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Emptied after the restore, so the map holds only the constants moved since this start.
        movedApis.clear();
        AppStart.setUpDevice(this);
        super.onCreate();
    }

    /**
     * Points one BF8Api constant at a test's own server. BF8Api copies its URLs when it loads, so
     * the test changes the copy; the next test's start of the app puts the app's URL back.
     */
    public static void pointAt(BF8Api api, String url) throws ReflectiveOperationException {
        // putIfAbsent keeps the first URL it sees, so moving the same constant twice in one test
        // still restores the app's URL and not the first move's.
        movedApis.putIfAbsent(api, apiUrl().get(api));
        apiUrl().set(api, url);
    }

    /**
     * The field is looked up on each call. setAccessible lets reflection read and write mUrl
     * whatever its access.
     */
    private static Field apiUrl() throws NoSuchFieldException {
        Field field = BF8Api.class.getDeclaredField("mUrl");
        field.setAccessible(true);
        return field;
    }

    /**
     * Each test is a new start of the app, as a new process would be, but NetworkEngine is a
     * singleton that outlives it: its Volley queue would still hold the last test's requests, whose
     * answers were dropped with that test's main looper, and hold back every same request after
     * them. So the old queue is stopped and the app builds a new one.
     */
    private static void freshNetworkEngine() {
        try {
            Field instance = NetworkEngine.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // instance is a static field, so the target object passed to get and set is null.
            NetworkEngine old = (NetworkEngine) instance.get(null);
            if (old != null) {
                Field queue = NetworkEngine.class.getDeclaredField("requestQueue");
                queue.setAccessible(true);
                RequestQueue requests = (RequestQueue) queue.get(old);
                if (requests != null) {
                    // Stopping the Volley queue ends its dispatcher threads, so the stale requests
                    // do not keep running beside the new queue.
                    requests.stop();
                }
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Drops a singleton that holds the last test's user, uploads or bound service (and its context),
     * so this start reads them from its own, empty, preferences as a new process would.
     */
    private static void forget(Class<?> singleton) throws ReflectiveOperationException {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Gives each public static URL field of the class the host base, keeping its path: hosts
     * ("https://api.example") become base, full URLs keep what follows their host.
     */
    static void pointAt(Class<?> hosts, String base) {
        try {
            // getFields lists public fields only, including inherited ones, so non-public hosts
            // are left alone.
            for (Field f : hosts.getFields()) {
                // Final fields are skipped because Field.set refuses static final fields.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && f.getType() == String.class) {
                    String url = (String) f.get(null);
                    // Null fields, and values that are not http or https URLs, are left unchanged.
                    if (url != null && url.matches("https?://.*")) {
                        // Worked: for a URL with the path "/a/b", the search starts past "://" and
                        // finds the '/' that opens "/a/b", so the field becomes base + "/a/b". A
                        // bare host has no '/' after "://", so path is -1 and the field becomes
                        // base alone; a query with no path before it is dropped along with the
                        // host.
                        int path = url.indexOf('/', url.indexOf("://") + 3);
                        f.set(null, base + (path < 0 ? "" : url.substring(path)));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
