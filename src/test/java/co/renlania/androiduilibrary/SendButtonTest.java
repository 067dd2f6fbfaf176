/*
 * Checks that SendButton's three constructors behave like a floating action button. The title and
 * size are read from XML attributes when they are given, and a button built in code has no title
 * and normal size.
 */
package co.renlania.androiduilibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.util.AttributeSet;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendButtonTest {

    @Test
    public void madeFromXmlWithOrWithoutStyleAndFromCode() {
        // A fully set-up Robolectric activity supplies the Context and theme that the view
        // constructors need.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds the attribute set that layout inflation would pass, with a title and the mini
        // size.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fab_title, "Send")
                .addAttribute(R.attr.fab_size, "mini")
                .build();
        SendButton fromXml = new SendButton(activity, attrs);
        assertEquals("Send", fromXml.getTitle());
        assertEquals(FloatingActionButton.SIZE_MINI, fromXml.getSize());
        SendButton styled = new SendButton(activity, attrs, 0);
        assertEquals("Send", styled.getTitle());
        assertEquals(FloatingActionButton.SIZE_MINI, styled.getSize());
        // With no attributes, the button falls back to a null title and the normal size.
        SendButton fromCode = new SendButton(activity);
        assertNull(fromCode.getTitle());
        assertEquals(FloatingActionButton.SIZE_NORMAL, fromCode.getSize());
    }
}
