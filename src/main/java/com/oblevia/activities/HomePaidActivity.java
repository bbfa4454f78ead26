/*
 * Home screen for paid users; it only sets the header title and does nothing in initialization.
 */
package com.oblevia.activities;

import com.oblevia.BaseActivity;
import com.oblevia.R;

/**
 * Home screen of paid users.
 */
public class HomePaidActivity extends BaseActivity {

    @Override
    public void setLayoutView() {
        tvHeader.setText(R.string.title_home);
    }

    @Override
    public void initialization() {
    }
}
