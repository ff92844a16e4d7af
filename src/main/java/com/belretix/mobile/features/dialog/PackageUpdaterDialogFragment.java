/*
 * Downloads an application update APK and hands it to the system installer, showing progress in
 * the dialog. Without a filename argument it first asks the server, through NetworkClient, whether
 * an update exists for the stored customer key and installed version code, and asks the user
 * before continuing; with a filename it starts downloading at once. updateApplication enqueues a
 * DownloadManager request, handleDownloadProgress polls it every second, restarting or falling
 * back to the universal APK on failure, and install launches the installer on the finished file.
 */
package com.belretix.mobile.features.dialog;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.widget.ContentLoadingProgressBar;

import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.services.network.NetworkClient;
import com.belretix.mobile.services.network.NetworkObserver;
import com.belretix.mobile.services.network.NetworkResponse;
import com.belretix.mobile.services.network.ResponseCode;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.HttpException;

public class PackageUpdaterDialogFragment extends BaseDialogFragment {

    private final MobilePakDb dbHelper = MobilePakDb.getInstance();

    private Context context;
    private NetworkClient networkClient;

    private ProgressBar progressBar;
    private TextView progressText;
    private ContentLoadingProgressBar indefiniteProgressBar;
    private TextView updateText;

    /**
     * Random file-name suffix from 0 to 9999998; install rebuilds the same path from it, so it
     * must stay unchanged between enqueue and install.
     */
    private int randomId;
    /**
     * Id returned by enqueue, used to query and remove the active download.
     */
    private long downloadID;
    private String prettyFilename;
    /**
     * Set on the io thread when the download succeeds; onComplete installs only when it is true.
     */
    private boolean isDownloadCompleted;
    /**
     * False at first, so the ABI-specific URL is tried; set after the first 404 to switch to the
     * universal file.
     */
    private boolean useUniversalVariant;

    private String updateFilename;
    /**
     * False when no arguments are given, so a failed update check then shows an alert instead of
     * closing silently.
     */
    private boolean isSilent;
    private Disposable downloadDisposable;

    public static PackageUpdaterDialogFragment newInstance() {
        return new PackageUpdaterDialogFragment();
    }

    public static PackageUpdaterDialogFragment newInstance(String filename) {
        return newInstance(filename, true);
    }

    public static PackageUpdaterDialogFragment newInstance(String filename, boolean silent) {
        PackageUpdaterDialogFragment f = new PackageUpdaterDialogFragment();

        // Supply dialog arguments
        Bundle args = new Bundle();
        args.putString("updateFile", filename);
        args.putBoolean("updateSilent", silent);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_package_updater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Popups shouldn't be cancellable when touching outside
        setCancellableOnTouchOutside(false);
        context = requireContext();

        networkClient = NetworkClient.getInstance();
        progressBar = view.findViewById(R.id.progress_bar);
        progressText = view.findViewById(R.id.text_progress);
        indefiniteProgressBar = view.findViewById(R.id.progress_content_loading);
        updateText = view.findViewById(R.id.text_checking_updates);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);

