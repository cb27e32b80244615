/*
 * Asks the server whether an update exists for this app type and version. When installUpdate is
 * set and the answer's status is "true", it downloads the latest package on a background thread
 * into the cache directory, then starts the package installer on it from the main thread. Any
 * other answer, a failed request or a failed download ends in whenNoAvailableUpdate. A failed
 * download therefore reaches the listener as onDownloadStarted followed by whenNoAvailableUpdate.
 */
package com.telraren.eitvplay.util.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server whether a build newer than APP_VERSION exists for this APP_TYPE. When there is
 * one it is downloaded and handed to the package installer; otherwise the listener goes on
 * without it.
 */
public class CheckUpdateTask implements Callback {

    private static final String TAG = "CheckUpdateTask";

    private final Context context;
    private final boolean installUpdate;
    private final UpdateCheckerListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CheckUpdateTask(Context context, boolean installUpdate, UpdateCheckerListener listener) {
        this.context = context;
        this.installUpdate = installUpdate;
        this.listener = listener;
    }

    public void execute() {
        HttpRequester.requestUpdateUrl(this, "app_update/" + HttpRequester.APP_TYPE + "/" + HttpRequester.APP_VERSION);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // With installUpdate false, the listener is told there is no update even when the server
        // reports one.
        if (installUpdate && response.isSuccessful() && response.body() instanceof DefaultStatusResponse
                && "true".equals(((DefaultStatusResponse) response.body()).status)) {
            listener.onDownloadStarted();
            // downloadFileSync blocks, so the download runs on its own thread, away from the
            // thread that delivered the reply.
            new Thread(this::downloadAndInstall).start();
        } else {
            listener.whenNoAvailableUpdate();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        listener.whenNoAvailableUpdate();
    }

    private void downloadAndInstall() {
        File apk = new File(context.getCacheDir(), "update.apk");
        try {
            Response download = HttpRequester.downloadFileSync(HttpRequester.SERVER_ADDR_HTTPS + "app_update/" + HttpRequester.APP_TYPE + "/latest.apk");
            // Copies in 8 KB chunks until read returns -1; update.apk is overwritten on each run.
            try (InputStream in = ((ResponseBody) download.body()).byteStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; )
                    out.write(buffer, 0, read);
            }
            // The installer is started on the main looper through mainHandler;
            // FLAG_ACTIVITY_NEW_TASK is needed because the context need not be an activity.
            mainHandler.post(() -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            });
        } catch (Exception e) {
            Log.e(TAG, "update download failed", e);
            // Posted to the main looper so the listener hears the failure on the same thread as
            // its other calls.
            mainHandler.post(listener::whenNoAvailableUpdate);
        }
    }
}
