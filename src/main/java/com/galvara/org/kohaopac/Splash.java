package com.galvara.org.kohaopac;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The launcher. With a network it goes on to Login; with none it stays and says so. The other
 * screens send the user back here when they find no network.
 */
public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (IsNetwork.isNetworkAvaliable(this)) {
            startActivity(new Intent(Splash.this, Login.class));
            finish();
        } else {
            ((TextView) findViewById(R.id.splashMessage)).setText("No Internet Connection");
        }
    }
}
