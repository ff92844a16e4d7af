package com.belretix.mobile.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.belretix.mobile.features.core.MainActivity;
import com.belretix.mobile.features.gateway.Gateway;
import com.belretix.mobile.services.network.NetworkClient;
import com.belretix.mobile.services.socket.SocketClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plays the device around Mobile-Pak under Robolectric: it launches the app as a launcher does,
 * runs the services and activities that the app starts, hands an activity's result back to the
 * activity that asked for it, and lets time pass so that timers fire and the answers of background
 * threads (network, Bluetooth) reach the main thread. It does the host's part and no more.
 */
public class Host {
    /** How far the clock moves in one step; each step also waits as long in real time. */
    private static final long STEP_MS = 50;
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.POST_NOTIFICATIONS};
    /** How many steps without anything to do make the app quiet. */
    private static final int QUIET_STEPS = 10;
    /** How long a toast shows (Toast.LENGTH_LONG). */
    private static final long TOAST_MS = 3500;

    static {
        // A spinner tells its listener of a new selection at its next layout, as on a device, and
        // not at once inside setSelection as Robolectric's spinner does by default.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    private final Application application = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    /** What the app asked other apps to do (install a package, open a map...), oldest first. */
    private final List<Intent> elsewhere = new ArrayList<>();
    /** How many of those the screen has shown. */
    private int elsewhereShown;
    /** How many of the DownloadManager's requests the host has carried out. */
    private long downloads;
    /** The id the latest start of a service was given. */
    private int startId;
    /** The intent each activity was started with for a result. */
    private final Map<Activity, Intent> requests = new HashMap<>();
    /** The device's log buffer, which its `logcat` prints (stubs/bin/logcat). */
    private static final File LOG_BUFFER = new File("target/logcat");
    /** How many of the log's lines (ShadowLog's) are in the log buffer. */
    private int logged;
    /** When (elapsed realtime, ms) the GPS gave its last fix; 0 before the first. */
    private long lastFix;

    /** The threads that ran before the app started. */
    private Set<Thread> threadsBefore = Set.of();
    /** The latest toast the screen showed, and when it first did. */
    private Toast toast;
    private long toastShownAt;

    /** Starts MainActivity with the MAIN/LAUNCHER intent, as a launcher does, and lets it settle. */
    public MainActivity launch() {
        threadsBefore = Thread.getAllStackTraces().keySet();
        // The driver has allowed what the app asks for.
        shadowOf(application).grantPermissions(PERMISSIONS);
        // The device has a camera on its back and one on its front (stubs/device: StandInCamera).
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(application, MainActivity.class));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activities.push(controller);
        idle();
        return controller.get();
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * The end of the app's process, as when the device shuts it down: its activities are
     * destroyed, the one in front after it is paused and stopped, and its services stop, and the
     * threads they ran with them, and its singletons are gone.
     */
    public void end() {
        if (!activities.isEmpty()) {
            activities.pop().pause().stop().destroy();
        }
        while (!activities.isEmpty()) {
            activities.pop().destroy();
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        // The threads the app started end with its process: a looper quits, a worker sleeping out its pass wakes to end.
        List<Thread> threads = new ArrayList<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(thread -> threadsBefore.contains(thread) || thread.isDaemon() || thread == Thread.currentThread());
        for (Thread thread : threads) {
            if (thread instanceof HandlerThread) {
                ((HandlerThread) thread).quit();
            } else {
                thread.interrupt();
            }
        }
        long deadline = System.currentTimeMillis() + 500;
        for (Thread thread : threads) {
            try {
                thread.join(Math.max(1, deadline - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A new process starts without the app's singletons (the network and socket clients, the gateway).
        Gateway gateway = ReflectionHelpers.getStaticField(Gateway.class, "gateway");
        if (gateway != null) {
            gateway.close();
        }
        ReflectionHelpers.setStaticField(Gateway.class, "gateway", null);
        ReflectionHelpers.setStaticField(NetworkClient.class, "client", null);
        ReflectionHelpers.setStaticField(SocketClient.class, "client", null);
    }

    /** The activity in front. */
    public Activity top() {
        return activities.peek().get();
    }

    /**
     * Lets about this much time pass, in steps: the clock moves, the main looper runs what is due,
     * background threads get real time to answer, and what the app started is run.
     */
    public void settle(long millis) {
        for (long passed = 0; passed < millis; passed += STEP_MS) {
            step();
        }
    }

    /**
     * Lets time pass until the app is quiet: nothing came due on the main thread for a while
     * (network answers and timers included), or at most ten seconds have passed.
     */
    public void idle() {
        int quiet = 0;
        for (long passed = 0; passed < 10_000 && quiet < QUIET_STEPS; passed += STEP_MS) {
            quiet = step() ? 0 : quiet + 1;
        }
    }

    /** One step of time; true when something was due on the main thread. */
    private boolean step() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        Duration next = main.getNextScheduledTaskTime();
        boolean busy = !main.isIdle() || (!next.isZero() && next.toMillis() <= SystemClock.uptimeMillis() + STEP_MS);
        main.idleFor(Duration.ofMillis(STEP_MS));
        runStarted();
        writeLog();
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return busy;
    }

    /** The windows on screen, the one in front last. */
    private List<View> windows() {
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<View> shown = new ArrayList<>();
        for (View view : views) {
            if (view.isAttachedToWindow() && view.getVisibility() == View.VISIBLE) {
                shown.add(view);
            }
        }
        return shown;
    }

    /** Starts the activity of the given class, as the system does for an explicit intent. */
    public Activity start(String className) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(className).asSubclass(Activity.class);
        launchActivity(new Intent().setComponent(new ComponentName(application, type)), false);
        idle();
        return top();
    }

    /**
     * The GPS gives a fix at this point, now, as the device's LocationManager delivers it to those
     * who asked for fixes. The GPS gives at most one fix a second: a fix sooner than that comes
     * once the second has passed.
     */
    public void location(double latitude, double longitude) {
        if (lastFix > 0 && SystemClock.elapsedRealtime() - lastFix < 1000) {
            settle(1000 - (SystemClock.elapsedRealtime() - lastFix));
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        lastFix = SystemClock.elapsedRealtime();
        idle();
    }

    /** The device's location setting, switched on or off. */
    public void locationEnabled(boolean on) {
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(on);
    }

    /** Plugs a USB device into the tablet: the system lists it and announces it. */
    public void plugUsb(UsbDevice device) {
        shadowOf((UsbManager) application.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, false);
        application.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idle();
    }

    /** Unplugs a USB device: the system drops it and announces it. */
    public void unplugUsb(UsbDevice device) {
        shadowOf((UsbManager) application.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        application.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idle();
    }

    /** The intents the app sent to other apps. */
    public List<Intent> elsewhere() {
        return elsewhere;
    }

    /**
     * What happens when the app's main thread throws: the default handler takes the exception, as
     * the JVM hands it over. Where the app then ends its process, the process ends (endsProcess).
     */
    public void crash(Throwable error) {
        endsProcess(() -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error));
        idle();
    }

    /**
     * Runs what may end the app's process (System.exit, as a crash handler or a restart does).
     * When it does, the process's activities and services are gone; what it started before it
     * ended (a crash dialog, the restarted app) carries on.
     */
    @SuppressWarnings("removal")
    private void endsProcess(Runnable work) {
        boolean[] ended = {false};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                ended[0] = true;
                throw new ProcessEnded();
            }
        });
        try {
            work.run();
        } catch (RuntimeException e) {
            if (!ended[0]) {
                throw e;
            }
        } finally {
            System.setSecurityManager(previous);
        }
        if (ended[0]) {
            while (!activities.isEmpty()) {
                ActivityController<? extends Activity> controller = activities.pop();
                if (!controller.get().isDestroyed()) {
                    controller.get().finish();
                    controller.pause().stop().destroy();
                }
            }
            for (ServiceController<? extends Service> service : services.values()) {
                service.destroy();
            }
            services.clear();
        }
    }

    /** The end of the app's process. */
    private static class ProcessEnded extends SecurityException {
    }

    private void runStarted() {
        runDownloads();
        runJobs();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadowOf(application).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent());
            if (controller != null) {
                controller.destroy();
            }
        }
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(application).getNextStartedActivityForResult()) != null) {
            if (isOwnActivity(started.intent)) {
                launchActivity(started.intent, started.requestCode >= 0);
            } else {
                elsewhere.add(started.intent);
            }
        }
        // An activity that finished goes away, and the one that asked for its result gets it.
        while (activities.size() > 1 && activities.peek().get().isFinishing()) {
            ActivityController<? extends Activity> finished = activities.pop();
            ShadowActivity shadow = shadowOf(finished.get());
            finished.pause().stop().destroy();
            Activity caller = activities.peek().get();
            Intent request = requests.remove(finished.get());
            if (request != null) {
                shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
            }
            // Stopped when the finished one started, it is restarted (started again) and resumed.
            activities.peek().restart().resume();
        }
    }

    /**
     * The device's log: appends the log's new lines (those of the app and of Android, kept by
     * ShadowLog) to the log buffer in logcat's brief format, one line of text a line, a
     * throwable's stack trace after its message, as Log.e(tag, message, throwable) does.
     */
    private void writeLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        if (logs.size() == logged) {
            return;
        }
        try (PrintStream out = new PrintStream(new FileOutputStream(LOG_BUFFER, logged > 0))) {
            for (; logged < logs.size(); logged++) {
                ShadowLog.LogItem item = logs.get(logged);
                String text = String.valueOf(item.msg) + (item.throwable == null ? "" : "\n" + Log.getStackTraceString(item.throwable));
                for (String line : text.split("\n")) {
                    out.printf("%c/%-8s(%5d): %s%n", "??VDIWEF".charAt(item.type), item.tag, android.os.Process.myPid(), line);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The job scheduler's part: runs each pending job in its JobService. */
    private void runJobs() {
        JobScheduler scheduler = (JobScheduler) application.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            scheduler.cancel(job.getId());
            try {
                Class<? extends JobService> type = Class.forName(job.getService().getClassName()).asSubclass(JobService.class);
                JobService service = Robolectric.buildService(type).create().get();
                service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), new Bundle(),
                        null, 0, false, false, false, null, null, null));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The download manager's part: fetches each new request's URL into its destination file. */
    private void runDownloads() {
        DownloadManager manager = (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = Shadow.extract(manager);
        for (; downloads < shadow.getRequestCount(); downloads++) {
            ShadowDownloadManager.ShadowRequest shadowRequest = Shadow.extract(shadow.getRequest(downloads));
            try (InputStream in = new URL(shadowRequest.getUri().toString()).openStream()) {
                File file = new File(shadowRequest.getDestination().getPath());
                file.getParentFile().mkdirs();
                long size = Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                shadowRequest.setTotalSize(size);
                shadowRequest.setBytesSoFar(size);
                shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {
                shadowRequest.setStatus(DownloadManager.STATUS_FAILED);
            }
        }
    }

    private boolean isOwnActivity(Intent intent) {
        return intent.getComponent() != null && application.getPackageName().equals(intent.getComponent().getPackageName());
    }

    /** Starts an activity in front of the current one, which gets its result if it asked for one. */
    @SuppressWarnings("unchecked")
    private void launchActivity(Intent intent, boolean forResult) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!activities.isEmpty()) {
                activities.peek().pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            if (forResult) {
                requests.put(controller.get(), intent);
            }
            activities.push(controller);
            endsProcess(controller::setup);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        ServiceController<? extends Service> controller = services.get(component);
        if (controller == null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                controller = Robolectric.buildService(type, intent).create();
                services.put(component, controller);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    /** Taps the view with this id name, then lets the app settle. A disabled view ignores the tap, as on a device. */
    public void tap(String idName) {
        tap(idName, 1);
    }

    /**
     * Taps the nth shown view with this id name (1 is the first), as a button in the third row of
     * a list, then lets the app settle. A disabled view ignores the tap, as on a device.
     */
    public void tap(String idName, int nth) {
        View view = find(idName, nth);
        if (view.isEnabled()) {
            view.performClick();
        }
        idle();
    }

    /** Types text into the field with this id name, replacing what it held. */
    public void type(String idName, String text) {
        TextView field = (TextView) find(idName);
        field.requestFocus();
        field.setText(text);
    }

    /**
     * Presses the keyboard's action key (Go, Search, Next, Done...) for the field that has focus,
     * as the device's keyboard does: a SearchView's query is submitted.
     */
    public void enter() {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View focused = windows.get(i).findFocus();
            if (focused instanceof TextView) {
                EditorInfo info = new EditorInfo();
                InputConnection connection = focused.onCreateInputConnection(info);
                connection.performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
                idle();
                return;
            }
        }
        throw new IllegalStateException("no field has focus");
    }

    /**
     * The view with this id name in the window in front, or the first window behind it that has
     * one. As a person waits for a screen to come, it waits up to ten seconds for the view.
     */
    public View find(String idName) {
        return find(idName, 1);
    }

    /**
     * The nth shown view (1 is the first) with this id name, in layout order, of the window in
     * front or else of the first window behind it that shows one. As a person waits for a screen
     * to come, it waits up to ten seconds for the view.
     */
    public View find(String idName, int nth) {
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        if (id == 0) {
            id = top().getResources().getIdentifier(idName, "id", "android");
        }
        for (long waited = 0; waited <= 10_000; waited += STEP_MS) {
            List<View> windows = windows();
            for (int i = windows.size() - 1; i >= 0; i--) {
                List<View> shown = new ArrayList<>();
                for (View view : all(windows.get(i))) {
                    if (view.getId() == id && view.isShown()) {
                        shown.add(view);
                    }
                }
                if (shown.size() >= nth) {
                    return shown.get(nth - 1);
                }
                if (!shown.isEmpty()) {
                    break;
                }
            }
            step();
        }
        throw new IllegalArgumentException("no view " + idName + (nth > 1 ? " #" + nth : "") + " on the screen");
    }

    public void pick(String idName, String choice) {
        View view = find(idName);
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            int position = choice.matches("\\d+") ? Integer.parseInt(choice) : -1;
            for (int i = 0; position < 0 && i < list.getAdapter().getItemCount(); i++) {
                if (shows(row(list, i), choice)) {
                    position = i;
                }
            }
            row(list, position).performClick();
            idle();
            return;
        }
        if (!(view instanceof AdapterView)) {
            // A plain group of views (a grid of swatches): its n-th child, or the one so described.
            ViewGroup group = (ViewGroup) view;
            View item = null;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (choice.equals(String.valueOf(group.getChildAt(i).getContentDescription()))) {
                    item = group.getChildAt(i);
                }
            }
            (item != null ? item : group.getChildAt(Integer.parseInt(choice))).performClick();
            idle();
            return;
        }
        AdapterView<?> list = (AdapterView<?>) view;
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).equals(choice)) {
                position = i;
            }
        }
        if (position < 0) {
            position = Integer.parseInt(choice);
        }
        if (list instanceof Spinner) {
            list.setSelection(position);
        } else {
            View item = list.getChildAt(position - list.getFirstVisiblePosition());
            list.performItemClick(item, position, list.getAdapter().getItemId(position));
        }
        idle();
    }

    /** The row at this position of a list, scrolled into view. */
    private View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle(STEP_MS);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new IllegalArgumentException("no row " + position);
        }
        return holder.itemView;
    }

    /** Whether a text of the view, or of a view inside it, is this one. */
    private static boolean shows(View view, String text) {
        for (View inside : all(view)) {
            if (inside instanceof TextView && text.equals(((TextView) inside).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    public void menu(String idName) {
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        top().invalidateOptionsMenu();
        settle(100);
        for (View window : windows()) {
            for (View view : all(window)) {
                if (view instanceof Toolbar && view.isShown()) {
                    Menu menu = ((Toolbar) view).getMenu();
                    MenuItem item = menu.findItem(id);
                    if (item != null) {
                        menu.performIdentifierAction(id, 0);
                        idle();
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no menu item " + idName);
    }

    /** The device is turned: the activity in front is made anew from its saved state, as on a configuration change. */
    public void turn() {
        activities.peek().recreate();
        idle();
    }

    /** The home key: the app goes to the background, its activity in front paused and stopped. */
    public void home() {
        activities.peek().pause().stop();
        idle();
    }

    /** The driver comes back to the app from the launcher: the activity in front is started again. */
    public void comeBack() {
        activities.peek().restart().resume();
        idle();
    }

    /** The back key goes to the window in front: a dialog, or else the activity. */
    public void back() {
        List<View> windows = windows();
        View front = windows.get(windows.size() - 1);
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    public void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows()) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Every visible text of the windows on screen, the one in front last, with the views' id names. */
    public String screen() {
        StringBuilder out = new StringBuilder("== " + top().getClass().getSimpleName() + "\n");
        List<View> windows = windows();
        for (int i = 0; i < windows.size(); i++) {
            if (i > 0) {
                out.append("-- window ").append(i).append('\n');
            }
            for (View view : all(windows.get(i))) {
                String text = describe(view);
                if (text != null) {
                    out.append("  ").append(text).append('\n');
                }
            }
        }
        // What the app asked other apps to do since the screen was last shown.
        for (; elsewhereShown < elsewhere.size(); elsewhereShown++) {
            Intent intent = elsewhere.get(elsewhereShown);
            out.append("  (to another app) ").append(intent.getAction()).append(intent.getData() == null ? "" : " " + intent.getData()).append('\n');
        }
        Toast toast = ShadowToast.getLatestToast();
        // A toast shows for its long duration from when the screen first showed it, then goes.
        if (toast != this.toast) {
            this.toast = toast;
            toastShownAt = SystemClock.uptimeMillis();
        }
        if (SystemClock.uptimeMillis() - toastShownAt > TOAST_MS) {
            return out.toString();
        }
        // A toast of its own view (the app's MobilePakToast) shows that view's texts.
        String toastText = toast == null || toast.getView() == null ? ShadowToast.getTextOfLatestToast() : texts(toast.getView());
        if (toastText != null) {
            out.append("  (toast) ").append(toastText).append('\n');
        }
        return out.toString();
    }

    private String describe(View view) {
        if (!view.isShown()) {
            return null;
        }
        String name = view.getId() == View.NO_ID ? "" : "[" + idName(view) + "] ";
        if (view instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            return page == null ? null : name + "(page) " + Html.fromHtml(page.data, Html.FROM_HTML_MODE_LEGACY).toString().trim();
        }
        if (view instanceof Spinner) {
            Object item = ((Spinner) view).getSelectedItem();
            return name + "(spinner) " + (item == null ? "" : item) + " of " + ((Spinner) view).getCount();
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            if (view instanceof EditText) {
                CharSequence hint = textView.getHint();
                return name + "(field" + (hint == null ? "" : " " + hint) + ") " + text;
            }
            if (view instanceof CompoundButton) {
                return name + (((CompoundButton) view).isChecked() ? "(on) " : "(off) ") + text;
            }
            if (text.isEmpty()) {
                return null;
            }
            return name + (view.isClickable() ? "(button) " : "") + text;
        }
        if (view.getId() != View.NO_ID && view.isClickable() && !(view instanceof ViewGroup)) {
            return name + "(button)";
        }
        return null;
    }

    private String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }

    /** The texts of the view and of the views inside it, one after the other. */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        for (View inside : all(view)) {
            if (inside instanceof TextView && ((TextView) inside).length() > 0) {
                out.append(out.length() == 0 ? "" : " ").append(((TextView) inside).getText());
            }
        }
        return out.toString();
    }

    /** The view and all views inside it, in the order they are laid out. */
    private static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        if (root instanceof ViewGroup && !(root instanceof Spinner)) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                views.addAll(all(group.getChildAt(i)));
            }
        }
        return views;
    }
}
