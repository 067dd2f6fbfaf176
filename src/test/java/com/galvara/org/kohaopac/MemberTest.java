package com.galvara.org.kohaopac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import org.junit.Test;

public class MemberTest extends AppTest {

    @Test
    public void suggestionsFilterByNameOrCode() {
        Login login = start();
        RecyclerView list = suggest(login, "arts");
        assertEquals(1, list.getChildCount());
        assertEquals("Green Arts College", text(list.getChildAt(0), R.id.fullname));
        suggest(login, "cec");
        assertEquals("City Engineering College", text(list.getChildAt(0), R.id.fullname));
        suggest(login, "zzz");
        assertEquals("College Not Found", text(list.getChildAt(0), R.id.fullname));
    }

    @Test
    public void currentReading() {
        CurrentReading books = open(login("engineering", "CEC1001", "pass123"), R.id.homeBooks, CurrentReading.class);
        ListView list = books.findViewById(R.id.current_books);
        until(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
    }
}
