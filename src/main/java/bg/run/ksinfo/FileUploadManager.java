/*
 * Reads the PDF behind a content URI into memory, Base64-encodes it and posts it with the form
 * fields to the job endpoint through a Volley queue. A processing dialog is opened first and
 * closed on each exit: a failed read, a network error, or a success after the sent dialog is
 * shown. Volley calls getParams when it builds the body, so the "time" field is taken at send
 * time.
 */
package bg.run.ksinfo;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Sends the job application form and its PDF to the server as a POST of URL-encoded fields through
 * Volley; the PDF travels Base64-encoded in the "pdf" field.
 */
public class FileUploadManager {

    private static final String UPLOAD_URL = "/app/api/job.php";

    public static void uploadFile(Activity activity, Context context, Uri pdfUri, String mobile, String name, String work, String experience, String location) {
        workupload.showProcessingDialog(activity);
        String pdf;
        try (InputStream inputStream = context.getContentResolver().openInputStream(pdfUri)) {
            // NO_WRAP keeps the Base64 on one line. Every 3 bytes become 4 characters, so a
            // 30-byte PDF gives 40 characters.
            pdf = Base64.encodeToString(workupload.getBytes(inputStream), Base64.NO_WRAP);
        } catch (IOException e) {
            Toast.makeText(context, "Something Went Wrong....", Toast.LENGTH_SHORT).show();
            workupload.dismissProcessingDialog();
            // Returning here means no request is queued for an unreadable document.
            return;
        }
        RequestQueue queue = workupload.requestQueue(context);

        // The base URL is read from the system property on each call, so setting that property
        // before a submit redirects the request.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, System.getProperty("bg.run.ksinfo.server", "https://services.example") + UPLOAD_URL,
                response -> {
                    Log.e("response", response);
                    workupload.showSentDialog(activity, job.class);
                    workupload.dismissProcessingDialog();
                },
                error -> {
                    Toast.makeText(context, "Something Went Wrong....", Toast.LENGTH_SHORT).show();
                    workupload.dismissProcessingDialog();
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

                params.put("name", name);
                params.put("mobile", mobile);
                params.put("work", work);
                params.put("ex", experience);
                params.put("location", location);
                params.put("time", sdf.format(new Date()));
                // Volley form-encodes every value, so Base64's '+', '/' and '=' travel
                // percent-escaped and are restored by URL decoding on the receiving side.
                params.put("pdf", pdf);
                return params;
            }
        };

        queue.add(stringRequest);
    }
}
