/*
 * Walks a member through the app against the server replacement: launcher and network checks,
 * college suggestions, login, and the home screen's four screens. Most tests log in through
 * AppTest.login and open a screen with open, then wait with until for the background download to
 * fill the view. noNetwork changes the shared connectivity state for the rest of a test, so each
 * test calls it only after the steps that need the network. collect and texts read back what a
 * screen shows without depending on its layout ids.
 */
package com.galvara.org.kohaopac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MemberTest extends AppTest {

    /**
     * Clearing the active network makes IsNetwork return false for every screen created afterwards
     * in this test.
     */
    static void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Every text and image shown under root, in order. */
    static void collect(View root, List<String> texts, List<ImageView> images) {
        // TextView is checked first, so buttons and edit fields count as text. Views that are
        // neither text, image nor group are skipped, and groups are walked depth-first in child
        // order.
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        } else if (root instanceof ImageView) {
            images.add((ImageView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), texts, images);
            }
        }
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts, new ArrayList<>());
        return texts;
    }

    @Test
    public void startGoesToLoginOnlyWithANetwork() {
        // The first start needs the network, which is why noNetwork comes only after it.
        assertNotNull(start());
        noNetwork();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("No Internet Connection", text(splash, R.id.splashMessage));
        // With no network, Splash stays open and starts nothing.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void screensWithoutANetworkSendTheUserToSplash() {
        Home home = login("City", "CEC1001", "pass123");
        noNetwork();
        // Home opens FineActivity without checking the network, and FineActivity then sends the
        // user to Splash itself.
        home.findViewById(R.id.homeFines).performClick();
        assertEquals(Splash.class.getName(), shadowOf(next(home, FineActivity.class)).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void suggestionsFilterByNameOrCode() {
        Login login = start();
        // Lowercase "arts" matches exactly one college by name, so the match ignores case.
        RecyclerView list = suggest(login, "arts");
        assertEquals(1, list.getChildCount());
        assertEquals("Green Arts College", text(list.getChildAt(0), R.id.fullname));
        // The list from the first call is checked again, so the popup keeps using the same
        // RecyclerView as the text changes. A code match shows the code after "@".
        suggest(login, "cec");
        assertEquals("@CEC", text(list.getChildAt(0), R.id.username));
        // With no match, the popup shows one placeholder row instead of being empty.
        suggest(login, "zzz");
        assertEquals("College Not Found", text(list.getChildAt(0), R.id.fullname));
    }

    @Test
    public void loginChecksItsFieldsAndThePassword() {
        Login login = start();
        // With no college picked, only the college field gets an error, because login stops at the
        // first failed check.
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Select your College", ((EditText) login.findViewById(R.id.loginCollege)).getError().toString());
        suggest(login, "Engineering").getChildAt(0).performClick();
        assertEquals("City Engineering College", text(login, R.id.loginCollege));
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Enter Cardnumber", ((EditText) login.findViewById(R.id.loginCardnumber)).getError().toString());
        type(login, R.id.loginCardnumber, "CEC1001");
        // A wrong password gets the server's message as a toast, and no Home is started.
        type(login, R.id.loginPassword, "wrong");
        login.findViewById(R.id.loginButton).performClick();
        untilToast("Invalid Cardnumber or Password");
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void homeOpensTheFourScreens() {
        // Typing the code instead of a name also finds the college for login.
        Home home = login("CEC", "CEC1001", "pass123");
        int[] buttons = {R.id.homeBooks, R.id.homeFines, R.id.homeAboutMe, R.id.homeAboutUs};
        Class<?>[] screens = {CurrentReading.class, FineActivity.class, AboutUser.class, AboutUs.class};
        for (int i = 0; i < 4; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // screen started by the click just before it.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    static ListView books(CurrentReading books, int count) {
        ListView list = books.findViewById(R.id.current_books);
        // Waits until the download has set an adapter with the expected number of rows.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    static TextView dueDate(ListView list, int position) {
        // Passing a null convertView makes the adapter build a fresh row for the given position.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.current_due_date);
    }

    @Test
    public void currentReadingShowsOverdueInRed() {
        CurrentReading screen = open(login("City", "CEC1001", "pass123"), R.id.homeBooks, CurrentReading.class);
        ListView list = books(screen, 3);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Data Structures and Algorithms", text(first, R.id.book_title1));
        // In the test data the first book's due date is three days ago, so it shows in red and the
        // other two show in green.
        assertEquals(LocalDate.now().minusDays(3).toString(), text(first, R.id.current_due_date));
        int red = screen.getResources().getColor(R.color.red);
        int green = screen.getResources().getColor(R.color.green);
        assertEquals(red, dueDate(list, 0).getCurrentTextColor());
        assertEquals(green, dueDate(list, 1).getCurrentTextColor());
        assertEquals(green, dueDate(list, 2).getCurrentTextColor());
    }

    @Test
    public void memberWithNoLoansSeesNoBooks() {
        CurrentReading screen = open(login("City", "CEC1002", "reader2"), R.id.homeBooks, CurrentReading.class);
        // When there are no loans the list is replaced, so the wait ends once the list view is
        // gone.
        until(() -> screen.findViewById(R.id.current_books) == null);
        assertTrue(texts(screen.getWindow().getDecorView()).contains("No books currently issued"));
    }

    @Test
    public void renewMovesTheDueDateAndReloads() {
        Home home = login("City", "CEC1001", "pass123");
        // This screen is opened first and left unchanged, so it can later try a renewal with
        // outdated data.
        CurrentReading stale = open(home, R.id.homeBooks, CurrentReading.class);
        ListView old = books(stale, 3);
        CurrentReading screen = open(home, R.id.homeBooks, CurrentReading.class);
        ListView list = books(screen, 3);
        // Long-clicks position 1 without passing a view, which the listener does not need here.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        untilToast("Successfully Renewed");
        books(screen, 3);
        // The book was due 9 days from today, and the renewal adds 14 days, so the new due date is
        // today plus 23 days.
        assertEquals(LocalDate.now().plusDays(9 + 14).toString(), dueDate(list, 1).getText().toString());
        // no renewals left
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        assertEquals("Renewal Not Available On This Book", ShadowToast.getTextOfLatestToast());
        // the last renewal is taken on the other screen; the stale one is refused and reloads
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        untilToast("Successfully Renewed");
        // The stale screen still shows a renewal left, so the server refuses it, and the screen
        // reloads its three rows.
        old.getOnItemLongClickListener().onItemLongClick(old, null, 1, 1);
        untilToast("Renewal Not Available On This Book");
        books(stale, 3);
    }

    @Test
    public void renewFollowsTheCollegeSetting() {
        // This college's renew setting is off, so the screen shows a toast on load and sets no
        // long-click listener.
        CurrentReading screen = open(login("Arts", "GAC2001", "arts2001"), R.id.homeBooks, CurrentReading.class);
        ListView list = books(screen, 1);
        assertEquals("Sorry Renew Feature is not Available ", ShadowToast.getTextOfLatestToast());
        assertEquals(null, list.getOnItemLongClickListener());
    }

    @Test
    public void finesAndTheirTotal() {
        FineActivity fines = open(login("City", "CEC1001", "pass123"), R.id.homeFines, FineActivity.class);
        ListView list = fines.findViewById(R.id.fine_list);
        until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Damaged barcode label", text(second, R.id.fineBook));
        assertEquals("2026-11-20", text(second, R.id.fineDate));
        // Amounts are shown with a leading space, and the total adds the two fines with a rupee
        // sign in front.
        assertEquals(" 7.50", text(second, R.id.fineAmount));
        assertEquals("   ₹ 22.50", text(fines, R.id.totalfine));
    }

    @Test
    public void memberWithoutFinesSeesNoFines() {
        Home home = login("City", "CEC1002", "reader2");
        FineActivity fines = open(home, R.id.homeFines, FineActivity.class);
        until(() -> fines.findViewById(R.id.fine_list) == null);
        assertTrue(texts(fines.getWindow().getDecorView()).contains("No fines"));
        // a failed download is not shown as no fines
        server.stop();
        FineActivity failed = open(home, R.id.homeFines, FineActivity.class);
        untilToast("Something went Wrong");
        assertNotNull(failed.findViewById(R.id.fine_list));
    }

    @Test
    public void aboutMeShowsNameEmailAndPhoto() {
        AboutUser me = open(login("City", "CEC1001", "pass123"), R.id.homeAboutMe, AboutUser.class);
        ViewGroup holder = me.findViewById(R.id.abtuser);
        // The card is added as a second child once the member's details arrive.
        until(() -> holder.getChildCount() == 2);
        List<String> texts = new ArrayList<>();
        List<ImageView> images = new ArrayList<>();
        collect(holder.getChildAt(1), texts, images);
        assertTrue(texts.toString(), texts.contains("Priya Nair") && texts.contains("priya.nair@cec.example"));
        boolean photo = false;
        for (ImageView image : images) {
            // The photo counts as shown only when some image holds a bitmap 16 pixels wide, which
            // is the width of the test data's photo.
            photo |= image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 16;
        }
        assertTrue(photo);
        // a reply that is not Base64 still shows the card
        AboutUser other = open(login("City", "CEC1003", "reader3"), R.id.homeAboutMe, AboutUser.class);
        ViewGroup card = other.findViewById(R.id.abtuser);
        until(() -> card.getChildCount() == 2);
        assertTrue(texts(card).contains("Kiran Shah"));
    }

    @Test
    public void aboutUsShowsBothCards() {
        AboutUs us = open(login("City", "CEC1001", "pass123"), R.id.homeAboutUs, AboutUs.class);
        List<String> first = texts(us.findViewById(R.id.about1));
        List<String> second = texts(us.findViewById(R.id.about2));
        // Each card has to show its own name and role, and the failure message lists the texts
        // that were found.
        assertTrue(first.toString(), first.contains("Jordan Sample") && first.contains("App Developer"));
        assertTrue(second.toString(), second.contains("Casey Example") && second.contains("Mentor"));
    }
}
