/*
 * Integer codes for chat bubble types. Negative codes are action or command messages, positive
 * codes are displayable content, and the TEMP_ codes form a separate set. The Integer arrays group
 * codes for membership checks with Arrays.asList(...).contains; for example,
 * AppUtils.shouldBubbleAbleToDisplayNotification uses CommandMessageForNotification.
 */
package go.socialchains.app.helper;

@SuppressWarnings("ConstantConditions")
public class BubbleType {

  /**
   * Action codes run from -1 to -26, plus -33; -5 and -27 to -32 are not assigned here.
   */
  public static final int MSG_DELETED = -2;
  public static final int MSG_ACTION_FORWARD = -1;
  public static final int MSG_ACTION_LIKE = -3;
  public static final int MSG_ACTION_DISLIKE = -4;
  public static final int MSG_ACTION_REPLY = -6;
  public static final int MSG_ACTION_CREATE_CIRCLE = -7;
  public static final int MSG_ACTION_PIN_MESSAGE = -8;
  public static final int MSG_ACTION_UPDATE_CIRCLE = -9;
  public static final int MSG_ACTION_DELETE_CIRCLE = -10;
  public static final int MSG_ACTION_JOIN_CIRCLE = -11;
  public static final int MSG_ACTION_ADD_ADMIN = -12;
  public static final int MSG_ACTION_REMOVE_ADMIN = -13;
  public static final int MSG_ACTION_UNPIN_MESSAGE = -14;
  public static final int MSG_ACTION_ADD_MEMBER = -15;
  public static final int MSG_ACTION_REMOVE_MEMBER = -16;
  public static final int MSG_ACTION_ADD_SUPER_ADMIN = -17;
  public static final int MSG_ACTION_UPDATE_PERMISSION = -18;
  public static final int MSG_ACTION_ACCEPT_MODERATED_MESSAGE = -19;
  public static final int MSG_ACTION_DELETE_MODERATED_MESSAGE = -20;
  public static final int MSG_ACTION_WELCOME = -21;
  public static final int MSG_ACTION_FORWARD_NOTIFICATION = -22;
  public static final int MSG_ACTION_ADD_MODERATOR = -23;
  public static final int MSG_ACTION_REMOVE_MODERATOR = -24;
  public static final int MSG_ACTION_ADD_EXECUTIVE_ADMIN = -25;
  public static final int MSG_ACTION_REMOVE_EXECUTIVE_ADMIN = -26;
  public static final int MSG_ACTION_UPDATE_PROFILE = -33;

  /**
   * Two TEMP values repeat other constants: -6 equals MSG_ACTION_REPLY and 7 equals MSG_DELETE, so
   * a bare int with either value cannot show which meaning was meant. 10, 16, 23, 24 and 25 match
   * no MSG_ constant.
   */
  public static final int TEMP_MSG_FORWARD = -6;
  public static final int TEMP_MSG_DOCUMENT = 7;
  public static final int TEMP_MSG_AUDIO = 10;
  public static final int TEMP_MSG_VIDEO = 16;
  public static final int TEMP_MSG_REPLY = 23;
  public static final int TEMP_MSG_CONTACT = 24;

  public static final int TEMP_MSG_IMAGE = 25;


  public static final int MSG_TEXT = 1;
  public static final int MSG_IMAGE = 2;
  public static final int MSG_VIDEO = 3;
  public static final int MSG_AUDIO = 4;
  public static final int MSG_DOCUMENT = 5;
  public static final int MSG_REPLY = 6;

  /**
   * MSG_DELETE (7) and MSG_DELETED (-2) are different codes; the first is content-side and the
   * second is in the command arrays.
   */
  public static final int MSG_INFO = 8;
  public static final int MSG_DELETE = 7;
  public static final int MSG_EDIT = 9;
  public static final int MSG_CONTACT = 11;
  public static final int MSG_BLOCK_CONTACT = 12;


  /**
   * The four file-backed types, the same four that AppUtils.getMessage replaces with a text label.
   */
  public static final Integer[] MediaBubble = new Integer[]{MSG_IMAGE, MSG_DOCUMENT, MSG_VIDEO, MSG_AUDIO};

  /**
   * None of these five is in CommandMessageForNotification, so
   * AppUtils.shouldBubbleAbleToDisplayNotification returns true for each of them.
   */
  public static final Integer[] BubbleForOtherNotification = new Integer[]{MSG_ACTION_ADD_MEMBER, MSG_ACTION_FORWARD_NOTIFICATION, MSG_ACTION_LIKE, MSG_ACTION_DISLIKE, MSG_ACTION_PIN_MESSAGE};

