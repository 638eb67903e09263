/*
 * Handles stanza acknowledgements. For each acknowledged Message, it collects the stanza id along
 * with the delivery and read receipt ids that XmppUtils extracts. It then queues a background job
 * that updates the stored message status.
 */
package go.socialchains.app.chat.server;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.jobs.UpdateMessageStatusJob;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class StanzaAckListener implements StanzaListener {

    @Override
    public void processStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
        // Only Message stanzas carry these ids, so other acknowledged stanzas are ignored.
        if (stanza instanceof Message) {
            Message message = (Message) stanza;
            String messageId = message.getStanzaId();
            String deliveryId = XmppUtils.getDeliveryMessageId(message);
            String readId = XmppUtils.getReadMessageId(message);

            //update datastore for changing seen status of this message

            SocialChainApp.getMiscJobManager().addJobInBackground(new UpdateMessageStatusJob(messageId, deliveryId, readId));
        }
    }
}
