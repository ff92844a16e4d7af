/*
 * Sets up app-wide crash reporting and logging, and holds static state that other code reads and
 * writes. attachBaseContext runs before onCreate and configures ACRA: the report fields collected,
 * JSON format, shared preference keys left out of reports, a custom crash dialog, and an HTTP POST
 * sender whose address comes from a string resource. onCreate then keeps the application as a
 * static context, plants a Timber debug tree and installs MobilePakUncaughtExceptionHandler as the
 * default handler. The current activity and dialog names sit in static fields behind plain
 * accessors.
 */
package com.belretix.mobile;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.belretix.mobile.features.error.CustomCrashReportDialog;
import com.belretix.mobile.utils.MobilePakUncaughtExceptionHandler;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.DialogConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

import timber.log.Timber;

public class MobilePakApplication extends MultiDexApplication {
    private static Context context;
    /**
     * Both names start as empty strings, so readers get "" rather than null before any setter
     * runs.
     */
    private static String currentActivity = "";
    private static String currentDialog = "";
    /**
     * Returns null until onCreate has stored the application instance.
     */
    public static Context getMobilePakContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Timber.plant(new Timber.DebugTree());
        // Set after ACRA.init in attachBaseContext, so this replaces any default handler installed
        // earlier.
        Thread.setDefaultUncaughtExceptionHandler(new MobilePakUncaughtExceptionHandler(getApplicationContext()));
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached first, because getString further down resolves
        // resources through it.
        super.attachBaseContext(base);

        // Crash reports are sent as JSON over HTTP after the user confirms the dialog
        CoreConfigurationBuilder builder = new CoreConfigurationBuilder(this)
                .setBuildConfigClass(BuildConfig.class)
                .setReportContent(
                        ReportField.APP_VERSION_NAME,
                        ReportField.APP_VERSION_CODE,
                        ReportField.ANDROID_VERSION,
                        ReportField.PHONE_MODEL,
                        ReportField.CUSTOM_DATA,
                        ReportField.STACK_TRACE,
                        ReportField.LOGCAT,
                        ReportField.SHARED_PREFERENCES,
                        ReportField.USER_CRASH_DATE,
                        ReportField.BRAND,
                        ReportField.USER_APP_START_DATE,
                        ReportField.REPORT_ID
                )
                .setReportFormat(StringFormat.JSON)
                .setExcludeMatchingSharedPreferencesKeys("inspections", "stored_inspection_list", "stored_inspection_remarks", "terms_and_conditions")
                .setEnabled(true);
        DialogConfigurationBuilder dialogConfigurationBuilder = builder.getPluginConfigurationBuilder(DialogConfigurationBuilder.class);
        dialogConfigurationBuilder
                .setReportDialogClass(CustomCrashReportDialog.class)
                .setResTitle(R.string.crash_dialog_title)
                .setResIcon(R.drawable.logo)
                .setResTheme(R.style.Theme_CrashDialog)
                .setResText(R.string.crash_dialog_text)
                .setEnabled(true);
        // The report address is read from resources here, which needs the base context attached
        // above.
        HttpSenderConfigurationBuilder httpSenderConfigurationBuilder = builder.getPluginConfigurationBuilder(HttpSenderConfigurationBuilder.class);
        httpSenderConfigurationBuilder
                .setUri(getString(R.string.url_error_report))
                .setHttpMethod(HttpSender.Method.POST)
                .setEnabled(true);
        ACRA.DEV_LOGGING = true;
        // Called last, once the core, dialog and HTTP sender builders are all filled in.
        ACRA.init(this, builder);
    }

    public static String getCurrentDialog() {
        return currentDialog;
    }

    public static void setCurrentDialog(String name) {
        currentDialog = name;
    }

    public static String getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(String name) {
        currentActivity = name;
    }
}
