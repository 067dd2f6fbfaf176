/*
 * Shows the logged-in borrower's library fines in a list, with the total at the top. onCreate
 * builds a request URL from the stored server base address and the user's bnum, then runs FineData
 * in the background. FineData fetches the reply through downloadUrl and passes it to
 * displayresult. displayresult splits the "@"-separated reply into FineList rows in fine_data and
 * sets the total. The list adapter is attached only after the total parses as a number. If there
 * is no network at start-up, the activity opens Splash and closes itself.
 */
package com.galvara.org.kohaopac;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FineActivity extends AppCompatActivity {
    private static final String TAG = FineActivity.class.getSimpleName();
    /**
     * Holds the total rounded to a whole number. It is set only when the total text parses as a
     * double, and a failed parse stops the list from being shown.
     */
    Long roundedTotal;
    ImageView bookimage;
    UserLocalStore userLocalStore;
    RelativeLayout r1,r2;
    ListView list;
    ProgressBar progressBar;
    /**
     * fine_date, fine_amount and description are reassigned to the current row's views on every
     * getView call, so they point at whichever row was drawn last.
     */
    TextView fine_total, fine_date, fine_amount, description,fine;
    Context context;
    String b_num, total,url;
    /**
     * Backing list shared with MyListAdapter. displayresult appends to it and nothing clears it,
     * so parsing a second reply would add its rows after the existing ones.
     */
    private List<FineList> fine_data = new ArrayList<>();
    SharedPreferences sharedPreferences;
    TextView date1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fine);

        context = this;

        fine_total = findViewById(R.id.totalfine);
        progressBar = findViewById(R.id.fineprogress);
        sharedPreferences = getSharedPreferences("USER_SP", Context.MODE_PRIVATE);
        list = findViewById(R.id.fine_list);
        userLocalStore = new UserLocalStore(FineActivity.this);

        // Falls back to an empty base when no "url" is stored, and the request path is then
        // relative and has no host.
        String currentUrl = sharedPreferences.getString("url", "");
        // Appends the logged-in user's bnum as the query value, then trims whitespace from both
        // ends of the whole address.
        String s = (currentUrl + "fine.php?bnum=" + userLocalStore.getuserlogedin().bnum).trim();

        if (IsNetwork.isNetworkAvaliable(FineActivity.this)) {
            downloaddata(s);
        } else {
            Intent intent = new Intent(FineActivity.this, Splash.class);
            startActivity(intent);
            finish();
        }
    }

    private void downloaddata(String url) {
        // Checks the network again here, so a direct call without a connection only shows a toast
        // and starts no task.
        if (IsNetwork.isNetworkAvaliable(this)) {
            FineData fineData = new FineData();
            fineData.execute(url);
        } else {
            Toast.makeText(FineActivity.this, "No Internet Connection...", Toast.LENGTH_SHORT).show();

        }

    }

    private class MyListAdapter extends ArrayAdapter<FineList> {
        MyListAdapter() {
            // Passes fine_data itself as the backing list, so the row count and positions always
            // follow that list.
            super(context, R.layout.fine_item, fine_data);
        }

        @NonNull
        @Override
        public View getView(int position, View convertview, @NonNull ViewGroup parent) {
            View itemview = convertview;
            // Inflates a new row only when no recycled view is supplied. Otherwise the old view is
            // refilled in place.
            if (itemview == null) {
                itemview = LayoutInflater.from(context).inflate(R.layout.fine_item, parent, false);
            }
            FineList currentfine = fine_data.get(position);

            fine_date = itemview.findViewById(R.id.fineDate);
            fine_amount = itemview.findViewById(R.id.fineAmount);
            description = itemview.findViewById(R.id.fineBook);
            bookimage = itemview.findViewById(R.id.fineBookImg);

            // Each field is trimmed before display. The amount gets a leading space so it sits
            // apart from whatever precedes it in the row layout.
            fine_date.setText(currentfine.getDate().trim());
            fine_amount.setText(" "+currentfine.getAmount().trim());
            description.setText(currentfine.getDescription().trim());


            return itemview;

        }

    }


    class FineData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Fetching the data from web page
                return downloadUrl(params[0]);

            } catch (IOException e) {
                // The string returned on IOException must match the literal checked in
                // onPostExecute exactly. If either copy changes alone, a network failure reaches
                // displayresult as if it were fine data.
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            String data = s.trim();
            Log.d(TAG, data);
            // A reply that is blank after trimming means the user has no fines, and the whole
            // screen is swapped for the nofinedata layout.
            if (data.isEmpty()) {
                setContentView(R.layout.nofinedata);
                progressBar.setVisibility(View.GONE);
            } else if (data.equals("empty") || data.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(context, "Something went Wrong", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            } else {
                // The raw reply is saved through UserLocalStore before parsing, so even a reply
                // whose total later fails to parse is stored.
                userLocalStore.storefinedata(data);

                displayresult(data);

            }
        }
    }


    private void displayresult(String data) {

        //Split Data: groups of date, amount and description, followed by the total
        String[] result = data.split("@");

        total = result[result.length - 1];
        // Each fine takes three fields, so fineCount is (7 - 1) / 3 = 2 in the example. Integer
        // division drops any incomplete trailing group.
        int fineCount = (result.length - 1) / 3;

        for (int j = fineCount; j > 0; j--) {
            // (fineCount - j) * 3 walks forward through the groups. With fineCount 2, j = 2 reads
            // indices 0, 1, 2 (date, amount, description) and j = 1 reads indices 3, 4, 5.
            fine_data.add(new FineList(result[(fineCount - j) * 3], result[(fineCount - j) * 3 + 1], result[(fineCount - j) * 3 + 2]));
        }

        // The total is shown before validation. The catch block below blanks it again if it is not
        // numeric.
        fine_total.setText("   ₹ " + total);
        try {
            // Math.round gives the nearest long, so "150.5" becomes 151. A total such as "" or
            // "N/A" throws, which shows a toast and returns before the adapter is attached.
            roundedTotal = Math.round(Double.parseDouble(total));
        } catch (NumberFormatException ex) {
            fine_total.setText("");
            Toast.makeText(context, "Something went Wrong", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            return;
        }
        progressBar.setVisibility(View.GONE);
        populatearrayadapter();
        // The fine-updated flag in UserLocalStore is reset only on this success path, after the
        // list has been attached.
        userLocalStore.fineUpdated(false);
    }

    private void populatearrayadapter() {
        FineActivity.MyListAdapter adapter = new FineActivity.MyListAdapter();
        list.setAdapter(adapter);
    }

    //    Get Data from Url; an error is passed on to the caller

    private String downloadUrl(String murl) throws IOException {
        StringBuffer response = new StringBuffer("");
        try {
            URL url = new URL(murl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Waits up to 25 seconds to connect and 15 seconds between reads. A timeout surfaces
            // as an IOException.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(25000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            //Start Connection to get a response
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = br.readLine()) != null) {
                // readLine strips line breaks, so a multi-line reply is joined into one string
                // with no separators.
                response.append(line);
            }
            br.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is printed and then rethrown, so FineData's catch turns it into the
            // sentinel message.
            throw e;
        }
        return response.toString();
    }

}
