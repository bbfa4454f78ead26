package com.oblevia.activities;

import com.oblevia.BaseActivity;
import com.oblevia.R;

/**
 * Frequently asked questions, opened from the drawer.
 */
public class FAQsActivity extends BaseActivity {

    @Override
    public void setLayoutView() {
        tvHeader.setText(R.string.title_faqs);
    }

    @Override
    public void initialization() {
    }
}
