/*
 * Loads the college list from the central host when the screen opens, offers it as suggestions,
 * and sends member or librarian logins, all through one background Request whose tag picks how the
 * reply is handled. Picking a suggestion sets college by matching codes between two lists that the
 * college reply fills together. A member login goes to the picked college's own url. A five-field
 * reply stores the member and that url and then sends a renew-setting request, and only that
 * request's reply opens Home. A librarian login goes to the central host and opens Librarian when
 * the reply is "null" or a stored record, and any other reply is shown as a toast.
 */
package com.galvara.org.kohaopac;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.otaliastudios.autocomplete.Autocomplete;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Members pick their college from the suggestions and log in with card number and password;
 * librarians log in with e-mail and password to register or update their library.
 */
public class Login extends AppCompatActivity {
    private static final String TAG = "Login";
    // Filled from the central server's college list; UserPresenter filters it as the user types.
    public static List<CollegeInfo> collegeAndCodeData = new ArrayList<>();
    /**
     * Full college records, filled from the same reply and in the same order as
     * collegeAndCodeData, so that a picked suggestion's code can be matched back to its record.
     */
    List<collegeData> colleges = new ArrayList<>();
    /**
     * Stays null until a suggestion is picked, and login refuses to send without it. Its url
     * decides which server receives the login and renew requests.
     */
    collegeData college;
    EditText collegeName, cardnumber, password;
    UserLocalStore userLocalStore;
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ctx = this;
        userLocalStore = new UserLocalStore(this);
        collegeName = findViewById(R.id.loginCollege);
        cardnumber = findViewById(R.id.loginCardnumber);
        password = findViewById(R.id.loginPassword);

        // The popup item gives only a name and a code, so the click handler looks up the full
        // record in colleges.
        new Autocomplete<>(collegeName, new UserPresenter(this), new Autocomplete.Callback<CollegeInfo>() {
            @Override
            public void onPopupItemClicked(Editable editable, CollegeInfo item) {
                // Clearing first makes the picked full name replace whatever was typed rather than
                // being added after it.
                editable.clear();
                editable.append(item.getCollegeName());
                // The loop keeps the last record whose code matches. If no record matches, college
                // keeps its earlier value, which may be null.
                for (collegeData c : colleges) {
                    if (c.getCode().equals(item.getCollegeCode())) {
                        college = c;
                    }
                }
            }
        });

