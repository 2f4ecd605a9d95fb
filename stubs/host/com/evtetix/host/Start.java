package com.evtetix.host;

import android.animation.AnimationHandler;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host stand-in: there is no phone here, so this plays Android and the user for the program under
 * Robolectric, with the stand-in camera. It starts the launcher activity of the manifest, follows
 * each startActivity into the app's own activities (pause, start, stop, and the one below resumes
 * when the front one finishes), prints each intent that leaves the app, and answers a permission
 * request as the system dialog does when told. Steps (program arguments):
 * tap:ID (click that view in the front window, dialogs included), touch:ID[:DX,DY[:MS]] (a finger
 * down on the screen at that view's centre, moved by DX,DY dp, held MS ms, then lifted),
 * drag:ID:DX,DY (a finger down there, slid by DX,DY dp, lifted), pinch:ID:DSPAN (two fingers
 * there, spread apart by DSPAN dp, or closed for a negative one), tilt:DEGREES (the phone, held
 * upright, turned by DEGREES about the lens axis: its rotation sensor reports it), allow,
 * deny (the pending permission request), key:KEYCODE_NAME, back, wait:MS (run the clock), lock (the
 * phone locks: the keyguard restricts input), launch:ACTION or launch:CLASS (the system starts the
 * app's activity for that intent action, as the camera shortcut or the lock screen does, or that
 * activity by name, as am start -n does), battery:PERCENT[:ac|usb] and headset:in|out (the
 * phone's battery and headset broadcasts; the battery reads 80% at launch). After each step it
 * prints the front activity (and whether it shows over the lock screen) with its visible views and
 * writes a screenshot to target/start/NN-step.png.
 * Run it with: mvn -q test-compile exec:java -Dexec.args="step ...". No app logic here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) throws Exception {
        System.setProperty("start.steps", String.join("\n", args));
        // target/test-classes/ -> target/start
        File classes = new File(Start.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        System.setProperty("start.out", new File(classes.getParentFile(), "start").getPath());
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println("the app stopped: " + f.getTrace()));
        // the app's own threads (camera, timers) would keep the process alive
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** One screen of the task: an activity of the app, or (controller null) another app. */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Intent outside;
        boolean resumed, stopped;
    }

    private final List<Screen> task = new ArrayList<>();
    private Screen asking;
    private Intent askingFor;
    private Application app;
    private int stepNumber;

    @Test
    public void run() throws Exception {
        launch();
        String steps = System.getProperty("start.steps");
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\n")) {
            step(step);
        }
    }

    /** Starts the launcher activity of the manifest, as the phone's home screen does. */
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInCamera.install();
        // the phone's rotation sensor (the level and the orientation read it)
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        // the display draws a frame every 16 ms of the clock, so an animation runs as the clock
        // does (one that lasts for days, too) instead of all at once
        ShadowChoreographer.setPaused(true);
        // the phone's display settings
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        battery(80, 0);
        if (System.getProperty("start.out") != null) {
            File out = new File(System.getProperty("start.out"));
            out.mkdirs();
            // this run's screenshots only
            for (File old : out.listFiles()) {
                old.delete();
            }
        }

        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        show("start");
    }

    /** One step of the user: tap:ID, allow, deny, key:KEYCODE_NAME, back or wait:MS. */
    public void step(String step) throws Exception {
        System.out.println();
        System.out.println("== " + step);
        if (asking != null && (step.startsWith("tap:") || step.startsWith("key:") || step.startsWith("touch:")
                || step.startsWith("drag:") || step.startsWith("pinch:"))) {
            System.out.println("the permission dialog is in front: allow, deny or back");
        } else if (step.startsWith("tap:")) {
            tap(step.substring(4));
        } else if (step.startsWith("touch:")) {
            touch(step.substring(6));
        } else if (step.startsWith("drag:") || step.startsWith("pinch:")) {
            slide(step.startsWith("pinch:"), step.substring(step.indexOf(':') + 1));
        } else if (step.startsWith("tilt:")) {
            tilt(Float.parseFloat(step.substring(5)));
        } else if (step.equals("allow") || step.equals("deny")) {
            answer(step.equals("allow"));
        } else if (step.startsWith("key:")) {
            key(KeyEvent.keyCodeFromString(step.substring(4)));
        } else if (step.equals("back")) {
            back();
        } else if (step.equals("lock")) {
            shadowOf(keyguard()).setKeyguardLocked(true);
            shadowOf(keyguard()).setInRestrictedInputMode(true);
        } else if (step.startsWith("launch:")) {
            Intent byName = new Intent().setClassName(app, step.substring(7));
            open(app.getPackageManager().resolveActivity(byName, 0) != null ? byName
                    : new Intent(step.substring(7)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (step.startsWith("battery:")) {
            String[] parts = step.split(":");
            battery(Integer.parseInt(parts[1]), parts.length < 3 ? 0
                    : parts[2].equals("ac") ? BatteryManager.BATTERY_PLUGGED_AC : BatteryManager.BATTERY_PLUGGED_USB);
        } else if (step.equals("headset:in") || step.equals("headset:out")) {
            headset(step.equals("headset:in"));
        } else if (step.startsWith("wait:")) {
            for (long ms = Long.parseLong(step.substring(5)); ms > 0; ms -= 10) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms)));
                Thread.sleep(2);
            }
        } else {
            System.out.println("unknown step (tap:ID, touch:ID[:DX,DY[:MS]], drag:ID:DX,DY, pinch:ID:DSPAN, tilt:DEGREES,"
                    + " allow, deny, key:KEYCODE_NAME, back, wait:MS, lock, launch:ACTION|CLASS, battery:PERCENT[:ac|usb],"
                    + " headset:in|out)");
        }
        settle();
        show(step);
    }

    /** The activity in front, or null when another app or the home screen is. */
    public Activity frontActivity() {
        Screen front = front();
        return front == null || front.controller == null ? null : front.controller.get();
    }

    /** The intents that left the app so far, oldest first. */
    public final List<Intent> left = new ArrayList<>();

    // --- the user

    private void tap(String idName) {
        View[] found = find(idName);
        if (found != null && found[1].isEnabled()) {
            found[1].performClick();
        } else if (found != null) {
            System.out.println("#" + idName + " is disabled");
        }
    }

    /** The finger on the touch screen: down, held (both clocks run), up, at one point of the window. */
    private void touch(String spec) throws InterruptedException {
        String[] parts = spec.split(":");
        View[] found = find(parts[0]);
        if (found == null) {
            return;
        }
        float density = app.getResources().getDisplayMetrics().density;
        float[] at = centre(found[1]);
        float x = at[0];
        float y = at[1];
        if (parts.length > 1) {
            x += Float.parseFloat(parts[1].split(",")[0]) * density;
            y += Float.parseFloat(parts[1].split(",")[1]) * density;
        }
        long hold = parts.length > 2 ? Long.parseLong(parts[2]) : 100;
        long down = SystemClock.uptimeMillis();
        found[0].dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (long ms = hold; ms > 0; ms -= 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms)));
            Thread.sleep(Math.min(10, ms));
        }
        found[0].dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** One finger slid by DX,DY dp, or two fingers (one above the other) spread by DSPAN dp. */
    private void slide(boolean pinch, String spec) throws InterruptedException {
        String[] parts = spec.split(":");
        View[] found = find(parts[0]);
        if (found == null) {
            return;
        }
        View window = found[0];
        float density = app.getResources().getDisplayMetrics().density;
        float[] at = centre(found[1]);
        float x = at[0];
        float y = at[1];
        // one finger moves by dx,dy; two fingers 80 dp apart each move away from the other by spread
        float dx = pinch ? 0 : Float.parseFloat(parts[1].split(",")[0]) * density;
        float dy = pinch ? 0 : Float.parseFloat(parts[1].split(",")[1]) * density;
        float spread = pinch ? Float.parseFloat(parts[1]) * density / 2 : 0;
        float apart = pinch ? 40 * density : 0;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_DOWN, 1, x, y - apart, x, y + apart));
        if (pinch) {
            window.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                    2, x, y - apart, x, y + apart));
        }
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            window.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_MOVE, pinch ? 2 : 1,
                    x + dx * step / 10, y + dy * step / 10 - apart - spread * step / 10, x, y + apart + spread * step / 10));
        }
        if (pinch) {
            window.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                    2, x, y - apart - spread, x, y + apart + spread));
        }
        window.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_UP, 1, x + dx, y + dy - apart - spread, x, y + apart + spread));
    }

    /** The window (the topmost first) and the shown view in it with that id, or null when none is shown. */
    private View[] find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        List<View> windows = frontWindows();
        for (int i = windows.size() - 1; i >= 0 && id != 0; i--) {
            View v = windows.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return new View[] {windows.get(i), v};
            }
        }
        System.out.println("no view #" + idName + " shown in the front window");
        return null;
    }

    /** The view's centre in its window where it is drawn, through its own and its parents' turns and moves. */
    private static float[] centre(View v) {
        float[] at = {v.getWidth() / 2f, v.getHeight() / 2f};
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p != v) {
                at[0] -= p.getScrollX();
                at[1] -= p.getScrollY();
            }
            p.getMatrix().mapPoints(at);
            at[0] += p.getLeft();
            at[1] += p.getTop();
        }
        return at;
    }

    private static MotionEvent fingers(long down, int action, int count, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = i == 0 ? y0 : y1;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The rotation sensor's reading for the phone held upright, turned by the given angle about the lens axis. */
    private void tilt(float degrees) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // upright: turned 90 degrees about the east axis from lying flat; then about the lens axis
        double half = Math.toRadians(degrees) / 2;
        float c = (float) Math.cos(Math.PI / 4);
        float[] vector = {c * (float) Math.cos(half), -c * (float) Math.sin(half), c * (float) Math.sin(half),
                c * (float) Math.cos(half)};
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)).setValues(vector)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    private void key(int keyCode) {
        List<View> windows = frontWindows();
        if (windows.isEmpty() || keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            System.out.println("no window or no such key");
            return;
        }
        View top = windows.get(windows.size() - 1);
        long now = SystemClock.uptimeMillis();
        top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        top.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, keyCode, 0));
    }

    private void back() {
        Screen front = front();
        if (asking != null) {
            // back on the permission dialog denies
            answer(false);
        } else if (front != null && front.controller == null) {
            task.remove(front);
        } else {
            key(KeyEvent.KEYCODE_BACK);
        }
    }

    // --- the phone

    private KeyguardManager keyguard() {
        return (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
    }

    /** The battery's sticky broadcast, as the system sends it on each change. */
    private void battery(int percent, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    /** A wired headset with a microphone plugged in or out: its input device, then the sticky broadcast. */
    private void headset(boolean in) {
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setInputDevices(in
                ? Collections.singletonList(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build())
                : Collections.emptyList());
        app.sendStickyBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", in ? 1 : 0)
                .putExtra("name", "Headset").putExtra("microphone", 1));
    }

    // --- Android

    private Screen front() {
        return task.isEmpty() ? null : task.get(task.size() - 1);
    }

    /** Runs what is due, then follows started activities, finishing and permission requests. */
    private void settle() throws Exception {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            // the next frames: layout and drawing of what changed, and what goes on moving to its
            // end, as a user waits for it before the next step (but not an animation of a minute or more)
            for (int frame = 0; frame == 0 || (frame < 3750 && framesGoOn()); frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            }
            // the app's background threads (camera) answer on their own, and the phone's clock goes on
            // until they have done what is due, as it does before a user's next step (a thread that
            // waits for the main thread would otherwise still wait when that step pauses the activity)
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (int frame = 0; frame < 3750 && handlerThreadsBusy(); frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
                Thread.sleep(2);
            }
            changed = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                open(intent);
                changed = true;
            }
            changed |= arrange();
            Screen front = front();
            if (front != null && front.resumed && asking != front && !front.controller.get().hasWindowFocus()) {
                focus(front.controller, true);
                changed |= front.controller.get().hasWindowFocus();
            }
            for (View root : frontWindows()) {
                changed |= giveSurfaces(root);
            }
        }
    }

    private static boolean handlerThreadsBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && ((HandlerThread) thread).getLooper() != null) {
                MessageQueue queue = ((HandlerThread) thread).getLooper().getQueue();
                if (!queue.isPolling() || !queue.isIdle()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean framesGoOn() {
        boolean endless = false;
        List<Object> running = ReflectionHelpers.getField(AnimationHandler.getInstance(), "mAnimationCallbacks");
        for (Object animation : running) {
            if (animation instanceof ValueAnimator) {
                long total = ((ValueAnimator) animation).getTotalDuration();
                if (total != ValueAnimator.DURATION_INFINITE && total < 60000) {
                    return true;
                }
                endless = true;
            }
        }
        return !endless && ReflectionHelpers.<Boolean>getField(Choreographer.getInstance(), "mFrameScheduled");
    }

    /** The display gives a shown TextureView its SurfaceTexture, as the GPU renderer does on its first draw. */
    private boolean giveSurfaces(View v) {
        if (v instanceof TextureView && v.isShown() && v.getWidth() > 0 && !((TextureView) v).isAvailable()) {
            TextureView textureView = (TextureView) v;
            SurfaceTexture surface = new SurfaceTexture(0);
            textureView.setSurfaceTexture(surface);
            if (textureView.getSurfaceTextureListener() != null) {
                textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, v.getWidth(), v.getHeight());
            }
            return true;
        }
        boolean given = false;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            given |= giveSurfaces(((ViewGroup) v).getChildAt(i));
        }
        return given;
    }

    private void open(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        Screen front = front();
        if (front != null && front.resumed) {
            focus(front.controller, false);
            front.controller.pause();
            front.resumed = false;
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // the system's permission dialog comes up over the activity
            asking = front;
            askingFor = intent;
            System.out.println("-> asks for " + String.join(", ",
                    intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + " (allow / deny)");
            return;
        }
        Screen screen = new Screen();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("-> leaves the app: " + describe(intent));
            left.add(intent);
            screen.outside = intent;
        } else {
            for (Screen s : task) {
                // a new task, or back to an earlier instance: the ones above it (and it) finish
                boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                        && s.controller != null && s.controller.get().getClass().getName().equals(component.getClassName());
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 || clearTop) {
                    for (Screen above : task.subList(task.indexOf(s), task.size())) {
                        if (above.controller != null) {
                            above.controller.get().finish();
                        }
                    }
                    break;
                }
            }
            System.out.println("-> starts " + component.getClassName());
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            screen.controller = Robolectric.buildActivity(type, intent).setup();
            screen.resumed = true;
        }
        task.add(screen);
        arrange();
    }

    /** The window manager gives the resumed activity's shown window the focus, and takes it back as it pauses. */
    private static void focus(ActivityController<? extends Activity> controller, boolean has) {
        if (controller.get().getWindow().getDecorView().getViewRootImpl() != null) {
            controller.windowFocusChanged(has);
        }
    }

    /** Finished activities go, the front one resumes, the covered ones stop. */
    private boolean arrange() {
        boolean changed = false;
        List<Screen> finished = new ArrayList<>();
        for (Screen s : task) {
            if (s.controller != null && s.controller.get().isFinishing()) {
                finished.add(s);
                if (s.resumed) {
                    focus(s.controller, false);
                    s.controller.pause();
                    s.resumed = false;
                }
            }
        }
        task.removeAll(finished);
        if (asking != null && finished.contains(asking)) {
            asking = null;
        }
        Screen front = front();
        // an activity that finishes as it starts the next one does not uncover the one below
        if (front != null && front.controller != null && asking != front && !front.resumed
                && shadowOf(app).peekNextStartedActivity() == null) {
            if (front.stopped) {
                front.controller.restart();
                front.stopped = false;
            }
            front.controller.resume();
            front.resumed = true;
            changed = true;
        }
        for (Screen s : task) {
            if (s != front && s.controller != null && !s.stopped) {
                s.controller.stop();
                s.stopped = true;
            }
        }
        for (Screen s : finished) {
            if (!s.stopped) {
                s.controller.stop();
            }
            s.controller.destroy();
            changed = true;
        }
        if (task.isEmpty() && !finished.isEmpty()) {
            System.out.println("-> the app has no activity left");
        }
        return changed;
    }

    private void answer(boolean allow) {
        if (asking == null) {
            System.out.println("no permission request pending");
            return;
        }
        String[] permissions = askingFor.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            shadowOf(app).grantPermissions(permissions);
        } else {
            shadowOf(app).denyPermissions(permissions);
            for (String permission : permissions) {
                // after a denial Android lets the app explain before asking again
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
            }
        }
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        Screen screen = asking;
        asking = null;
        shadowOf(screen.controller.get()).receiveResult(askingFor, Activity.RESULT_OK, result);
    }

    /** The front activity's windows, bottom first: its own, then its dialogs and pop-ups. */
    private List<View> frontWindows() {
        List<View> windows = new ArrayList<>();
        Screen front = front();
        if (front == null || front.controller == null) {
            return windows;
        }
        Activity activity = front.controller.get();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context context = root.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if ((root == activity.getWindow().getDecorView() || context == activity)
                    && root.isAttachedToWindow() && root.getVisibility() == View.VISIBLE) {
                windows.add(root);
            }
        }
        return windows;
    }

    // --- what the user sees

    private void show(String step) throws Exception {
        String name = String.format("%02d-%s.png", stepNumber++, step.replaceAll("[^A-Za-z0-9_]+", "-"));
        Screen front = front();
        if (front == null) {
            System.out.println("front: home screen");
            return;
        }
        if (front.controller == null) {
            System.out.println("front: another app, for " + describe(front.outside) + " (back returns)");
            return;
        }
        boolean showWhenLocked = (front.controller.get().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0;
        System.out.println("front: " + front.controller.get().getClass().getName()
                + (asking == front ? " under the permission dialog" : "")
                + (keyguard().isKeyguardLocked() && showWhenLocked ? ", over the lock screen" : ""));
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : frontWindows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if (root != front.controller.get().getWindow().getDecorView()) {
                System.out.println("  -- a window over it:");
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
            }
            print(root);
            // where the window manager puts the window
            Rect at = new Rect();
            Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    lp.x, lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        if (asking == front) {
            canvas.drawColor(Color.argb(128, 0, 0, 0));
        }
        if (System.getProperty("start.out") == null) {
            return;
        }
        File png = new File(System.getProperty("start.out"), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + png.getPath());
    }

    private void print(View v) {
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0 || v.getWidth() == 0 || v.getHeight() == 0) {
            return;
        }
        String id = v.getId() == View.NO_ID ? "" : " #" + idName(v.getId());
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0
                ? " \"" + ((TextView) v).getText().toString().replace("\n", "\\n") + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            String offScreen = v.getGlobalVisibleRect(new Rect()) ? "" : " (off screen)";
            System.out.println("  " + v.getClass().getSimpleName() + id + text + offScreen);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private String idName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return Integer.toHexString(id);
        }
    }

    private static String describe(Intent intent) {
        StringBuilder s = new StringBuilder("action=" + intent.getAction());
        if (intent.getData() != null) {
            s.append(" data=").append(intent.getData());
        }
        if (intent.getPackage() != null) {
            s.append(" package=").append(intent.getPackage());
        }
        if (intent.getComponent() != null) {
            s.append(" component=").append(intent.getComponent().flattenToShortString());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                s.append(" extra ").append(key).append('=')
                        .append(value instanceof Intent ? "(" + describe((Intent) value) + ")"
                                : value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value));
            }
        }
        return s.toString();
    }
}