        Bundle arguments = getArguments();
        if (arguments != null) {
            updateFilename = arguments.getString("updateFile");
            isSilent = arguments.getBoolean("updateSilent");
        }
        // A null filename, as from the argument-less newInstance, means the server is asked first.
        if (updateFilename == null) {
            checkForUpdates();
        } else {
            prettifyFilename();
            updateApplication();
        }
    }

    private void checkForUpdates() {

        try {
            // An empty customer key closes the dialog before any request, as does an OK response
            // without updateFile.
            String customerKey = dbHelper.getPreference(context.getContentResolver(), "customerKey", "");
            String version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);

            // Return if no customer key
            if (customerKey.isEmpty()) {
                dismissAllowingStateLoss();
                return;
            }

            networkClient.updateProduct(customerKey, version, new NetworkObserver() {
                @Override
                public void onSuccess(NetworkResponse response) {
                    if (response.getResponseCode() == ResponseCode.OK) {
                        Bundle bundle = response.getResponseData();
                        updateFilename = bundle.getString("updateFile");
                        if (updateFilename != null) {
                            prettifyFilename();
                            showUpdateDialog();
                        } else {
                            dismissAllowingStateLoss();
                        }
                    } else {
                        if (isSilent) {
                            dismissAllowingStateLoss();
                        } else {
                            new AlertDialogFragment.AlertBuilder(getChildFragmentManager())
                                    .setTitle(context.getString(R.string.updateNotAvailableTitle))
                                    .setMessage(context.getString(R.string.updateNotAvailable))
                                    .setPositiveButton(context.getString(R.string.OK), a -> dismissAllowingStateLoss())
                                    .build().show();
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // Only an HTTP 500 reaches the user as the failure alert; every other error
                    // closes the dialog silently.
                    if (throwable instanceof HttpException && ((HttpException) throwable).code() == 500) {
                        showDownloadNotAvailableDialog();
                    } else {
                        dismissAllowingStateLoss();
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void prettifyFilename() {
        // Example: app_v1.2.3-release.apk becomes "app v1.2.3" for the progress text.
        prettyFilename = updateFilename.replace("_", " ").replace("-devtest", "").replace("-release", "").replace(".apk", "");
    }

    private void showUpdateDialog() {
        new AlertDialogFragment.AlertBuilder(getChildFragmentManager())
                .setTitle(context.getString(R.string.updateAvailableTitle))
                .setMessage(context.getString(R.string.updateAvailable))
                .setPositiveButton(context.getString(R.string.yes), a -> {
                    // The download starts before the prompt closes, while No closes both the
                    // prompt and this dialog.
                    updateApplication();
                    a.dismiss();
                })
                .setNegativeButton(context.getString(R.string.no), a -> {
                    a.dismiss();
                    dismissAllowingStateLoss();
                })
                .build().show();
    }

    private void updateApplication() {
        // Swaps the checking spinner for the determinate progress bar; this runs again on each
        // restart.
        updateText.setVisibility(View.GONE);
        indefiniteProgressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        String downloadUrl = getDownloadUrl();

        // Every call, including restarts, picks a new name, so a restarted download never writes
        // to the earlier file name.
        randomId = new Random().nextInt(9999999);

        // Trigger download of apk file.
        DownloadManager.Request r = new DownloadManager.Request(Uri.parse(downloadUrl))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                .setDestinationInExternalFilesDir(requireContext(), null, "/MobilePak-" + randomId + ".apk")
                .setTitle(updateFilename)
                .setVisibleInDownloadsUi(false)
                .setDescription("Downloading...")
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true);

        // Get download id for current download.
        final DownloadManager downloadMgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadID = downloadMgr.enqueue(r);

        handleDownloadProgress(downloadMgr);
    }

    private void handleDownloadProgress(DownloadManager downloadManager) {
        // Shared with the polling callable; clearing it lets repeatUntil end the chain after the
        // current emission.
        final AtomicBoolean isDownloading = new AtomicBoolean(true);
        // Each round queries on an io thread, waits one second and delivers the percentage on the
        // main thread; repeatUntil then resubscribes, which runs the query again, until
        // isDownloading is false.
        Observable.fromCallable(() -> {
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadID));
            try {
                cursor.moveToFirst();
                long downloadedBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

                switch(status) {
                    // A download waiting to retry is removed, and a fresh one with a new file name
                    // is enqueued through updateApplication on the main thread.
                    case DownloadManager.STATUS_PAUSED:
                        if(reason == DownloadManager.PAUSED_WAITING_TO_RETRY) {
                            downloadManager.remove(downloadID);
                            isDownloading.set(false);
                            AndroidSchedulers.mainThread().scheduleDirect(this::updateApplication);
                        }
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        isDownloading.set(false);
                        isDownloadCompleted = true;
                        break;
                    case DownloadManager.STATUS_FAILED:
                        isDownloading.set(false);
                        // HTTP 404: retry once with the universal variant before giving up
                        if (reason == 404 && !useUniversalVariant) {
                            useUniversalVariant = true;
                            AndroidSchedulers.mainThread().scheduleDirect(this::updateApplication);
                        } else if(reason == 404) {
                            showDownloadNotAvailableDialog();
                        } else {
                            AndroidSchedulers.mainThread().scheduleDirect(this::updateApplication);
                        }
                        break;
                }

                // A non-positive total yields 0%; otherwise 2,500,000 of 10,000,000 bytes gives
                // 25, since multiplying before dividing keeps the long arithmetic from truncating
                // to 0.
                if(totalBytes > 0) {
                    return (int)(downloadedBytes * 100 / totalBytes);
                }
                return 0;
            } finally {
                cursor.close();
            }
        }).subscribeOn(Schedulers.io())
          .delay(1, TimeUnit.SECONDS)
          .observeOn(AndroidSchedulers.mainThread())
          .repeatUntil(() -> !isDownloading.get())
          .subscribe(new Observer<Integer>() {
            @Override
              public void onNext(Integer percent) {
                  progressBar.setProgress(percent);
                  progressText.setText("Downloading " + prettyFilename + " (" + percent + "%)");
              }
              @Override
              public void onError(Throwable e) {
                  // Any exception in the query, such as reading a cursor with no row, ends polling
                  // with the failure alert.
                  e.printStackTrace();
                  showDownloadNotAvailableDialog();
              }
              @Override
              public void onComplete() {
                  // Completion also follows a retry or fallback round, so only a successful
                  // download installs.
                  if(isDownloadCompleted) {
                      install();
                  }
              }
              @Override
              public void onSubscribe(Disposable d) {
                  // Kept so onDestroyView can stop polling; each restart overwrites it with the
                  // new subscription.
                  downloadDisposable = d;
              }
          });
    }

    private void install() {
        File file = new File(context.getExternalFilesDir(null), "/MobilePak-" + randomId + ".apk");
        final Intent intent;
        // From Android N on, a FileProvider content URI with a read grant is used, because file
        // URIs can't be passed to another app there; older versions get the file URI with the APK
        // MIME type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(FileProvider.getUriForFile(context, "com.belretix.mobile.files", file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
        dismiss();
    }

    private String getDownloadUrl() {
        // The ABI URL takes the version code and the ABI-specific file name, and the universal URL
        // takes the plain file name; both are built, but useUniversalVariant picks which one is
        // returned.
        String abiUrl = String.format(context.getString(R.string.url_download_abi),
                getVersionCode(updateFilename),
                getABIDownloadFilename(updateFilename, getABI()));
        String url = String.format(context.getString(R.string.url_download),
                updateFilename);

        return !useUniversalVariant ? abiUrl : url;
    }

    private String getABI() {
        // The first entry is the device's most preferred ABI.
        String[] abi = Build.SUPPORTED_ABIS;
        return abi[0];
    }

    private String getABIDownloadFilename(String filename, String abi) {
        // Inserts the ABI after every hyphen: app_v1.2.3-release.apk with arm64-v8a becomes
        // app_v1.2.3-arm64-v8a-release.apk.
        return filename.replace("-","-" + abi + "-");
    }

    private String getVersionCode(String filename) {
        // Takes the text between the first v and the first hyphen and drops its dots, so
        // app_v1.2.3-release.apk gives 123.
        return filename.substring(filename.indexOf('v') + 1, filename.indexOf('-')).replace(".","");
    }

    private void showDownloadNotAvailableDialog() {
        // Posted to the UI thread because it is also called from the io thread during polling; the
        // alert lives in the activity's fragment manager, and its OK closes this dialog.
        requireActivity().runOnUiThread(() -> new AlertDialogFragment.AlertBuilder(requireActivity().getSupportFragmentManager())
                .setTitle(context.getString(R.string.updateFailureTitle))
                .setMessage(context.getString(R.string.updateFailure))
                .setPositiveButton(context.getString(R.string.OK), a -> dismissAllowingStateLoss())
                .build().show());
    }

    @Override
    public void onDestroyView() {
        // Stops polling so that no callback touches the views after they are destroyed.
        if (downloadDisposable != null) {
            downloadDisposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Do nothing, prevent savedState
    }

    @Override
    public int getTheme() {
        return R.style.Theme_ProgressDialog;
    }
}
