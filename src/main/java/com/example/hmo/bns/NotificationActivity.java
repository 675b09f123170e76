package com.example.hmo.bns;

import android.os.Bundle;

import com.example.hmo.bns.pops.pop_notif_user;

/**
 * Opened by the ban notification (type 401): shows the ban notice with its "message" and
 * "duration" ("days:minutes") in pop_notif_user.
 */
public class NotificationActivity extends MyAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        findViewById(R.id.backbtn).setOnClickListener(v -> finish());
        pop_notif_user pop = new pop_notif_user();
        pop.type = 0;
        pop.message = getIntent().getStringExtra("message");
        pop.duration = getIntent().getStringExtra("duration");
        pop.show(getFragmentManager(), "");
    }
}
