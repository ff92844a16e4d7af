package com.belretix.mobile.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.belretix.mobile.features.core.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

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

    private final Application application = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    /** The intent each activity was started with for a result. */
    private final Map<Activity, Intent> requests = new HashMap<>();

    /** Starts MainActivity with the MAIN/LAUNCHER intent, as a launcher does, and lets it settle. */
    public MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(application, MainActivity.class));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activities.push(controller);
        settle(1000);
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            runStarted();
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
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
        settle(500);
        return top();
    }

    private void runStarted() {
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
}
