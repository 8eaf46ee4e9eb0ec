/*
 * Builds the whole notice in the constructor, with no layout resource. A white vertical column
 * holds the title, the message in a scroll view, and an OK button whose only action is dismiss().
 */
package com.qualevel.gamesdk.crop.facebook.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** The social center's notice: a title, a message and a button that closes it. */
public class SocialDialog extends Dialog {

    public SocialDialog(Context context, String title, String message) {
        super(context);
        // This must come before setContentView, since the platform rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp is converted to pixels (32px at density 2). Half of it spaces the message above and
        // below.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(context);
        // Framework ids let findViewById on this dialog reach the title, message and button.
        titleView.setId(android.R.id.title);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        content.addView(titleView);

        TextView messageView = new TextView(context);
        messageView.setId(android.R.id.message);
        messageView.setText(message);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setPadding(0, padding / 2, 0, padding / 2);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(messageView);
        // A height of 0 with weight 1 gives the scroll view whatever height the title and button
        // leave. A long message then scrolls instead of pushing the button out of view.
        content.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button close = new Button(context);
        close.setId(android.R.id.button1);
        // The platform's localized OK string.
        close.setText(android.R.string.ok);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(close);

        setContentView(content);
    }
}