  /**
   * Every MSG_ACTION_ code plus MSG_DELETED; -6 is listed, so TEMP_MSG_FORWARD also counts as a
   * member.
   */
  public static final Integer[] CommandMessage = new Integer[]{
          MSG_DELETED,
          MSG_ACTION_FORWARD,
          MSG_ACTION_LIKE,
          MSG_ACTION_DISLIKE,
          MSG_ACTION_REPLY,
          MSG_ACTION_CREATE_CIRCLE,
          MSG_ACTION_PIN_MESSAGE,
          MSG_ACTION_UPDATE_CIRCLE,
          MSG_ACTION_DELETE_CIRCLE,
          MSG_ACTION_JOIN_CIRCLE,
          MSG_ACTION_ADD_ADMIN,
          MSG_ACTION_REMOVE_ADMIN,
          MSG_ACTION_UNPIN_MESSAGE,
          MSG_ACTION_ADD_MEMBER,
          MSG_ACTION_REMOVE_MEMBER,
          MSG_ACTION_ADD_SUPER_ADMIN,
          MSG_ACTION_UPDATE_PERMISSION,
          MSG_ACTION_ACCEPT_MODERATED_MESSAGE,
          MSG_ACTION_DELETE_MODERATED_MESSAGE,
          MSG_ACTION_WELCOME,
          MSG_ACTION_FORWARD_NOTIFICATION,
          MSG_ACTION_ADD_MODERATOR,
          MSG_ACTION_REMOVE_MODERATOR,
          MSG_ACTION_ADD_EXECUTIVE_ADMIN,
          MSG_ACTION_REMOVE_EXECUTIVE_ADMIN,
          MSG_ACTION_UPDATE_PROFILE
  };
  /**
   * CommandMessage minus eight codes: FORWARD, LIKE, DISLIKE, PIN_MESSAGE, ADD_MEMBER,
   * ACCEPT_MODERATED_MESSAGE, WELCOME and FORWARD_NOTIFICATION. Those eight are therefore allowed
   * to raise a notification.
   */
  public static final Integer[] CommandMessageForNotification = new Integer[]{
          MSG_DELETED,
          MSG_ACTION_REPLY,
          MSG_ACTION_CREATE_CIRCLE,
          MSG_ACTION_UPDATE_CIRCLE,
          MSG_ACTION_DELETE_CIRCLE,
          MSG_ACTION_JOIN_CIRCLE,
          MSG_ACTION_ADD_ADMIN,
          MSG_ACTION_REMOVE_ADMIN,
          MSG_ACTION_UNPIN_MESSAGE,
          MSG_ACTION_REMOVE_MEMBER,
          MSG_ACTION_ADD_SUPER_ADMIN,
          MSG_ACTION_UPDATE_PERMISSION,
          MSG_ACTION_DELETE_MODERATED_MESSAGE,
          MSG_ACTION_ADD_MODERATOR,
          MSG_ACTION_REMOVE_MODERATOR,
          MSG_ACTION_ADD_EXECUTIVE_ADMIN,
          MSG_ACTION_REMOVE_EXECUTIVE_ADMIN,
          MSG_ACTION_UPDATE_PROFILE
  };


  /**
   * Because of the shared values, a membership test here is also true for MSG_ACTION_REPLY (-6)
   * and MSG_DELETE (7).
   */
  public static final Integer[] TempOldBubbleType = new Integer[]{
          TEMP_MSG_IMAGE,
          TEMP_MSG_DOCUMENT,
          TEMP_MSG_AUDIO,
          TEMP_MSG_VIDEO,
          TEMP_MSG_REPLY,
          TEMP_MSG_FORWARD,
          TEMP_MSG_CONTACT,
  };


  /**
   * Leaves out MSG_AUDIO, MSG_INFO, MSG_DELETE and MSG_BLOCK_CONTACT.
   */
  public static final Integer[] ChatBubble = new Integer[]{
          MSG_TEXT,
          MSG_IMAGE,
          MSG_DOCUMENT,
          MSG_VIDEO,
          MSG_CONTACT,
          MSG_REPLY,
          MSG_EDIT
  };

  /**
   * Text, reply, video and image only; audio and documents are not included.
   */
  public static final Integer[] PinMsgBubble = new Integer[]{MSG_TEXT, MSG_REPLY, MSG_VIDEO, MSG_IMAGE};


  private BubbleType() {
  }
}
