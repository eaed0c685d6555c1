package bg.run.ksinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Test rule and helpers: a temporary folder with the server stand-in storing into it, the host's
 * start of a screen, and waiting for Volley's answer.
 */
final class AppHost extends TemporaryFolder {

    /**
     * Null until startServer runs; after() stops it.
     */
    private Process server;

    /** Starts stubs/ServerStub.java as the README does, on a free port, and points the app at it. */
    Path startServer() throws Exception {
        // A new subfolder per call, so files from different servers never mix.
        Path folder = newFolder().toPath();
        // The port is taken from a socket that is closed again before the server binds it.
        int port = freePort();
        // Runs the single source file with the test JVM's own java, relative to the working
        // directory, so tests must run from the project root.
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/ServerStub.java", String.valueOf(port), folder.toString()).redirectErrorStream(true).start();
        // Blocks until the first output line, which the server prints only after it listens; null
        // means the process ended without printing.
        assertNotNull("server stand-in did not start", new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
        // Read by FileUploadManager on each upload. after() does not clear it, so every test that
        // sends sets it itself.
        System.setProperty("bg.run.ksinfo.server", "http://127.0.0.1:" + port);
        return folder;
    }

    /** Points the app at a port where nothing listens. */
    static void pointAtNoServer() throws IOException {
        // That socket is closed at once, so connections are refused and Volley calls its error
        // listener.
        System.setProperty("bg.run.ksinfo.server", "http://127.0.0.1:" + freePort());
    }

    private static int freePort() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    @Override
    protected void after() {
        // Null in tests that never started a server.
        if (server != null) {
            server.destroy();
        }
        // The server is stopped first, so the folder is deleted only after nothing writes into it.
        super.after();
    }

    /** Starts a screen the way the launcher does: from its MAIN/LAUNCHER entry in the manifest. */
    static <T extends Activity> T launch(Class<T> screen) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("bg.run.ksinfo");
        // Fails unless the screen is declared as a MAIN/LAUNCHER activity in the manifest.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)
                .stream().anyMatch(entry -> entry.activityInfo.name.equals(screen.getName())));
        T activity = Robolectric.buildActivity(screen, main.setClassName("bg.run.ksinfo", screen.getName())).setup().get();
        // Runs work posted during setup, such as spinner listeners, before the test looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Types a name and mobile number and picks the spinners' entries at the given positions. */
    static void fill(Activity screen, String mobile, int work, int ex, int location) {
        ((EditText) screen.findViewById(R.id.name)).setText("Asha");
        ((EditText) screen.findViewById(R.id.mobile)).setText(mobile);
        ((Spinner) screen.findViewById(R.id.spinner1)).setSelection(work);
        // Lets spinner1's listener run first; in job it replaces spinner2's entries, so selecting
        // spinner2 earlier would pick from the old list.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) screen.findViewById(R.id.spinner2)).setSelection(ex);
        ((Spinner) screen.findViewById(R.id.spinner3)).setSelection(location);
    }

    /** The records that the stand-in stored for one endpoint ("work" or "job"). */
    static List<Properties> records(Path folder, String kind) throws Exception {
        List<Properties> records = new ArrayList<>();
        try (Stream<Path> files = Files.list(folder)) {
            // Only .properties files of this kind match; the .pdf files written for job requests
            // are skipped.
            for (Path file : (Iterable<Path>) files.filter(f -> f.getFileName().toString().matches(kind + "-.*\\.properties"))::iterator) {
                Properties record = new Properties();
                try (Reader in = Files.newBufferedReader(file)) {
                    record.load(in);
                }
                records.add(record);
            }
        }
        return records;
    }

    /** Runs the main looper, where Volley posts its answers, until done holds (at most about 10 s). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms give about 10 s.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Checks the success dialog and taps its OK, which reopens the screen as a new activity. */
    static void acceptSuccessDialog(Activity screen) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Request Send Successfully", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK starts the same screen class again and finishes this one.
        assertEquals(screen.getClass().getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
