/*
 * Stand-in for the Weex SDK (not served). It runs no JS: it keeps the page or URL it is given to
 * render and does the bridge's part, calling a registered module's @JSMethod by name with the
 * module bound to this instance, and passing the activity's destroy on to the modules it made.
 */
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {
    private final Context context;
    private final Map<String, WXModule> modules = new HashMap<>();
    private final List<String> globalEvents = new ArrayList<>();
    private String template;
    private String bundleUrl;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void runOnUiThread(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    public void render(String template) {
        this.template = template;
    }

    public void renderByUrl(String url) {
        this.bundleUrl = url;
    }

    public String getTemplate() {
        return template;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        globalEvents.add(eventName);
    }

    /** The global events fired to the page, in order. */
    public List<String> getGlobalEvents() {
        return globalEvents;
    }

    /** Calls a page's module method as the bridge does; the module is made on its first call. */
    public Object callModuleMethod(String moduleName, String methodName, Object... args) {
        Class<? extends WXModule> moduleClass = WXSDKEngine.getModule(moduleName);
        if (moduleClass == null) {
            throw new IllegalArgumentException("module not registered: " + moduleName);
        }
        try {
            WXModule module = modules.get(moduleName);
            if (module == null) {
                module = moduleClass.getDeclaredConstructor().newInstance();
                module.mWXSDKInstance = this;
                modules.put(moduleName, module);
            }
            for (Method method : moduleClass.getMethods()) {
                if (method.getName().equals(methodName) && method.isAnnotationPresent(JSMethod.class)
                        && method.getParameterTypes().length == args.length) {
                    return method.invoke(module, args);
                }
            }
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        throw new IllegalArgumentException("no method " + methodName + " in " + moduleName);
    }

    public void onActivityDestroy() {
        for (WXModule module : modules.values()) {
            module.onActivityDestroy();
        }
    }
}
