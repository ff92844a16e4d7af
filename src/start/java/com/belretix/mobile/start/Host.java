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
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.belretix.mobile.features.core.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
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
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    private final Application application = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    /** What the app asked other apps to do (install a package, open a map...), oldest first. */
    private final List<Intent> elsewhere = new ArrayList<>();
    /** How many of the DownloadManager's requests the host has carried out. */
    private long downloads;
    /** The intent each activity was started with for a result. */
    private final Map<Activity, Intent> requests = new HashMap<>();

    /** Starts MainActivity with the MAIN/LAUNCHER intent, as a launcher does, and lets it settle. */
    public MainActivity launch() {
        // The driver has allowed what the app asks for.
        shadowOf(application).grantPermissions(PERMISSIONS);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(application, MainActivity.class));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activities.push(controller);
        idle();
        return controller.get();
    }

    /** The activity in front. */
    public Activity top() {
        return activities.peek().get();
    }

    /** The running instance of a service the app started, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(new ComponentName(application, type));
        return controller == null ? null : (T) controller.get();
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
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return busy;
    }

    /** The windows on screen, the one in front last. */
    public List<View> windows() {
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
     * the JVM hands it over, and where the app then ends its process (System.exit), the process
     * ends: its activities and services are gone, and what it started (a crash dialog) carries on.
     */
    @SuppressWarnings("removal")
    public void crash(Throwable error) {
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
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
        } catch (ProcessEnded e) {
            // the exit came through to here
        } finally {
            System.setSecurityManager(previous);
        }
        if (ended[0]) {
            for (ServiceController<? extends Service> service : services.values()) {
                service.destroy();
            }
            services.clear();
        }
        idle();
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
            activities.peek().resume();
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
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (forResult) {
                requests.put(controller.get(), intent);
            }
            activities.push(controller);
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
        controller.withIntent(intent).startCommand(0, services.size());
    }

    /** Taps the view with this id name, then lets the app settle. */
    public void tap(String idName) {
        find(idName).performClick();
        idle();
    }

    /** Types text into the field with this id name, replacing what it held. */
    public void type(String idName, String text) {
        TextView field = (TextView) find(idName);
        field.requestFocus();
        field.setText(text);
    }

    /** The view with this id name in the window in front, or the first window behind it that has one. */
    public View find(String idName) {
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        if (id == 0) {
            id = top().getResources().getIdentifier(idName, "id", "android");
        }
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + idName + " on the screen");
    }

    public void pick(String idName, String choice) {
        View view = find(idName);
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // an item off the screen is scrolled to first, as a person scrolls to it
            list.scrollToPosition(Integer.parseInt(choice));
            idle();
            list.findViewHolderForAdapterPosition(Integer.parseInt(choice)).itemView.performClick();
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
        if (ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast() != null) {
            out.append("  (toast) ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private String describe(View view) {
        if (!view.isShown()) {
            return null;
        }
        String name = view.getId() == View.NO_ID ? "" : "[" + idName(view) + "] ";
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
