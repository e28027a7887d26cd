// Stand-in for the native half of React Native's ReactInstanceManager (react-android 0.73.6), whose
// constructor and context creation load the JavaScript engine. This Robolectric shadow creates the
// React context from the host's packages on the main looper (as the real one finishes it there): the
// native modules go into a JavaOnlyCatalystInstance, each module is initialized, and the context is
// brought to the host's lifecycle state. It answers getCurrentReactContext, hands host resume, pause
// and destroy to the context, and creates the packages' view managers.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.JSExceptionHandler;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.bridge.JavaOnlyCatalystInstance;
import com.facebook.react.bridge.JavaScriptExecutorFactory;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.common.SurfaceDelegateFactory;
import com.facebook.react.devsupport.DevSupportManagerFactory;
import com.facebook.react.devsupport.interfaces.DevBundleDownloadListener;
import com.facebook.react.devsupport.interfaces.DevLoadingViewManager;
import com.facebook.react.devsupport.interfaces.RedBoxHandler;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.packagerconnection.RequestHandler;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Implements(value = ReactInstanceManager.class, isInAndroidSdk = false)
public class ShadowReactInstanceManager {

    private Context applicationContext;
    private List<ReactPackage> packages;
    private ReactApplicationContext currentContext;
    private List<ViewManager> viewManagers;
    private Activity currentActivity;
    private boolean resumed;
    private boolean started;

    /** Stands in for the constructor, which loads the native libraries: keeps the context and packages. */
    @Implementation
    protected void __constructor__(Context applicationContext, Activity currentActivity,
            DefaultHardwareBackBtnHandler defaultHardwareBackBtnHandler, JavaScriptExecutorFactory javaScriptExecutorFactory,
            JSBundleLoader bundleLoader, String jsMainModulePath, List<ReactPackage> packages, boolean useDeveloperSupport,
            DevSupportManagerFactory devSupportManagerFactory, boolean requireActivity,
            NotThreadSafeBridgeIdleDebugListener bridgeIdleDebugListener, LifecycleState initialLifecycleState,
            JSExceptionHandler jsExceptionHandler, RedBoxHandler redBoxHandler, boolean lazyViewManagersEnabled,
            DevBundleDownloadListener devBundleDownloadListener, int minNumShakes, int minTimeLeftInFrameForNonBatchedOperationMs,
            JSIModulePackage jsiModulePackage, Map<String, RequestHandler> customPackagerCommandHandlers,
            ReactPackageTurboModuleManagerDelegate.Builder tmmDelegateBuilder, SurfaceDelegateFactory surfaceDelegateFactory,
            DevLoadingViewManager devLoadingViewManager) {
        this.applicationContext = applicationContext;
        this.packages = packages;
    }

    @Implementation
    protected boolean hasStartedCreatingInitialContext() {
        return started;
    }

    @Implementation
    protected void createReactContextInBackground() {
        started = true;
        new Handler(Looper.getMainLooper()).post(this::setupReactContext);
    }

    private void setupReactContext() {
        ReactApplicationContext context = new ReactApplicationContext(applicationContext);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(context));
        }
        JavaOnlyCatalystInstance catalystInstance = new JavaOnlyCatalystInstance(modules);
        context.initializeWithInstance(catalystInstance);
        catalystInstance.initialize();
        currentContext = context;
        if (resumed) {
            context.onHostResume(currentActivity);
        }
    }

    @Implementation
    protected ReactContext getCurrentReactContext() {
        return currentContext;
    }

    @Implementation
    protected List<ViewManager> getOrCreateViewManagers(ReactApplicationContext context) {
        if (viewManagers == null) {
            viewManagers = new ArrayList<>();
            for (ReactPackage reactPackage : packages) {
                viewManagers.addAll(reactPackage.createViewManagers(context));
            }
        }
        return viewManagers;
    }

    @Implementation
    protected ViewManager createViewManager(String viewManagerName) {
        for (ViewManager viewManager : getOrCreateViewManagers(currentContext)) {
            if (viewManager.getName().equals(viewManagerName)) return viewManager;
        }
        return null;
    }

    @Implementation
    protected void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        onHostResume(activity);
    }

    @Implementation
    protected void onHostResume(Activity activity) {
        currentActivity = activity;
        resumed = true;
        if (currentContext != null) {
            currentContext.onHostResume(activity);
        }
    }

    @Implementation
    protected void onHostPause(Activity activity) {
        if (activity == currentActivity) {
            onHostPause();
        }
    }

    @Implementation
    protected void onHostPause() {
        if (resumed && currentContext != null) {
            currentContext.onHostPause();
        }
        resumed = false;
    }

    @Implementation
    protected void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            onHostDestroy();
        }
    }

    @Implementation
    protected void onHostDestroy() {
        onHostPause();
        if (currentContext != null) {
            currentContext.onHostDestroy();
        }
        currentActivity = null;
    }

    @Implementation
    protected void destroy() {
        onHostDestroy();
        if (currentContext != null) {
            currentContext.destroy();
            currentContext = null;
        }
        started = false;
    }
}
