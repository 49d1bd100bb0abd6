package com.cosmoplat.rv.device;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.BackendServer;

/**
 * Robolectric's runner with the backend stand-in: starts it once on a free loopback port and points the app at
 * it (rv.server, read by VolleyInit) before any Application is made. The network's proxy setting sends the other
 * plain-http loads of the app's own hosts (*.example: Glide's pictures, the share picture) to it as well. The
 * stand-in's classes stay outside the sandbox, so a test's own calls (such as marking an order paid) reach the
 * running server.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static BackendServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startServer();
    }

    static synchronized void startServer() {
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("rv.server", server.baseUrl());
            final ProxySelector others = ProxySelector.getDefault();
            final Proxy backend = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()));
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    String host = uri.getHost();
                    return "http".equals(uri.getScheme()) && host != null && host.endsWith(".example")
                            ? Collections.singletonList(backend) : others.select(uri);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                    others.connectFailed(uri, address, e);
                }
            });
        }
    }

    /** The app's process ends with its test: its requests still on the way are dropped, not handed to the next test. */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            Class<?> init = bootstrappedMethod.getDeclaringClass().getClassLoader()
                    .loadClass("com.tools.utils.VolleyUtil.VolleyInit");
            Object instance = init.getMethod("getInstance").invoke(null);
            if (instance != null) {
                Field queue = init.getDeclaredField("mRequestQueue");
                queue.setAccessible(true);
                Object requestQueue = queue.get(instance);
                requestQueue.getClass().getMethod("cancelAll", Object.class).invoke(requestQueue, "VolleyPatterns");
                requestQueue.getClass().getMethod("stop").invoke(requestQueue);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            System.out.println("host: requests of the ended test not dropped: " + e);
        }
        super.afterTest(method, bootstrappedMethod);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend")
                .build();
    }
}
