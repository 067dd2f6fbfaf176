/*
 * Collects a library's details on one screen and posts them as a form, together with librarian and
 * institution values taken from the launching intent, to a web endpoint. The intent's "Data" extra
 * picks the mode: the literal string "null" means registration, and any other value is parsed to
 * fill the form for an update. In registration mode the code must first pass checkavailability,
 * since only an "Available" reply shows the Register button, and any later edit of the code hides
 * it again. Register and Update both copy the form into the String fields, run validation, then
 * start a registration task. The task reads the shared from field to decide which dialog to show,
 * and both dialogs lead to the Login screen.
 */
package com.galvara.org.kohaopac;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Library extends AppCompatActivity {
    private static final String TAG = "Library";
    EditText libraryName;
    EditText libraryDescription;
    EditText libraryEmail;
    EditText libraryPhoneNumber;
    EditText libraryNoPatron;
    EditText libraryCode;
    EditText libraryUrl;
    EditText librarykohaversion;

    Button register;
    Button Update;
    Button availability;
    /**
     * Filled from the form on every Register or Update click; validation reads these copies rather
     * than the views, except for the phone number.
     */
    String libraryN,Lkohaversion;
    String no_of_patron;
    String libraryD;
    String libraryE;
    String libraryP;
    String libraryU;
    String libraryC;
    String countryCode;
    UserLocalStore userLocalStore;
    CountryCodePicker countryCodePicker;
    ImageView available;
    ImageView notavailable;
    Boolean codeavailable = false;
    /**
     * Set to "register" or "update" just before a registration task starts; that task's
     * onPostExecute reads it to choose how to handle the reply.
     */
    String from;
    /**
     * Librarian and institution values read from the launching intent's extras at click time and
     * passed unchanged as the first nine task parameters.
     */
    String libD,libN,libE,libP,libPass,instN,instA,instE,instP;
    /**
     * Created in registration.onPreExecute and dismissed in its onPostExecute; checkavailability
     * keeps its own dialog in a field of the same name.
     */
    ProgressDialog pd ;
    String LibraryDetails;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_library);
        libraryName=findViewById(R.id.libraryName);
        libraryDescription=findViewById(R.id.libraryDescription);
        libraryEmail=findViewById(R.id.libraryEmail);
        libraryPhoneNumber=findViewById(R.id.libraryNumber);
        userLocalStore=new UserLocalStore(this);
        libraryNoPatron=findViewById(R.id.Nolibpatron);
        librarykohaversion=findViewById(R.id.kohaversion);
        libraryCode=findViewById(R.id.libraryCode);
        libraryUrl=findViewById(R.id.libraryLink);
        libraryUrl.setText("http://");
        available=findViewById(R.id.available);
        notavailable=findViewById(R.id.notavailable);

        // get the update button and register button
        Update=findViewById(R.id.Update);
        register=findViewById(R.id.Register);
        // get availability button
        availability=findViewById(R.id.codeAvailability);

        //getting country code picker
        countryCodePicker=findViewById(R.id.libraryCountryCode);
        // India (91) is the default until update mode overrides it from the stored phone.
        countryCodePicker.setCountryForPhoneCode(91);

        // get intent if data prsent than its update details if null than its register librarian
        Intent intent=getIntent();
        if(intent != null){
            LibraryDetails=intent .getStringExtra("Data");
            // Update mode is chosen for any value other than the literal text "null", not for a
            // missing extra.
            if(!LibraryDetails.equals("null")) {
                //update
                availability.setVisibility(View.GONE);
                Update.setVisibility(View.VISIBLE);
                // Only the library part, after the second "@@@", is used. Its "@@" fields are, in order:
                // name, description, email, phone, code, patron count, Koha version, URL. Note
                // that the URL at index 7 comes after the version at 6, not in screen order.
                String Library_Array[] = LibraryDetails.split("@@@");
                LibraryDetails=Library_Array[2];

                Library_Array=LibraryDetails.split("@@");
                libraryName.setText(Library_Array[0]);
                libraryDescription.setText(Library_Array[1]);
                libraryEmail.setText(Library_Array[2]);
                // A stored phone such as "+91-9876543210" splits into "+91" and "9876543210";
                // Integer.valueOf accepts the leading plus sign and yields 91 for the picker.
                String phoneNumber[]=Library_Array[3].split("-");
                countryCodePicker.setCountryForPhoneCode(Integer.valueOf(phoneNumber[0]));
                libraryPhoneNumber.setText(phoneNumber[1]);
                libraryCode.setText(Library_Array[4]);
                // Disabling the field keeps the code sent with an update the same as the one
                // loaded here, and it stops the text watcher below from hiding buttons in this
                // mode.
                libraryCode.setEnabled(false);
                libraryUrl.setText(Library_Array[7]);
                libraryNoPatron.setText(Library_Array[5]);
                librarykohaversion.setText(Library_Array[6]);
            }
            else
            {
                //register
                availability.setVisibility(View.VISIBLE);
                Update.setVisibility(View.GONE);
            }
        }


          if(codeavailable == true)
          {
              register.setVisibility(View.VISIBLE);
          }

        // if user change the code after availability check
        libraryCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit hides Register, so a code changed after a successful check has to be
                // checked again before registering.
                register.setVisibility(View.GONE);
                availability.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                 //if after editted  after availability.
                 availability.setVisibility(View.VISIBLE);
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    libraryN = libraryName.getText().toString();
                    libraryD = libraryDescription.getText().toString();
                    libraryE = libraryEmail.getText().toString();
                    libraryP = libraryPhoneNumber.getText().toString();
                    libraryU = libraryUrl.getText().toString()+"/koha/";
                    libraryC = libraryCode.getText().toString();
                    no_of_patron=libraryNoPatron.getText().toString();
                    Lkohaversion=librarykohaversion.getText().toString();
                    countryCode=countryCodePicker.getSelectedCountryCode();
                    // Prefixes the picker's code, so "91" and "9876543210" become
                    // "+91-9876543210", the same shape onCreate splits on "-" in update mode.
                    libraryP="+"+countryCode+"-"+libraryP;

                    if (validation()==true) {

                        // The extras are read again on each click, so the values sent are whatever
                        // the launching screen put into the intent.
                        Intent intent=getIntent();
                        libN=intent.getStringExtra("librarianName");
                        libD=intent.getStringExtra("librarianDesgination");
                        libE=intent.getStringExtra("librarianEmail");
                        libP=intent.getStringExtra("librarianPhoneNumber");
                        libPass=intent.getStringExtra("librarianPassword");
                        instN=intent.getStringExtra("institutionName");
                        instA=intent.getStringExtra("institutionAddress");
                        instE=intent.getStringExtra("institutionEmail");
                        instP=intent.getStringExtra("institutionPhoneNumber");

                        // The endpoint is the stored base website URL plus a script name, and it
                        // travels to the task as params[15].
                        String url = userLocalStore.get_website_url() + "adddetails.php";
                        from="register";
                        registration bt = new registration(Library.this);
                        // The argument order is fixed by the index reads in
                        // registration.doInBackground: 0–8 come from the intent, 9–14 from the
                        // form, 15 is the URL, and 16–17 are the patron count and Koha version.
                        bt.execute(libN,libD,libE,libP,libPass,instN,instA,instE,instP, libraryN, libraryD, libraryE, libraryP, libraryC, libraryU, url,no_of_patron,Lkohaversion);

                    } else {
                        Toast.makeText(getApplicationContext(), "Fill All details correctly", Toast.LENGTH_LONG).show();
                    }
                }
        });

        Update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                libraryN = libraryName.getText().toString();
                libraryD = libraryDescription.getText().toString();
                libraryE = libraryEmail.getText().toString();
                libraryP = libraryPhoneNumber.getText().toString();
                // Unlike Register, the URL is sent exactly as typed, with no "/koha/" suffix
                // added.
                libraryU = libraryUrl.getText().toString();
                libraryC = libraryCode.getText().toString();
                countryCode=countryCodePicker.getSelectedCountryCode();
                no_of_patron=libraryNoPatron.getText().toString();
                Lkohaversion=librarykohaversion.getText().toString();
                libraryP="+"+countryCode+"-"+libraryP;

                if (validation()==true) {


                    Intent intent=getIntent();
                    libN=intent.getStringExtra("librarianName");
                    libD=intent.getStringExtra("librarianDesgination");
                    libE=intent.getStringExtra("librarianEmail");
                    libP=intent.getStringExtra("librarianPhoneNumber");
                    libPass=intent.getStringExtra("librarianPassword");
                    instN=intent.getStringExtra("institutionName");
                    instA=intent.getStringExtra("institutionAddress");
                    instE=intent.getStringExtra("institutionEmail");
                    instP=intent.getStringExtra("institutionPhoneNumber");

                    String url = userLocalStore.get_website_url() + "updateDetails.php";
                    from="update";
                    registration bt = new registration(Library.this);
                    // Uses the same task and the same parameter order as Register; only the URL
                    // and the from value differ.
                    bt.execute(libN,libD,libE,libP,libPass,instN,instA,instE,instP, libraryN, libraryD, libraryE, libraryP, libraryC, libraryU, url,no_of_patron,Lkohaversion);

                } else {
                    Toast.makeText(getApplicationContext(), "Fill All details correctly", Toast.LENGTH_LONG).show();
                }
            }
        });

    }
    @SuppressLint("StaticFieldLeak")
    class checkavailability extends AsyncTask<String, Void, String> {
        String message = null;
        /**
         * Collects the reply body; it starts empty, so a failed request returns an empty string
         * rather than null.
         */
        String result = "";
        ProgressDialog pd;
        private Context context;

        checkavailability(Context context) {
            this.context = context;
        }


        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setMessage("Please wait");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The endpoint is built here from the stored base URL, so the two parameters carry
            // only form data.
            String url = userLocalStore.get_website_url() + "checkavailability.php";

            try {
                URL my_url = new URL(url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) my_url.openConnection();
                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                OutputStream op = httpURLConnection.getOutputStream();
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(op, "UTF-8"));

                // params[0] is the code and params[1] is sent as the "enc" value;
                // checkavailabiltyButton passes "true" for it.
                String post_data = URLEncoder.encode("code", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8") + "&" +
                        URLEncoder.encode("enc", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8");

                bw.write(post_data);
                bw.flush();

                bw.close();
                op.close();
                InputStream is = httpURLConnection.getInputStream();

                // readLine drops line breaks and the loop joins lines with no separator, so a
                // reply of "Avail" and "able" on two lines still reads "Available".
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));
                while ((message = br.readLine()) != null) {
                    result += message;
                }
                br.close();
                httpURLConnection.disconnect();
                is.close();


            } catch (IOException e) {
                e.printStackTrace();
                // Only message changes here; result keeps whatever was read before the failure,
                // usually nothing, so onPostExecute goes to its error branch.
                message = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String message) {
            Log.d("INSIDE POST EXECUTE", message);
            // The reply must match exactly, since unlike registration this branch does not trim,
            // so surrounding spaces make it fall to the error toast.
            if (message.equals("Not available")) {
             //librarian code not available
                showCodeAvailability("an");
                pd.dismiss();
            } else if (message.equals("Available")) {
                //librarian  code available

                showCodeAvailability("a");
                Toast.makeText(context,"Available",Toast.LENGTH_SHORT).show();
                pd.dismiss();
            } else {
                // Covers any other reply, including the empty result of a failed request; the raw
                // text is appended to the toast.
                Toast.makeText(context, "Something went wrong \n please try again later" + message, Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        }
    }
    /**
     * Takes a View so it can act as a click handler; it checks the code length before any network
     * call.
     */
    public void checkavailabiltyButton(View v)
    {
        libraryC=libraryCode.getText().toString();
        if (libraryC.isEmpty()) {
            Toast.makeText(this,"please enter all the fields",Toast.LENGTH_SHORT).show();
        }
        else {
            int code_length=libraryC.length();
            // Accepts 3 to 10 characters inclusive, so "ab" and an 11-character code are both
            // rejected without a request.
            if(code_length>=3 && code_length<=10)
            {
                checkavailability bt=new checkavailability(Library.this);
                bt.execute(libraryC,"true");
            }
            else
            {
                Toast.makeText(Library.this,"Enter code of length greater than equal to 3",Toast.LENGTH_SHORT).show();
            }

        }
    }
    @SuppressLint("StaticFieldLeak")
    public class registration extends AsyncTask<String, Void, String>{

        String message = null;
        String result = "";

        private Context context;

        registration(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Assigns the activity's shared pd, which this task's onPostExecute later dismisses.
            pd=new ProgressDialog(context);
            pd.setMessage("Please wait");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // params[15] is the endpoint URL
            String url = params[15];
            try {
                URL my_url = new URL(url);
                Log.d(TAG,url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) my_url.openConnection();
                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                OutputStream op = httpURLConnection.getOutputStream();
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(op, "UTF-8"));

                // Each key is paired with a fixed index; index 15 is skipped because it is the
                // endpoint URL, so the patron count and version come from 16 and 17.
                String post_data = URLEncoder.encode("libN", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8") + "&" +
                        URLEncoder.encode("libD", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8") + "&" +
                        URLEncoder.encode("libE", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8") + "&" +
                        URLEncoder.encode("libP", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8") + "&" +
                        URLEncoder.encode("libPass", "UTF-8") + "=" + URLEncoder.encode(params[4], "UTF-8") + "&" +
                        URLEncoder.encode("instN", "UTF-8") + "=" + URLEncoder.encode(params[5], "UTF-8") + "&" +
                        URLEncoder.encode("instA", "UTF-8") + "=" + URLEncoder.encode(params[6], "UTF-8") + "&" +
                        URLEncoder.encode("instE", "UTF-8") + "=" + URLEncoder.encode(params[7], "UTF-8") + "&" +
                        URLEncoder.encode("instP", "UTF-8") + "=" + URLEncoder.encode(params[8], "UTF-8") + "&" +
                        URLEncoder.encode("libraryN", "UTF-8") + "=" + URLEncoder.encode(params[9], "UTF-8") + "&" +
                        URLEncoder.encode("libraryD", "UTF-8") + "=" + URLEncoder.encode(params[10], "UTF-8") + "&" +
                        URLEncoder.encode("libraryE", "UTF-8") + "=" + URLEncoder.encode(params[11], "UTF-8") + "&" +
                        URLEncoder.encode("libraryP", "UTF-8") + "=" + URLEncoder.encode(params[12], "UTF-8") + "&" +
                        URLEncoder.encode("libraryC", "UTF-8") + "=" + URLEncoder.encode(params[13], "UTF-8") + "&" +
                        URLEncoder.encode("libraryU", "UTF-8") + "=" + URLEncoder.encode(params[14], "UTF-8") + "&" +
                        URLEncoder.encode("no_of_patron", "UTF-8") + "=" + URLEncoder.encode(params[16], "UTF-8") + "&" +
                        URLEncoder.encode("koha_version", "UTF-8") + "=" + URLEncoder.encode(params[17], "UTF-8");

                bw.write(post_data);
                bw.flush();
                bw.close();
                op.close();
                InputStream is = httpURLConnection.getInputStream();

                // Reads the reply the same way as checkavailability, joining lines without
                // separators into result.
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));
                while ((message = br.readLine()) != null) {
                    result += message;
                }
                br.close();
                httpURLConnection.disconnect();
                is.close();


            } catch (IOException e) {
                e.printStackTrace();
                message = e.getMessage();
            }
            // After an IOException this is the partial or empty text, which onPostExecute treats
            // as a failure because it is not "success".
            return result;
        }

        @Override
        protected void onPostExecute(String message) {
            // Trimming removes surrounding spaces, so a reply like " success " still counts as
            // success.
            String r= message.trim();
            Log.d("INSIDE POST EXECUTE", r);

            // from holds whatever the last click set, which is the mode of the task that just
            // finished as long as only one task runs at a time.
            if(from.equals("register")) {
                if (r.equals("success")) {
                    // Success leads to a non-cancelable dialog whose Ok button goes to the Login
                    // screen.
                    detail("We will share server files to your registered email after verifying details!.\nWithin two working days.");
                    pd.dismiss();
                } else {
                    Toast.makeText(context, "Something went wrong \n please try again later" + r, Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            }
            else if(from.equals("update"))
            {
                if (r.equals("success")) {
                    Toast.makeText(context, "Updated Successfully", Toast.LENGTH_SHORT).show();
                    // A toast and then the update dialog are shown; dismissing pd afterwards still
                    // leaves the dialog on screen.
                    updatedetail();
                    pd.dismiss();
                } else {
                    Toast.makeText(context, "Something went wrong \n please try again later" + r, Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            }
        }
    }
    /**
     * "an" shows the not-available marker and hides Register, "a" shows the available marker and
     * Register, and any other string changes nothing.
     */
    public void showCodeAvailability(String s){
        if(s.equals("an"))
        {
            register.setVisibility(View.INVISIBLE);
            available.setVisibility(View.INVISIBLE);
            notavailable.setVisibility(View.VISIBLE);

        }
        else if(s.equals("a"))
        {
            notavailable.setVisibility(View.INVISIBLE);
            available.setVisibility(View.VISIBLE);
            register.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, putting the error only on
     * that view, so each click shows at most one error.
     */
    public boolean validation()
    {
        if (libraryN.isEmpty()) {
            libraryName.setError("Enter a Library Name!");
            return false;
        } else if (libraryD.isEmpty()) {
            libraryDescription.setError("Enter a Library Description!");
            return false;
        } else if (libraryE.isEmpty()) {
            libraryEmail.setError("Enter a email!");
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(libraryE).matches()) {
            libraryEmail.setError("Enter correct email!");
            return false;
        } else if (libraryPhoneNumber.getText().toString().isEmpty()) {
            libraryPhoneNumber.setError("Enter a correct phone number");
            return false;
        } else if (no_of_patron.isEmpty()) {
            libraryNoPatron.setError("Enter a number of patron");
            return false;
        }
        else if (Lkohaversion.isEmpty()) {
            librarykohaversion.setError("Enter koha version");
            return false;
        }

        else if (libraryC.isEmpty()) {
            libraryCode.setError("Enter a code ");
            return false;
        }else if (libraryC.length()<3) {
            libraryCode.setError("Code Length should be between 3-10 ");
            return false;
        }
        else if (libraryU.isEmpty()) {
            libraryUrl.setError("Enter a URl");
            return false;
        }
        return true;
    }
    /**
     * Finishing this activity after starting Login means Back does not return to the submitted
     * form.
     */
    private void loginUser()
    {
        startActivity(new Intent(this,Login.class));
        finish();
    }
    /**
     * Shows r as the message in a non-cancelable dialog, so the only way out is Ok, which calls
     * loginUser.
     */
    public void detail(String r)
    {
        AlertDialog.Builder alert=new AlertDialog.Builder(this);
        alert.setMessage(r)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        loginUser();
                    }
                });
        AlertDialog dialog = alert.create();
        dialog.setTitle("THANKYOU FOR REGISTERING");
        dialog.show();

    }
     /**
      * Same flow as detail but with a title and no message body; Ok leads to Login.
      */
     public  void updatedetail()
     {
         AlertDialog.Builder alert=new AlertDialog.Builder(this);
         alert.setCancelable(false)
                 .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                       loginUser();
                     }
                 });
         AlertDialog dialog = alert.create();
         dialog.setTitle("Updated Successfully");
         dialog.show();
     }
}