        // Without a network the screen finishes, so Back from Splash does not return to a Login
        // that has no college list.
        if (IsNetwork.isNetworkAvaliable(this)) {
            new Request("colleges").execute(userLocalStore.get_website_url() + "colleges.php");
        } else {
            startActivity(new Intent(Login.this, Splash.class));
            finish();
        }
    }

    /**
     * The checks run in order and stop at the first problem, so only one field shows an error at a
     * time. For example, with no college picked, empty card and password fields get no error.
     */
    public void login(View v) {
        String card = cardnumber.getText().toString().trim();
        String pass = password.getText().toString().trim();
        if (college == null) {
            collegeName.setError("Select your College");
        } else if (card.isEmpty()) {
            cardnumber.setError("Enter Cardnumber");
        } else if (pass.isEmpty()) {
            password.setError("Enter Password");
        } else {
            // Giving name and value pairs after the url makes Request send a POST to the college's
            // own server, not to the central host.
            new Request("login").execute(college.getUrl() + "login.php", "cardnumber", card, "password", pass);
        }
    }

    // The card number field takes the librarian's e-mail.
    public void librarianLogin(View v) {
        String email = cardnumber.getText().toString().trim();
        String pass = password.getText().toString().trim();
        if (email.isEmpty()) {
            cardnumber.setError("Enter a email!");
        } else if (pass.isEmpty()) {
            password.setError("Enter Password");
        } else {
            // Librarian accounts are checked by the central host, so no college needs to be picked
            // for this button.
            new Request("librarian").execute(userLocalStore.get_website_url() + "librarianLogin.php", "email", email, "password", pass);
        }
    }

    public void forgotPassword(View v) {
        startActivity(new Intent(Login.this, Forgot_Password.class));
    }

    /**
     * params[0] is the url; name and value pairs after it are POSTed, with none it is a GET.
     * Answers "Something Went Wrong" when the server can't be reached.
     */
    @SuppressLint("StaticFieldLeak")
    class Request extends AsyncTask<String, Void, String> {
        /**
         * The tag set by each caller: "colleges", "login", "renew" or "librarian". onPostExecute
         * compares against it to choose a branch.
         */
        String what;

        Request(String what) {
            this.what = what;
        }

        @Override
        protected String doInBackground(String... params) {
            StringBuilder result = new StringBuilder();
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
                // With only the url there is no body and the connection keeps its default GET.
                if (params.length > 1) {
                    StringBuilder post = new StringBuilder();
                    // Names sit at odd indexes and their values just after them. For example,
                    // (url, "cardnumber", "A 1", "password", "p&q") builds
                    // "cardnumber=A+1&password=p%26q". Only the values are URL-encoded.
                    for (int i = 1; i < params.length; i += 2) {
                        post.append(i > 1 ? "&" : "").append(params[i]).append("=").append(URLEncoder.encode(params[i + 1], "UTF-8"));
                    }
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // The body is written and the writer closed before the reply is read, because
                    // the request is sent when its output is finished.
                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                    bw.write(post.toString());
                    bw.close();
                }
                // HttpURLConnection throws IOException here for an error status of 400 or above,
                // so such replies also end up as "Something Went Wrong".
                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line;
                // readLine drops the line breaks, so a reply split across several lines is joined
                // with no separator before it is split on "@@".
                while ((line = br.readLine()) != null) {
                    result.append(line);
                }
                br.close();
                conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                // This text goes through onPostExecute like any reply. Login and librarian replies
                // show it as a toast, and renew stores it.
                return "Something Went Wrong";
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // Trimming removes leading and trailing whitespace or a final newline from the server,
            // which would otherwise break the equals tests below.
            String data = result.trim();
            Log.d(TAG, what + ": " + data);
            // The college reply replaces both lists in full, so a repeated load does not add
            // duplicate suggestions.
            if (what.equals("colleges")) {
                // colleges joined by "@@@", each the ten collegeData fields joined by "@@"
                colleges.clear();
                collegeAndCodeData.clear();
                for (String c : data.split("@@@")) {
                    // A limit of -1 keeps trailing empty fields, so a record whose last field is
                    // empty still counts as 10. Records with any other count are skipped without a
                    // message.
                    String[] f = c.split("@@", -1);
                    if (f.length == 10) {
                        colleges.add(new collegeData(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9]));
                        // Both objects come from the same record, so the two lists stay in step
                        // index by index.
                        collegeAndCodeData.add(new CollegeInfo(f[1], f[0]));
                    }
                }
            } else if (what.equals("login")) {
                // name@@email@@bnum@@usn@@expire, or the server's message
                String[] f = data.split("@@", -1);
                // Exactly five fields means success. A server message or the failure text has a
                // different count and is shown as a toast.
                if (f.length == 5) {
                    userLocalStore.storeUserData(new Userone(f[0], f[1], f[2], f[3], f[4]));
                    // college still holds the pick made before sending, and its url is saved under
                    // "url" in the shared preferences file.
                    getSharedPreferences("USER_SP", Context.MODE_PRIVATE).edit().putString("url", college.getUrl()).apply();
                    // Home is opened only after this reply arrives, so the renew setting is stored
                    // before any screen reads it.
                    new Request("renew").execute(college.getUrl() + "renewsetting.php");
                } else {
                    Toast.makeText(ctx, data, Toast.LENGTH_SHORT).show();
                }
            } else if (what.equals("renew")) {
                // An empty reply is stored as the failure text, so after a login the stored renew
                // value is not empty.
                userLocalStore.storerenewAvailbility(data.isEmpty() ? "Something Went Wrong" : data);
                startActivity(new Intent(Login.this, Home.class));
                finish();
            } else if (data.equals("null") || data.contains("@@@")) {
                // "null": no library for this e-mail yet (register); else the stored record (update)
                startActivity(new Intent(Login.this, Librarian.class).putExtra("Data", data));
            } else {
                // Also reached for a librarian reply that is neither "null" nor a record
                // containing "@@@", such as a wrong-password message.
                Toast.makeText(ctx, data, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
