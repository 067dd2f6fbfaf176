package com.galvara.org.kohaopac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import kohaserver.KohaServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the server replacement for each test and drives the app from its launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    KohaServer server;
    int port;

    @Before
    public void startServer() throws Exception {
        server = new KohaServer(Paths.get("stubs/server/data.txt"));
        port = server.start(0);
        // the code's fixed central host reaches the replacement through the proxy settings
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper until the condition holds, giving the AsyncTasks' threads time. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void untilToast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity that from starts next, then creates and shows it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** From the launcher to Login with the college list loaded. */
    static Login start() {
        Login.collegeAndCodeData.clear();
        Login login = next(Robolectric.buildActivity(Splash.class).setup().get(), Login.class);
        until(() -> !Login.collegeAndCodeData.isEmpty());
        return login;
    }

    /** Types into the college field and returns the suggestion popup's list. */
    static RecyclerView suggest(Login login, String typed) {
        type(login, R.id.loginCollege, typed);
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Picks the first suggestion for typed and logs in; the home screen that opens. */
    static Home login(String typed, String card, String password) {
        Login login = start();
        suggest(login, typed).getChildAt(0).performClick();
        type(login, R.id.loginCardnumber, card);
        type(login, R.id.loginPassword, password);
        login.findViewById(R.id.loginButton).performClick();
        return next(login, Home.class);
    }

    static <T extends Activity> T open(Home home, int button, Class<T> type) {
        home.findViewById(button).performClick();
        return next(home, type);
    }
}
