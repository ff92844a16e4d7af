package com.belretix.mobile.features.core;

import static org.junit.Assert.assertNotNull;

import com.belretix.mobile.R;
import com.belretix.mobile.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void aFreshInstallStartsOnTheConfigureScreen() {
        MainActivity activity = new Host().launch();

        assertNotNull(activity.findViewById(R.id.edit_server));
        assertNotNull(activity.findViewById(R.id.edit_company));
        assertNotNull(activity.findViewById(R.id.button_configure));
    }
}
