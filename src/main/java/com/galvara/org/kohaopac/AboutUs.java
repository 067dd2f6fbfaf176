/*
 * Shows two profile cards, one per team member, on a single screen. onCreate inflates the layout,
 * builds each card with the material about builder and adds the built view into its own frame. The
 * two cards share the same cover, link animation, divider gap, scroll wrapping and card style, and
 * differ only in photo, text and links.
 */
package com.galvara.org.kohaopac;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.vansuita.materialabout.builder.AboutBuilder;

public class AboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        FrameLayout about1 = findViewById(R.id.about1);
        FrameLayout about2 = findViewById(R.id.about2);

        // This card gets three links (LinkedIn, email, WhatsApp), so three link columns put them
        // all on one row.
        AboutBuilder builder1 = AboutBuilder.with(this)
                .setPhoto(R.drawable.vinuu)
                .setCover(R.mipmap.profile_cover)
                .setLinksAnimated(true)
                .setDividerDashGap(11)
                .setName("Jordan Sample")
                .setSubTitle("App Developer")
                .setLinksColumnsCount(3)
                .setBrief("I'm pursuing Computer Science Engineering at Example Institute of Technology.")
                .addLinkedInLink("jordan-sample")
                .addEmailLink("jordan.sample@mail.example")
                .addWhatsappLink("Jordan Sample","+15550100000")
                .setWrapScrollView(true)
                .setShowAsCard(true);

        // build() turns the configured builder into a view, and that view is then placed inside
        // the first frame from the layout.
        about1.addView(builder1.build());

        // This second card has only two links, LinkedIn and email, so it uses two link columns.
        AboutBuilder builder2 = AboutBuilder.with(this)
                .setPhoto(R.drawable.mentor)
                .setCover(R.mipmap.profile_cover)
                .setLinksAnimated(true)
                .setDividerDashGap(11)
                .setName("Casey Example")
                .setSubTitle("Mentor")
                .setLinksColumnsCount(2)
                .setBrief("He is currently working as Librarian of Example Institute of Technology. He is mentor of the Library App Development Team. His research areas are Information Retrieval System, Open Source Software, ICT, Mobile Applications and Library Automation.")
                .addLinkedInLink("casey-example")
                .addEmailLink("casey.example@mail.example")
                .setWrapScrollView(true)
                .setShowAsCard(true);

        // The second card goes into its own frame, so the layout decides where each card appears.
        about2.addView(builder2.build());

    }
}
