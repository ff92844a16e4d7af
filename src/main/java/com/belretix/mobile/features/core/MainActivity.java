/*
 * Runs the app's startup and shift sequence from one screen, using two state machines: Navigation
 * steps through configure, login, pre-inspection, pre-container, main, post-container,
 * post-inspection and logout, and Auth steps through customer key, customer flags and device
 * authentication. In onNavigationNext and onAuthNext, each state either calls success() to move on
 * when its condition already holds, or shows a screen or starts a network request whose outcome
 * later calls success, fail or restart. Action strings reaching onMessageEvent drive network
 * client calls, USB gateway connection and preference reactions, and are then passed to the
 * topmost fragment whose tag contains "NavFragment". Gateway state is shared through gateway,
 * isGatewayConnecting and isGatewayRestarted, and the delayed progress dialog through timer and
 * progress.
 */
package com.belretix.mobile.features.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.belretix.mobile.MobilePakApplication;
import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.SessionData;
import com.belretix.mobile.features.core.main.MainFragment;
import com.belretix.mobile.features.core.onboarding.ConfigureFragment;
import com.belretix.mobile.features.core.onboarding.LoginFragment;
import com.belretix.mobile.features.core.onboarding.LogoutFragment;
import com.belretix.mobile.features.core.utils.BackPressListener;
import com.belretix.mobile.features.core.utils.MessageEventListener;
import com.belretix.mobile.features.dialog.AlertDialogFragment;
import com.belretix.mobile.features.dialog.PackageUpdaterDialogFragment;
import com.belretix.mobile.features.gateway.Gateway;
import com.belretix.mobile.features.gateway.GatewayConnection;
import com.belretix.mobile.features.gateway.GatewayStatus;
import com.belretix.mobile.features.inspection.InspectionActivity;
import com.belretix.mobile.features.inspection.InspectionMode;
import com.belretix.mobile.features.serial.ContainerActivity;
import com.belretix.mobile.features.serial.ContainerMode;
import com.belretix.mobile.services.network.NetworkClient;
import com.belretix.mobile.services.network.NetworkObserver;
import com.belretix.mobile.services.network.NetworkResponse;
import com.belretix.mobile.services.network.NetworkService;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.services.network.ResponseCode;
import com.belretix.mobile.utils.Constants;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.mobile.widget.MobilePakToast;
import com.belretix.values.mobile.request.LogDataRequest;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import retrofit2.HttpException;

import timber.log.Timber;

/**
 * Implements three listeners: onNavigationNext and onNavigationPrevious react to Navigation,
 * onAuthNext reacts to Auth, and onMessageEvent receives action strings with an optional bundle.
 */
public class MainActivity extends AppCompatActivity implements MessageEventListener, Auth.Listener, Navigation.Listener {
    /**
     * Counts consecutive customer key activation failures and is reset to 0 on success. Once it
     * exceeds 5, so on the sixth failure in a row, the error dialog offers a process restart
     * instead of an update check.
     */
    private int errorCount;
    /**
     * Created only when the 3000 ms timer in showProgressDialog fires. Both fields are replaced on
     * every showProgressDialog call.
     */
    private ProgressDialog progress;
    private Timer timer;
    private Navigation navigation;
    private Auth auth;
    /**
     * Null after disconnectGateway. Callers treat null the same as a DISCONNECTED status, and
     * connectGateway reassigns it from Gateway.getInstance.
     */
    private Gateway gateway;

    private MainBroadcastReceiver mainBroadcastReceiver;
    private NetworkClient networkClient;

    /**
     * Shared database singleton, used here for preferences, the session and route stop checks.
     */
    protected MobilePakDb dbHelper = MobilePakDb.getInstance();

    // Gateway
    private boolean isGatewayConnecting;
    /**
     * isGatewayConnecting makes connectGateway return early while an open is pending.
     * isGatewayRestarted allows one hard restart per GATEWAY_RESTART sequence: the first restart
     * sets it, a GATEWAY_AUTHORIZED message clears it, and a second restart while it is still set
     * gives up and shows an error dialog.
     */
    private boolean isGatewayRestarted;

