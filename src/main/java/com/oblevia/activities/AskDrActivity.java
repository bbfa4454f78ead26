/*
 * Builds a screen that shows the ask-a-query text with the query e-mail address from preferences,
 * plus a send button that hands that address to an e-mail app. setLayoutView fills the container
 * and header that BaseActivity provides, and initialization turns the menu icon into a back
 * button.
 */
package com.oblevia.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.oblevia.BaseActivity;
import com.oblevia.R;
import com.oblevia.utils.SharedPreferenceUtil;

/**
 * Lets a paid user e-mail a query to the faculty's query address.
 */
public class AskDrActivity extends BaseActivity {

    @Override
    public void setLayoutView() {
        LayoutInflater.from(this).inflate(R.layout.activity_text_content, lnrContainer);
        tvHeader.setText(txtAskDrMali.getText());
        // The address is read once, when the layout is built, and captured by the click listener,
        // so a tap always mails the address stored at that moment.
        final String email = SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_ASK_QUERY_EMAIL);
        TextView txtContent = findViewById(R.id.txtContent);
        txtContent.setText(getString(R.string.ask_query_text, email));
        TextView txtAction = findViewById(R.id.txtAction);
        txtAction.setText(R.string.send_query);
        txtAction.setVisibility(View.VISIBLE);
        txtAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto: URI lets only apps that handle mailto links answer,
                // and the chooser lists them.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
                try {
                    startActivity(Intent.createChooser(intent, getString(R.string.send_mail)));
                } catch (Exception e) {
                    // Any exception from starting the chooser is only logged, so the tap does
                    // nothing more and the screen stays open.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initialization() {
        imgMenu.setImageResource(R.drawable.top_back);
        imgMenu.setOnClickListener(view -> onBackPressed());
    }
}
