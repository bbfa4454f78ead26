/*
 * Joins the six cached package texts and the payment message from preferences into one block, one
 * entry per line, and shows it. The menu icon acts as back.
 */
package com.oblevia.activities;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.oblevia.BaseActivity;
import com.oblevia.R;
import com.oblevia.utils.SharedPreferenceUtil;

/**
 * Shows the package texts and the payment message cached from the web service.
 */
public class PackageDetailActivity extends BaseActivity {

    @Override
    public void setLayoutView() {
        LayoutInflater.from(this).inflate(R.layout.activity_text_content, lnrContainer);
        tvHeader.setText(R.string.package_detail);
        StringBuilder text = new StringBuilder();
        // The array fixes the display order: contents 1 to 6, then the payment message last.
        for (String key : new String[]{SharedPreferenceUtil.KEY_PACKAGE_CONTENT1,
                SharedPreferenceUtil.KEY_PACKAGE_CONTENT2, SharedPreferenceUtil.KEY_PACKAGE_CONTENT3,
                SharedPreferenceUtil.KEY_PACKAGE_CONTENT4, SharedPreferenceUtil.KEY_PACKAGE_CONTENT5,
                SharedPreferenceUtil.KEY_PACKAGE_CONTENT6, SharedPreferenceUtil.KEY_PAYMENT_MESSAGE}) {
            String line = SharedPreferenceUtil.getString(key);
            // TextUtils.isEmpty is true for null or empty values, so missing entries leave no
            // blank lines. For example, if only content 1 and the payment message are set, the
            // result is those two lines.
            if (!TextUtils.isEmpty(line))
                text.append(line).append('\n');
        }
        TextView txtContent = findViewById(R.id.txtContent);
        // trim removes the newline left after the last entry.
        txtContent.setText(text.toString().trim());
    }

    @Override
    public void initialization() {
        imgMenu.setImageResource(R.drawable.top_back);
        imgMenu.setOnClickListener(view -> onBackPressed());
    }
}
