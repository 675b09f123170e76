package com.example.hmo.bns;

import android.content.Intent;
import android.os.Bundle;

/**
 * Settings, as far as the code opens it: the breaking-news frequency (NotifBnFrequency comes back
 * here) and the messages and support inbox.
 */
public class SettingsActivity extends MyAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.backbtn).setOnClickListener(v -> finish());
        findViewById(R.id.btnnotif).setOnClickListener(v -> {
            Intent intent = new Intent(this, NotifBnFrequency.class);
            intent.putExtra("fromactivity", "Setting");
            startActivity(intent);
            finish();
        });
        findViewById(R.id.btnmessage).setOnClickListener(v -> startActivity(new Intent(this, MessagesACtivity.class)));
    }
}
