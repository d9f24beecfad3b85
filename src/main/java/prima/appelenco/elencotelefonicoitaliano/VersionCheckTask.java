/*
 * Checks a remote JSON file for a newer version code and, if the installed build is older, asks
 * the user to open the app's store page. doInBackground runs off the main thread: it downloads the
 * URL given as the first execute argument, reads the integer versionCode field and returns it as a
 * string, or null when the request fails. onPostExecute then runs on the main thread with that
 * string. It reads the installed version code from PackageManager and shows a non-cancelable
 * dialog only when both codes are known and the installed one is lower.
 */
package prima.appelenco.elencotelefonicoitaliano;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckTask extends AsyncTask<String, String, String> {

    private Context context;
    /**
     * Holds the parsed remote code between parsing and the return; it stays null when the JSON has
     * no integer versionCode, because getInt then throws.
     */
    private String versionCode;

    public VersionCheckTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection httpConnection = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(strings[0]);
            httpConnection = (HttpURLConnection) url.openConnection();
            // Any connection or read failure goes to the IOException handler and the method
            // returns null, which onPostExecute treats as no update.
            httpConnection.connect();

            // User InputStream to read data from Server
            InputStream stream = httpConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(stream));

            String line;
            StringBuffer buffer = new StringBuffer();
            while((line = reader.readLine()) != null) {
                // Lines are joined again with newlines so the JSON parses as sent; for example
                // {"versionCode": 14} yields the string "14".
                buffer.append(line+"\n");
                Log.d("Response: ", "> " + line);
            }
            System.out.println(buffer.toString());

            try {
                JSONObject object = new JSONObject(buffer.toString());

                int version = object.getInt("versionCode");
                System.out.println(version);

                versionCode = String.valueOf(version);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            return versionCode;


        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Runs on both success and failure, after the return value is computed, so the
            // connection and the reader are closed before the result is delivered.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(final String latestVersion) {
        super.onPostExecute(latestVersion);

        PackageInfo pkgInfo = null;

        final PackageManager manager = context.getApplicationContext().getPackageManager();
         try {
            pkgInfo = manager.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        // Zero means unknown: it stays 0 when the package lookup fails on API 28 or later, and the
        // check below then skips the dialog.
        long versionCode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (pkgInfo != null) {
                // API 28 and later expose the full long code; older releases have only the int
                // field.
                versionCode = pkgInfo.getLongVersionCode(); // gets version code in build.gradle for >= 28
            System.out.println("Build.VERSION.SDK_INT >= Build.VERSION_CODES.P value:  "+versionCode);
            }
        } else {
            versionCode = pkgInfo.versionCode; // gets version code in build.gradle for < 28
            System.out.println("Build.VERSION.SDK_INT < Build.VERSION_CODES.P value:  "+versionCode);
        }

        // Narrowed to int to compare with the parsed remote value.
        Integer currentVersionCode = (int) versionCode;

        // Example: installed 12 and remote "14" shows the dialog; remote "12" or null shows
        // nothing.
        if (currentVersionCode != null && currentVersionCode != 0 && latestVersion != null
                && currentVersionCode < Integer.parseInt(latestVersion)) {
            // shows the Dialog for updating the app
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(R.string.title_alert_dialog_new_version);
            // Not cancelable, so the back button does not close it; only the two buttons do.
            alertDialogBuilder
                    .setMessage(R.string.msg_alert_dialog_new_version)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // Tries the store app's market URI first and, if no activity can
                                // handle it, falls back to the web page for the same package id.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=prima.appelenco.elencotelefonicoitaliano")));
                            } catch (ActivityNotFoundException exception) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=prima.appelenco.elencotelefonicoitaliano")));
                            }
                        }
                    })
                    .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel(); // close the Dialog
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
