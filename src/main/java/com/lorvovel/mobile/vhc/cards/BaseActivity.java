package com.lorvovel.mobile.vhc.cards;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.lorvovel.mobile.vhc.R;

/**
 * Base of the app's screens. The current account and sub-account are kept for the whole process,
 * so every screen sees the one that Main chose; saveAccount keeps it for the next start.
 */
public class BaseActivity extends AppCompatActivity {
    private static Account currentAccount;
    private static SubAccount currentSubAccount;

    protected AccountManager accountManager;

    public static void initToolbar(Activity activity) {
        ((AppCompatActivity) activity).setSupportActionBar((Toolbar) activity.findViewById(R.id.toolbar));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = AccountManager.get(this);

        // After a restart, the account saved last is taken again if it still exists.
        if (currentAccount == null) {
            String name = preferences().getString("account", null);
            for (Account account : accountManager.getAccountsByType(getString(R.string.auth_type_trial_account)))
                if (account.name.equals(name))
                    currentAccount = account;
        }
    }

    public Account getAccount() {
        return currentAccount;
    }

    public void setAccount(Account account) {
        currentAccount = account;
    }

    public SubAccount getSubAccount() {
        return currentSubAccount;
    }

    public void setSubAccount(SubAccount subAccount) {
        currentSubAccount = subAccount;
    }

    public void saveAccount() {
        preferences().edit().putString("account", currentAccount == null ? null : currentAccount.name).apply();
    }

    public void hideOptionsMenu() {
        closeOptionsMenu();
    }

    private SharedPreferences preferences() {
        return getSharedPreferences("account", MODE_PRIVATE);
    }
}
