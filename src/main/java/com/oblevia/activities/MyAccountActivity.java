/*
 * Inflates the text layout into the base container and fills it with the user's name and e-mail
 * through a format string. The menu icon becomes a back button.
 */
package com.oblevia.activities;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.oblevia.BaseActivity;
import com.oblevia.R;

/**
 * Shows the signed-in user's name and e-mail.
 */
public class MyAccountActivity extends BaseActivity {

    @Override
    public void setLayoutView() {
        LayoutInflater.from(this).inflate(R.layout.activity_text_content, lnrContainer);
        tvHeader.setText(R.string.my_account);
        // Without user data, the text view is left unset.
        if (data != null) {
            TextView txtContent = findViewById(R.id.txtContent);
            txtContent.setText(getString(R.string.account_details, data.getName(), data.getEmail()));
        }
    }

    @Override
    public void initialization() {
        imgMenu.setImageResource(R.drawable.top_back);
        imgMenu.setOnClickListener(view -> onBackPressed());
    }
}
