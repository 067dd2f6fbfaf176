/*
 * Second step of a registration flow: the screen collects an institution's name, address, e-mail
 * and phone number. Librarian details arrive as intent extras, together with a "Data" string.
 * Unless that string is "null", it prefills the fields. On Next, the inputs are read, checked by
 * validation(), and forwarded to Library with the librarian extras and the original "Data" string
 * unchanged.
 */
package com.galvara.org.kohaopac;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;

public class Institution extends AppCompatActivity {
Button next;
    EditText institutionName, institutionAddress, institutionEmail, institutionPhoneNumber;
    /**
     * The lib* fields are carried through from the previous screen only to be passed on.
     * institutionresult is the raw "Data" extra, which is reused both for prefilling and
     * forwarding.
     */
    String libN, libD, libE, libP, libPass, instN, instA, instE, instP, InstituteDetails,
            institutionresult, countryCode;
CountryCodePicker countryCodePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.insti);

        institutionName = findViewById(R.id.institutionName);
        institutionAddress = findViewById(R.id.institutionAddress);
        institutionEmail = findViewById(R.id.institutionEmail);
        institutionPhoneNumber = findViewById(R.id.institutionNumber);
        countryCodePicker = findViewById(R.id.institutionCountryCode);
        // Sets the initial country calling code to 91. Prefilled data below can replace it.
        countryCodePicker.setCountryForPhoneCode(91);


        //Retrieving previous stored values using intent...
        Intent i = getIntent();
        if (i != null) {
            libN = i.getStringExtra("librarianName");
            libD = i.getStringExtra("librarianDesgination");
            libE = i.getStringExtra("librarianEmail");
            libP = i.getStringExtra("librarianPhoneNumber");
            libPass = i.getStringExtra("librarianPassword");
            institutionresult = i.getStringExtra("Data");


            // The literal text "null" marks that there are no saved details. Otherwise the second
            // "@@@" section holds "@@"-separated name, address, e-mail and phone.
            if(!institutionresult.equals("null")){
                InstituteDetails = institutionresult.split("@@@")[1];
                String[] institute = InstituteDetails.split("@@");
                institutionName.setText(institute[0]);
                institutionAddress.setText(institute[1]);
                institutionEmail.setText(institute[2]);
                // The phone is stored as "code-number". For example, "+44-12345" splits into
                // "+44", which Integer.valueOf reads as 44, and "12345", which goes into the
                // number field.
                String[] institutionNumberWithCode = institute[3].split("-");
                countryCodePicker.setCountryForPhoneCode(Integer.valueOf(institutionNumberWithCode[0]));
                institutionPhoneNumber.setText(institutionNumberWithCode[1]);



            }

        }

        next = findViewById(R.id.institutionNext);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Fetching Datas from above EditTexts
                countryCode = countryCodePicker.getSelectedCountryCode();
                instN = institutionName.getText().toString();
                instA = institutionAddress.getText().toString();
                instE = institutionEmail.getText().toString();
                instP = institutionPhoneNumber.getText().toString();

                if (validation()) {
                    Intent intent = new Intent(Institution.this, Library.class);
                    intent.putExtra("institutionName", instN);
                    intent.putExtra("institutionAddress", instA);
                    intent.putExtra("institutionEmail", instE);
                    // Recombines the phone in the same "+code-number" form that the prefill code
                    // splits, for example "+91" + "-" + "12345".
                    intent.putExtra("institutionPhoneNumber", "+"+countryCode+"-"+instP);


                    intent.putExtra("librarianName", libN);
                    intent.putExtra("librarianDesgination", libD);
                    intent.putExtra("librarianEmail", libE);
                    intent.putExtra("librarianPhoneNumber", libP);
                    intent.putExtra("librarianPassword", libPass);
                    intent.putExtra("Data", institutionresult);
                    startActivity(intent);

                }
            }
        });



    }

    //Validating the above EditTexts...
    public boolean validation() {
        // Checks run in field order and stop at the first failure, so only one field shows an
        // error at a time.
        if (instN.isEmpty()) {
            institutionName.setError("Enter a Institution Name!");
            return false;
        }
        if (instA.isEmpty()) {
            institutionAddress.setError("Enter a Institution Address!");
            return false;
        }
        if (instE.isEmpty()) {
            institutionEmail.setError("Enter a email!");
            return false;
        }
        // The e-mail must match Android's Patterns.EMAIL_ADDRESS pattern, not merely be non-empty.
        if (!Patterns.EMAIL_ADDRESS.matcher(instE).matches()) {
            institutionEmail.setError("Enter correct email!");
            return false;
        }

        if (instP.isEmpty()) {
            institutionPhoneNumber.setError("Enter a phone number");
            return false;
        }
        // Connectivity is checked last, so field errors are reported even when offline.
        if (!isNetworkConnected()) {
            Toast.makeText(getApplicationContext(), "Please turn on your data!", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    // for Network/Data Connectivity...
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Returns true whenever an active network entry exists. It does not test whether that
        // network is actually connected.
        return cm.getActiveNetworkInfo() != null;
    }

}
