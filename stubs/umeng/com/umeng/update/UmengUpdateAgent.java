/*
 * Stand-in for the update SDK's UmengUpdateAgent (an outside update service that is not rebuilt):
 * a small working replacement. forceUpdate asks the stand-in update host for the newest version
 * (a JSON object: versionCode, version, updateLog, path), compares it with the app's own
 * versionCode and tells the listener on the main thread; showUpdateDialog shows that answer.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {
    static final String UPDATE_URL = "http://update.umeng.example/umeng/update.json";

    private static boolean sUpdateOnlyWifi = true;
    private static UmengUpdateListener sListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        sUpdateOnlyWifi = onlyWifi;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    public static void forceUpdate(final Context context) {
        final UmengUpdateListener listener = sListener;
        final Handler main = new Handler(Looper.getMainLooper());
        NetworkInfo wifi = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (sUpdateOnlyWifi && (wifi == null || !wifi.isConnected())) {
            tell(main, listener, 2, null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateResponse response = null;
                int status;
                try {
                    response = fetch();
                    int own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    status = response.versionCode > own ? 0 : 1;
                } catch (Exception e) {
                    status = 3;
                }
                tell(main, listener, status, status == 0 ? response : null);
            }
        }).start();
    }

    private static UpdateResponse fetch() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(UPDATE_URL).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            UpdateResponse response = new UpdateResponse();
            response.versionCode = json.getInt("versionCode");
            response.version = json.optString("version");
            response.updateLog = json.optString("updateLog");
            response.path = json.optString("path");
            return response;
        } finally {
            conn.disconnect();
        }
    }

    private static void tell(Handler main, final UmengUpdateListener listener, final int status,
            final UpdateResponse response) {
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(status, response);
            }
        });
    }

    public static void showUpdateDialog(final Context context, final UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("New version " + response.version)
                .setMessage(response.updateLog)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The Update button hands response.path to whatever app views that URI.
                        // This stub never downloads or installs the package itself, unlike the
                        // SDK's own update dialog, which does.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.path)));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
