/*
 * Integer codes for a message's delivery state, from 0 to 6; MsgSendStatus groups SENT, DELIVERED,
 * READ and HIDDEN, leaving out STATUS_WAIT, RECEIVED and FAILED.
 */
package go.socialchains.app.helper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ChatMessageStatus {

  public static final int STATUS_WAIT = 0;
  public static final int SENT = 1;
  public static final int DELIVERED = 2;
  public static final int READ = 3;
  public static final int HIDDEN = 6;
  public static final int RECEIVED = 4;
  public static final int FAILED = 5;

  public static final Integer[] MsgSendStatus = new Integer[]{SENT, DELIVERED, READ, HIDDEN};

  @Retention(RetentionPolicy.SOURCE)
  public @interface chatMessageStatus {
  }
}
