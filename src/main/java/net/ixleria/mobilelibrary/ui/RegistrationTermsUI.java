/*
 * Displays the static registration terms layout and has no further logic.
 */
package net.ixleria.mobilelibrary.ui;

import android.os.Bundle;

import net.ixleria.mobilelibrary.R;

/**
 * 注册条款页面
 */
public class RegistrationTermsUI extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_terms_ui);


    }
}
