/*
 * Bound service that gives the account framework an authenticator whose every operation throws
 * UnsupportedOperationException. onBind makes a new Authenticator and returns its binder, and
 * accounts of this type are added by the app itself with addAccountExplicitly instead of through
 * these flows.
 */
package com.rensatec.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Authenticator of the account type in res/xml/authenticator.xml, so that the app may add its default
 * account ({@link BbvaAccountManager}). The account has no credentials: the user flows are not offered.
 */
public class AuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // A new Authenticator is made for each bind; it holds no state besides the context, so one
        // instance is as good as another.
        return new Authenticator(this).getIBinder();
    }

    /**
     * Static nested class, so it keeps no reference to the service beyond the context given to the
     * base constructor.
     */
    private static class Authenticator extends AbstractAccountAuthenticator {

        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            // Each override below throws in the same way, so none of the edit, add, confirm,
            // token, label, update or feature requests is served for this account type.
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            // Adding through the framework is refused; the app's account manager class creates the
            // account directly with addAccountExplicitly on its first write.
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) {
            // No token is issued here, because the account only holds user data and is never used
            // to sign in.
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
