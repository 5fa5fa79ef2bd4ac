package com.lorvovel.mobile.vhc.cards;

import trial.mobile.trial.account.model.AccountData;

/**
 * The app's sub-account of an institution account: its id on the server and the account data.
 */
public class SubAccount {
    public int id;
    public AccountData account;
}
