/*
 * Collects a librarian's name, designation, email, phone and password, optionally prefilled from a
 * "Data" extra, and forwards them to the Institution screen. onCreate parses an existing record
 * from that extra and locks the email field. The Next button copies the trimmed field text into
 * the shared Lib* fields, which validation() and then isValidPassword() read. Only when both pass
 * is Institution started with these values and the unchanged "Data" string. validation() also
 * requires an active network before it succeeds.
 */
package com.galvara.org.kohaopac;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Librarian extends AppCompatActivity {
    private static final String TAG = "Librarian";
    Button Btnverify;
    Boolean verify_flag = false;
    Boolean update_flag = false;
    TextInputLayout OTPLayout;
    String loginresult, adminDetails,
            adminName, adminDesignation, adminphone, adminemail, phonenumber, LibN, LibD, LibP, LibE, Libpass;
    CountryCodePicker countryCodePicker;
    String selectedCountryCode;
    Button next;
    UserLocalStore userLocalStore;
    EditText librarianName, librarianDesgination, librarianEmail, librarianPhoneNumber, librarianPassword,librarianOTP;
    int countrycode;
    String OTP = "";
    TextView email_msg;
    String LibOTP;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_librarian);
        context = this;
        userLocalStore = new UserLocalStore(this);
        next = findViewById(R.id.librarianNext);
        librarianName = findViewById(R.id.librarianName);
        librarianDesgination = findViewById(R.id.librarianDesignation);
        librarianEmail = findViewById(R.id.librarianEmail);
        librarianPhoneNumber = findViewById(R.id.librarianNumber);
        countryCodePicker = findViewById(R.id.librarianCountryCode);
        librarianPassword = findViewById(R.id.librarianpassword);
        librarianOTP = findViewById(R.id.libOtp);
        // India (91) is the default code.
        countryCodePicker.setCountryForPhoneCode(91);
        OTPLayout = findViewById(R.id.otp);


        Intent intent = getIntent();
        if (intent != null) {
            loginresult = intent.getStringExtra("Data");
            // The literal string "null" means no existing record, so the form stays empty with the
            // default country code.
            if (!loginresult.equals("null")) {
                // Existing record: fields joined by "@@", phone stored as "code-number"
                adminDetails = loginresult.split("@@@")[0];
                String[] Details = adminDetails.split("@@");
                LibN = Details[0];
                LibD = Details[1];
                LibP = Details[2];
                LibE = Details[3];
                Libpass = Details[4];
                // Splitting "91-555" on "-" gives the country code 91 for the picker and the local
                // number "555" for the phone field.
                String[] phoneandcountry = LibP.split("-");
                phonenumber = phoneandcountry[1];
                countrycode = Integer.parseInt(phoneandcountry[0]);
                librarianName.setText(LibN);
                librarianDesgination.setText(LibD);
                librarianEmail.setText(LibE);
                // When an existing record is loaded, the email cannot be edited, so the value sent
                // on stays the one already stored.
                librarianEmail.setEnabled(false);
                librarianPhoneNumber.setText(phonenumber);
                librarianPassword.setText(Libpass);
                countryCodePicker.setCountryForPhoneCode(countrycode);
            }
        }

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These fields are shared with validation() and isValidPassword(), so they must be
                // refreshed here on every click before those checks run.
                LibN = librarianName.getText().toString().trim();
                LibD = librarianDesgination.getText().toString().trim();
                LibE = librarianEmail.getText().toString().trim();
                LibP = librarianPhoneNumber.getText().toString().trim();
                Libpass = librarianPassword.getText().toString().trim();
                selectedCountryCode = countryCodePicker.getSelectedCountryCode();

                boolean dataEntered = validation();
                if (dataEntered) {
                    boolean pass = isValidPassword(Libpass);
                    if (pass) {
                        // This local Intent shadows the button field of the same name only inside
                        // this block.
                        Intent next = new Intent(Librarian.this, Institution.class);
                        next.putExtra("librarianName", LibN);
                        next.putExtra("librarianDesgination", LibD);
                        next.putExtra("librarianEmail", LibE);
                        // The picker's code and the number are joined with a leading "+", so code
                        // 91 and number 555 are sent as "+91-555".
                        next.putExtra("librarianPhoneNumber", "+"+selectedCountryCode + "-" + LibP);
                        next.putExtra("librarianPassword", Libpass);
                        // The original "Data" string is passed on so Institution sees the same
                        // existing record, or "null" for a new one.
                        next.putExtra("Data",loginresult);
                        startActivity(next);
                    } else {
                        Toast.makeText(context, "Password must contain one uppercase , one lowercase,\n a special character,a number 0-9  ",
                                Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });


    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only that one field shows an
     * error. The network check runs only after every field passes, and on failure it shows a toast
     * instead of a field error.
     */
    public boolean validation() {
        if (LibN.isEmpty()) {
            librarianName.setError("Enter a Fullname!");
            return false;
        } else if (LibD.isEmpty()) {
            librarianDesgination.setError("Enter a Designation");
            return false;
        } else if (LibE.isEmpty()) {
            librarianEmail.setError("Enter a email!");
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(LibE).matches()) {
            librarianEmail.setError("Enter correct email!");
            return false;
        } else if (LibP.isEmpty()) {
            librarianPhoneNumber.setError("Enter a phone number");
            return false;
        } else if (!Patterns.PHONE.matcher(LibP).matches()) {
            librarianPhoneNumber.setError("Enter correct phone number");
            return false;
        } else if (Libpass.isEmpty()) {
            librarianPassword.setError("Enter a password");
            return false;
        } else {
            if (isNetworkConnected()) {
                return true;
            } else {
                Toast.makeText(getApplicationContext(), "Please turn on your data!", Toast.LENGTH_LONG).show();
                return false;
            }
        }

    }

    /**
     * Reads the LibE field rather than its parameter, applying the same two email checks as
     * validation().
     */
    public boolean isValidEmail(String email) {
        if (LibE.isEmpty()) {
            librarianEmail.setError("Enter a email!");
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(LibE).matches()) {
            librarianEmail.setError("Enter correct email!");
            return false;
        } else {

            return true;
        }
    }

    /**
     * The pattern requires at least one digit, one lowercase letter, one uppercase letter, one of
     * ",.!@#$%^&+=", no whitespace, and at least four characters. For example, "Ab1!" passes,
     * while "ab1!" fails because it has no uppercase letter. The pattern is compiled again on each
     * call.
     */
    public boolean isValidPassword(String password) {
        Pattern pattern;
        Matcher matcher;
        String PASSWORD_PATTERN
                = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[,.!@#$%^&+=])(?=\\S+$).{4,}$";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);
        return matcher.matches();

    }

    /**
     * Returns true whenever the system reports an active network info object, and false when it
     * reports none.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

}
