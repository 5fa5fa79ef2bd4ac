/*
 * Answers the system AccountManager for TRIAL accounts. Adding an account, or asking for a token
 * when none is cached, returns an intent to Login that carries the authenticator response; the
 * system starts Login and the caller waits for its answer. A cached token is returned directly.
 * Editing properties is refused, and confirming or updating credentials, checking features and
 * token labels return null.
 */
package trial.mobile.trial.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Authenticator of the TRIAL accounts: adding one opens Login, and a token is the one Login stored.
 */
public class TRIALAuthenticator extends AbstractAccountAuthenticator {
    /**
     * This context builds the Login intent and reaches AccountManager.
     */
    private final Context context;

    public TRIALAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Login answers the response when it finishes and stores the token under authTokenType.
     */
    private Bundle loginIntent(AccountAuthenticatorResponse response, String authTokenType, Bundle options) {
        // The token type travels in the "account_type" extra, and Login answers through the
        // response extra.
        Intent intent = new Intent(context, Login.class)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
                .putExtra("account_type", authTokenType);
        // Options are copied afterwards, so a key in options with the same name replaces the
        // extras set above.
        if (options != null) intent.putExtras(options);
        Bundle bundle = new Bundle();
        // A bundle holding KEY_INTENT tells AccountManager to start that activity instead of
        // taking a result now.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return loginIntent(response, authTokenType, options);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        // peekAuthToken only reads the token already cached for this account and type.
        String token = AccountManager.get(context).peekAuthToken(account, authTokenType);
        // Null and empty both mean there is no token, so the user goes through Login again.
        if (TextUtils.isEmpty(token)) return loginIntent(response, authTokenType, options);
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        bundle.putString(AccountManager.KEY_AUTHTOKEN, token);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }
}
