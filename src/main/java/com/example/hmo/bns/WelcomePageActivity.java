package com.example.hmo.bns;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.hmo.bns.tools.Tools;

/**
 * Consent page shown on a first launch. Accepting stores the consent and hands back to
 * SplashActivity, which goes on with its route.
 */
public class WelcomePageActivity extends MyAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_page);
        findViewById(R.id.btn_accept_consent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.prefs(WelcomePageActivity.this).edit().putBoolean(Tools.K_CONSENT, true).apply();
                startActivity(new Intent(WelcomePageActivity.this, SplashActivity.class));
                finish();
            }
        });
    }
}
