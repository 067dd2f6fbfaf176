/*
 * Stand-in for the material-about library's AboutBuilder (not served by any registry here): it
 * collects a profile (cover, photo, name, subtitle, brief, links) and build() lays it out as an
 * AboutView; a tapped link starts the matching intent.
 */
package com.vansuita.materialabout.builder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vansuita.materialabout.views.AboutView;

import java.util.ArrayList;
import java.util.List;

public class AboutBuilder {
    private final Context context;
    private final float dp;
    private int photoRes, coverRes, dividerDashGap, linksColumnsCount = 3;
    private Bitmap photo;
    private String name, subTitle, brief;
    private boolean linksAnimated, wrapScrollView, showAsCard;
    private final List<Button> links = new ArrayList<>();

    private AboutBuilder(Context context) {
        this.context = context;
        dp = context.getResources().getDisplayMetrics().density;
    }

    public static AboutBuilder with(Context context) {
        return new AboutBuilder(context);
    }

    public AboutBuilder setPhoto(int photoRes) {
        this.photoRes = photoRes;
        return this;
    }

    public AboutBuilder setPhoto(Bitmap photo) {
        this.photo = photo;
        return this;
    }

    public AboutBuilder setCover(int coverRes) {
        this.coverRes = coverRes;
        return this;
    }

    public AboutBuilder setLinksAnimated(boolean linksAnimated) {
        this.linksAnimated = linksAnimated;
        return this;
    }

    public AboutBuilder setDividerDashGap(int dividerDashGap) {
        this.dividerDashGap = dividerDashGap;
        return this;
    }

    public AboutBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public AboutBuilder setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public AboutBuilder setLinksColumnsCount(int linksColumnsCount) {
        this.linksColumnsCount = linksColumnsCount;
        return this;
    }

    public AboutBuilder setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    public AboutBuilder addLinkedInLink(String user) {
        return addLink("LinkedIn", user, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/in/" + user)));
    }

    public AboutBuilder addEmailLink(String email) {
        return addLink("E-mail", email, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    public AboutBuilder addWhatsappLink(String name, String phone) {
        return addLink("WhatsApp", name, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://wa.me/" + phone.replaceAll("[^0-9]", ""))));
    }

    public AboutBuilder setWrapScrollView(boolean wrapScrollView) {
        this.wrapScrollView = wrapScrollView;
        return this;
    }

    public AboutBuilder setShowAsCard(boolean showAsCard) {
        this.showAsCard = showAsCard;
        return this;
    }

    private AboutBuilder addLink(String label, String description, final Intent intent) {
        // Each link here is a plain Button showing a text label, with the user, e-mail or name
        // only as its content description, unlike the material-about library, which shows each
        // link as an icon.
        Button link = new Button(context);
        link.setText(label);
        link.setContentDescription(description);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        links.add(link);
        return this;
    }

    public AboutView build() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * dp);
        content.setPadding(pad, pad, pad, pad);
        if (coverRes != 0) {
            ImageView cover = new ImageView(context);
            cover.setImageResource(coverRes);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            content.addView(cover, ViewGroup.LayoutParams.MATCH_PARENT, (int) (120 * dp));
        }
        if (photo != null || photoRes != 0) {
            ImageView photoView = new ImageView(context);
            if (photo != null) {
                photoView.setImageBitmap(photo);
            } else {
                photoView.setImageResource(photoRes);
            }
            content.addView(photoView, (int) (96 * dp), (int) (96 * dp));
        }
        addText(content, name, 20, Typeface.BOLD);
        addText(content, subTitle, 16, Typeface.NORMAL);
        addText(content, brief, 14, Typeface.NORMAL);

        GradientDrawable dashes = new GradientDrawable();
        dashes.setShape(GradientDrawable.LINE);
        dashes.setStroke((int) dp, Color.GRAY, 4 * dp, dividerDashGap * dp);
        View divider = new View(context);
        divider.setBackground(dashes);
        content.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, (int) (8 * dp));

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(linksColumnsCount);
        for (int i = 0; i < links.size(); i++) {
            Button link = links.get(i);
            grid.addView(link);
            if (linksAnimated) {
                link.setAlpha(0f);
                link.animate().alpha(1f).setStartDelay(100L * i).start();
            }
        }
        content.addView(grid);

        View shown = content;
        if (showAsCard) {
            CardView card = new CardView(context);
            card.setUseCompatPadding(true);
            card.addView(content);
            shown = card;
        }
        if (wrapScrollView) {
            ScrollView scroll = new ScrollView(context);
            scroll.addView(shown);
            shown = scroll;
        }
        AboutView view = new AboutView(context);
        view.addView(shown);
        return view;
    }

    private void addText(LinearLayout content, String text, int sp, int style) {
        if (text != null) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextSize(sp);
            view.setTypeface(null, style);
            content.addView(view);
        }
    }
}
