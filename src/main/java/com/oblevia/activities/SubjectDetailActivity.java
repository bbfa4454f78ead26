/*
 * The Learn tab screen; it only sets the header title and does nothing in initialization.
 */
package com.oblevia.activities;

import com.oblevia.BaseActivity;
import com.oblevia.R;

/**
 * The Learn tab.
 */
public class SubjectDetailActivity extends BaseActivity {

    @Override
    public void setLayoutView() {
        tvHeader.setText(R.string.title_learn);
    }

    @Override
    public void initialization() {
    }
}
