/*
 * Takes the user offline on XMPP: it sends offline presence while the connection is still open,
 * disconnects the app's shared connection if one exists, and then sets it to null.
 */
package go.socialchains.app.chat.event;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.helper.MyXmppService;

public class XmppDisconnectTask extends AsyncTaskThread<Void, Void> {
    @Override
    public Void doInBackground(Void... params) {
        MyXmppService.sendPresenceOnline(false);
        if (SocialChainApp.getInstance().getConnection() != null) {
            SocialChainApp.getInstance().getConnection().disconnect();
        }
        SocialChainApp.getInstance().setConnection(null);
        return null;
    }
}
