/*
 * A floating action button subclass that adds no behaviour of its own; its three constructors pass
 * the context, attributes and default style straight to the parent so layouts can inflate it.
 */
package co.renlania.androiduilibrary;

import android.content.Context;
import android.util.AttributeSet;

import com.getbase.floatingactionbutton.FloatingActionButton;

public class SendButton extends FloatingActionButton {
    public SendButton(Context context) {
        super(context);
    }

    public SendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
