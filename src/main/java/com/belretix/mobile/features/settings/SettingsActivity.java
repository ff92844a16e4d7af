package com.belretix.mobile.features.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.belretix.mobile.R;

/**
 * Shows the settings: a first screen lists the six settings screens, and a tap opens one in its
 * place. Back returns to the list, and back on the list closes the activity.
 * <p>
 * The settings fragments themselves lock template-controlled keys and broadcast
 * PREFERENCE_CHANGED; this activity only hosts them. It must stay a FragmentActivity, because
 * the route list and weight screens show their dialogs on its fragment manager.
 */
public class SettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A recreated activity gets its fragments and back stack back from the fragment manager,
        // so the list is added only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_settings, new SettingsListFragment())
                    .commit();
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this::updateTitle);
        updateTitle();
    }

    /**
     * Opens the screen named by the tapped preference in place of the list. The back stack entry
     * is named after the screen, which gives the toolbar its title.
     */
    @Override
    public boolean onPreferenceStartFragment(@NonNull PreferenceFragmentCompat caller, @NonNull Preference pref) {
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), pref.getFragment());
        fragment.setArguments(pref.getExtras());

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_settings, fragment)
                .addToBackStack(String.valueOf(pref.getTitle()))
                .commit();

        return true;
    }

    /**
     * Titles the toolbar after the open screen, or "Settings" while the list is shown.
     */
    private void updateTitle() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();

        if (count == 0) {
            setTitle(R.string.titleSettings);
        } else {
            setTitle(fragmentManager.getBackStackEntryAt(count - 1).getName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves as back: from a screen it returns to the list, from the list it closes.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The first screen: one row per settings screen, each naming the fragment it opens.
     */
    public static class SettingsListFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            Context context = getPreferenceManager().getContext();
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

            addScreen(screen, R.string.prefHeader_application, ApplicationSettingsFragment.class);
            addScreen(screen, R.string.prefHeader_gps, GpsSettingsFragment.class);
            addScreen(screen, R.string.prefHeader_route_list, RouteListSettingsFragment.class);
            addScreen(screen, R.string.prefHeader_weight, WeightSettingsFragment.class);
            addScreen(screen, R.string.prefHeader_disposal, DisposalSettingsFragment.class);
            addScreen(screen, R.string.prefHeader_3rd_eye, ThirdEyeIntegrationSettingsFragment.class);

            setPreferenceScreen(screen);
        }

        /**
         * Adds a row that opens the given screen through the activity's
         * onPreferenceStartFragment. The row stores no value.
         */
        private void addScreen(PreferenceScreen screen, int title, Class<? extends PreferenceFragmentCompat> fragmentClass) {
            Preference preference = new Preference(screen.getContext());
            preference.setKey(fragmentClass.getSimpleName());
            preference.setTitle(title);
            preference.setFragment(fragmentClass.getName());
            preference.setPersistent(false);
            preference.setIconSpaceReserved(false);
            screen.addPreference(preference);
        }
    }
}
