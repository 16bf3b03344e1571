/*
 * Gates on login and then hosts the tabs. onCreate reads "_isloggedin" before any layout is set,
 * then wires every bottom-bar button to the single onClick. showTab hides all attached fragments,
 * then shows or creates the chosen one tagged with its tab number, and records currentTab.
 * onSaveInstanceState stores currentTab so a recreated activity can restore the matching toolbar
 * title through setTitleFor.
 */
package in.daldaza.businessrover.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.base.BaseActivity;
import in.daldaza.businessrover.fragments.AddCustomerFragment;
import in.daldaza.businessrover.fragments.HomeFragment;
import in.daldaza.businessrover.fragments.ProfileFragment;
import in.daldaza.businessrover.fragments.SettingsFragment;

/**
 * The launcher. A user who is not logged in is sent to LoginActivity. Otherwise it shows the home
 * screen first, and the bottom bar switches between home, add customer, profile and settings. The
 * log-out button clears the preferences and goes back to login.
 *
 * Activity results and permission results are not overridden here, so they reach the fragments
 * through the framework (AddCustomerFragment's request codes 1, 22 and 3111).
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bundle key for the selected tab. The TAB_ numbers also serve as fragment tags via
     * String.valueOf, e.g. the profile tab is tag "2".
     */
    private static final String KEY_TAB = "tab";
    private static final int TAB_HOME = 0;
    private static final int TAB_ADDCUSTOMER = 1;
    private static final int TAB_PROFILE = 2;
    private static final int TAB_SETTINGS = 3;

    private TextView toolbarTitle;
    private Button homeTab, addCustomerTab, profileTab, settingsTab, logoutBtn;
    /**
     * Starts at home; showTab keeps it in step with the shown fragment, and it is saved across
     * recreation.
     */
    private int currentTab = TAB_HOME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before setContentView, so a logged-out user never inflates this layout; false is
        // passed as the default for a missing key.
        Boolean isLoggedIn = getPref("_isloggedin", false);
        if (!isLoggedIn) {
            startActivity(new Intent(this, LoginActivity.class));
            // finish removes this activity so Back from login cannot return here. The return skips
            // the rest of onCreate, where initUi would otherwise look up views in a layout that
            // was never set.
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        initUi();
        setListeners();

        // Only a fresh start adds a fragment; after recreation, adding again would stack a second
        // copy on top of the restored one.
        if (savedInstanceState == null) {
            showTab(TAB_HOME);
        } else {
            // The fragment manager restores the shown fragment; only the title is set again.
            currentTab = savedInstanceState.getInt(KEY_TAB, TAB_HOME);
            setTitleFor(currentTab);
        }
    }

    private void initUi() {
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        homeTab = (Button) findViewById(R.id.homeTab);
        addCustomerTab = (Button) findViewById(R.id.addCustomerTab);
        profileTab = (Button) findViewById(R.id.profileTab);
        settingsTab = (Button) findViewById(R.id.settingsTab);
        logoutBtn = (Button) findViewById(R.id.logoutBtn);
    }

    private void setListeners() {
        homeTab.setOnClickListener(this);
        addCustomerTab.setOnClickListener(this);
        profileTab.setOnClickListener(this);
        settingsTab.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.homeTab) {
            showTab(TAB_HOME);
        } else if (id == R.id.addCustomerTab) {
            showTab(TAB_ADDCUSTOMER);
        } else if (id == R.id.profileTab) {
            showTab(TAB_PROFILE);
        } else if (id == R.id.settingsTab) {
            showTab(TAB_SETTINGS);
        } else if (id == R.id.logoutBtn) {
            logout();
        }
    }

    /**
     * Each tab's fragment is made once and then only hidden, so an answer that arrives for a tab
     * the user has left still finds its fragment attached.
     */
    private void showTab(int tab) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every fragment the manager holds is hidden, the target included; the show call later in
        // the same transaction undoes that for the target.
        for (Fragment shown : fragmentManager.getFragments()) {
            transaction.hide(shown);
        }
        // The tag lookup by tab number, e.g. "1" for add customer, decides between reusing and
        // creating the fragment.
        Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(tab));
        if (fragment != null) {
            transaction.show(fragment);
        } else {
            switch (tab) {
                case TAB_ADDCUSTOMER:
                    fragment = AddCustomerFragment.newInstance();
                    break;
                case TAB_PROFILE:
                    fragment = ProfileFragment.newInstance();
                    break;
                case TAB_SETTINGS:
                    fragment = SettingsFragment.newInstance();
                    break;
                // Any unknown tab number falls back to home, matching the default in setTitleFor.
                default:
                    fragment = HomeFragment.newInstance();
                    break;
            }
            transaction.add(R.id.container, fragment, String.valueOf(tab));
        }
        // commit schedules the transaction, so currentTab and the title change before the
        // fragments actually switch.
        transaction.commit();
        currentTab = tab;
        setTitleFor(tab);
    }

    private void setTitleFor(int tab) {
        switch (tab) {
            case TAB_ADDCUSTOMER:
                toolbarTitle.setText(getString(R.string.title_addcustomer));
                break;
            case TAB_PROFILE:
                toolbarTitle.setText(getString(R.string.title_profile));
                break;
            case TAB_SETTINGS:
                toolbarTitle.setText(getString(R.string.title_settings));
                break;
            default:
                toolbarTitle.setText(getString(R.string.app_name));
                break;
        }
    }

    private void logout() {
        clearPreference();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK drops the whole task, so Back from login cannot reach screens
        // opened while logged in.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so that the else branch of onCreate can restore the right title after a
        // configuration change.
        outState.putInt(KEY_TAB, currentTab);
    }
}
