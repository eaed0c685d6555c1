/*
 * Robolectric tests for the work request screen, which has a second mobile field and posts to the
 * "work" endpoint. One test checks spinner sizes and the error marks an empty submit leaves.
 * Another sends a filled form and compares the stored record field by field. Equal mobile numbers
 * are refused and an unreachable server gives a toast.
 */
package bg.run.ksinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class WorkTest {

    @Rule
    public AppHost host = new AppHost();

    /**
     * Spinner positions 2, 3 and 5 give the work, experience and location values expected in the
     * stored record. The alternate number is typed after fill because fill only sets the first
     * mobile field.
     */
    private static work filled(String mobile, String alternate) {
        work screen = AppHost.launch(work.class);
        AppHost.fill(screen, mobile, 2, 3, 5);
        ((EditText) screen.findViewById(R.id.mobile1)).setText(alternate);
        return screen;
    }

    @Test
    public void opensAndFlagsAnEmptyForm() {
        work screen = AppHost.launch(work.class);
        assertNotNull(screen.getSupportActionBar());
        Spinner profession = screen.findViewById(R.id.spinner1);
        Spinner location = screen.findViewById(R.id.spinner3);
        assertEquals(11, profession.getCount());
        assertEquals(7, ((Spinner) screen.findViewById(R.id.spinner2)).getCount());
        assertEquals(25, location.getCount());
        screen.findViewById(R.id.cv).performClick();
        assertEquals("application/pdf", shadowOf(screen).getNextStartedActivityForResult().intent.getType());

        screen.findViewById(R.id.submit).performClick();
        // An empty submit marks both mobile fields and the profession and location spinners'
        // selected views. It opens no dialog and leaves the button enabled.
        assertEquals("Please Enter Mobile No..", ((EditText) screen.findViewById(R.id.mobile)).getError().toString());
        assertEquals("Please Enter Mobile No..", ((EditText) screen.findViewById(R.id.mobile1)).getError().toString());
        assertEquals("Please Select Work or Problem", ((TextView) profession.getSelectedView()).getError().toString());
        assertEquals("Please Select Location", ((TextView) location.getSelectedView()).getError().toString());
        assertTrue(screen.findViewById(R.id.submit).isEnabled());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sendsAFilledRequestToTheServer() throws Exception {
        Path folder = host.startServer();
        // The spaces around the alternate number test trimming: the record must hold "9123456780"
        // without them.
        work screen = filled("9876543210", " 9123456780 ");
        Button submit = screen.findViewById(R.id.submit);
        submit.performClick();
        assertFalse(submit.isEnabled());

        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        List<Properties> records = AppHost.records(folder, "work");
        assertEquals(1, records.size());
        Properties record = records.get(0);
        assertEquals("Asha", record.getProperty("name"));
        assertEquals("9876543210", record.getProperty("mobile"));
        assertEquals("9123456780", record.getProperty("mobile2"));
        assertEquals("Painter", record.getProperty("work"));
        assertEquals("1 Year", record.getProperty("ex"));
        assertEquals("Hazratganj", record.getProperty("location"));
        // The time field uses the upload's day-month-year, 24-hour pattern, so only its shape is
        // checked, not its value.
        assertTrue(record.getProperty("time").matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // After the answer the button label is back to "Send Request".
        assertEquals("Send Request", submit.getText().toString());
        AppHost.acceptSuccessDialog(screen);
    }

    @Test
    public void equalNumbersAreFlaggedAndNotSent() throws Exception {
        Path folder = host.startServer();
        work screen = filled("9876543210", "9876543210");
        screen.findViewById(R.id.submit).performClick();
        // Equal numbers put the error on the alternate field, and nothing reaches the server.
        assertEquals("Mobile No or Alternate Mobile No can not be same", ((EditText) screen.findViewById(R.id.mobile1)).getError().toString());
        assertTrue(screen.findViewById(R.id.submit).isEnabled());
        Thread.sleep(300);
        assertTrue(AppHost.records(folder, "work").isEmpty());
    }

    @Test
    public void anUnreachableServerGivesTheErrorToast() throws Exception {
        AppHost.pointAtNoServer();
        // The form is valid, so a request is queued. The refused connection makes Volley's error
        // callback show the toast.
        filled("9876543210", "9123456780").findViewById(R.id.submit).performClick();
        AppHost.waitFor(() -> "Something Went Wrong....".equals(ShadowToast.getTextOfLatestToast()));
    }
}
