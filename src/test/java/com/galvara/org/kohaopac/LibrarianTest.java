/*
 * Drives the forgot-password flow and librarian registration and update through the real screens,
 * against the server replacement that AppTest starts for each test. The static helpers fill each
 * form in the order the screens open: Librarian, then Institution, then Library. next waits for
 * the screen each button starts. Changes made in one step, such as a new password or a registered
 * library, are checked by logging in or reloading the college list again within the same test.
 */
package com.galvara.org.kohaopac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LibrarianTest extends AppTest {

    /**
     * Librarian login reads the card-number field as the e-mail, so the e-mail is typed there. The
     * helper waits until Librarian is started.
     */
    static Librarian librarianLogin(Login login, String email, String password) {
        type(login, R.id.loginCardnumber, email);
        type(login, R.id.loginPassword, password);
        login.findViewById(R.id.librarianLogin).performClick();
        return next(login, Librarian.class);
    }

    /**
     * Starts from the launcher each time, so each call gets a fresh Login and Forgot_Password
     * screen. It returns right after pressing reset, without waiting for the server's reply.
     */
    static Forgot_Password forgotPassword(String code, String card) {
        Login login = start();
        login.findViewById(R.id.forgotPassword).performClick();
        Forgot_Password forgot = next(login, Forgot_Password.class);
        type(forgot, R.id.fcode, code);
        type(forgot, R.id.fcardnumber, card);
        forgot.findViewById(R.id.resetButton).performClick();
        return forgot;
    }

    /**
     * Presses next after filling the fields. Callers either wait for Institution or check the
     * toast when the password is refused.
     */
    static void fillLibrarian(Librarian librarian, String password) {
        type(librarian, R.id.librarianName, "Neha Kulkarni");
        type(librarian, R.id.librarianDesignation, "Librarian");
        type(librarian, R.id.librarianEmail, "neha@nlc.example");
        type(librarian, R.id.librarianNumber, "9876500099");
        type(librarian, R.id.librarianpassword, password);
        librarian.findViewById(R.id.librarianNext).performClick();
    }

    /**
     * The e-mail is a parameter so that a test can try a malformed address and then a good one on
     * the same screen.
     */
    static void fillInstitution(Institution institution, String email) {
        type(institution, R.id.institutionName, "New Law College");
        type(institution, R.id.institutionAddress, "7 Court Road, Pune");
        type(institution, R.id.institutionEmail, email);
        type(institution, R.id.institutionNumber, "2025500001");
        institution.findViewById(R.id.institutionNext).performClick();
    }

    /**
     * Presses nothing and leaves the link and code empty, so each test sets those and runs the
     * code check and Register itself.
     */
    static void fillLibrary(Library library, String phone) {
        type(library, R.id.libraryName, "NLC Library");
        type(library, R.id.libraryDescription, "Law collection");
        type(library, R.id.libraryEmail, "library@nlc.example");
        type(library, R.id.libraryNumber, phone);
        type(library, R.id.Nolibpatron, "300");
        type(library, R.id.kohaversion, "20.05");
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Clicks the positive button of the dialog the screen shows and returns the screen it opens. */
    static Login confirm(Library library, String title) {
        // the wait dialog comes first
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // After the wait, the latest dialog is the result dialog, not the progress dialog shown
        // while the request runs.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title tells a registration result ("THANKYOU FOR REGISTERING") apart from an update
        // ("Updated Successfully").
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button ends the flow by starting Login.
        return next(library, Login.class);
    }

    @Test
    public void forgotPasswordWithOtp() {
        Forgot_Password forgot = forgotPassword("CEC", "CEC1001");
        // card2 appears only after the server accepts the college code and card number, and card1
        // is hidden then.
        until(() -> shown(forgot.findViewById(R.id.card2)));
        assertFalse(shown(forgot.findViewById(R.id.card1)));
        assertEquals("CEC1001", text(forgot, R.id.getcardnumber));
        assertEquals("priya.nair@cec.example", text(forgot, R.id.getemail));
        // A wrong OTP is checked on the device, so its toast can be asserted at once without
        // waiting.
        type(forgot, R.id.getotp, "000000");
        forgot.findViewById(R.id.ContinueButton).performClick();
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        // Reads the OTP that the screen holds in its own field, since the test has no way to
        // receive the real message.
        type(forgot, R.id.getotp, forgot.otp);
        forgot.findViewById(R.id.ContinueButton).performClick();
        assertTrue(shown(forgot.findViewById(R.id.card3)));
        type(forgot, R.id.pass, "newPass9");
        type(forgot, R.id.cpass, "newPass9");
        forgot.findViewById(R.id.savePass).performClick();
        next(forgot, Login.class);
        // Logging in with the new password shows that the server replacement saved it.
        login("City", "CEC1001", "newPass9");
    }

    @Test
    public void forgotPasswordRefusesUnknownCodeOrCard() {
        // An empty code is refused on the device with a field error, and no request is sent.
        Forgot_Password forgot = forgotPassword("", "CEC1001");
        assertEquals("Enter College Code", ((EditText) forgot.findViewById(R.id.fcode)).getError().toString());
        // An unknown code needs the server's answer, so the test waits for the toast.
        forgotPassword("XYZ", "CEC1001");
        untilToast("Invalid College Code");
        // a card of another college is unknown to this one
        Forgot_Password unknownCard = forgotPassword("GAC", "CEC1001");
        // The expected text starts with a space, because it must match the server's reply exactly.
        untilToast(" Invalid Cardnumber");
        assertFalse(shown(unknownCard.findViewById(R.id.card2)));
    }

    @Test
    public void registerALibrary() {
        // An e-mail with no library behind it, so the reply is "null" and Librarian opens in
        // register mode.
        Librarian librarian = librarianLogin(start(), "neha@nlc.example", "Nlc@2025");
        fillLibrarian(librarian, "Nlc@2025");
        Institution institution = next(librarian, Institution.class);
        fillInstitution(institution, "office@nlc.example");
        Library library = next(institution, Library.class);
        fillLibrary(library, "2025500002");
        // The link points at the server replacement's port, so later member requests for this
        // library reach the same server.
        type(library, R.id.libraryLink, "http://127.0.0.1:" + port + "/nlc");
        // "CEC" already belongs to an existing library, so the check shows notavailable and keeps
        // Register hidden.
        type(library, R.id.libraryCode, "CEC");
        library.findViewById(R.id.codeAvailability).performClick();
        until(() -> shown(library.findViewById(R.id.notavailable)));
        assertFalse(shown(library.findViewById(R.id.Register)));
        type(library, R.id.libraryCode, "NLC");
        library.findViewById(R.id.codeAvailability).performClick();
        until(() -> shown(library.findViewById(R.id.Register)));
        library.findViewById(R.id.Register).performClick();
        confirm(library, "THANKYOU FOR REGISTERING");
        // members of the new library find it, and its own url answers for it
        Login login = start();
        assertEquals("New Law College", text(suggest(login, "law").getChildAt(0), R.id.fullname));
        // Index 2 assumes the new record comes third in the reloaded list. Its url is the typed
        // link with a fixed path added by the server.
        assertEquals("http://127.0.0.1:" + port + "/nlc/koha/", login.colleges.get(2).getUrl());
        // the librarian's next login opens the forms in update mode
        Librarian again = librarianLogin(login, "neha@nlc.example", "Nlc@2025");
        assertEquals("Neha Kulkarni", text(again, R.id.librarianName));
        assertFalse(again.findViewById(R.id.librarianEmail).isEnabled());
    }

    @Test
    public void updateALibrary() {
        // This librarian already has a library, so the first login opens the forms in update mode.
        Librarian librarian = librarianLogin(start(), "asha.rao@cec.example", "Lib@2024");
        assertEquals("Asha Rao", text(librarian, R.id.librarianName));
        assertFalse(librarian.findViewById(R.id.librarianEmail).isEnabled());
        // Pressing next without edits carries the prefilled values on to the next form.
        librarian.findViewById(R.id.librarianNext).performClick();
        Institution institution = next(librarian, Institution.class);
        assertEquals("City Engineering College", text(institution, R.id.institutionName));
        assertEquals("8212400001", text(institution, R.id.institutionNumber));
        institution.findViewById(R.id.institutionNext).performClick();
        Library library = next(institution, Library.class);
        assertEquals("CEC Central Library", text(library, R.id.libraryName));
        assertEquals("CEC", text(library, R.id.libraryCode));
        assertEquals("18.05", text(library, R.id.kohaversion));
        assertTrue(shown(library.findViewById(R.id.Update)));
        type(library, R.id.libraryDescription, "Engineering, science and law");
        library.findViewById(R.id.Update).performClick();
        confirm(library, "Updated Successfully");
        // The college list is reloaded from the server, and index 0 is this library's record,
        // showing the saved description.
        assertEquals("Engineering, science and law", start().colleges.get(0).getDescription());
    }

    @Test
    public void wrongLibrarianPasswordIsRefused() {
        Login login = start();
        type(login, R.id.loginCardnumber, "asha.rao@cec.example");
        type(login, R.id.loginPassword, "guess");
        // The server refuses the password, and Login shows its reply as a toast instead of opening
        // Librarian.
        login.findViewById(R.id.librarianLogin).performClick();
        untilToast("Wrong Password");
    }

    @Test
    public void formsCheckTheirFields() {
        // An e-mail with no library still opens the register form even with this password, so the
        // form checks can be reached.
        Librarian librarian = librarianLogin(start(), "neha@nlc.example", "x");
        // A weak password stops the form with a toast before Institution starts, so the later next
        // call sees only the start caused by the strong password.
        fillLibrarian(librarian, "weakpass");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Password must contain"));
        fillLibrarian(librarian, "Nlc@2025");
        Institution institution = next(librarian, Institution.class);
        // An address without "@" is refused with a field error, and the screen stays open.
        fillInstitution(institution, "office at nlc");
        assertEquals("Enter correct email!", ((EditText) institution.findViewById(R.id.institutionEmail)).getError().toString());
        fillInstitution(institution, "office@nlc.example");
        Library library = next(institution, Library.class);
        // A code shorter than three characters is refused on the device with a toast, and no
        // availability request is sent.
        type(library, R.id.libraryCode, "NL");
        library.findViewById(R.id.codeAvailability).performClick();
        assertEquals("Enter code of length greater than equal to 3", ShadowToast.getTextOfLatestToast());
        // An empty phone number passes the code check, but Register then refuses it with a field
        // error.
        fillLibrary(library, "");
        type(library, R.id.libraryCode, "NLC");
        library.findViewById(R.id.codeAvailability).performClick();
        until(() -> shown(library.findViewById(R.id.Register)));
        library.findViewById(R.id.Register).performClick();
        assertEquals("Enter a correct phone number", ((EditText) library.findViewById(R.id.libraryNumber)).getError().toString());
    }
}
