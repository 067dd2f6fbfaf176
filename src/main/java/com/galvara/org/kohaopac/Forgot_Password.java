/*
 * Runs a three-step password reset on three cards in one screen: college code and card number,
 * then a one-time code, then a new password. Reset starts getdetailoflibrary, which posts the
 * college code to a fixed lookup endpoint and receives the library's base URL. On success it
 * chains sendMail against that URL, which returns the card number, e-mail and expected code, and
 * then shows the second card. When the typed code matches the stored one, nextpage2 shows the
 * third card and wires the save button. That button starts ChangePassword, which posts the card
 * number and new password and opens Login when the reply is "Updated". State passes between the
 * steps through the activity's fields url, cardnumber, email and otp.
 */
package com.galvara.org.kohaopac;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class Forgot_Password extends AppCompatActivity {
    /**
     * c1, c2 and c3 are the three step cards. Only nextpage1 and nextpage2 switch their
     * visibility, and they always move forward.
     */
    CardView c1, c2, c3;
    Button resetButton, ContinueButton, savePass;
    EditText fcode, fcard, getcardnumber, getemail, getotp, pass, cpass;
    /**
     * url holds the library base address returned by getdetailoflibrary. sendMail and
     * ChangePassword build their endpoints from it. otp is the code that the typed value is
     * compared against.
     */
    String url, getDetails, cardnumber, email, otp;
    UserLocalStore user_sp;
    private static final String TAG = Forgot_Password.class.getSimpleName();
    ProgressBar progressBar;
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot__password);

        ctx = this;

        initCard1();
        initCard2();
        initCard3();

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent unless a network is available and both fields are filled. The
                // code field is checked first, so its error shows even when the card number is
                // also blank.
                if(IsNetwork.isNetworkAvaliable(ctx)) {
                    String college_code = fcode.getText().toString().trim();
                    // cardnumber is stored on the activity here because sendMail reads this field
                    // rather than its task parameters.
                    cardnumber = fcard.getText().toString().trim();

                    if (!TextUtils.isEmpty(college_code)) {

                        if (!TextUtils.isEmpty(cardnumber)) {

                            //Fetching Url From database
                            getdetailoflibrary getdetailoflibrary = new getdetailoflibrary(ctx);
                            // Only params[0], the college code, is read by getdetailoflibrary. The
                            // card number passed as the second argument is not used by that task.
                            getdetailoflibrary.execute(college_code, cardnumber);


                        } else {
                            fcard.setError("Enter Cardnumber");
                        }
                    } else {
                        fcode.setError("Enter College Code");
                    }
                }
                else {
                    Toast.makeText(ctx, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        ContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(IsNetwork.isNetworkAvaliable(ctx)) {
                    String checkotp = getotp.getText().toString();
                    if (!TextUtils.isEmpty(checkotp)){
                        // The comparison is exact and case-sensitive against the otp field filled
                        // by sendMail. Before sendMail succeeds, otp is null and no input can
                        // match.
                        if (checkotp.equals(otp)){

                            nextpage2();  //SETTING PASSWORD DETAILS

                        }else {
                            Toast.makeText(ctx, "Invalid OTP", Toast.LENGTH_SHORT).show();

                        }
                    }else {
                        getotp.setError("Enter OTP");
                    }
                }
                else {
                    Toast.makeText(ctx, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }


            }
        });

    }

    /**
     * Each init method only looks up the views of one card. All three run in onCreate before any
     * listener is attached, because the listeners dereference these fields.
     */
    private void initCard1() {
        c1 = findViewById(R.id.card1);
        fcode = findViewById(R.id.fcode);
        fcard = findViewById(R.id.fcardnumber);
        resetButton = findViewById(R.id.resetButton);
    }

    private void initCard2() {
        c2 = findViewById(R.id.card2);
        getcardnumber = findViewById(R.id.getcardnumber);
        getemail = findViewById(R.id.getemail);
        getotp = findViewById(R.id.getotp);
        ContinueButton = findViewById(R.id.ContinueButton);
    }

    private void initCard3() {
        c3 = findViewById(R.id.card3);
        pass = findViewById(R.id.pass);
        cpass = findViewById(R.id.cpass);
        savePass = findViewById(R.id.savePass);
    }

    private void nextpage1(){
        c1.setVisibility(View.GONE);
        // Fills and locks the card-number and e-mail fields with the values the server returned,
        // so the user sees which account the code was sent for but cannot edit it.
        getcardnumber.setText(cardnumber);
        getcardnumber.setEnabled(false);
        getemail.setText(email);
        getemail.setEnabled(false);
        getotp.requestFocus();

        c2.setVisibility(View.VISIBLE);
    }
    private void nextpage2(){
        c2.setVisibility(View.GONE);
        c3.setVisibility(View.VISIBLE);
        // The save listener is attached only here, so the save button does nothing until the
        // one-time code has been accepted.
        savePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(IsNetwork.isNetworkAvaliable(ctx)) {
                String Password1 = pass.getText().toString().trim();
                String Password2 = cpass.getText().toString().trim();

                    // The single & evaluates both emptiness checks, and both must pass. Blank
                    // values are trimmed first, so whitespace-only input counts as empty.
                    if(!(TextUtils.isEmpty(Password1)) & !(TextUtils.isEmpty(Password2))) {
                        if(Password1.equals(Password2)){ChangePassword changePassword = new ChangePassword(ctx);
                            // Sends the card number confirmed by the server in sendMail, not the
                            // one originally typed, along with the first password field.
                            changePassword.execute(cardnumber,Password1);
                        }else{
                            cpass.setError("Passwords do not match");
                        }

                    }else{
                        Toast.makeText(ctx, "Incorrect Password", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(ctx, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    public class  ChangePassword extends AsyncTask<String, Void, String> {
        Context context;
        String message;
        String result = "";

ChangePassword(Context c){context=c;}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            BufferedReader bufferedReader = null;
            HttpURLConnection httpurlconnection = null;
            InputStream inputstream = null;

            try {
                // Builds the endpoint from the activity's url field, which getdetailoflibrary set
                // before sendMail ran. For example, a base of "host/lib/" gives
                // "host/lib/koha_changePassword.php".
                String connstr = (Forgot_Password.this.url + "koha_changePassword.php").trim();
                URL url = new URL(connstr);
                httpurlconnection = (HttpURLConnection) url.openConnection();
                // Sed the Request from ANDROID to SERVER using POST method
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);

                // Request data send to server
                OutputStream outputStream = httpurlconnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                //passing Url Parameters
                String data_string = URLEncoder.encode("cardnumber", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8") + "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8");
                bufferedWriter.write(data_string);
                bufferedWriter.flush();
                bufferedWriter.close();
                // get response from server
                inputstream = httpurlconnection.getInputStream();
                // The request body is written as UTF-8, but the reply is decoded as ISO-8859-1.
                bufferedReader = new BufferedReader(new InputStreamReader(inputstream, "iso-8859-1"));
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are appended without separators, and result accumulates on the task
                    // instance. Each execute therefore needs a new ChangePassword.
                    result = result + line;
                }

                bufferedReader.close();
                httpurlconnection.disconnect();
                inputstream.close();
                Log.d(TAG, result);
                return result;

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block disconnects on both paths. On success the connection is
                // already disconnected a few lines above.
                if (httpurlconnection != null) httpurlconnection.disconnect();
            }

            // Reached only after an IOException. onPostExecute matches this exact text, so the two
            // literals must stay identical.
            return ("Something went Wrong");

        }

        @Override
        protected void onPostExecute(String result) {
            // Only "empty", the failure text, "error" and "Updated" produce feedback. Any other
            // reply, including an empty one, leaves the screen unchanged.
            String data = result.trim();
            Log.d(TAG, data);
            if (data.equals("empty")) {
                //Toast Message
                Toast.makeText(ctx, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
            else if (data.equals("Something went Wrong")) {
                Toast.makeText(ctx, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }

            else if (data.equals("error")) {
                Toast.makeText(ctx, "Please try after Sometime", Toast.LENGTH_SHORT).show();
            }

            else if (data.equals("Updated")) {
                //Password changed, go back to the login screen
                Toast.makeText(ctx, "Password changed", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Forgot_Password.this, Login.class);
                // Login is started on top of this activity without finishing it.
                startActivity(intent);

            }

        }
    }

    //Looks up the e-mail and OTP for the entered card number
    class sendMail extends AsyncTask<String, Void, String> {


        /**
         * Stored for the toasts in onPostExecute. The activity passes itself in.
         */
        Context context;
        String message;
        String result = "";
        sendMail(Context c) {
 context= c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            BufferedReader bufferedReader = null;
            HttpURLConnection httpurlconnection = null;
            InputStream inputstream = null;

            try {
                // params[0] is the base URL from getdetailoflibrary, and the script name is
                // appended directly. This relies on the server's base URL ending with a path
                // separator.
                String connstr = (params[0] + "koha_getEmail.php").trim();
                URL url = new URL(connstr);
                httpurlconnection = (HttpURLConnection) url.openConnection();
                // Sed the Request from ANDROID to SERVER using POST method
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);

                // Request data send to server
                OutputStream outputStream = httpurlconnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                //passing Url Parameters
                String data_string = URLEncoder.encode("cardnumber", "UTF-8") + "=" + URLEncoder.encode(cardnumber, "UTF-8");
                bufferedWriter.write(data_string);
                bufferedWriter.flush();
                bufferedWriter.close();
                // get response from server
                inputstream = httpurlconnection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputstream, "iso-8859-1"));
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    result = result + line;
                }

                bufferedReader.close();
                httpurlconnection.disconnect();
                inputstream.close();
                Log.d(TAG, result);
                return result;

            } catch (IOException e) {
                e.printStackTrace();
            }
            //If network or Server is Down then display error message
            return ("Something went Wrong");

        }

        @Override
        protected void onPostExecute(String result) {
            String data = result.trim();
            Log.d(TAG, data);
            String details[] = data.split(";");

            // The exact error words are tested before the length check so they get their own
            // messages. The failure text is matched case-insensitively against "Something went
            // Wrong" from doInBackground.
            if (data.equals("invalid")) {
                Toast.makeText(context, " Invalid Cardnumber", Toast.LENGTH_SHORT).show();
            } else if (data.equals("empty")) {
                Toast.makeText(context, "Invalid Cardnumber", Toast.LENGTH_SHORT).show();
            } else if (data.equalsIgnoreCase("something went wrong")) {
                Toast.makeText(context, "something went wrong", Toast.LENGTH_SHORT).show();
            } else if (details.length < 3) {
                Toast.makeText(context, "something went wrong", Toast.LENGTH_SHORT).show();
            } else {
                //if Sever Returns us our Requested Data
                cardnumber = details[0];
                email = details[1];
                otp = details[2];
                nextpage1();//SETTING THE OTP PAGE
            }
        }


    }
    class getdetailoflibrary extends AsyncTask<String,Void,String> {

    /**
     * message is never assigned in this task. result collects the reply lines in doInBackground.
     */
    String message;
    String result = "";
    Context context;

    getdetailoflibrary(Context context) {
        this.context = context;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The toast is shown on the UI thread before the request starts, as the only sign of
        // progress for the whole lookup chain.
        Toast.makeText(context,"Please Wait",Toast.LENGTH_SHORT).show();

    }

    @Override
    protected String doInBackground(String... params) {
        BufferedReader bufferedReader = null;
        HttpURLConnection httpurlconnection = null;
        InputStream inputstream = null;

        try {
            // The lookup endpoint is a fixed address. It is stored in the activity field
            // getDetails on each run.
            getDetails = "http://www.opac-server.example/kohaopac/kohaforgotPass.php";
            URL url = new URL(getDetails);
            httpurlconnection = (HttpURLConnection) url.openConnection();
            // Sed the Request from ANDROID to SERVER using POST method
            httpurlconnection.setRequestMethod("POST");
            httpurlconnection.setDoInput(true);
            httpurlconnection.setDoOutput(true);

            // Request data send to server
            OutputStream outputStream = httpurlconnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            //passing Url Parameters
            String data_string = URLEncoder.encode("code", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8");
            bufferedWriter.write(data_string);
            bufferedWriter.flush();
            bufferedWriter.close();
            // get response from server
            inputstream = httpurlconnection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputstream, "iso-8859-1"));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                result = result + line;
            }

            bufferedReader.close();
            httpurlconnection.disconnect();
            inputstream.close();
            Log.d(TAG, result);
            return result;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //If network or Server is Down then display error message
        return ("Something_went_Wrong");
    }

    @Override
    protected void onPostExecute(String result) {
        String data = result.trim();
        Log.d(TAG, "Value of S in onPostExecute" + data);

        // A blank reply means the lookup server answered with nothing, and it is reported as a
        // connection problem.
        if (data.isEmpty()) {
            // Content is absent so show an error message
            Toast.makeText(context, "Connection Problem", Toast.LENGTH_SHORT).show();

        } else if (data.equals("empty")) {
            Toast.makeText(context, "Invalid College Code", Toast.LENGTH_SHORT).show();
        } else if (data.equals("ERROR")) {
            // The lookup endpoint's "ERROR" reply is reported with the text "Login failed".
            Toast.makeText(context, "Login failed", Toast.LENGTH_SHORT).show();
        } else if (data.equals("Something_went_Wrong")) {
            Toast.makeText(context, "Something Went wrong", Toast.LENGTH_SHORT).show();
        } else {
            //Setting Url
            url = result.trim();
            sendMail sendmail = new sendMail(Forgot_Password.this);
            sendmail.execute(url);

        }
    }
}

}
