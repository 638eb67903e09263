/*
 * Registers one fixed Android account and, only when it is newly added, turns on contacts sync for
 * it and requests an immediate sync. getAccount builds the same name and type pair on each call,
 * which is what the account manager and the sync framework match on.
 */
package go.socialchains.app.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;

public final class SocialChainsAccount {
    // Fake account
    private static final String ACCOUNT_NAME = "SocialChains";

    private static final String ACCOUNT_TYPE = "go.socialchains.syncaccount";


    public static Account getAccount() {
        return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    }

    public static void createSyncAccount(Context context) {
        Account account = getAccount();

        boolean newAccount = false;

        AccountManager accountManager =
                (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        // addAccountExplicitly returns false when the account already exists, so the sync settings
        // and the first sync happen only on first registration.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
            // The period is in seconds: 60 * 60 = 3600, one sync per hour, with empty extras.
            ContentResolver.addPeriodicSync(account, ContactsContract.AUTHORITY, new Bundle(), 60l*60l);
            newAccount = true;
        }

        if (newAccount) {
            SyncAdapter.performSync();
        }
    }
}
