package com.oblevia.activities;

import com.oblevia.BaseActivity;
import com.oblevia.R;

/**
 * Home screen of free users and users whose package has expired.
 */
public class HomeActivity extends BaseActivity {

    @Override
    public void setLayoutView() {
        tvHeader.setText(R.string.title_home);
    }

    @Override
    public void initialization() {
    }
}
