package com.belretix.mobile.features.troubleshooting;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Runs one typed SQL statement on the app's database (mobilepak.db) and shows the resulting
 * rows, with the column names on top, or the error message of a bad statement.
 * <p>
 * The statement goes straight to the database file, not through MobilePakProvider, so a change
 * made here notifies no content observer: open lists show it on their next load.
 */
public class SQLActivity extends AppCompatActivity {
    private final MobilePakDb dbHelper = MobilePakDb.getInstance();
    private EditText sqlEdit;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sql);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.titleSql);

        sqlEdit = findViewById(R.id.edit_sql);
        resultText = findViewById(R.id.text_sql_result);
        findViewById(R.id.button_execute_sql).setOnClickListener(v -> runStatement(sqlEdit.getText().toString().trim()));
    }

    /**
     * Runs the statement and shows its result. Every statement goes through rawQuery, whose cursor
     * runs it when the rows are counted, so a SELECT lists its rows and an INSERT, UPDATE or
     * DELETE is applied and reported as executed. An empty field runs nothing.
     */
    private void runStatement(String statement) {
        if (statement.isEmpty()) return;

        SQLiteDatabase db = dbHelper.getDatabase(getApplicationContext());
        try (Cursor cursor = db.rawQuery(statement, null)) {
            resultText.setText(formatResult(cursor));
        } catch (SQLException e) {
            // A syntax error is thrown by rawQuery, and an error while running (a constraint, a
            // locked database) by the row count in formatResult. Either way the message is shown.
            Timber.e(e, "runStatement()");
            resultText.setText(e.getMessage());
        } finally {
            db.close();
        }
    }

    /**
     * Lays the rows out as a text table: the column names, a rule, then one line per row, each
     * column padded to its widest value, followed by the row count. A statement that returns no
     * columns is reported as executed.
     */
    private String formatResult(Cursor cursor) {
        // getCount() runs the statement, so it comes before anything else is read.
        int rowCount = cursor.getCount();
        int columnCount = cursor.getColumnCount();

        if (columnCount == 0) {
            return getString(R.string.sqlExecuted);
        }

        List<String[]> rows = new ArrayList<>();
        rows.add(cursor.getColumnNames());

        while (cursor.moveToNext()) {
            String[] row = new String[columnCount];

            for (int i = 0; i < columnCount; i++) {
                row[i] = getValue(cursor, i);
            }

            rows.add(row);
        }

        int[] widths = new int[columnCount];
        for (String[] row : rows) {
            for (int i = 0; i < columnCount; i++) {
                widths[i] = Math.max(widths[i], row[i].length());
            }
        }

        StringBuilder builder = new StringBuilder();
        for (int r = 0; r < rows.size(); r++) {
            appendRow(builder, rows.get(r), widths);

            // A rule under the column names
            if (r == 0) {
                String[] rule = new String[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    rule[i] = repeat('-', widths[i]);
                }
                appendRow(builder, rule, widths);
            }
        }

        builder.append('\n').append(getResources().getQuantityString(R.plurals.sqlRowCount, rowCount, rowCount));
        return builder.toString();
    }

    /**
     * Returns the column value as text: NULL for a null, the size for a blob (which has no text
     * form), otherwise SQLite's own text of the value.
     */
    private String getValue(Cursor cursor, int column) {
        switch (cursor.getType(column)) {
            case Cursor.FIELD_TYPE_NULL:
                return "NULL";
            case Cursor.FIELD_TYPE_BLOB:
                return "[BLOB " + cursor.getBlob(column).length + " bytes]";
            default:
                return cursor.getString(column);
        }
    }

    private void appendRow(StringBuilder builder, String[] row, int[] widths) {
        for (int i = 0; i < row.length; i++) {
            if (i > 0) builder.append(" | ");
            builder.append(row[i]);
            // The last column is not padded, so lines carry no trailing spaces.
            if (i < row.length - 1) {
                builder.append(repeat(' ', widths[i] - row[i].length()));
            }
        }
        builder.append('\n');
    }

    private static String repeat(char c, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(c);
        }
        return builder.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
