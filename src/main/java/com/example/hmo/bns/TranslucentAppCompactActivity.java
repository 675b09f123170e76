package com.example.hmo.bns;

/**
 * Base of the screens drawn under a translucent status bar (the source profile).
 */
public class TranslucentAppCompactActivity extends MyAppCompatActivity {
}
