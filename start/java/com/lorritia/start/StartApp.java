package com.lorritia.start;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyCatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.lorritia.testutil.ReactTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start, kept out of the test suite: `mvn -B -Pstart test -Dscript=FILE`. Android launches
 * MainActivity (with MainApplication's packages), then the script stands in for the JavaScript app;
 * every call the native side makes to JavaScript is printed as "JS <- ...". Script lines ($PWD is the
 * working folder, # starts a comment):
 * <pre>
 *   call MODULE.method ARG...          JSON arguments; a Promise/Callback argument prints its result
 *   mount ID ReactName [in ID] {props} the view inside a ReactViewGroup (RN's View), in the React root or a mounted view
 *   props ID {props}                   set props of a mounted view
 *   tap ID|"text"                      click a mounted view or the view showing that text
 *   wait MS                            advance time
 *   rotate landscape|portrait
 *   cast STATE                         Cast stand-in: NO_DEVICES_AVAILABLE, NOT_CONNECTED, CONNECTING, CONNECTED
 *   dump                               the view tree of the top activity, with texts
 *   screenshot FILE.png
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Map<String, View> views = new HashMap<>();
    private ReactTestApp app;
    private final List<ActivityController<?>> others = new ArrayList<>();

    @Test
    public void run() throws Exception {
        JavaOnlyCatalystInstance.listener = call -> System.out.println("JS <- " + call);
        ReactTestApp.addAudioDecoder();  // the device's codecs
        app = ReactTestApp.start();
        System.out.println("started " + app.activity.getClass().getSimpleName());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim().replace("$PWD", System.getProperty("user.dir"));
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 3);
            String rest = line.substring(words[0].length()).trim();
            switch (words[0]) {
                case "call": call(words[1], words.length > 2 ? words[2] : ""); break;
                case "mount": mount(rest); break;
                case "props": app.setProps(views.get(words[1]), (JavaOnlyMap) js(json(words[2]).get(0))); break;
                case "tap": tap(rest); break;
                case "wait": app.idleFor(Long.parseLong(words[1])); break;
                case "rotate": app.rotate(words[1].equals("landscape")); break;
                case "cast": CastContext.setHostCastState(CastState.class.getField(words[1]).getInt(null)); break;
                case "dump": dump(topActivity().getWindow().getDecorView(), ""); break;
                case "screenshot": screenshot(rest); break;
                default: throw new IllegalArgumentException("unknown line: " + line);
            }
            app.idle();
            followActivities();
        }
        JavaOnlyCatalystInstance.listener = null;
    }

    private void call(String target, String args) throws Exception {
        String[] names = target.split("\\.");
        NativeModule module = app.module(names[0]);
        if (module == null) throw new IllegalArgumentException("no module " + names[0]);
        List<JsonElement> values = json(args);
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(names[1]) || !method.isAnnotationPresent(ReactMethod.class)) continue;
            Class<?>[] types = method.getParameterTypes();
            Object[] params = new Object[types.length];
            for (int i = 0, v = 0; i < types.length; i++) {
                if (types[i] == Promise.class || types[i] == Callback.class) {
                    params[i] = reply(types[i], target);
                } else {
                    params[i] = convert(types[i], v < values.size() ? js(values.get(v++)) : null);
                }
            }
            method.invoke(module, params);
            return;
        }
        throw new IllegalArgumentException("no method " + target);
    }

    private static Object reply(Class<?> type, String target) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0] : 0;
            List<Object> shown = new ArrayList<>();
            for (Object arg : args == null ? new Object[0] : args) {
                shown.add(arg instanceof Throwable ? arg.toString() : arg);
            }
            System.out.println(target + " " + method.getName() + " " + JavaOnlyCatalystInstance.toJson(shown));
            return null;
        });
    }

    private static Object convert(Class<?> type, Object value) {
        if (!(value instanceof Double)) return value == null && type.isPrimitive() ? (type == boolean.class ? false : convert(type, 0.0)) : value;
        double d = (Double) value;
        if (type == int.class || type == Integer.class) return (int) d;
        if (type == long.class || type == Long.class) return (long) d;
        if (type == float.class || type == Float.class) return (float) d;
        return d;
    }

    private void mount(String rest) {
        String[] words = rest.split("\\s+", 5);
        boolean nested = words.length > 3 && words[2].equals("in");
        View parent = nested ? views.get(words[3]) : null;
        String props = rest.substring(rest.indexOf(nested ? words[3] : words[1]) + (nested ? words[3] : words[1]).length());
        List<JsonElement> values = json(props);
        View view = app.mount(parent, words[1], values.isEmpty() ? new JavaOnlyMap() : (JavaOnlyMap) js(values.get(0)));
        views.put(words[0], view);
    }

    private void tap(String target) {
        View view = target.startsWith("\"") ? findText(topActivity().getWindow().getDecorView(), target.replace("\"", ""))
                : views.get(target);
        while (view != null && !view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        if (view == null) throw new IllegalArgumentException("nothing to tap: " + target);
        view.performClick();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (text.contentEquals(String.valueOf(view.getContentDescription()))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private void dump(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        for (Map.Entry<String, View> entry : views.entrySet()) {
            if (entry.getValue() == view) line.append(" [").append(entry.getKey()).append("]");
        }
        if (view.getId() > 0 && view.getId() >>> 24 != 0) {
            try {
                line.append(" @").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException ignored) {
                // an id set in code
            }
        }
        line.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        if (view.getVisibility() != View.VISIBLE) line.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            dump(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    private void screenshot(String file) throws Exception {
        View root = topActivity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Paths.get(file).toAbsolutePath().getParent().toFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    /** Launches activities the app started (PiP) and ends those that finished, as Android would. */
    private void followActivities() {
        ActivityController<?> started = app.launchStartedActivity();
        if (started != null) {
            System.out.println("started " + started.get().getClass().getSimpleName());
            if (started != app.controller) others.add(started);
        }
        others.removeIf(other -> {
            if (!app.endIfFinished(other)) return false;
            System.out.println("finished " + other.get().getClass().getSimpleName());
            return true;
        });
    }

    private Activity topActivity() {
        return others.isEmpty() ? app.activity : others.get(others.size() - 1).get();
    }

    private static List<JsonElement> json(String text) {
        List<JsonElement> values = new ArrayList<>();
        if (text.trim().isEmpty()) return values;
        JsonReader reader = new JsonReader(new StringReader(text));
        reader.setLenient(true);
        try {
            while (reader.peek() != JsonToken.END_DOCUMENT) values.add(JsonParser.parseReader(reader));
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException(text, e);
        }
        return values;
    }

    /** A JSON value as React Native hands it to native code. */
    private static Object js(JsonElement element) {
        if (element.isJsonObject()) {
            List<Object> keysAndValues = new ArrayList<>();
            element.getAsJsonObject().entrySet().forEach(e -> {
                keysAndValues.add(e.getKey());
                keysAndValues.add(js(e.getValue()));
            });
            return JavaOnlyMap.of(keysAndValues.toArray());
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            element.getAsJsonArray().forEach(e -> list.add(js(e)));
            return JavaOnlyArray.from(list);
        }
        if (element.isJsonNull()) return null;
        return element.getAsJsonPrimitive().isBoolean() ? (Object) element.getAsBoolean()
                : element.getAsJsonPrimitive().isNumber() ? (Object) element.getAsDouble() : element.getAsString();
    }
}
