/*
 * Fills the inherited header with the updates title and adds no setup of its own.
 */
package com.oblevia.activities;

import com.oblevia.BaseActivity;
import com.oblevia.R;

/**
 * The Updates tab.
 */
public class UpdatesActivity extends BaseActivity {

    @Override
    public void setLayoutView() {
        tvHeader.setText(R.string.title_updates);
    }

    @Override
    public void initialization() {
    }
}
