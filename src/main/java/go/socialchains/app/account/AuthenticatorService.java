/*
 * Gives the Android account system a binder to an authenticator for the sync account type. The
 * system creates the service, onCreate builds a single Authenticator, and every onBind returns
 * that instance's binder. Each authenticator request either throws UnsupportedOperationException
 * or, for adding an account and confirming credentials, returns null without using the response.
 */
package go.socialchains.app.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The authenticator of the sync account type (res/xml/authenticator.xml). The system lets the app
 * add an account only of a type it authenticates; SocialChainsAccount adds the account itself, so
 * the authenticator has nothing to offer and supports no operation.
 */
public class AuthenticatorService extends Service {

    /**
     * Built once in onCreate, which the system runs before any onBind, so onBind finds it set.
     */
    private Authenticator authenticator;

    @Override
    public void onCreate() {
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The account framework makes its calls through this binder, which routes them to the
        // Authenticator methods below.
        return authenticator.getIBinder();
    }

    static class Authenticator extends AbstractAccountAuthenticator {

        Authenticator(Context context) {
            super(context);
        }

        /**
         * Throws whatever the account type; the token, label, credential and feature requests
         * below throw the same way.
         */
        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        /**
         * Unlike most operations here, adding an account does not throw; it returns null and never
         * calls response.
         */
        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) throws NetworkErrorException {
            return null;
        }

        /**
         * Confirming credentials likewise returns null instead of throwing, without touching the
         * account or options.
         */
        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
                throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
                throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }
    }
}
