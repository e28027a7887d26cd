// Stand-in for React Native's bridge, CatalystInstanceImpl (react-android 0.73.6), whose JavaScript
// engine and native module registry are native code. This one holds the native modules created from
// the host's packages, finds them by name or class, initializes and invalidates them, and records every
// call made to a JavaScript module (RCTDeviceEventEmitter.emit, RCTEventEmitter.receiveEvent...),
// handing each to an optional listener. Its queues all run on the main looper.
package com.facebook.react.bridge;

import android.content.res.AssetManager;

import com.facebook.react.bridge.queue.MessageQueueThreadSpec;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import com.facebook.react.turbomodule.core.interfaces.CallInvokerHolder;
import com.facebook.react.turbomodule.core.interfaces.NativeMethodCallInvokerHolder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class JavaOnlyCatalystInstance implements CatalystInstance {

    /** One call from native code to a JavaScript module. */
    public static class JSCall {
        public final String module;
        public final String method;
        public final Object[] args;

        JSCall(String module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args == null ? new Object[0] : args;
        }

        /** The event name of an emit or receiveEvent call, else null. */
        public String eventName() {
            if (method.equals("emit")) return (String) args[0];
            if (method.equals("receiveEvent")) return (String) args[1];
            return null;
        }

        /** The payload of an emit or receiveEvent call. */
        public Object payload() {
            return method.equals("receiveEvent") ? args[2] : args.length > 1 ? args[1] : null;
        }

        @Override
        public String toString() {
            return module + "." + method + " " + toJson(Arrays.asList(args));
        }
    }

    /** Told of every call to JavaScript (the start prints them). */
    public static Consumer<JSCall> listener;

    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .registerTypeHierarchyAdapter(ReadableMap.class,
                    (JsonSerializer<ReadableMap>) (map, type, c) -> c.serialize(map.toHashMap()))
            .registerTypeHierarchyAdapter(ReadableArray.class,
                    (JsonSerializer<ReadableArray>) (array, type, c) -> c.serialize(array.toArrayList()))
            .registerTypeAdapter(Double.class, (JsonSerializer<Double>) (d, type, c) ->
                    d == Math.rint(d) && !Double.isInfinite(d) ? new JsonPrimitive(d.longValue()) : new JsonPrimitive(d))
            .create();

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    private final List<NativeModule> nativeModules = new ArrayList<>();
    private final Map<Class<?>, Object> jsModules = new HashMap<>();
    private final List<JSCall> jsCalls = Collections.synchronizedList(new ArrayList<>());
    private ReactQueueConfigurationImpl queueConfiguration;
    private boolean destroyed;

    public JavaOnlyCatalystInstance(List<NativeModule> nativeModules) {
        this.nativeModules.addAll(nativeModules);
    }

    /** Calls made to JavaScript so far, oldest first. */
    public List<JSCall> getJSCalls() {
        synchronized (jsCalls) {
            return new ArrayList<>(jsCalls);
        }
    }

    @Override
    public synchronized ReactQueueConfiguration getReactQueueConfiguration() {
        if (queueConfiguration == null) {
            // Both queues run on the main looper here, where the real bridge gives JavaScript and
            // the native modules their own background threads.
            queueConfiguration = ReactQueueConfigurationImpl.create(
                    ReactQueueConfigurationSpec.builder()
                            .setJSQueueThreadSpec(MessageQueueThreadSpec.mainThreadSpec())
                            .setNativeModulesQueueThreadSpec(MessageQueueThreadSpec.mainThreadSpec())
                            .build(),
                    e -> { throw new RuntimeException(e); });
        }
        return queueConfiguration;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // The real bridge's proxy sends each call on to JavaScript; this one only records it and
        // tells the listener, returning null, while Object methods answer by identity and the
        // module's simple name.
        return (T) jsModules.computeIfAbsent(jsInterface, c -> Proxy.newProxyInstance(
                c.getClassLoader(), new Class<?>[] {c}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                                : c.getSimpleName();
                    }
                    JSCall call = new JSCall(c.getSimpleName(), method.getName(), args);
                    jsCalls.add(call);
                    if (listener != null) listener.accept(call);
                    return null;
                }));
    }

    @Override
    public void initialize() {
        for (NativeModule module : nativeModules) {
            module.initialize();
        }
    }

    @Override
    public void destroy() {
        // Invalidates the modules at once on the calling thread, where the real bridge does its
        // teardown on its own queues.
        destroyed = true;
        for (NativeModule module : nativeModules) {
            module.invalidate();
        }
        if (queueConfiguration != null) {
            queueConfiguration.destroy();
        }
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public <T extends NativeModule> boolean hasNativeModule(Class<T> nativeModuleInterface) {
        return getNativeModule(nativeModuleInterface) != null;
    }

    @Override
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        // Matches the first module that is an instance of the class, where the real bridge looks
        // the module up by the name in its ReactModule annotation.
        for (NativeModule module : nativeModules) {
            if (nativeModuleInterface.isInstance(module)) return nativeModuleInterface.cast(module);
        }
        return null;
    }

    @Override
    public NativeModule getNativeModule(String moduleName) {
        for (NativeModule module : nativeModules) {
            if (module.getName().equals(moduleName)) return module;
        }
        return null;
    }

    @Override
    public Collection<NativeModule> getNativeModules() {
        return Collections.unmodifiableList(nativeModules);
    }

    // What follows belongs to the JavaScript engine, which JavaScript stood in by a script lacks.

    @Override public void runJSBundle() {}
    /**
     * Always true though no bundle is ever loaded, since runJSBundle does nothing here; the real
     * bridge loads and runs the bundle first.
     */
    @Override public boolean hasRunJSBundle() { return true; }
    @Override public String getSourceURL() { return null; }
    @Override public void invokeCallback(int callbackID, NativeArrayInterface arguments) {}
    @Override public void callFunction(String module, String method, NativeArray arguments) {}
    @Override public JSIModule getJSIModule(JSIModuleType moduleType) { return null; }
    @Override public void extendNativeModules(NativeModuleRegistry modules) {}
    @Override public void addBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {}
    @Override public void removeBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {}
    @Override public void registerSegment(int segmentId, String path) {}
    @Override public void setGlobalVariable(String propName, String jsonValue) {}
    @Override public JavaScriptContextHolder getJavaScriptContextHolder() { return null; }
    @Override public RuntimeExecutor getRuntimeExecutor() { return null; }
    @Override public RuntimeScheduler getRuntimeScheduler() { return null; }
    @Override public void addJSIModules(List<JSIModuleSpec> jsiModules) {}
    @Override public CallInvokerHolder getJSCallInvokerHolder() { return null; }
    @Override public NativeMethodCallInvokerHolder getNativeMethodCallInvokerHolder() { return null; }
    @Override public void setTurboModuleManager(JSIModule getter) {}
    @Override public void handleMemoryPressure(int level) {}
    @Override public void loadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously) {}
    @Override public void loadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously) {}
    @Override public void loadSplitBundleFromFile(String fileName, String sourceURL) {}
    @Override public void setSourceURLs(String deviceURL, String remoteURL) {}
}
