package com.example.hmo.bns;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class MyAppCompatActivity extends AppCompatActivity {
}