    // ActivityForResult launcher
    private final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Receives the result of InspectionActivity or ContainerActivity launched in
                // navigate(). Only RESULT_OK advances navigation, and any other code, including a
                // back press from the child, shows a toast and calls fail. The launcher is
                // registered as a field initializer because AndroidX requires
                // registerForActivityResult before the activity is started.
                if (result.getResultCode() == Activity.RESULT_OK)
                    navigation.success();
                else {
                    MobilePakToast.makeText(this, "An unknown error occurred. Please try again.").show();
                    navigation.fail();
                }
    });

    /**
     * Activity onCreate callback
     *
     * @param savedInstanceState   Previous state bundle if not null
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Pre-initialize NetworkClient
        networkClient = NetworkClient.getInstance(getApplicationContext());

        // Initialize auth and navigation
        auth = new Auth(this);
        // Auth and Navigation get this activity as their listener, so their state changes come
        // back through onAuthNext and onNavigationNext.
        navigation = new Navigation(this);

        // Register receiver
        mainBroadcastReceiver = new MainBroadcastReceiver(this);
        // Paired with unregister in onDestroy. The loop that follows removes every fragment
        // restored from savedInstanceState, so the container starts empty and only the navigation
        // started in onResume decides which screen appears.
        mainBroadcastReceiver.register(this);

        // Remove any restored fragments
        for(Fragment fragment : getSupportFragmentManager().getFragments())
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * Activity onResume lifecycle to sync the network client and start navigation
     */
    @Override
    public void onResume() {
        super.onResume();
        // The token and state sync runs on every resume. Because navigation is restarted on each
        // resume, including the return from a child activity, the checks in onNavigationNext are
        // what let steps that are already satisfied call success without showing their screen
        // again.
        if(networkClient != null)
            networkClient.sync();
        // Start navigation from the beginning
        navigation.start();
        // Set running activity
        MobilePakApplication.setCurrentActivity("MainActivity");
    }

    /**
     * Activity onDestroy lifecycle to stop the network service and unregister the receiver
     */
    @Override
    public void onDestroy() {
        // Stops the service started by startNetworkService in the LOGIN step. hideProgressDialog
        // also cancels a pending timer, so a delayed progress dialog is not built for an activity
        // that is being destroyed.
        Timber.d("Destroying MainActivity");
        // Stop the NetworkService
        stopService(new Intent(getApplicationContext(), NetworkService.class));
        // Unregister broadcast receiver
        mainBroadcastReceiver.unregister(this);
        // Cancel any pending progress dialog and dismiss a shown one
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Message event called from fragment
     *
     * @param intentAction   Intent action string
     * @param message   Message bundle
     */
    @Override
    public void onMessageEvent(String intentAction, Bundle message) {
        // Handles the action first, then forwards it with the same bundle to the active navigation
        // fragment below. The USB_DEVICE_ATTACHED case can return early; in that case, and only
        // then, the fragment never sees the message.
        switch(intentAction) {
            case "com.belretix.mobile.SERVICE_SET_LOGGED_IN":
                networkClient.setLoggedIn(false);
                break;
            case "com.belretix.mobile.SERVICE_REQUEST_SYNC":
                // A refresh has just set new tokens: they are handed on to the network service.
                if(networkClient != null)
                    networkClient.sync();
                break;
            case "com.belretix.mobile.SERVICE_RESET_TOKENS":
                Timber.d("Expired access token");
                networkClient.expireAccessToken();
                break;
            case "com.belretix.mobile.USB_PERMISSION":
                // The bundle carries the accessory or the device that was asked about, plus a
                // "permission" flag that defaults to false when missing. When permission is
                // granted, the specific accessory or device is opened directly with a null mode.
                if(gateway == null)
                    gateway = Gateway.getInstance(getApplicationContext());
                Timber.tag("Gateway").d("Checking permissions");
                UsbAccessory accessory = message.getParcelable("accessory");
                UsbDevice device = message.getParcelable("device");
                if (message.getBoolean("permission", false)) {
                    Timber.tag("Gateway").d("Permission granted");
                    connectGateway(accessory, device, null);
                } else
                    Timber.tag("Gateway").d("Permission not granted");
                break;
            case "android.hardware.usb.action.USB_STATE":
                boolean connected = message.getBoolean("connected", false);
                boolean accessoryReady = message.getBoolean("accessory", false);
                boolean configured = message.getBoolean("configured", false);
                // All three USB state flags must be true before accessory mode is tried. For
                // example, connected=true with configured=false is ignored.
                if (connected && configured && accessoryReady) {
                    Timber.d("Connecting accessory mode...");
                    connectGateway(GatewayConnection.Mode.ACCESSORY);
                }
                break;
            case "android.hardware.usb.action.USB_DEVICE_ATTACHED":
                // A gateway that is not DISCONNECTED is left alone. Returning here, rather than
                // breaking, also keeps the attach event away from the fragment.
                if(gateway != null && gateway.getStatus() != GatewayStatus.DISCONNECTED)
                    return;
                device = message.getParcelable("device");
                // Gateway USB vendor and product ids
                if (device != null && Constants.GATEWAY_VENDOR_ID == device.getVendorId() && Constants.GATEWAY_PRODUCT_ID == device.getProductId()) {
                    connectGateway(GatewayConnection.Mode.DEVICE);
                    break;
                }
                if (device != null)
                    Timber.d("Ignoring unknown device: " + device.getVendorId() + ", " + device.getProductId());
                return;
            case "android.hardware.usb.action.USB_ACCESSORY_DETACHED":
            // Detaching either an accessory or a device closes the gateway the same way.
            case "android.hardware.usb.action.USB_DEVICE_DETACHED":
                disconnectGateway();
                break;
            case "com.belretix.mobile.PREFERENCE_CHANGED":
                String preferenceName = message.getString("preferenceName", "");
                // A missing preferenceName defaults to an empty string and is ignored.
                if(!preferenceName.isEmpty()) {
                    onPreferencesChanged(preferenceName);
                }
                break;
            case "com.belretix.mobile.GATEWAY_DISCONNECTED":
            case "com.belretix.mobile.GATEWAY_CONNECTED":
                // Either outcome ends the pending attempt, so the next connectGateway call is not
                // short-circuited by the guard.
                isGatewayConnecting = false;
                break;
            case "com.belretix.mobile.GATEWAY_AUTHORIZED":
                // Authorization also clears the restart flag, so a later GATEWAY_RESTART gets a
                // fresh hard restart before the code gives up.
                isGatewayRestarted = false;
                isGatewayConnecting = false;
                break;
            case "com.belretix.mobile.GATEWAY_RESTART":
                // Second restart without an authorization in between: the gateway is closed and an
                // error dialog is shown. The timer runs with 0 delay and a 1000 ms period; after
                // the UI runnable shows the dialog, it cancels the task and then the timer, which
                // ends the repetition.
                if(isGatewayRestarted) {
                    isGatewayRestarted = false;
                    // Complete failure
                    Timber.e("Oops... Could not connect to Gateway...");
                    log("3E", "Oops... Could not connect to Gateway...", LogDataRequest.LogLevel.INFO);

                    disconnectGateway();
                    final Timer dialogTimer = new Timer();
                    dialogTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(() -> {
                                // show gateway not connected error
                                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainActivity.this)
                                        .setTitle(getString(R.string.titleGatewayDisconnectedError))
                                        .setMessage(getString(R.string.gateway_disconnected_error))
                                        .setPositiveButton(getString(R.string.OK), null)
                                        .setCancelable(false);
                                builder.show();
                                cancel();
                                dialogTimer.cancel();
                            });
                        }
                    }, 0, 1000);
                } else {
                    // Restart
                    isGatewayRestarted = true;
                    // First restart: the flag is set and the gateway is reopened, trying accessory
                    // mode first and then device mode.
                    Timber.e("Hard restarting Gateway connection...");
                    log("3E", "Hard restarting Gateway connection...", LogDataRequest.LogLevel.INFO);

                    // Open gateway connection
                    connectGateway();
                }
                break;
            case "com.belretix.mobile.SERVICE_GET_RTOKEN":
                // Retrieve refresh token
                Timber.d("Retrieve refresh token");
                // On success the Auth sequence moves on. Errors are dropped, so Auth stays in its
                // current state until something else restarts it.
                networkClient.retrieveRefreshToken(new NetworkObserver() {
                    @Override
                    public void onSuccess(NetworkResponse networkResponse) {
                        auth.success();
                    }

                    @Override
                    public void onError(Throwable e) { }
                });
                break;
            case "com.belretix.mobile.SERVICE_VALIDATE_ROUTE":
                // Route validation runs only when a saved session exists, and a null session makes
                // this case a no-op.
                SessionData session = dbHelper.getSession(getApplicationContext());
                if(session != null)
                    MobilePakTools.validateRoute(this, dbHelper);
                break;
            case "com.belretix.mobile.INITIAL_STOPS_LOADED":
                networkClient.setInitialStopsLoaded(true);
                break;
            case "com.belretix.mobile.SERVICE_CREATE_MORE":
                // Builds a packet from the current session and queues it through
                // submitNetworkRequest. Without a session, nothing is queued.
                session = dbHelper.getSession(getApplicationContext());
                if(session != null)
                    MobilePakTools.submitNetworkRequest(getContentResolver(), dbHelper, PacketBuilder.createMore(this, session));
                break;
            case "LOG":
                // Logged with an empty category. A missing "message" key gives an empty string,
                // which log() drops.
                log("", message.getString("message", ""), LogDataRequest.LogLevel.INFO);
                break;
        }

        // Send content updates to active fragment
        BaseCoreFragment fragment = getActiveFragment();
        // Forwarded after the handling above, so the fragment sees flags such as
        // isGatewayConnecting already updated. Any bundle, including null, is passed on unchanged.
        if(fragment != null)
            fragment.onMessageEvent(intentAction, message);
    }

    /**
     * Send message to fragments
     * @param intentAction Intent action string
     */
    public void sendMessage(String intentAction) {
        // Passes a null bundle, so the receiving fragment's onMessageEvent has to accept null.
        sendMessage(intentAction, null);
    }

    /**
     * Send message to fragments
     * @param intentAction Intent action string
     * @param message Message bundle for keyed values to send to fragments
     */
    public void sendMessage(String intentAction, Bundle message) {
        // Send updates to active fragment
        BaseCoreFragment fragment = getActiveFragment();
        // Only the topmost "NavFragment" receives the message. When none exists, the message is
        // dropped.
        if(fragment != null) {
            fragment.onMessageEvent(intentAction, message);
        }
    }

    /**
     * Navigation next callback
     */
    @Override
    public void onNavigationNext() {
        // Each case either calls navigation.success() to skip its step or calls navigate() to show
        // it. A shown step advances later, through the activity result launcher or the fragment
        // itself.
        switch(navigation.getState()) {
            case NONE:
                // NONE resets Auth without forcing it, then advances straight to the next step.
                auth.restart(false);
                navigation.success();
                break;
            case CONFIGURE:
                // isConfigured needs all four of company, driver, vehicle and route to differ from
                // the empty default value.
                if(isConfigured())
                    navigation.success();
                else
                    navigate();
                break;
            case LOGIN:
                // The network service is started before the login decision. The step passes when
                // the login screen already exists, or when stored route stops and a session allow
                // a previous session to continue; otherwise the login screen is shown. In all
                // three branches auth.start then runs with the logged-in result.
                startNetworkService();
                if(isFragmentActive("loginNavFragment")) {
                    navigation.success();
                }
                else if(isLoggedIn()) {
                    log("", "Continuing from last session", LogDataRequest.LogLevel.INFO);
                    navigation.success();
                } else
                    navigate();

                // Initialize Auth
                auth.start(isLoggedIn());
                break;
            case PRE_INSPECTION:
                // Passes when the inspection is not required or a stored inspection list exists.
                // For example, with "inspections" set, inspectionMode "X" and no stored list,
                // InspectionActivity is launched.
                if(!isInspectionRequired(InspectionMode.PRE_INSPECTION) || isInspectionCompleted())
                    navigation.success();
                else
                    navigate();
                break;
            case PRE_CONTAINER:
                // Passes when container tracking is off or the pre-container flag is already
                // stored.
                if(!isTrackingContainerRequired(ContainerMode.PRE_CONTAINER) || isTrackingContainerCompleted())
                    navigation.success();
                else
                    navigate();
                break;
            case MAIN:
                // Once the main fragment exists, advancing does not recreate it.
                if(isFragmentActive("mainNavFragment"))
                    navigation.success();
                else
                    navigate();
                break;
            case POST_CONTAINER:
                // Unlike the pre steps, the post-container and post-inspection steps have no
                // completion check, so a required step always launches its activity.
                if(!isTrackingContainerRequired(ContainerMode.POST_CONTAINER))
                    navigation.success();
                else
                    navigate();
                break;
            case POST_INSPECTION:
                if(!isInspectionRequired(InspectionMode.POST_INSPECTION))
                    navigation.success();
                else
                    navigate();
                break;
            case LOGOUT:
                // Once the logout overlay exists, the step passes instead of adding the overlay a
                // second time.
                if(isFragmentActive("logoutNavFragment"))
                    navigation.success();
                else
                    navigate();
                break;
            case DONE:
                // DONE sends LOG_OUT only to the active navigation fragment, and the activity
                // itself takes no other action.
                sendMessage("LOG_OUT");
                break;
        }
    }

    /**
     * Navigates to the most recently set navigation state
     */
    private void navigate() {
        // Fragment steps replace the content of layout_main, while activity steps go through
        // activityLauncher, whose callback calls success or fail. Tags ending in "NavFragment" are
        // what isFragmentActive and getActiveFragment look for, so a new screen needs such a tag
        // to receive messages.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch(navigation.getState()) {
            case CONFIGURE:
                // The argument passed to ConfigureFragment.newInstance is true.
                ft.replace(R.id.layout_main, ConfigureFragment.newInstance(true), "configureNavFragment");
                break;
            case LOGIN:
                ft.replace(R.id.layout_main, LoginFragment.newInstance(), "loginNavFragment");
                break;
            case PRE_INSPECTION:
                // The child activity reads its mode from the "inspectionMode" extra. The container
                // steps pass "containerMode" the same way.
                Intent intent = new Intent(this, InspectionActivity.class);
                intent.putExtra("inspectionMode", InspectionMode.PRE_INSPECTION);
                activityLauncher.launch(intent);
                break;
            case PRE_CONTAINER:
                intent = new Intent(this, ContainerActivity.class);
                intent.putExtra("containerMode", ContainerMode.PRE_CONTAINER);
                activityLauncher.launch(intent);
                break;
            case MAIN:
                ft.replace(R.id.layout_main, MainFragment.newInstance(), "mainNavFragment");
                break;
            case POST_CONTAINER:
                intent = new Intent(this, ContainerActivity.class);
                intent.putExtra("containerMode", ContainerMode.POST_CONTAINER);
                activityLauncher.launch(intent);
                break;
            case POST_INSPECTION:
                intent = new Intent(this, InspectionActivity.class);
                intent.putExtra("inspectionMode", InspectionMode.POST_INSPECTION);
                activityLauncher.launch(intent);
                break;
            // LOGOUT uses add instead of replace, so the previous fragment stays in place
            // underneath and onNavigationPrevious can return to it by removing the overlay.
            case LOGOUT:
                // Overlay fragment
                ft.add(R.id.layout_main, LogoutFragment.newInstance(), "logoutNavFragment");
                break;
        }

        // Also runs after an activity launch or for NONE and DONE, committing an empty
        // transaction. A plain commit throws IllegalStateException if it is called after the
        // activity state has been saved.
        ft.commit();
    }

    @Override
    public void onNavigationPrevious() {
        // Only LOGOUT supports going back. When its overlay is found, it is removed and
        // navigation.fail() is called; when the overlay is missing, nothing changes.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch(navigation.getState()) {
            case LOGOUT:
                // Delete logout fragment
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("logoutNavFragment");
                if(fragment != null) {
                    ft.remove(fragment);
                    navigation.fail();
                }
                break;
        }
        ft.commit();

    }

    /**
     * Auth states
     */
    @Override
    public void onAuthNext() {
        // Each request state starts one network call, and the observer's success moves Auth to the
        // next state. Errors leave the state as it is until a dialog button calls restart(true).
        switch (auth.getState()) {
            case NONE:
                auth.success();
                break;
            case CUSTOMER_KEY:
                updateCustomerKey();
                break;
            case CUSTOMER_FLAGS:
                updateCustomerFlags();
                break;
            case AUTH:
                auth();
                break;
            case SKIP:
                // Continue with saved token
                if(!reuseRefreshToken())
                    auth.restart(true);
                else
                    auth.success();
                break;
            case DONE:
                // When the sequence finishes and the login fragment exists, the active navigation
                // fragment is cast to LoginFragment and its init() is called.
                if(isFragmentActive("loginNavFragment") && getActiveFragment() != null) {
                    // Update login fragment
                    ((LoginFragment) getActiveFragment()).init();
                }
                break;
        }
    }

    public Navigation getNavigation() {
        return navigation;
    }

    public Auth getAuth() {
        return auth;
    }

    /**
     * Updates customer key and receives user details
     */
    private void updateCustomerKey() {
        // The progress dialog appears only if the request takes longer than 3 s. The customer key
        // defaults to "" when it is unset. An error dialog is shown only while the login screen is
        // the topmost non-dialog fragment, so failures on other screens are silent.
        showProgressDialog("Retrieving customer data...");
        String customerKey = dbHelper.getPreference(getContentResolver(), "customerKey", "");
        // Launch network request to activate the device
        networkClient.activateDevice(customerKey, new NetworkObserver() {
            @Override
            public void onSuccess(NetworkResponse networkResponse) {
                hideProgressDialog();
                auth.success();
                errorCount = 0;
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                // For example, after six failures in a row errorCount is 6, so the button reads
                // "Restart" and ProcessPhoenix.triggerRebirth restarts the app process. Below that
                // count, the button runs an update check that is allowed to force a required
                // update.
                errorCount++;
                if(isFragmentVisible("loginNavFragment")) {
                    new AlertDialogFragment.AlertBuilder(getSupportFragmentManager())
                            .setTitle(getString(R.string.genericErrorTitle))
                            .setMessage("There was an error updating customer key information.\nAre you connected to the Internet?")
                            .setNegativeButton((errorCount > 5) ? "Restart" : "Check For Updates", fragment -> {
                                if(errorCount > 5)
                                    ProcessPhoenix.triggerRebirth(getApplicationContext());
                                else
                                    checkForUpdates(true, false);
                            })
                            .setPositiveButton("Try again", fragment -> auth.restart(true))
                            .build()
                            .show();
                }
            }
        });
    }

    /**
     * Updates customer flags
     */
    private void updateCustomerFlags() {
        // Follows the same pattern as updateCustomerKey, but it keeps no failure count, so the
        // update check is always offered.
        showProgressDialog("Retrieving customer data...");
        String customerKey = dbHelper.getPreference(getContentResolver(), "customerKey", "");
        // Launch network request to update the feature flags
        networkClient.updateFeatureFlags(customerKey, new NetworkObserver() {
            @Override
            public void onSuccess(NetworkResponse networkResponse) {
                hideProgressDialog();
                auth.success();
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                if(isFragmentVisible("loginNavFragment")) {
                    new AlertDialogFragment.AlertBuilder(getSupportFragmentManager())
                            .setTitle(getString(R.string.genericErrorTitle))
                            .setMessage("There was an error updating customer data.\nAre you connected to the Internet?")
                            .setNegativeButton("Check For Updates", fragment -> checkForUpdates(true, false))
                            .setPositiveButton("Try again", fragment -> auth.restart(true))
                            .build()
                            .show();
                }
            }
        });
    }

    /**
     * Auth Request
     */
    private void auth() {
        // Device authentication sends no customer key, and its error handling matches the feature
        // flag request.
        showProgressDialog("Retrieving customer data...");
        // Launch network request to authenticate the device
        networkClient.auth(new NetworkObserver() {
            @Override
            public void onSuccess(NetworkResponse networkResponse) {
                hideProgressDialog();
                auth.success();
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                if(isFragmentVisible("loginNavFragment")) {
                    new AlertDialogFragment.AlertBuilder(getSupportFragmentManager())
                            .setTitle(getString(R.string.genericErrorTitle))
                            .setMessage("An error occurred while authenticating the device.\nAre you connected to the Internet?")
                            .setNegativeButton("Check For Updates", fragment -> checkForUpdates(true, false))
                            .setPositiveButton("Try again", fragment -> auth.restart(true))
                            .build()
                            .show();
                }
            }
        });
    }

    /**
     * This function examines the saved refresh token and has the NetworkClient reuse it if not expired
     *
     * @return Whether a saved, unexpired refresh token was found
     */
    private boolean reuseRefreshToken() {
        try {
            // The stored token is a JSON string with an "expiresAt" time in epoch milliseconds. A
            // missing field reads as -1, which is never in the future, so such a token is never
            // reused.
            String refreshToken = dbHelper.getPreference(getContentResolver(), "refreshToken", null);
            if(refreshToken != null) {
                JSONObject jsonRefreshToken = new JSONObject(refreshToken);
                // For example, an expiresAt 1000 ms after now passes, and the whole JSON string,
                // not just one field, is handed to the network client. A parse error is caught and
                // gives false.
                if(jsonRefreshToken.optLong("expiresAt", -1) > System.currentTimeMillis()) {
                    networkClient.setRefreshToken(refreshToken);
                    return true;
                }
            }
        }
        catch(Exception e) { e.printStackTrace(); }
        return false;
    }

    /**
     * Connects the gateway
     */
    public void connectGateway() {
        // Try connecting as accessory then fallback to device if no accessory found
        if(connectGateway(GatewayConnection.Mode.ACCESSORY) == GatewayConnection.Status.NO_DEVICE)
            connectGateway(GatewayConnection.Mode.DEVICE);
    }

    /**
     * Connects the gateway if the status is disconnected
     */
    public void connectGatewayIfNotConnected() {
        // A gateway object with any non-DISCONNECTED status skips the call entirely. Device mode
        // is tried only when accessory mode reports NO_DEVICE; other statuses, such as
        // REQUESTING_PERMISSION, do not fall back.
        if (gateway == null || gateway.getStatus() == GatewayStatus.DISCONNECTED) {
            // Try connecting as accessory then fallback to device if no accessory found
            if(connectGateway(GatewayConnection.Mode.ACCESSORY) == GatewayConnection.Status.NO_DEVICE)
                connectGateway(GatewayConnection.Mode.DEVICE);
        }
    }

    /**
     * Connects the gateway
     */
    private GatewayConnection.Status connectGateway(GatewayConnection.Mode mode) {
        // Any exception thrown while opening becomes NO_DEVICE, which is the status that makes
        // callers try device mode next.
        try {
            return connectGateway(null, null, mode);
        }
        catch(Exception e) {
            return GatewayConnection.Status.NO_DEVICE;
        }
    }

    /**
     * Connects the gateway
     */
    private GatewayConnection.Status connectGateway(UsbAccessory accessory, UsbDevice device,  GatewayConnection.Mode mode) {
        // Toast message based on initialization status
        GatewayConnection.Status initialized;

        // While a previous open is pending, CONNECTED is reported without touching the gateway, so
        // callers also skip the device fallback.
        if(isGatewayConnecting)
            return GatewayConnection.Status.CONNECTED;

        // Close previous connection if it exists
        if(gateway != null && gateway.getStatus() != GatewayStatus.DISCONNECTED) {
            Timber.tag("Gateway").d("Disconnecting previous...");
            // close
            disconnectGateway();
        }

        // The flag is set before opening. An explicit accessory takes precedence over an explicit
        // device, and the mode is used only when both are null.
        gateway = Gateway.getInstance(getApplicationContext());
        isGatewayConnecting = true;
        if(accessory != null)
            initialized = gateway.open(accessory);
        else if(device != null)
            initialized = gateway.open(device);
        else
            initialized = gateway.open(mode);

        // Check the gateway initialization
        if (initialized == GatewayConnection.Status.CONNECTED) {
            // On success the connecting flag stays true until a GATEWAY_CONNECTED,
            // GATEWAY_DISCONNECTED or GATEWAY_AUTHORIZED message clears it.
            Toast.makeText(getApplicationContext(), "Gateway connected", Toast.LENGTH_SHORT).show();
            Timber.tag("Gateway").d("Connected");

            log("3E", "Gateway Connected", LogDataRequest.LogLevel.INFO);
        } else {
            // On failure the flag is cleared first, so the retry below is not blocked by the
            // guard.
            isGatewayConnecting = false;
            Timber.tag("Gateway").d("Error %s", initialized);
            // While permission is being requested, the connection is retried in
            // accessory-then-device order. A USB_PERMISSION message can also later open the
            // specific device.
            if (initialized == GatewayConnection.Status.REQUESTING_PERMISSION)
                connectGateway(); // Retry the connection
        }

        return initialized;
    }

    /**
     * Disconnects the gateway
     */
    public void disconnectGateway() {
        // close() runs whatever the status is, but logging and the toast happen only when the
        // gateway was not already DISCONNECTED. The field is set to null in every case.
        if (gateway != null) {
            // Only log and notify if it was connected
            if(gateway.getStatus() != GatewayStatus.DISCONNECTED) {
                log("3E", "Gateway Disconnected", LogDataRequest.LogLevel.INFO);
                Timber.tag("Gateway").d("Disconnected");
                Toast.makeText(getApplicationContext(), "Gateway disconnected", Toast.LENGTH_SHORT).show();
            }

            gateway.close();
        }

        gateway = null;
    }

    /**
     * Checks the server for an available package update
     */

    public void checkForUpdates(boolean checkForRequired, boolean hideNoUpdateAlert) {
        // The installed versionCode is sent as a string. When the request itself cannot be built,
        // for example because the package info lookup throws, the exception is swallowed and no
        // dialog appears.
        try {
            String customerKey = dbHelper.getPreference(getContentResolver(), "customerKey", "");
            String packageVersion = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);

            networkClient.updateProduct(customerKey, packageVersion, new NetworkObserver() {
                @Override
                public void onSuccess(NetworkResponse networkResponse) {
                    // Only an OK response carries "updateFile" and "updateRequired". The required
                    // flag counts only when checkForRequired is true; for example,
                    // checkForRequired=false with updateRequired=true shows the optional dialog.
                    if(networkResponse.getResponseCode() == ResponseCode.OK) {
                        Bundle responseData = networkResponse.getResponseData();
                        String updateFile = responseData.getString("updateFile");
                        boolean updateRequired = responseData.getBoolean("updateRequired");
                        showUpdateDialog(updateFile, checkForRequired && updateRequired);
                    }
                    else {
                        // Any non-OK code is treated as "no update" and alerts unless
                        // hideNoUpdateAlert is set. Dismissing the alert restarts Auth when it had
                        // not finished.
                        if(!hideNoUpdateAlert) {
                            new AlertDialogFragment.AlertBuilder(getSupportFragmentManager())
                                    .setTitle(getString(R.string.updateNotAvailableTitle))
                                    .setMessage(getString(R.string.updateNotAvailable))
                                    .setPositiveButton(getString(R.string.OK), fragment -> {
                                        if(auth.getState() != Auth.State.DONE)
                                            auth.restart(true);
                                    })
                                    .build()
                                    .show();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    String message = getString(R.string.updateUnexpectedFailure);
                    // HTTP 500 gets its own message, and every other error, including network
                    // failures, gets the generic one.
                    if((e instanceof HttpException) && ((HttpException) e).code() == 500)
                        message = getString(R.string.updateFailure);

                    new AlertDialogFragment.AlertBuilder(getSupportFragmentManager())
                            .setTitle(getString(R.string.updateFailureTitle))
                            .setMessage(message)
                            .setPositiveButton(getString(R.string.OK), fragment -> {
                                if(auth.getState() != Auth.State.DONE)
                                    auth.restart(true);
                            })
                            .build()
                            .show();
                }

            });
        }
        catch(Exception e) { }
    }

    /**
     * Show a progress dialog delayed
     * @param message main message displayed in the progress dialog
     */
    private void showProgressDialog(String message) {
        // Any earlier timer and dialog are cleared first, so only one delayed dialog can be
        // pending. When hideProgressDialog runs within 3000 ms, the timer is cancelled and no
        // dialog appears, so quick requests show nothing.
        hideProgressDialog();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    // The dialog is built on the UI thread because Timer tasks run on a background
                    // thread.
                    progress = new ProgressDialog(MainActivity.this, R.style.Theme_ProgressDialog);
                    progress.setMessage(message);
                    progress.setIndeterminate(true);
                    progress.setCancelable(false);
                    progress.show();
                });
            }
        }, 3000);
    }

    public void showUpdateDialog(String updateFile, boolean updateRequired) {
        // A required update shows a single Continue button with no way to decline. The optional
        // dialog's No button restarts Auth when it has not finished.
        if(updateRequired) {
            new AlertDialogFragment.AlertBuilder(getSupportFragmentManager())
                    .setTitle("Update Required")
                    .setMessage("A Mobile-Pak update is required to continue.\nWe apologize for the inconvenience.")
                    .setPositiveButton("Continue", fragment -> update(updateFile))
                    .build()
                    .show();
        }
        else {
            new AlertDialogFragment.AlertBuilder(getSupportFragmentManager())
                    .setTitle(getString(R.string.updateAvailableTitle))
                    .setMessage(getString(R.string.updateAvailable))
                    .setPositiveButton(getString(R.string.yes), fragment -> update(updateFile))
                    .setNegativeButton(getString(R.string.no), fragment -> {
                        if(auth.getState() != Auth.State.DONE)
                            auth.restart(true);
                    })
                    .build()
                    .show();
        }
    }

    /**
     * Hide a progress dialog that was delayed
     */
    private void hideProgressDialog() {
        // Dismisses a shown dialog and stops a pending timer. The progress field keeps its last
        // dialog, which a later call dismisses again.
        if(progress != null)
            progress.dismiss();
        if(timer != null)
            timer.cancel();
    }

    /**
     * Used to navigate to the update dialog fragment
     */
    private void update(String fileName) {
        // A null file name uses the no-argument instance. The fixed tag prevents a second updater
        // dialog, and its "dialog" prefix makes isFragmentVisible look past it.
        // commitAllowingStateLoss lets it be added from network callbacks that arrive after the
        // state is saved.
        PackageUpdaterDialogFragment packageUpdaterDialog = (fileName == null) ? PackageUpdaterDialogFragment.newInstance() : PackageUpdaterDialogFragment.newInstance(fileName);
        final FragmentManager fm = getSupportFragmentManager();
        if(fm.findFragmentByTag("dialogPackageUpdater") == null)
            fm.beginTransaction().add(packageUpdaterDialog, "dialogPackageUpdater").commitAllowingStateLoss();

    }

    /**
     * Check if there is an existing service running for a class
     * @param serviceClass Class of service
     * @return Status of service running
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        // Integer.MAX_VALUE lifts the limit on returned entries, and services are matched by fully
        // qualified class name.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        return false;
    }

    /**
     * Check if company, driver, vehicle and route have been configured
     * @return status of configuration
     */
    private boolean isConfigured() {
        // configure fragment will show if any of these returns DEFAULTVALUE
        ContentResolver resolver = MainActivity.this.getContentResolver();

        // Each preference falls back to the shared empty default string. For example, company and
        // driver set but route unset gives false, so the configure screen is shown.
        String company = dbHelper.getPreference(resolver, "company", getString(R.string.defaultvalue_empty));
        String driver = dbHelper.getPreference(resolver, "driver", getString(R.string.defaultvalue_empty));
        String vehicle = dbHelper.getPreference(resolver, "vehicle", getString(R.string.defaultvalue_empty));
        String route = dbHelper.getPreference(resolver, "route", getString(R.string.defaultvalue_empty));

        return !(company.equals(getString(R.string.defaultvalue_empty)) || driver.equals(getString(R.string.defaultvalue_empty)) || vehicle.equals(getString(R.string.defaultvalue_empty)) || route.equals(getString(R.string.defaultvalue_empty)));
    }

    /**
     * Checks if vehicle inspection is enabled
     * @return status if vehicle inspection is enabled
     */
    private boolean isInspectionRequired(InspectionMode inspectionMode) {
        // Nothing is required unless an "inspections" value is stored. Then "B" requires both
        // inspections, "X" only the pre-inspection and "Y" only the post-inspection; any other or
        // empty value requires none.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if(sharedPreferences.getString("inspections", null) != null) {
            String format = sharedPreferences.getString("inspectionMode", "");
            return format.equals("B") || ((inspectionMode == InspectionMode.PRE_INSPECTION) ? format.equals("X") : format.equals("Y"));
        }
        return false;
    }

    /**
     * Checks if an inspection list has been stored
     * @return Whether the inspection is completed
     */
    private boolean isInspectionCompleted() {
        // Completion means only that a stored list exists, and only the pre-inspection step checks
        // it.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getString("stored_inspection_list", null) != null;
    }

    private boolean isTrackingContainerRequired(ContainerMode containerMode) {
        // With tracking off, nothing is required. With tracking on, the pre-container step is
        // always required, and the post-container step only when an active serial number is
        // stored.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if(!sharedPreferences.getBoolean("activeSerialNumberTracking", false))
            return false;

        String activeSerialNumber = sharedPreferences.getString("active_serial_number", "");
        return containerMode == ContainerMode.PRE_CONTAINER || !activeSerialNumber.isEmpty();
    }

    private boolean isTrackingContainerCompleted() {
        // Pull value from preferences for boolean value
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false, so the pre-container step repeats until the flag is stored.
        return sharedPreferences.getBoolean("pre_container_completed", false);
    }

    /**
     * Checks if there are route stops and a saved session
     * @return status of login being logged in
     */
    private boolean isLoggedIn() {
        // Both stored route stops and a saved session are needed; either one alone is not enough.
        return dbHelper.hasRouteStops(getApplicationContext()) && dbHelper.getSession(this) != null;
    }

    /**
     * Checks if fragment tag exists in the fragments list
     * @param fragmentTag Fragment Tag
     * @return status of fragment tag
     */
    public boolean isFragmentActive(String fragmentTag) {
        // True for any added fragment with the tag, even one covered by an overlay.
        return getSupportFragmentManager().findFragmentByTag(fragmentTag) != null;
    }

    /**
     * Checks if the fragment is the topmost one, ignoring an opened dialog fragment
     * @return status of fragment tag
     */
    public boolean isFragmentVisible(String fragmentTag) {
        // Treats the last entry of getFragments() as topmost. When that entry is a "dialog"
        // fragment, the entry below it is checked instead; for example, [loginNavFragment,
        // dialogPackageUpdater] gives true for "loginNavFragment". An empty list throws inside the
        // try and gives false.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        try {
            Fragment activeFragment = fragments.get(fragments.size() - 1);
            if(activeFragment.getTag() != null && activeFragment.getTag().startsWith("dialog")) {
                if(fragments.size() <= 1)
                    return false;
                // check last fragment before dialog (might be a navigation fragment)
                activeFragment = fragments.get(fragments.size() - 2);
            }
            return isFragmentActive(fragmentTag) && activeFragment.getTag() != null && activeFragment.getTag().equals(fragmentTag);
        }
        catch(Exception e){}
        return false;
    }

    /**
     * Gets active fragment if exists
     * @return Navigation fragment object
     */
    public BaseCoreFragment getActiveFragment() {
        // Scans from the last fragment backwards for a tag containing "NavFragment", so the logout
        // overlay wins over the main fragment under it. A failed cast to BaseCoreFragment is
        // caught and gives null.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        try {
            for(int i = fragments.size(); i > 0; i--) {
                String tag = fragments.get(i - 1).getTag();
                if(tag != null && tag.contains("NavFragment"))
                    return (BaseCoreFragment) fragments.get(i - 1);
            }
        }
        catch(Exception e) { }
        return null;
    }

    private void startNetworkService() {
        // Skips starting when an instance is already running. From Android O a background start
        // must use startForegroundService, and the service must then call startForeground within
        // the system time limit.
        if (isServiceRunning(NetworkService.class))
            return;
        Intent intent = new Intent(this, NetworkService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(intent);
        else
            startService(intent);
    }

    /**
     * Called when any of the preferences are updated
     * pass any necessary messages to the runningFragment if it is sortable
     */
    private void onPreferencesChanged(String key) {
        // Keys not listed here are ignored. use_scales notifies only the active fragment, while
        // scale_type and scale_device send a system-wide broadcast with the same action instead.
        switch(key) {
            case "use_scales":
                sendMessage("com.belretix.mobile.RESTART_SCALE_SERVICE");
                break;
            case "sort_workorder_before":
                sendMessage("REFRESH_STOPS");
                break;
            case "all":
            case "showSequenceMarker":
                sendMessage("REFRESH_VIEWS");
                break;
            case "scale_type":
            case "scale_device":
                sendBroadcast(new Intent("com.belretix.mobile.RESTART_SCALE_SERVICE"));
                break;
        }
    }

    /**
     * Logs message to server
     *
     * @param category   Category of message
     * @param message Description of the log
     * @param type Type of log
     */
    private void log(String category, String message, LogDataRequest.LogLevel type) {
        // Empty messages are dropped, so callers can pass an optional text without checking it
        // first.
        if(message.isEmpty())
            return;
        MobilePakTools.log(this, message, category, type);
    }

    @Override
    public void onBackPressed() {
        // Do not goBack if backPressed implementation returns true
        androidx.fragment.app.Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
        // The fragment currently in layout_main can consume the back press by implementing
        // BackPressListener and returning true. Otherwise the default back handling runs.
        if (!(fragment instanceof BackPressListener) || !((BackPressListener)fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Opens the search UI with no initial query and no app data, limited to this app's search
        // rather than global search.
        startSearch(null, false, null, false);
        return super.onSearchRequested();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 is handled as the location request and 3 as the camera request. Only
        // grantResults[0] is checked, and an empty array, as after a cancelled request, counts as
        // denied.
        switch (requestCode) {
            case 2:
                // Check for location permissions
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    sendMessage("com.belretix.mobile.startLocationService");
                else {
                    String message = "In the following screen, please go to Permissions -> Location and enable 'Allow all the time'.\nThis is necessary for Mobile-Pak to work properly.";
                    String title = getString(R.string.locationPermissionRequired);
                    // From Android S the dialog also asks for precise location.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        title = getString(R.string.preciseLocationPermissionRequired);
                        message = "In the following screen, please go to Permissions -> Location, enable 'Allow all the time', and enable the 'Use precise location' setting.\nThis is necessary for Mobile-Pak to work properly.";
                    }
                    new AlertDialogFragment.AlertBuilder(getSupportFragmentManager())
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton("OK", fragment -> {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // FLAG_ACTIVITY_NEW_TASK opens the app's system settings page in
                                // its own task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            })
                            .build()
                            .show();
                    // A denied location returns here. A granted location falls into the camera
                    // case, which returns at once because the same grantResults[0] is granted.
                    return;
                }
                // Falls through to evaluate the same result as camera permissions
            case 3:
                // Check for camera permissions
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    return;
                else {
                    // A denied camera permission leads, after the dialog is confirmed, to the same
                    // app settings page.
                    String message = "In the following screen, please go to Permissions -> Camera and enable 'Allow only while using the app'.\nThis is necessary for Mobile-Pak to take pictures.";
                    String title = getString(R.string.cameraPermissionRequired);
                    new AlertDialogFragment.AlertBuilder(getSupportFragmentManager())
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton("OK", fragment -> {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            })
                            .build()
                            .show();
                }
                break;
        }
    }
}
