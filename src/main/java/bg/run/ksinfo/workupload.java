/*
 * Sends the work form to the server as a form-encoded POST through Volley and manages the dialogs
 * around it. uploadFile shows a spinner dialog, then adds the request to the app-wide queue. Any
 * reply shows a success dialog whose OK button opens a fresh work screen, while a failed request
 * shows a toast instead. The progress dialog and the queue are static, so a later upload replaces
 * the dialog reference held for an earlier one.
 */
package bg.run.ksinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class workupload {

    /**
     * Appended to the server base, which comes from the system property bg.run.ksinfo.server or a
     * fixed default when that property is unset.
     */
    private static final String UPLOAD_URL = "/app/api/work.php";
    /**
     * Holds only the most recent dialog; showProcessingDialog overwrites it, and
     * dismissProcessingDialog acts on whichever dialog is current.
     */
    private static ProgressDialog progressDialog;
    private static RequestQueue sharedQueue;

    public static void uploadFile(Activity activity, Context context, String mobile, String name, String work, String experience, String location, String mobile2) {
        showProcessingDialog(activity);
        RequestQueue queue = requestQueue(context);

        // Volley delivers both callbacks on the main thread, so they can touch views and dialogs
        // directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, System.getProperty("bg.run.ksinfo.server", "https://services.example") + UPLOAD_URL,
                response -> {
                    Log.e("response", response);
                    // Both branches show the success dialog and close the spinner; only an exact
                    // match on this reply also restores the submit button's label.
                    if (response.equals("sbh")) {

                        // The activity passed in must have a view with id submit, or findViewById
                        // returns null and setText throws.
                        Button submit = activity.findViewById(R.id.submit);
                        submit.setText("Send Request");
                        showSentDialog(activity, work.class);
                        dismissProcessingDialog();
                    } else {
                        showSentDialog(activity, work.class);
                        dismissProcessingDialog();

                    }
                },
                error -> {
                    // The error path only shows a toast and closes the spinner, leaving the form
                    // screen open.
                    Toast.makeText(context, "Something Went Wrong....", Toast.LENGTH_SHORT).show();
                    dismissProcessingDialog();
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The time is formatted in India Standard Time as day-month-year followed by a
                // 24-hour clock, whatever the device's time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));


                params.put("name",name);
                params.put("mobile",mobile);
                params.put("work", work);
                // Experience is sent under the key ex; every other key matches its parameter name.
                params.put("ex", experience);
                params.put("location", location);
                params.put("time", sdf.format(new Date()));
                params.put("mobile2",mobile2);
                return params;
            }
        };


        queue.add(stringRequest);
    }

    /**
     * The one request queue of the app, started on the first upload; the application context keeps
     * it from holding the Activity.
     */
    static RequestQueue requestQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    /** The success dialog; its OK starts a new screen of the given class and finishes this one. */
    static void showSentDialog(Activity activity, Class<? extends Activity> screen) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The OK button starts a new activity and finishes this one, which gives a
                // cleared form.
                Intent intent = new Intent(activity, screen);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        // Not cancelable, so OK is the only way to leave the dialog.
        builder.setCancelable(false);
        builder.setIcon(R.drawable.check);
        builder.setMessage("Our Team Will Be Contact You Soon");
        builder.setTitle("Request Send Successfully");
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reads in 1024-byte chunks until read returns -1 and returns everything read; an empty stream
     * gives an empty array. The stream is not closed here, so the caller still owns it.
     */
    static byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    static void showProcessingDialog(Activity context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Uploading file...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so it stays on screen until a callback calls dismissProcessingDialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    static void dismissProcessingDialog() {
        // Handles a call made before any dialog exists, or after the current one has already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
