/*
 * Stand-in for the material-about library's AboutView (not served by any registry here): the
 * frame that AboutBuilder.build() fills with the profile card.
 */
package com.vansuita.materialabout.views;

import android.content.Context;
import android.widget.FrameLayout;

public class AboutView extends FrameLayout {
    public AboutView(Context context) {
        super(context);
    }
}
