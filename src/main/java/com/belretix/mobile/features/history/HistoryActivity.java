package com.belretix.mobile.features.history;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belretix.mobile.R;

/**
 * Shows the route history. It only hosts HistoryFragment, which sets its own toolbar as the
 * action bar, loads the completed stops and finishes this activity from its back button.
 */
public class HistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // A recreated activity gets the fragment back from the fragment manager, so it is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_history, new HistoryFragment(), "historyFragment")
                    .commit();
        }
    }
}
