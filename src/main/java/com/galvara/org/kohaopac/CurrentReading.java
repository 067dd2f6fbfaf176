/*
 * Lists the books currently issued for the number stored under "bnum" and lets the user renew one
 * with a long press. onCreate requests the list from the server base URL kept in shared
 * preferences. BookDetailsFetch parses the "@@"-separated reply through populatelist into the
 * books list that MyListAdapter shows. A renewal clears that list and sends its own request
 * through BookDetailsFetch; the reply to that request starts a fresh fetch of the list. Covers
 * come from the local store by row position, else from memory, else from a Google Books lookup
 * (GetImageUrl) followed by a bitmap download (LoadImage), which writes back and refreshes the
 * adapter.
 */
package com.galvara.org.kohaopac;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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

public class CurrentReading extends AppCompatActivity {
    private static final String TAG = "CurrentReading";
    String b_num;
    ListView list;
    Context ctx;
    /**
     * Set from the pressed row on each long press; of these, the renewal request built here uses
     * only itemnumber.
     */
    public String bcode;
    public String isbncode;
    public String itemnumber;
    public String due_date;
    /**
     * url is the list request, and BookDetailsFetch compares its own URL with it to tell list
     * replies from renewal replies; urll is the server base URL.
     */
    String url,urll;
    TextView duedate,renew;
    Intent intent;
    ArrayAdapter<Cbooks> adapter;
    /**
     * The list behind the adapter, shared by populatelist, the long press handler and LoadImage,
     * all of which change it on the main thread.
     */
    private List<Cbooks> books = new ArrayList<>();
    ImageView cover_image;
    SharedPreferences sharedPreferences;
    /**
     * Decides in startLongPress whether renewing by long press is enabled.
     */
    String renewAvail;
    String bnumber;
    ProgressBar progressBar;
    UserLocalStore userLocalStore;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.activity_current_reading);
        list = findViewById(R.id.current_books);
        renew=findViewById(R.id.renew_flag);
        progressBar = findViewById(R.id.currentprogress);
        sharedPreferences =getSharedPreferences("USER_SP", Context.MODE_PRIVATE );
        String bnum = sharedPreferences.getString("bnum","");
        urll = sharedPreferences.getString("url", "") ;
        userLocalStore = new UserLocalStore(this);
        renewAvail = userLocalStore.getrenewAvailbility();

                if (IsNetwork.isNetworkAvaliable(this)) {
                    url = urll + "finalcurrent_books.php?bnum=" + bnum;
                    Log.d(TAG,"URL IN CUURENT "+url);
                    // The list fetch records url as its fetched URL, which sends its reply to the
                    // list branches in onPostExecute.
                    new BookDetailsFetch(false,CurrentReading.this).execute(url);
                    startLongPress();
                } else {
                    Intent intent = new Intent(CurrentReading.this,Splash.class);
                    startActivity(intent);
                    CurrentReading.this.finish();
                }

    }
    public void  startLongPress()
    {
       Log.d(TAG,"value of Availablity   "+renewAvail);
        // Only the exact value "yes" attaches the listener; the other values just show a toast,
        // and the list remains usable without renewing.
        if(renewAvail.equals("yes")) {
            list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0,View arg1, int pos, long id) {
                    // pos indexes books directly because the adapter is backed by that same list.
                    bcode = books.get(pos).getBook_barcode().trim();
                    isbncode = books.get(pos).getBook_isbn().trim();
                    itemnumber = books.get(pos).getBook_itemnumber().trim();
                    due_date = books.get(pos).getBook_datedue().trim();
                    String renew = books.get(pos).getBook_renewals();
                    // Renewal is offered only when the row's renewals text contains uppercase
                    // "YES"; a lowercase "yes" is treated as not available.
                    if (renew.contains("YES")) {
                        String renewUrl = (urll + "renewbook.php?itemnumber=" + itemnumber).trim();
                        if (IsNetwork.isNetworkAvaliable(getApplicationContext())) {
                            // The fetched URL of this request differs from url, so its reply is
                            // handled by the renewal branches of BookDetailsFetch.
                            new BookDetailsFetch(false, getApplicationContext()).execute(renewUrl);
                            // populatelist appends, so clearing the rows here keeps the reload
                            // after the reply from duplicating them; until then the list shows
                            // empty.
                            books.clear();
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet Connection...", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Renewal Not Available On This Book", Toast.LENGTH_SHORT).show();
                    }
                    // Returning false reports the long click as not consumed.
                    return false;
                }

            });
        }
        else if(renewAvail.equals("Something Went Wrong")){
            Toast.makeText(getApplicationContext(),"Please try after Sometimes ",Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(getApplicationContext(),"Sorry Renew Feature is not Available ",Toast.LENGTH_SHORT).show();
        }
    }

    private class MyListAdapter extends ArrayAdapter<Cbooks> {
        View itemView;
        /**
         * Passing books itself means the adapter shows whatever is in that list once
         * notifyDataSetChanged is called.
         */
        public MyListAdapter() {
            super(ctx, R.layout.item_current_book, books);
        }
        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
             // A recycled row is reused when one is given; otherwise a new row is inflated.
             itemView = convertView;
            if (itemView == null) {
                itemView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_current_book, parent, false);
            }

            final Cbooks currentbooks = books.get(position);


            TextView title_txt = itemView.findViewById(R.id.book_title1);
            TextView author_txt = itemView.findViewById(R.id.author2);
            TextView issue = itemView.findViewById(R.id.current_issue_date);
            TextView renew = itemView.findViewById(R.id.renew_flag);
            duedate = itemView.findViewById(R.id.current_due_date);

            title_txt.setText(currentbooks.getBook_title());
            author_txt.setText(currentbooks.getBook_author());
            issue.setText(currentbooks.getBook_issuedate());
            renew.setText(currentbooks.getBook_renewals());
            // A negative count shows the due date in red, and zero or more shows it in green: "-2"
            // is red and "0" is green. Text that is not a number throws NumberFormatException.
            int daysRemaining = Integer.parseInt(currentbooks.getDays_remaining());
            if (daysRemaining < 0) {
                duedate.setTextColor(getResources().getColor(R.color.red));
                  }
            else {
                duedate.setTextColor(getResources().getColor(R.color.green));
                  }
            duedate.setText(currentbooks.getBook_datedue());

            cover_image = itemView.findViewById(R.id.history_cover_img);
            // Cover from the local store, else from memory, else fetch it
            if (userLocalStore.getbookcoverimage(position)!= null) {
            cover_image.setImageBitmap(userLocalStore.getbookcoverimage(position));
            } else if (currentbooks.getImg() != null) {
                cover_image.setImageBitmap(currentbooks.getImg());
            }else {
                // The fetch finishes later; LoadImage then refreshes the adapter, and this row is
                // drawn again with its cover.
                GetImageUrl theBook = new GetImageUrl(position);
                theBook.execute(currentbooks.getBook_isbn());
            }
            return itemView;
        }
    } //END OF CLASS MyListAdapter

