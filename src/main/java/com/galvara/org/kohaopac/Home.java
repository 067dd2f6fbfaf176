package com.galvara.org.kohaopac;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The member's home after login: one button each for current reading, fines, about me and about us.
 */
public class Home extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }

    // android:onClick of the four buttons in activity_home
    public void open(View v) {
        int id = v.getId();
        Class<?> screen = id == R.id.homeBooks ? CurrentReading.class
                : id == R.id.homeFines ? FineActivity.class
                : id == R.id.homeAboutMe ? AboutUser.class : AboutUs.class;
        startActivity(new Intent(Home.this, screen));
    }
}
