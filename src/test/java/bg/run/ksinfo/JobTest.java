/*
 * Robolectric tests for the job screen. They check its spinners and the CV chooser, and a full
 * submission whose fields and PDF bytes are compared with what the server process wrote to the
 * rule's folder. They also check an unreachable server and a submit without a PDF. A content
 * provider registered under the authority "picker" answers the chooser, and Picker.pdf must be set
 * before a picked document is read.
 */
package bg.run.ksinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class JobTest {

    /** The host's document picker: names each document "cv.pdf" and serves the file pdf. */
    public static class Picker extends ContentProvider {
        /**
         * This is static because Robolectric creates the provider itself. Each test that uploads
         * assigns it before the screen opens the document.
         */
        static File pdf;

        @Override public boolean onCreate() { return true; }
        /**
         * Arguments are ignored: every query returns one row whose display name the screen shows
         * as "File : cv.pdf".
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"cv.pdf"});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The upload's openInputStream on the picked URI reads this file through a read-only
            // descriptor.
            return ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "application/pdf"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Rule
    public AppHost host = new AppHost();

    /** Taps cv and answers the chooser with a picked document, or with a cancel. */
    private static ShadowActivity.IntentForResult chooseCv(job screen, boolean picked) {
        screen.findViewById(R.id.cv).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // The provider is registered before the result is delivered, so the content URI resolves
        // when the screen queries its name.
        Robolectric.setupContentProvider(Picker.class, "picker");
        // A cancel returns RESULT_CANCELED with no data Intent, which the screen answers with a
        // toast.
        shadowOf(screen).receiveResult(chooser.intent, picked ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                picked ? new Intent().setData(Uri.parse("content://picker/document/7")) : null);
        return chooser;
    }

    @Test
    public void opensWithExperienceFollowingProfession() {
        job screen = AppHost.launch(job.class);
        assertNotNull(screen.getSupportActionBar());
        Spinner profession = screen.findViewById(R.id.spinner1);
        assertEquals(13, profession.getCount());
        assertEquals(0, profession.getSelectedItemPosition());
        // The experience spinner holds one entry until a profession is chosen. Selecting position
        // 1 and idling the looper fills it with 7 entries.
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinner2)).getCount());
        assertEquals(25, ((Spinner) screen.findViewById(R.id.spinner3)).getCount());

        profession.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, ((Spinner) screen.findViewById(R.id.spinner2)).getCount());
    }

    @Test
    public void choosingACvShowsItsNameAndCancelShowsAToast() {
        job screen = AppHost.launch(job.class);
        ShadowActivity.IntentForResult chooser = chooseCv(screen, true);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        assertEquals("application/pdf", chooser.intent.getType());
        // 200 is the request code the screen uses when it starts the chooser.
        assertEquals(200, chooser.requestCode);
        assertEquals("File : cv.pdf", ((Button) screen.findViewById(R.id.cv)).getText().toString());

        chooseCv(screen, false);
        assertEquals("File selection canceled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendsTheApplicationAndItsPdfToTheServer() throws Exception {
        Path folder = host.startServer();
        Picker.pdf = host.newFile("cv.pdf");
        // The bytes above 0x7F check that the upload is byte-exact rather than text-based.
        // ISO-8859-1 turns each character into exactly one byte.
        byte[] pdf = "%PDF-1.4\n%\u00e2\u00e3\n1 0 obj <<>> endobj\n%%EOF\n".getBytes("ISO-8859-1");
        Files.write(Picker.pdf.toPath(), pdf);
        job screen = AppHost.launch(job.class);
        chooseCv(screen, true);
        // Positions 4, 4 and 9 are the entries that the stored record is later expected to hold as
        // work, experience and location.
        AppHost.fill(screen, "9876543210", 4, 4, 9);
        Button submit = screen.findViewById(R.id.submit);
        submit.performClick();
        // The button is disabled and relabelled at once, before any answer arrives.
        assertFalse(submit.isEnabled());
        assertEquals("Request Sending..", submit.getText().toString());

        // The success callback's AlertDialog marks the end of the round trip. Only then is the
        // folder read.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        List<Properties> records = AppHost.records(folder, "job");
        assertEquals(1, records.size());
        Properties record = records.get(0);
        assertEquals("Asha", record.getProperty("name"));
        assertEquals("9876543210", record.getProperty("mobile"));
        assertEquals("App Developer", record.getProperty("work"));
        assertEquals("2 Years", record.getProperty("ex"));
        assertEquals("Charbagh", record.getProperty("location"));
        // The one stored .pdf is compared byte for byte with what was written to the picked file.
        try (Stream<Path> stored = Files.list(folder).filter(f -> f.toString().endsWith(".pdf"))) {
            assertArrayEquals(pdf, Files.readAllBytes(stored.findFirst().get()));
        }
        AppHost.acceptSuccessDialog(screen);
    }

    @Test
    public void anUnreachableServerGivesTheErrorToast() throws Exception {
        Picker.pdf = host.newFile("cv.pdf");
        // The port was free a moment ago and nothing listens there, so Volley's error callback
        // shows the toast.
        AppHost.pointAtNoServer();
        job screen = AppHost.launch(job.class);
        chooseCv(screen, true);
        AppHost.fill(screen, "9876543210", 4, 4, 9);
        screen.findViewById(R.id.submit).performClick();
        AppHost.waitFor(() -> "Something Went Wrong....".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutAPdfNothingIsSent() throws Exception {
        Path folder = host.startServer();
        job screen = AppHost.launch(job.class);
        AppHost.fill(screen, "9876543210", 4, 4, 9);
        screen.findViewById(R.id.submit).performClick();
        // Validation stops the submit, so the toast appears synchronously and the button stays
        // enabled.
        assertEquals("Please select a PDF file", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.submit).isEnabled());
        // The pause gives any request that was sent anyway time to reach the server before the
        // folder is checked for emptiness.
        Thread.sleep(300);
        assertTrue(AppHost.records(folder, "job").isEmpty());
    }
}