//---------------------------HERE WE CALL THE METHOD TO FETCH IMAGE'S-------------------------------------------------

    private class GetImageUrl extends AsyncTask<String, Void, String> {
        int position;

        public GetImageUrl(int pos) {
            this.position = pos;
        }

        @Override
        protected String doInBackground(String... ISBN) {
            try {
                // Google Books volume search by ISBN. A failed download returns empty text, so the
                // check for "smallThumbnail" fails and no cover is loaded.
                return downloadUrl("https://www.googleapis.com/books/v1/volumes?q=isbn:" + ISBN[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            //contains smallThumbnail
            if (result.contains("smallThumbnail")) {
                int indeximage = result.indexOf("smallThumbnail");
                //--------------------------------Extract the thumbnail URL from the response------------------------------
                String imageurl = result.substring(indeximage + 18, result.indexOf("thumbnail") - 9);
                // Only an extracted address containing this host prefix is downloaded; any other
                // result leaves the row without a cover.
                if (imageurl.contains("http://books.google.co.in")) {
                    new CurrentReading.LoadImage(position).execute(imageurl);
                }
            }
        }
    }

    private class LoadImage extends AsyncTask<String, Void, Bitmap> {
        int position;

        public LoadImage(int position) {
            this.position = position;
        }
        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(args[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // The bitmap stays null when the bytes are not an image or an IOException occurs.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A renewal clears the list, so position may no longer exist in books when this runs.
            if (position < books.size()) {
                books.get(position).setImg(bitmap);
            }
            // The cover is saved under the same position that getView checks first.
            userLocalStore.storebookcoverimage(bitmap, position);
            //Setting image in the list of the book cover
            adapter.notifyDataSetChanged();
        }
    }

    private void populatelist(String Result ) {
        // The reply is a flat list of "@@"-separated tokens, nine per book. With 20 tokens, 20/9
        // gives 2 books, read from tokens 0–8 and 9–17; tokens 18–19 are ignored.
        String[] result = Result.split("@@");
        int total_no_books = result.length/9;
        for(int i=total_no_books; i>0; i--) {
            // i counts down from the total, so the index still rises: i=total gives 0, and i=1
            // gives (total-1)*9.
            int indexmain = (total_no_books - i) * 9;
            books.add(new Cbooks(result[indexmain], result[indexmain + 1], result[indexmain + 2], result[indexmain + 3],
                    result[indexmain + 4], result[indexmain + 5], result[indexmain + 6], result[indexmain + 7],
                    result[indexmain + 8]));
            String days_remaining = result[indexmain+7];
            String due_date_all = result[indexmain+4];
            // Tokens 7 and 4 of each book go to the store as the remaining days and the due date.
            userLocalStore.storeremainingdays(days_remaining, due_date_all);
        }
        populatearrayadapter();
    }
    private void populatearrayadapter()
    {
        // A new adapter is built each time the list is filled.
        adapter = new MyListAdapter();
        list.setAdapter(adapter);
    }
    private String downloadUrl(String strUrl) throws IOException {
        StringBuffer dta = new StringBuffer("");
        try {
            URL url = new URL(strUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // The read timeout is 10 seconds and the connect timeout is 15 seconds, both in
            // milliseconds.
            urlConnection.setReadTimeout(10000 );
            urlConnection.setConnectTimeout(15000 );
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader br=new BufferedReader(new InputStreamReader(inputStream));
            String line="";
            // Lines are joined without separators, so "@@" tokens that span line breaks still
            // split correctly.
            while((line=br.readLine())!=null){
                dta.append(line);
            }
            br.close();
            urlConnection.disconnect();
        }catch(IOException e) {
            e.printStackTrace();
        }
        return dta.toString();
    }

    private class BookDetailsFetch  extends AsyncTask<String, Void, String> {
        /**
         * Chooses between showing a reply (false) and only refreshing the stored data (true).
         */
        boolean update;
        Context context;
        /**
         * The requested URL, used in onPostExecute to tell the list request apart from a renewal.
         */
        String fetched;
        BookDetailsFetch(Boolean update,Context context){
            this.update =  update;
            this.context =  context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... ISBN) {
            fetched = ISBN[0];
            try {
            return  downloadUrl(ISBN[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        @Override

        protected void onPostExecute(String result) {
                Log.d(TAG,result);
                String str = result.trim();

//Populate the Books List

            if (!update)
            {
                //----------------A response ending in $$$ means the book was renewed-----------------------------------------
                if(str.endsWith("$$$"))
                {

                    // The renewal succeeded, so the list is fetched again; the success toast shows
                    // either way, after the no-connection toast when offline.
                    if (IsNetwork.isNetworkAvaliable(context)) {
                      new BookDetailsFetch(false,context).execute(url);
                      } else {
                      Toast.makeText(context, "No Internet Connection...", Toast.LENGTH_SHORT).show();
                      progressBar.setVisibility(View.GONE);
                    }
                    Toast.makeText(context,"Successfully Renewed",Toast.LENGTH_SHORT).show();

                }
                else if (!fetched.equals(url)) {
                    // Any other reply to a renewal is a refusal: reload the list cleared at the long press.
                    Toast.makeText(context, "Renewal Not Available On This Book", Toast.LENGTH_SHORT).show();
                    new BookDetailsFetch(false,context).execute(url);
                }
                else if (str.isEmpty()){
                    // An empty list reply means no books are issued, and the whole screen is
                    // replaced by the no-books layout.
                    progressBar.setVisibility(View.GONE);
                    setContentView(R.layout.nobookscurrentlyissued);
            }else {
                    // The raw reply is stored before parsing; the refresh branch compares against
                    // this stored copy.
                    userLocalStore.storecurrentbookdata(str);
                    populatelist(str);
                    progressBar.setVisibility(View.GONE);
            }
                //Update the stored Books data in the App
             } else
             {
                 // The refresh branch makes a new store from the given context.
                 userLocalStore = new UserLocalStore(context);
                 // An identical reply leaves the store and its flags untouched; only a changed
                 // reply is saved and parsed.
                 if(!str.equals(userLocalStore.getcurrentbookdata())) {
                     userLocalStore.storecurrentbookdata(str);
                     String[] result1 = str.split("@@");
                     int total_no_books = result1.length / 9;
                     // The same nine-token walk as populatelist, but it only saves remaining days
                     // and due dates and adds no rows.
                     for (int i = total_no_books; i > 0; i--) {
                         int index = (total_no_books - i) * 9;
                         String days_remaining = result1[index + 7];
                         String due_date_all = result1[index + 4];
                         userLocalStore.storeremainingdays(days_remaining, due_date_all);
                     }
                     //-----------------------FLAG THAT THE STORED DATA WAS UPDATED---------------------------------------------------------------------------
                     userLocalStore.setupdate(true);
                     // Both flags are raised only when the stored data changed.
                     userLocalStore.fiftyfinedata(true);
                 }
                 // The progress bar is hidden whether or not the data changed.
                 progressBar.setVisibility(View.GONE);
            }
      }
    }
}//END OF CLASS CURRENT BOOKS
