/*
 * Handles incoming XMPP message stanzas of two kinds through one shared instance. A stanza with a
 * receipts extension becomes a ReceiptData, which is queued as an IncomingReceiptProcessorJob on
 * the main job manager. A stanza without one is checked for a pubsub event. Each item payload in
 * that event is re-parsed into its own Message and passed to MessageListeners, unless it is a
 * chat-state notification. Any exception is caught and printed, which ends processing of that
 * stanza.
 */
package go.socialchains.app.chat.server;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.jobs.IncomingReceiptProcessorJob;
import go.socialchains.app.chat.model.ReceiptData;

import java.util.List;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.NamedElement;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.pubsub.EventElement;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.SimplePayload;

public class NormalStanzaListener implements StanzaListener {

    private static final NormalStanzaListener instance = new NormalStanzaListener();

    public static synchronized NormalStanzaListener getInstance() {
        return instance;
    }

    @Override
    public void processStanza(Stanza packet) {
        try {
            // The cast runs before any check, so a non-Message stanza throws here and only reaches
            // the catch below.
            Message message = (Message) packet;

            if (message.hasExtension("urn:xmpp:receipts")) {
                ReceiptData incomingReceipt = new ReceiptData();
                // Without a readreceived element the receipt is type 2, and its id comes from
                // XmppUtils. With one it is type 3, and its id is the receipts element's "id"
                // attribute.
                if (!message.hasExtension("readreceived", "urn:xmpp:receipts")) {
                    incomingReceipt.setIncomingReceiptType(2);
                    incomingReceipt.setMessageId(XmppUtils.getDeliveryMessageId(message));
                } else {
                    StandardExtensionElement receiptElement = (StandardExtensionElement) message.getExtension("urn:xmpp:receipts");
                    incomingReceipt.setIncomingReceiptType(3);
                    incomingReceipt.setMessageId(receiptElement.getAttributes().get("id"));
                }
                // Timestamp, stanza id and broadcast details are filled the same way for both
                // receipt types.
                incomingReceipt.setLongTime(XmppUtils.getMessageTimeStamp(message));
                incomingReceipt.setStanzaId(message.getStanzaId());
                incomingReceipt.setReceiptFromBroadcast(XmppUtils.isBroadcastMessage(message));
                incomingReceipt.setBroadcastID(XmppUtils.getBroadcastID(message));
                SocialChainApp.getMainJobManager().addJobInBackground(new IncomingReceiptProcessorJob(incomingReceipt));

            } else if (packet instanceof Message) {
                EventElement eventElement = message.getExtension("event", "http://jabber.org/protocol/pubsub#event");
                if (eventElement != null) {
                    List<ExtensionElement> extList = eventElement.getExtensions();
                    // Every event extension is assumed to be an ItemsExtension and every item a
                    // PayloadItem with a SimplePayload. A different shape throws a
                    // ClassCastException, which skips the remaining items.
                    for (int i = 0; i < extList.size(); i++) {
                        ItemsExtension itemsElem = (ItemsExtension) extList.get(i);
                        List<? extends NamedElement> items = itemsElem.getItems();
                        for (int j = 0; j < items.size(); j++) {
                            PayloadItem item = (PayloadItem) items.get(j);
                            SimplePayload payload = (SimplePayload) item.getPayload();
                            // The payload is serialized back to XML and parsed as a full stanza,
                            // so the embedded message reaches MessageListeners as if it had
                            // arrived directly.
                            Message newMessage = PacketParserUtils.parseStanza(payload.toXML((XmlEnvironment) null));
                            // Payloads carrying a chat-states extension are dropped here.
                            if (!newMessage.hasExtension("http://jabber.org/protocol/chatstates")) {
                                MessageListeners.processStanzaMessage(newMessage);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
