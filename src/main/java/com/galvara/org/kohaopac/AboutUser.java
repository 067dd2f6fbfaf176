/*
 * Shows a profile card for the logged-in user, with the name and email taken from the local user
 * store and a photo fetched from the server. onCreate prepares the builder without a photo and,
 * when a network is available, starts LoadImage on the server's profile picture URL; when there is
 * no network it opens Splash and closes itself instead. LoadImage downloads the reply text through
 * downloadUrl in the background, decodes it from Base64 on the main thread and adds the photo only
 * if the bytes form a bitmap. Every outcome then hides the progress bar and calls buildAndShow, so
 * the card appears with or without a photo.
 */
package com.galvara.org.kohaopac;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.vansuita.materialabout.builder.AboutBuilder;
import com.vansuita.materialabout.views.AboutView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AboutUser extends AppCompatActivity {
    UserLocalStore userLocalStore;
    ProgressBar progressBarAboutUser;
    /**
     * Name, email and the number used in the picture request, all copied from the stored logged-in
     * user in onCreate.
     */
    String nm ,em,bnum;
    SharedPreferences sharedPreferences;
    AboutBuilder builder;
    AboutView view;
    FrameLayout flHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_user);
        userLocalStore = new UserLocalStore(this);
        progressBarAboutUser = findViewById(R.id.progressBarAboutUser);

        nm = userLocalStore.getuserlogedin().name;
        em = userLocalStore.getuserlogedin().email;
        bnum = userLocalStore.getuserlogedin().bnum;
        flHolder = findViewById(R.id.abtuser);
        // The "USER_SP" preferences hold the server base URL under "url"; an empty default gives a
        // relative URL that cannot be opened.
        sharedPreferences = getSharedPreferences("USER_SP", Context.MODE_PRIVATE);
         // The builder is kept in a field so that LoadImage can add the photo later, before
         // buildAndShow calls build().
         builder = AboutBuilder.with(this)
                    .setCover(R.mipmap.profile_cover)
                    .setLinksAnimated(true)
                    .setDividerDashGap(11)
                    .setName(nm)
                    .setSubTitle(em)
                    .setLinksColumnsCount(3)
                    .setWrapScrollView(true)
                    .setShowAsCard(true);


             // Without a network there is nothing to load, so the user is sent to Splash and this
             // activity is finished.
             if (IsNetwork.isNetworkAvaliable(this)) {
                 String urll = sharedPreferences.getString("url", "");
                 // The base URL must end with a separator: base "…/" with bnum "B12" gives
                 // "…/propic.php?id=B12".
                 String url = urll + "propic.php?id=" + bnum;
                 new LoadImage().execute(url);
             }else{
                Intent intent =new Intent(AboutUser.this,Splash.class);
                startActivity(intent);
                AboutUser.this.finish();
                }




        }
//-----------------------------------This Class Method Going to Show Image of USer in the AboutClass-----------------------------------------------
    @SuppressLint("StaticFieldLeak")
    private class LoadImage extends AsyncTask<String, Void, String> {
            /**
             * Runs off the main thread. downloadUrl catches its own IOExceptions and returns
             * whatever text it read, which is empty when the request fails.
             */
            @Override
            protected String doInBackground(String... UID) {
                try {
                    return downloadUrl(UID[0]);
                } catch (IOException e) {
                    return "Unable to retrieve web page. URL may be invalid.";
                }
            }
            @Override
            protected void onPostExecute(String result) {
                // Trimming drops any surrounding whitespace before decoding.
                String ss = result.trim();
                //-------------------------------------The server sends the image as a Base64 string----------------------------------------
                try {
                    // Base64.DEFAULT accepts the whole reply as one string; because downloadUrl
                    // joins lines without breaks, a reply split over several lines still decodes.
                    byte[] decodedString = Base64.decode(ss.getBytes(), Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    // decodeByteArray returns null when the bytes are not an image; an empty reply
                    // decodes to zero bytes and ends up here as null.
                    if (decodedByte != null) {
                        builder.setPhoto(decodedByte);
                        // The Base64 text is handed to the local store only after it has decoded
                        // to a real bitmap.
                        userLocalStore.storeuserpropic(ss);
                        progressBarAboutUser.setVisibility(View.GONE);
                        buildAndShow();
                    }
                    else {
                        progressBarAboutUser.setVisibility(View.GONE);
                        buildAndShow();
                    }
                }catch (Exception e){
                    // Text that is not Base64 shows the card without a photo, as bytes that are not an image do.
                    progressBarAboutUser.setVisibility(View.GONE);
                    buildAndShow();
                }
            }
        }
//------------------------------------This METTHOD going to Fetch the image from the server---------------------------------------------------------------------------------------------------------------
    private String downloadUrl(String strUrl) throws IOException {
        StringBuffer dta = new StringBuffer("");
        try {
            URL url = new URL(strUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // The read timeout is 10 seconds and the connect timeout is 15 seconds, both given in
            // milliseconds.
            urlConnection.setReadTimeout(10000 );
            urlConnection.setConnectTimeout(15000 );
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String line="";
            // readLine removes line endings, so the appended lines are joined with nothing between
            // them.
            while ((line= br.readLine()) != null) {
                dta.append(line);
            }
            br.close();
            urlConnection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Errors are printed and swallowed, so the caller gets partial or empty text and never an
        // exception.
        return dta.toString();
    }
//----------------------------------- this method going to buid the about user and add this to the Frame Layout--------------------------------------------------
  void buildAndShow()
  {
      // Every call builds and adds a new view. Each load reaches this exactly once, from one of
      // the branches above.
      view = builder.build();
      flHolder.addView(view);
  }

}
