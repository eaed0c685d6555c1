/*
 * A service-provider registration form for name, main and alternate mobile numbers, profession,
 * experience and location, sent through workupload.uploadFile. Index 0 of each spinner list is a
 * placeholder, as on the job screen, but here the experience list is the same whatever profession
 * is chosen. On submit, each problem is marked, including an alternate number that equals the main
 * one. The upload starts only when both numbers are filled and differ, and location and profession
 * are chosen.
 */
package bg.run.ksinfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class work extends AppCompatActivity {
    Button cv;
    Button submit;
    /**
     * mobile2 holds the alternate number and is bound to the view with id mobile1.
     */
    EditText name, mobile,mobile2;
    Spinner profession, experience, location;
    String[] experiences;

    private Uri selectedPdfUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);
        cv = findViewById(R.id.cv);
        submit = findViewById(R.id.submit);
        name = findViewById(R.id.name);
        mobile = findViewById(R.id.mobile);
        mobile2 = findViewById(R.id.mobile1);

        profession = findViewById(R.id.spinner1);
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open PDF chooser when the button is clicked
                openFileChooser();
            }
        });

        String[] professions = new String[]{"Select Work Profession *", "Carpenter", "Painter", "AC Service Specialist", "Washing Machine Specialist", "Electrical Engineer",
                 "Hardware Engineer", "Network Engineer", "Supplier", "Contractor",  "Others.."
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item, professions);
        profession.setAdapter(adapter);
        profession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection, the profession placeholder included, gets the full list, so
                // experience can be picked before a profession.
                experiences = new String[]{"Select Work Experience *", "Fresher", "6 Months", "1 Year", "2 Year", "3 Year", "Other"};

                // experience is assigned only here, when the listener first fires; the submit
                // handler needs it to be non-null.
                experience = findViewById(R.id.spinner2);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        work.this, android.R.layout.simple_spinner_dropdown_item, experiences);
                // Replacing the adapter resets the experience choice to its placeholder whenever
                // the profession changes.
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
                if (mobile.getText().toString().equals("")) {
                    mobile.setError("Please Enter Mobile No..");
                }
                // Because of the else-if, the sameness check runs only when the alternate is
                // filled, so this field gets at most one error. For example, 12345 in both fields
                // gives the "can not be same" error, while a blank main number with a filled
                // alternate puts no error on the alternate.
                if(mobile2.getText().toString().equals("")){
                    mobile2.setError("Please Enter Mobile No..");
                } else if (mobile.getText().toString().equals(mobile2.getText().toString())) {
                    mobile2.setError("Mobile No or Alternate Mobile No can not be same");
                }
                if ((profession.getSelectedItemPosition() == 0)) {
                    // The error goes on the TextView shown for the selected row, since Spinner
                    // itself has no setError.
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
                // The gate requires two non-empty numbers that differ, plus a location and
                // profession past the placeholder; name and experience are marked above but are
                // not checked here.
                if (!mobile.getText().toString().equals(mobile2.getText().toString()) &&  !mobile.getText().toString().equals("")&& !mobile2.getText().toString().equals(""))
                    if(!(location.getSelectedItemPosition() == 0))
                        if(!(profession.getSelectedItemPosition() == 0))
                {
                    // Disabled before the request so that repeated taps do not queue more uploads.
                    submit.setEnabled(false);
                    submit.setText("Request Sending..");
                    // Argument order must match workupload.uploadFile: mobile, name, work,
                    // experience, location, then the trimmed alternate number.
                    workupload.uploadFile(work.this,getApplicationContext(), mobile.getText().toString(), name.getText().toString(), profession.getSelectedItem().toString(), experience.getSelectedItem().toString(), location.getSelectedItem().toString(),mobile2.getText().toString().trim());

                }
            }
        });
    }

    /**
     * Starts a system picker for PDF files under request code 200.
     */
    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        startActivityForResult(intent, 200);
    }

}
