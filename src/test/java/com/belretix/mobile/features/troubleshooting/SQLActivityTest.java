/*
 * Runs SQL from the troubleshooting screen. A valid query lists its rows with a count, and a query
 * on a missing table shows SQLite's error message.
 */
package com.belretix.mobile.features.troubleshooting;

import com.belretix.mobile.AppTest;

import org.junit.Test;

public class SQLActivityTest extends AppTest {

    @Test
    public void aStatementShowsItsRowsAndABadOneItsError() throws Exception {
        configure("AC", "101", "T10", "RES1");
        host.start("com.belretix.mobile.features.troubleshooting.TroubleshootingActivity");
        host.tap("button_run_sql");

        host.type("edit_sql", "SELECT id, name FROM drivers WHERE company = 'AC'");
        host.tap("button_execute_sql");
        assertShows("101 | Dana Reyes");
        assertShows("3 rows");

        host.type("edit_sql", "SELECT name FROM nowhere");
        host.tap("button_execute_sql");
        assertShows("no such table: nowhere");
    }
}
