/*
 * Shows a one-time dump of the device log in a scrolling text view, filtered by a level chosen in
 * a spinner. onCreate wires up the views and fills the spinner from mLevels, and each selection
 * stores the matching prefix from mFilters. Buttons routed through clickHandler either run
 * grabLogs, which reads logcat output line by line into sbLog and scrolls to the end, or run
 * clearLogs, which empties the buffer and the view. mFilter is set only by the spinner, so a
 * selection must exist before grabLogs runs.
 */
package com.belretix.mobile.features.troubleshooting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belretix.mobile.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogcatActivity extends AppCompatActivity
                            implements AdapterView.OnItemSelectedListener {

    /**
     * Display labels for the spinner. Entry i pairs with mFilters[i], so both arrays must keep the
     * same length and order.
     */
    private static final String[] mLevels = { "All Messages", "Verbose", "Debug", "Information", "Warning", "Error", "Bluetooth" };
    /**
     * Line prefixes for each level. The empty string matches every line because startsWith("") is
     * always true, and "BT" also pulls in lines containing BLUETOOTH.
     */
    final String[] mFilters = { "", "V", "D", "I", "W", "E", "BT" };
    private String mFilter;
    private Process logcat;
    private StringBuilder sbLog;
    private TextView txtLogView;
    private ScrollView svLogScroll;
    private Spinner spnFilter;

    /**
     * Erases LogCat Messages from the Text View
     */
    private void clearLogs () {
        // Replacing the builder drops the old text, and the view is then set to the empty result.
        sbLog = new StringBuilder();
        txtLogView.setText(sbLog.toString());
    }

    /**
     * Handles the OnClick event for Buttons
     *
     * @param v - View
     */
    public void clickHandler (View v) {
        // Button IDs come from the layout, and clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.btnFilter:
                grabLogs();
                break;
            case R.id.btnClearLogs:
                clearLogs();
                break;
        }
    }

    /**
     * Grabs LogCat Messages and displays them to the Text View
     */
    private void grabLogs () {
        BufferedReader bufferedReader = null;
        try {
            // The -d flag makes logcat print the current buffer and exit, so the read loop below
            // ends at end of stream instead of blocking.
            logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-d"}); //$NON-NLS-1$ //$NON-NLS-2$
            bufferedReader = new BufferedReader(new InputStreamReader(logcat.getInputStream()), 4096);
            sbLog = new StringBuilder();
            String line, newLine = System.getProperty("line.separator"); //$NON-NLS-1$

            while ((line = bufferedReader.readLine()) != null) {
                // Skip Dalvik VM messages
                if (line.contains("dalvikvm")) continue;

                // Example: with filter "W", a line starting with W is kept. With "BT", a line is
                // kept if it starts with BT or contains BLUETOOTH anywhere.
                if (line.startsWith(mFilter)) {
                    sbLog.append(line);
                    sbLog.append(newLine);
                } else if (mFilter.equals("BT") && line.contains("BLUETOOTH")) {
                    sbLog.append(line);
                    sbLog.append(newLine);
                }
            }

            //fill textview with string
            txtLogView.setText(sbLog.toString());
            // Scrolls so the newest lines at the bottom are visible.
            svLogScroll.fullScroll(View.FOCUS_DOWN);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed and the process destroyed even after a read failure, so the
            // child logcat process is not left running.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (logcat != null) {
                logcat.destroy();
                logcat = null;
            }
        }
    }

    /**
     * Called when the Activity is first created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logcat);

        txtLogView = findViewById(R.id.txtLogs);
        svLogScroll = findViewById(R.id.svLogScroll);
        spnFilter = findViewById(R.id.spnFilter);
        spnFilter.setOnItemSelectedListener(this);
        svLogScroll.fullScroll(View.FOCUS_DOWN);

        ArrayAdapter<String> levelAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, mLevels);
        spnFilter.setAdapter(levelAdapter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ((TextView) findViewById(R.id.text_title)).setText(R.string.btnViewLogcat);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        // pos indexes mFilters directly, matching the order of the adapter built from mLevels.
        mFilter = mFilters[pos];
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
