/*
 * Collects a job applicant's name, mobile number, profession, experience and location, lets the
 * user pick a PDF through the system chooser, and passes everything to
 * FileUploadManager.uploadFile. The CV button starts a chooser under request code 200, and
 * onActivityResult keeps the returned Uri and shows its display name from getFileName. Each
 * profession selection rebuilds the experience spinner's choices. On submit, every blank or
 * placeholder field gets an error mark, and a smaller set of nested checks decides whether the
 * upload actually starts.
 */
package bg.run.ksinfo;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity for job-related actions, such as selecting a PDF file and uploading it.
 */
public class job extends AppCompatActivity {
    /**
     * Form widgets found in onCreate; the click and selection listeners read them directly when
     * the user acts.
     */
    Button cv, submit;
    EditText name, mobile;
    Spinner profession, experience, location;
    /**
     * Current choices for the experience spinner, replaced every time a profession is selected.
     */
    String[] experiences;

    /**
     * Set only by an accepted chooser result and null until then; the submit gate refuses to
     * upload while it is null.
     */
    private Uri selectedPdfUri;

 /*
 * Override onCreate method to set up the layout and initialize UI components.
         */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job);

        // Initialize UI components
        cv = findViewById(R.id.cv);
        submit = findViewById(R.id.submit);
        name = findViewById(R.id.name);
        mobile = findViewById(R.id.mobile);
        profession = findViewById(R.id.spinner1);

        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open PDF chooser when the button is clicked
                openFileChooser();
            }
        });

        // Set up dropdown for working profession
        String[] professions = new String[]{"Select Work Profession *", "Desktop/Laptop Support Technician", "Hardware  Engineer", "Website Developer", "App Developer", "Graphic Designers", "Digital Marketing Specialist",
                "SEO Specialist", "Instrumentation Specialist", "Smart Classroom Technician", "Computer Operator",
                "Furniture Carpenter", "Other.."
        };
        // Index 0 of each list is a placeholder, and the submit checks treat position 0 as nothing
        // chosen.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item, professions);
        profession.setAdapter(adapter);
        profession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // While the profession placeholder is selected, experience offers only its own
                // placeholder, so its position can only be 0.
                if (position == 0) {
                    experiences = new String[]{"Select Work Experience *"};
                } else {
                    // For other selections, show all the items
                    experiences = new String[]{"Select Work Experience *", "Fresher", "6 Months", "1 Year", "2 Years", "3 Years",
                            "Other.."};
                }
                // experience is first assigned here, when the listener fires for the initial
                // selection; the submit handler relies on it being set by then.
                experience = findViewById(R.id.spinner2);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        job.this, android.R.layout.simple_spinner_dropdown_item, experiences);
                // A new adapter resets the spinner's selection to its first item, so changing
                // profession clears any earlier experience pick.
                experience.setAdapter(adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        location = findViewById(R.id.spinner3);
        String[] locations = new String[]{"Location *", "Alambagh", "Amausi", "Transport Nagar", "Buddheswar", "Hazratganj",
                "Gomti Nagar", "Aliganj", "Indira Nagar", "Charbagh", "Aminabad",
                "Jankipuram", "Mahanagar", "Rajajipuram", "Vikas Nagar", "Aashiana",
                "Husainabad", "Nishatganj", "Chowk", "Daliganj", "Nirala Nagar",
                "Krishna Nagar", "Gudamba", "Vrindavan Yojna", "Thakurganj"
        };

        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item, locations);
        location.setAdapter(adapter1);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // None of these checks returns early, so every problem is marked at once rather
                // than one per tap.
                if (mobile.getText().toString().equals("")) {
                    mobile.setError("Please Enter Mobile No..");
                }
                if ((profession.getSelectedItemPosition() == 0)) {
                    // Spinner has no setError of its own, so the error goes on the TextView built
                    // for the selected row; the simple dropdown item layout is a TextView, which
                    // keeps the cast valid.
                    TextView errorText = (TextView) profession.getSelectedView();

                    // Set the error message and color on the selected view's TextView
                    errorText.setError("Please Select Work or Problem");
                    errorText.setTextColor(getResources().getColor(R.color.white));
                }
                if (name.getText().toString().equals("")) {
                    name.setError("Please Enter Name..");
                }
                if ((location.getSelectedItemPosition() == 0)) {
                    TextView errorText = (TextView) location.getSelectedView();

                    // Set the error message and color on the selected view's TextView
                    errorText.setError("Please Select Location");
                    errorText.setTextColor(getResources().getColor(R.color.white));
                }
                if ((experience.getSelectedItemPosition() == 0)) {
                    TextView errorText = (TextView) experience.getSelectedView();

                    // Set the error message and color on the selected view's TextView
                    errorText.setError("Please Select Experience");
                    errorText.setTextColor(getResources().getColor(R.color.white));
                }
                if (selectedPdfUri == null) {
                    Toast.makeText(getApplicationContext(), "Please select a PDF file", Toast.LENGTH_SHORT).show();
                }
                // The nested conditions together require a chosen PDF, a non-empty mobile, and a
                // non-placeholder location and profession; name and experience are marked above
                // but are not part of this gate.
                if (!(selectedPdfUri == null) && !mobile.getText().toString().equals(""))
                    if(!(location.getSelectedItemPosition() == 0))
                        if(!(profession.getSelectedItemPosition() == 0))
                         {
                    // Disabling submit before the upload keeps repeated taps from starting further
                    // uploads.
                    submit.setEnabled(false);
                    submit.setText("Request Sending..");
                    FileUploadManager.uploadFile(job.this,getApplicationContext(), selectedPdfUri,mobile.getText().toString(),name.getText().toString(), profession.getSelectedItem().toString(), experience.getSelectedItem().toString(), location.getSelectedItem().toString());

                }
            }
        });
    }

    /**
     * Asks any app that answers GET_CONTENT for a PDF; the pick comes back to onActivityResult
     * under request code 200.
     */
    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 200 that carries a Uri is kept. Any other result, a back
        // press included, shows the cancel toast and leaves the previous selection untouched.
        if (requestCode == 200 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            selectedPdfUri = data.getData();
            String pdfFileName = getFileName(selectedPdfUri);
            cv.setText("File : " + pdfFileName);
        } else {
            Toast.makeText(this, "File selection canceled", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prefers the provider's display name for content Uris and otherwise falls back to the last
     * path segment. For example, a path of /docs/cv.pdf gives cv.pdf, and a path with no slash is
     * returned whole.
     */
    private String getFileName(Uri uri) {
        String result = null;

        if (uri.getScheme().equals("content")) {
            // try-with-resources closes the cursor even if reading the name throws.
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
        }

        // Reached for schemes other than content, or when the provider returned no row or no name.
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }

        return result;
    }
}
