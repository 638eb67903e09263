/*
 * Gathers the app's shared fixed values in one holder that cannot be instantiated: preference and
 * argument keys, JSON field names for the server API, chat-server names and port, URL pieces, size
 * and timing limits, UI text fragments, and a shared date parser. Nearly every member is a static
 * constant that other code reads directly, so the string values themselves act as keys; editing a
 * value, rather than a field name, changes what is stored, sent or matched. A few fields are
 * public static but not final, which makes them mutable state shared across the whole process. The
 * one method, getLocalDate, parses timestamps through a single SimpleDateFormat and locks on that
 * formatter while parsing.
 */
package go.socialchains.app.helper;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds only static members, and the private constructor below blocks instances, so callers write
 * Constant.NAME. Fields that are static final with a literal value are compile-time constants that
 * Java inlines into the classes reading them, so changing one means rebuilding those classes as
 * well.
 */
public class Constant {

    // Android operating system type
    public static final String DEVICE_TYPE = "Android";

    /**
     * Holds 62 characters in a fixed order: the 26 lowercase letters at indexes 0 to 25, the 26
     * uppercase letters at 26 to 51 and the ten digits at 52 to 61. For example, charAt(26) is 'A'
     * and charAt(61) is '9', and any index outside 0..61 throws StringIndexOutOfBoundsException.
     */
    public static final String DIGITS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    // Base URL of the application
    public static final String BASE_URL = "https://go.chatapp.example/";

    // Ports to connect to xmpp server
    public static final int XMPP_PORT = 5223;

    // To check if FCM token updated
    public static final String FCM_TOKEN_UPDATED = "FCM_TOKEN_UPDATED";

    // Selected circle filter
    public static final String SELECTED_CIRCLE_FILTER = "SELECTED_CIRCLE_FILTER";

    // Database version upgrade if any changes happen
    public static final long DB_SCHEMA_VERSION = 12;

    /**
     * An int of 25, the same number as NO_OF_ATTEMPTS further down but a separate constant, so
     * changing one leaves the other alone.
     */
    public static final int MESSAGE_LOAD_OFFSET_LIMIT = 25;

    // Default date/time format
    private static SimpleDateFormat LOCAL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

    // For preference key and value
    public static final String LAST_MGS_RECEIVED = "last_mgs_received";
    /**
     * Stored data is keyed by these string values, not by the field names. A field can be renamed
     * safely, but editing a value makes entries already saved under the old text unreachable.
     */
    public static final String LAST_LOGIN = "lastLogin";
    public static final String EULA = "eula";
    public static final String IS_USER_NEW = "isUserNew";
    public static final String LAST_COMPULSORY_VERSION = "lastCompulsoryVersion";
    public static final String CURRENT_VERSION = "Currentversion";
    public static final String IS_LOG_ON = "IS_LOG_ON";
    public static final String IS_MANUAL_SYNC_ON = "IS_MANUAL_SYNC_ON";
    public static final String FIRST_TIME_LAUNCH = "FirstTimeLaunch";
    public static final String IS_USER_LOGGED_IN = "isUserLoggedIn";
    public static final String TOKEN = "token";
    /**
     * Holds the same text, "username", as API_USERNAME further down, so comparing values cannot
     * tell the two keys apart.
     */
    public static final String USERNAME = "username";
    public static final String HELPDESK_TAG = "Helpdesk";
    public static final String MY_PROFILE_TAG = "myProfile";
    public static final String TERMS_CONDITIONS_URL = "terms_conditions_url";
    public static final String PRIVACY_URL = "privacy_url";
    public static final String WALKTHROUGH_VIDEO_URL = "Walkthrough_video_url";
    public static final String MY_INTERESTS_TAG = "myInterests";
    public static final String IS_PROFILE_UPDATED = "isProfileUpdated";
    public static final String IS_INTERESTS_UPDATED = "isInterestUpdated";
    public static final String WALKTHROUGH2_TAG = "Walkthrough2";
    public static final String WALKTHROUGH3_TAG = "Walkthrough3";
    public static final String WALKTHROUGH4_TAG = "Walkthrough4";
    public static final String WALKTHROUGH5_TAG = "Walkthrough5";
    public static final String HOME_TAG = "home";
    public static final String DEVELOPER_MODE = "DEVELOPER_MODE";
    /**
     * Evaluated as int arithmetic, 5 * 60 * 1000 = 300000, then widened to long. Read as
     * milliseconds that is five minutes, and the product is far below Integer.MAX_VALUE, so it
     * cannot overflow.
     */
    public static final long LAST_ATTEMPT_LIMIT_FOR_RETRY_MESSAGE = 5 * 60 * 1000;
    /**
     * Starts with a hyphen, so appending it to an identifier gives, for example, "abc" +
     * SEPARATOR_ANDROID = "abc-android".
     */
    public final static String SEPARATOR_ANDROID = "-android";
    public final static String XMPP_LOGIN_JID = "XMPP_LOGIN_JID";
    public static final String USER_ID = "userId";
    public static final String EMAIL_ID = "emailId";
    public static final String PROFILE_PIC = "profilePic";
    public static final String REALTIONSHIP_STATUS = "relationshipStatus";
    public static final String INCOME_RANGE = "incomeRange";
    public static final String SUMMARY = "summary";
    /**
     * Holds the same text, "user_profile", as API_USER_PROFILE below.
     */
    public static final String USER_PROFILE = "user_profile";
    public static final String EXPERIENCE = "experience";
    public static final String LAST_FEED_SYNC_TIME = "last_feed_sync_time";
    public static final String USER_STATUS = "userStatus";
    public static final String MANUAL_VERIFICATION = "MANUAL_VERIFICATION";
    public static final String PHOTO_ID_TARGET_KEY = "targetKey";
    public static final String PHOTO_ID_SOURCE_KEY = "sourceKey";
    public static final String PHOTO_ID_SOURCE_KEY_BACK_SIDE = "sourceKeyBackSide";

    public static final String FROM_FULL_VARIFICATION = "from_full_varification";


    // KYC
    public static String KYC_epoch_time = "KYC_epoch_time";
    /**
     * These KYC fields, like KYC_epoch_time just above, are public static but not final. Any code
     * may reassign them, and the new value is then seen everywhere in the process. KYC_DONE below
     * is final and cannot change.
     */
    public static String KYC_signature = "KYC_signature";
    public static String KYC_acl = "KYC_acl";
    public static String KYC_policy = "KYC_policy";
    public static String KYC_key = "KYC_key";
    public static String KYC_AWSAccessKeyId = "KYC_AWSAccessKeyId";
    public static String KYC_post_action = "KYC_post_action";
    public final static String KYC_DONE = "KYC_DONE";


    public static final String USER_PROFILE_COMPLETED = "completed";
    public static final String USER_PROFILE_BASIC = "basic";
    public static final String USER_PROFILE_TYPE = "userProfileType";
    public static final String PHOTO_ID = "photo_id";
    public static final String GOVERNMENT_ID_NUMBER = "governemtidnumber";
    public final static String IS_PHOTO_ID_VERIFIED_SKIPPED = "photoIdVerifiedSkipped";
    public final static String IS_PHOTO_ID_VERIFIED = "photoIdVerified";
    public final static String IS_PHOTO_ID_LAMINATED = "photoIdLaminated";
    public final static String IS_SELFIE_COMPLETED = "isSelfieCompleted";
    public static final String IS_SECURE_QRCODE = "isSecureQRCode";
    public static final String IS_BARCODE_READ_SKIPPED = "isBarcodeReadSkipped";
    public static final String IS_BARCODE_READ = "isBarcodeRead";
    public static final String IS_PHONE_VERIFIED = "phoneVerified";
    public static final String IS_EMAIL_VERIFIED = "emailVerified";
    public static final String IS_PHOTO_ID_ATTEMPTS_FAIL_COUNT = "photoIdAttemptsCount";
    public static final String BACK_SIDE_ID = "backSideId";
    public static final String FRONT_SIDE_ID = "frontSideId";
    public static final String PHONE_NO = "phoneNo";
    public static final String IS_CALENDAR_URL_EMPTY = "isCalendarUrlEmpty";
    public static final String IS_COVID_REG = "isCovidReg";
    /**
     * Packs many terms into one string, separated by '|' with no spaces. String.split takes a
     * regular expression, where a bare '|' means alternation, so splitting on it needs an escaped
     * pipe. Several terms also contain characters such as '$', '.' or '+' that have meaning in a
     * regex, so any regex built from this text reads them that way unless they are quoted.
     */
    public static final String BAD_WORD_WEBSITE = "@$$|AssMonkey|Assface|Biatch|BlowJob|CarpetMuncher|Clit|Cock|CockSucker|Ekrem|Ekto|Felcher|Flikker|Fotze|Fu|FudgePacker|Fukah|Fuken|Fukin|Fukk|Fukkah|Fukken|Fukker|Fukkin|Goddamned|Huevon|Kurac|Lesbian|Lezzian|Lipshits|Lipshitz|MothaFucker|MothaFuker|MothaFukkah|MothaFukker|MotherFucker|MotherFukah|MotherFuker|MotherFukkah|MotherFukker|MuthaFucker|MuthaFukah|MuthaFuker|MuthaFukkah|MuthaFukker|Phuc|Phuck|Phuk|Phuker|Phukker|Poonani|Shitty|Shity|Sht|Shyt|Shyte|Shytty|Skanky|Slutty|ahole|amcik|andskota|anus|arschloch|arse|ash0le|ash0les|asholes|ass|assh0le|assh0lez|asshole|assholes|assholz|assrammer|asswipe|ayir|azzhole|b00bs|b17ch|b1tch|bassterds|bastard|bastards|bastardz|basterds|basterdz|bch|bi7ch|bich|bitch|bitches|blowjob|boffing|boiolas|bollock|boobs|breasts|btch|buceta|bullshit|butthole|buttpirate|buttwipe|c0ck|c0cks|c0k|cabron|cawk|cawks|cazzo|chink|chraa|chuj|cipa|clit|clits|cnts|cntz|cock|cockhead|cocks|cocksucker|crap|cum|cunt|cunts|cuntz|d4mn|damn|daygo|dego|dick|dike|dild0|dild0s|dildo|dildos|dilld0|dilld0s|dirsa|dominatricks|dominatrics|dominatrix|dupa|dyke|dziwka|ejackulate|ejakulate|enculer|enema|faen|fag|fag1t|faget|fagg1t|faggit|faggot|fagit|fags|fagz|faig|faigs|fanculo|fanny|fart|fatass|fcuk|feces|feg|ficken|fitt|flipping|foreskin|fuchah|fuck|fucka|fucker|fuckin|fucking|fucks|fuk|fukah|fuker|fukka|fukkah|fukker|futkretzn|fux0r|g00k|gay|gaybor|gayboy|gaygirl|gays|gayz|gook|guiena|h00r|h0ar|h0r|h0re|h4x0r|hell|hells|helvete|hoar|hoer|honkey|hoor|hoore|hore|hui|injun|jackoff|jap|japs|jerkoff|jisim|jism|jiss|jizm|jizz|kanker|kawk|kike|klootzak|knob|knobs|knobz|knulle|kraut|kuk|kuksuger|kunt|kunts|kuntz|kurwa|kusi|kyrpa|l3i+ch|l3itch|lesbian|lesbo|mamhoon|masochist|masokist|massterbait|masstrbait|masstrbate|masterbaiter|masterbat|masterbat3|masterbate|masterbates|masturbat|masturbate|merd|mibun|mofo|monkleigh|motha|motherfucker|mouliewop|muie|mulkku|muschi|mutha|n1gr|nastt|nasty|nazi|nazis|nepesaurio|nigga|niggas|nigger|nigur|niiger|niigr|nutsack|orafis|orgasim|orgasm|orgasum|oriface|orifice|orifiss|orospu|p0rn|packi|packie|packy|paki|pakie|paky|paska|pecker|peeenus|peeenusss|peenus|peinus|pen1s|penas|penis|penisbreath|penus|penuus|perse|phuck|picka|pierdol|pillu|pimmel|pimpis|piss|pizda|polac|polack|polak|poontsee|poop|porn|pr0n|pr1c|pr1ck|pr1k|preteen|pula|pule|pusse|pussee|pussy|puta|puto|puuke|puuker|qahbeh|queef|queer|queers|queerz|qweers|qweerz|qweir|rautenberg|recktum|rectum|retard|s.o.b.|sadist|scank|schaffer|scheiss|schlampe|schlong|schmuck|screw|screwing|scrotum|semen|sex|sexx|sexxx|sexy|sh1t|sh1ter|sh1ts|sh1tter|sh1tz|sharmuta|sharmute|shemale|shin|shipal|shit|shits|shitt|shitter|shitz|shiz|skanck|skank|skankee|skankey|skanks|skrib|slut|sluts|slutz|smut|sonofabitch|sx|teets|teez|testical|testicle|tit|tits|titt|turd|va1jina|vag1na|vagiina|vagina|vaj1na|vajina|vullva|vulva|w00se|w0p|wank|wh00r|wh0re|whoar|whore|xrated|xxx";

    // XMPP connection state messages
    public static final String XMPP_CONNECTED = "XmppConnected";
    /**
     * Each connection-state string, including XMPP_CONNECTED above, has distinct text, so a
     * receiver comparing the exact value reaches a single state.
     */
    public static final String XMPP_CONNECTION_CLOSED = "XmppConnectionClosed";
    public static final String XMPP_CONNECTION_CLOSED_ON_ERROR = "XmppConnectionClosedOnError";
    public static final String XMPP_AUTHENTICATED = "XmppAuthenticated";
    public static final String XMPP_OTHER_EXCEPTION = "XmppOtherException";
    public static final String XMPP_LOADING = "XmppLoading";
    /**
     * Joins the XMPP error condition item-not-found and the error type cancel with " - ". Any
     * comparison against it is exact text, so spacing and case must stay as written.
     */
    public static final String ERROR_MSG_CIRCLE_DELETED = "item-not-found - cancel";

    // Password policy related message
    public static final int PASSWORD_NULL = 9;
    /**
     * Together with PASSWORD_NULL above, these validation codes are 9, 2 and 1. They are distinct
     * values to compare, not counts or an ordered scale.
     */
    public static final int PASSWORD_INVALID = 2;
    public static final int EMAIL_INVALID = 1;

    // Permission related
    public static final int PERMISSION_REQUEST_READ_CONTACT = 12;

    /**
     * Argument keys. The code that puts a value and the code that reads it must use the same
     * constant, and each ARGS_ value is unique, so two arguments in one container never overwrite
     * each other.
     */
    public static final String ARGS_MESSAGE = "ARGS_MESSAGE";
    public static final String ARGS_INTENT = "ARGS_INTENT";

    public static final String ARGS_CONVERSATION_TYPE = "ARGS_CONVERSATION_TYPE";

    public static final String ARGS_ABOUT_CIRCLE = "ARGS_ABOUT_CIRCLE";
    public static final String ARGS_BROADCAST_NAME = "ARGS_BROADCAST_NAME";
    public static final String ARGS_CIRCLE_DESCRIPTION = "ARGS_CIRCLE_DESCRIPTION";
    public static final String ARGS_CIRCLE_INVITE_LINK = "ARGS_CIRCLE_INVITE_LINK";
    public static final String ARGS_CIRCLE_JID = "ARGS_CIRCLE_JID";
    public static final String ARGS_CIRCLE_NAME = "ARGS_CIRCLE_NAME";
    public static final String ARGS_CIRCLE_PRIVACY = "ARGS_CIRCLE_PRIVACY";
    public static final String ARGS_CIRCLE_TOPICS = "ARGS_CIRCLE_TOPICS";
    public static final String ARGS_CIRCLE_TYPE = "ARGS_CIRCLE_TYPE";
    public static final String ARGS_CIRCLE_UPDATE_ACTION = "ARGS_CIRCLE_UPDATE_ACTION";
    public static final String ARGS_CIRCLE_WEBSITES = "ARGS_CIRCLE_WEBSITES";
    public static final String ARGS_CREATE_CIRCLE = "ARGS_CREATE_CIRCLE";
    public static final String ARGS_DISCOVER = "ARGS_DISCOVER";
    public static final String ARGS_FROM = "ARGS_FROM";
    public static final String ARGS_IMAGE_PATH_LIST = "ARGS_IMAGE_PATH_LIST";
    public static final String ARGS_IMAGE_STRING_LIST = "ARGS_IMAGE_STRING_LIST";
    public static final String ARGS_IS_IMAGE_SELECTION = "ARGS_IS_IMAGE_SELECTION";
    public static final String ARGS_IS_OPEN_CHATLIST = "ARGS_IS_OPEN_CHATLIST";
    public static final String ARGS_JID = "ARGS_JID";
    public static final String ARGS_MEDIA_FILE = "ARGS_MEDIA_FILE";
    public static final String ARGS_MEMBER_COUNT = "ARGS_MEMBER_COUNT";
    public static final String ARGS_MSG_FORWARD = "ARGS_MSG_FORWARD";
    public static final String ARGS_NAME = "ARGS_NAME";
    public static final String ARGS_PARENT_ID = "ARGS_PARENT_ID";
    public static final String ARGS_POSITION = "ARGS_POSITION";
    public static final String ARGS_POST_MESSAGE = "ARGS_POST_MESSAGE";
    public static final String ARGS_SELECTED_CONTACT_JIDS = "ARGS_SELECTED_CONTACT_JIDS";
    public static final String ARGS_SELECTED_CONTACT_JSON_ARRAY = "ARGS_SELECTED_CONTACT_JSON_ARRAY";
    public static final String ARGS_SELECTED_LEVEL = "ARGS_SELECTED_LEVEL";
    public static final String ARGS_SELECTED_MESSAGE = "ARGS_SELECTED_MESSAGE";
    public static final String ARGS_SENDER_ID = "ARGS_SENDER_ID";
    public static final String ARGS_SERVER_CIRCLE_ID = "ARGS_SERVER_CIRCLE_ID";
    public static final String ARGS_STANZA_ID = "ARGS_STANZA_ID";
    public static final String ARGS_SUB_SUB_TOPIC_ID = "ARGS_SUB_SUB_TOPIC_ID";
    public static final String ARGS_SUB_SUB_TOPIC_NAME = "ARGS_SUB_SUB_TOPIC_NAME";
    public static final String ARGS_SUB_TOPIC_ID = "ARGS_SUB_TOPIC_ID";
    public static final String ARGS_SUB_TOPIC_NAME = "ARGS_SUB_TOPIC_NAME";
    public static final String ARGS_TOPIC_ID = "ARGS_TOPIC_ID";
    public static final String ARGS_TOPIC_IMAGE = "ARGS_TOPIC_IMAGE";
    public static final String ARGS_TOPIC_NAME = "ARGS_TOPIC_NAME";
    public static final String ARGS_UID = "ARGS_UID";
    public static final String ARGS_VIEW_ONLY = "ARGS_VIEW_ONLY";
    /**
     * Unlike the ARGS_ keys above, whose values repeat the field name, these two hold the
     * lowercase texts "param1" and "param2".
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    public static final String EMPTY = "";

    public static final String AADHAR_REFERENCE_NUMBER = "aadharreferncenumber";

    public static final String BROADCAST = "BROADCAST";
    public static final String GROUP = "GROUP";

    public static final int ENTITY_TYPE_LOGIN = 7;

    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";

    public static final String MEDIA_IMAGE = "MEDIA_IMAGE";
    public static final String MEDIA_VIDEO = "MEDIA_VIDEO";

    public static final String CONVERSATION_IMAGE = "CONVERSATION_IMAGE";
    public static final String CONVERSATION_VIDEO = "CONVERSATION_VIDEO";

    /**
     * Three distinct role strings. Compare them with equals, because text built at runtime is a
     * different object from the constant even when the characters match.
     */
    public static final String CIRCLE_AS_MEMBER = "CIRCLE_AS_MEMBER";
    public static final String CIRCLE_AS_ADMIN = "CIRCLE_AS_ADMIN";
    public static final String CIRCLE_AS_MODERATOR = "CIRCLE_AS_MODERATOR";

    /**
     * Each circle update action has unique text, so a switch on a received value selects exactly
     * one case.
     */
    public static final String CIRCLE_UPDATE_ACTION_IMAGE = "CIRCLE_UPDATE_ACTION_IMAGE";
    public static final String CIRCLE_UPDATE_ACTION_LINK = "CIRCLE_UPDATE_ACTION_LINK";
    public static final String CIRCLE_UPDATE_ACTION_MODERATION = "CIRCLE_UPDATE_ACTION_MODERATION";
    public static final String CIRCLE_UPDATE_ACTION_NAME = "CIRCLE_UPDATE_ACTION_NAME";
    public static final String CIRCLE_UPDATE_ACTION_PRIVACY = "CIRCLE_UPDATE_ACTION_PRIVACY";
    public static final String CIRCLE_UPDATE_ACTION_TOPIC_AND_DES = "CIRCLE_UPDATE_ACTION_TOPIC_AND_DES";
    public static final String UPDATE_CIRCLE_MEMBERS = "UPDATE_CIRCLE_MEMBERS";

    public static final String MIME_TYPE_LINK_TEXT = "text/plain";
    public static final String MIME_TYPE_IMAGE = "image/*";

    public static final String WEBSITE_PATTEN = "^((ftp|http|https):\\/\\/)?(www.)?(?!.*(ftp|http|https|www.))[a-zA-Z0-9_-]+(\\.[a-zA-Z]+)+((\\/)[\\w#]+)*(\\/\\w+\\?[a-zA-Z0-9_]+=\\w+(&[a-zA-Z0-9_]+=\\w+)*)?$";

    public static final String T_TEXT = "TEXT";
    public static final String T_MEDIA = "MEDIA";

    /**
     * A batch size of 40, separate from CONTACT_BATCH_TO_SEND (50) below. Splitting 95 contacts by
     * 40 gives batches of 40, 40 and 15, while splitting them by 50 gives 50 and 45.
     */
    public static final int CONTACT_SYNC_BATCH_SIZE = 40;

    public static final int CONTACT_BATCH_TO_SEND = 50;

    /**
     * The moderation flags 0 and 1 have the same values as ZERO and ONE below but are separate
     * constants, so changing one set does not change the other.
     */
    public static final int MODERATION_OFF = 0;
    public static final int MODERATION_ON = 1;

    public static final String DEVICE_ID = "device_id";

    public static final String DEVICE_TOKEN = "device_token";
    public static final String CHECK_FETCH_CONTACT_TIME = "CHECK_FETCH_CONTACT_TIME";
    public static final String DM_LIST_API_FINISH = "DM_LIST_API_FINISH";
    public static final String IS_DM_FETCHED = "IS_DM_FETCHED_NEW";
    public static final String IS_CONTACT_FETCHED = "IS_CONTACT_FETCHED";
    public static final String IS_CONTACT_UPDATED = "IS_CONTACT_UPDATED";
    public static final String IS_CONNECTIONS_FETCHED = "IS_CONNECTIONS_FETCHED";

    public static final int ZERO = 0;
    public static final int ONE = 1;
    public static final int TWO = 2;
    /**
     * The lowercase texts "false" and "true" are exactly what String.valueOf(boolean) produces and
     * what Boolean.parseBoolean accepts, so a boolean written and read back through these strings
     * keeps its value.
     */
    public static final String T_FALSE = "false";
    public static final String T_TRUE = "true";
    public static final String T_LABEL = "label";
    /**
     * Neither marker contains a regex metacharacter, so each behaves the same whether it is passed
     * to contains, split or replaceAll.
     */
    public static final String SAPERATED_EMPTY_BODY = "!~~!";
    /**
     * This marker is 7 characters long and the empty-body marker above is 4, so code that strips
     * either one by index must skip exactly that many characters.
     */
    public static final String SAPERATED_MEDIA_TEXT = "#'-_-'#";

    /**
     * T_HTTP is 7 characters and T_HTTPS is 8, which are the lengths to cut when removing either
     * prefix. startsWith(T_HTTP) is false for an https address because the fifth character, ':'
     * against 's', differs.
     */
    public static final String T_HTTP = "http://";
    public static final String T_HTTPS = "https://";
    /**
     * Fourteen characters, ending in a space, so text appended after it stays separated from the
     * closing parenthesis.
     */
    public static final String FOR_RECEIPT = "(FOR_RECEIPT) ";
    /**
     * Begins with a space, so a name followed by IS_TYPING reads naturally, while TYPING below has
     * no leading space and stands alone.
     */
    public static final String IS_TYPING = " is typing...";
    public static final String TYPING = "typing...";

    /**
     * 6000 is six times SEC (1000) below; read as milliseconds, that is six seconds.
     */
    public static final int SEND_MESSAGE_NEXTATTEMPT_DELAY_INTERVAL = 6000;
    /**
     * A one-character String holding an asterisk, not a char, so compare it with equals.
     */
    public static final String MAX_QUEUE = "*";

    public static final String CALLER_MYACCOUNT = "callerMyaccount";


    public static final String IS_USER_FLOW_COMPLETE = "flowComplete";

    public static final String FLOW1_USER = "flow1_user";
    public static final String FLOW2_USER = "flow2_user";
    public static final String FLOW3_USER = "flow3_user";
    public static final String IS_FLOW_JUST_COMPLETED = "isFlowJustCompleted";
    public static final String ETHEREUM_WALLET = "ethereum_wallet";


    /**
     * 30000 equals 30 * SEC, which is thirty seconds when read as milliseconds.
     */
    public static final int CONNECTION_TIMEOUT = 30000;
    public static final String MESSAGEMISSLOG = "MessageMissLog";
    public static final String MEDIAUPLOADDELAYLOG = "MediaUploadDelayLog";
    public static final String ONLYLOGFILENAME = "DatabaseAndStorageLog";
    public static final String MEMBER_LIST_ISSUE_LOG = "MemberListIssue";

    public static final String ACTION_CAPTION = "ACTION_CAPTION";
    public static final String API_FILTER_MEMBERS = "filter_members";


    /**
     * Outcome codes: success is 1, empty is 0 and default is -1. The negative default lies outside
     * both real outcomes, so it can be told apart from them.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_EMPTY = 0;
    public static final int RESULT_DEFAULT = -1;

    public static final String YOU = "You";

    //************************  Api Params Key *************


    public static final String API_TOTAL_COUNT = "total_count";
    /**
     * JSON field names as the server spells them. They must match exactly, including case and
     * underscores, or the field is not found.
     */
    public static final String API_COUNT = "count";
    public static final String API_RESULT = "results";
    public static final String API_ID = "id";
    public static final String API_DATA = "data";
    public static final String API_ACTION = "action";

    public static final String API_ORIGIN = "origin";
    public static final String API_SITES = "sites";
    public static final String API_MOBILE_NUMBER = "mobile_number";
    public static final String API_STATUS_CODE = "status_code";
    public static final String API_URL = "url";
    public static final String API_RECIPIENT_ID = "recipient_id";
    public static final String API_TO_USER = "to_user";
    public static final String API_NEXT = "next";
    public static final String API_RECIPIENT = "recipient";
    public static final String API_SENDER = "sender";
    public static final String API_JID = "jid";
    public static final String API_NAME = "name";
    public static final String API_CREATED_BY = "created_by";
    public static final String API_IS_OWNER = "is_owner";
    public static final String API_DESCRIPTION = "description";
    public static final String API_JOINED = "joined";
    public static final String API_IMAGE = "image";
    public static final String API_THUMBNAIL_IMAGE = "thumbnail_image";
    public static final String API_TYPE = "type";
    public static final String API_PERMISSION = "permission";
    public static final String API_USERNAME = "username";
    public static final String API_TOPIC = "topic";
    public static final String API_AVATAR = "avatar";
    public static final String API_MESSAGE = "message";
    public static final String API_MESSAGE_ID = "message_id";
    public static final String API_PIN_NEW_MESSAGES = "pin_new_messages";
    public static final String API_IS_USER = "is_user";
    public static final String API_ROLE = "role";
    public static final String API_LINK = "link";
    public static final String API_CONNECTED = "connected";
    public static final String API_BLOCKED_BY = "blocked_by";
    public static final String API_GROUPUSERS = "groupusers";
    public static final String API_GROUPUSERS_COUNT = "groupusers_count";
    public static final String API_GROUPADMINS_COUNT = "groupadmins_count";
    public static final String API_GROUP = "group";
    public static final String API_SENDER_ID = "sender_id";
    public static final String API_SECOND_LAST_LOGIN = "second_last_login";

    public static final String API_POST_MESSAGES = "post_messages";
    public static final String API_CIRCLE_PRIVACY_CHANGE = "circle_privacy_change";
    public static final String API_CIRCLE_TYPE = "circle_type";
    public static final String API_CIRCLE_NAME = "circle_name";
    public static final String API_DELETE_MESSAGES = "delete_messages";
    public static final String API_MHL = "mhl";
    public static final String API_BARE_PEER = "bare_peer";
    public static final String API_XML = "xml";
    public static final String API_PIN_MESSAGE_ID = "pin_message_id";
    public static final String API_USER_JOIN_PERMISSIONS = "user_join_permissions";

    public static final String API_MUTE = "mute";
    public static final String API_MUTE_TIME = "mute_time";
    public static final String API_BAN_USERS = "ban_users";
    public static final String API_USER_IDS = "user_ids";
    public static final String API_BACKUP_CIRCLE = "backup_circle";


    // circle details params
    public static final String API_IS_ADMIN = "is_admin";
    public static final String API_IS_MODERATOR = "is_moderator";
    public static final String API_IS_DEFAULT_ADMIN = "is_default_admin";
    public static final String API_INVITE_USERS_VIA_LINK = "invite_users_via_link";
    public static final String API_CIRCLE_MODERATION = "circle_moderation";
    public static final String API_ADD_DELETE_MODERATOR = "add_delete_moderator";
    public static final String API_ADD_DELETE_OTHER_ADMINS = "add_delete_other_admins";
    /**
     * Counted in bytes this is 10^8, about 95.4 MiB (100000000 / 1048576). FILE_SIZE_100MB below
     * uses a different unit and a different number.
     */
    public final static int MAX_FILE_UPLOAD_SIZE = 100000000; // This equals to around 100mb
    public static final String API_CHANGE_CIRCLE_INFO = "change_circle_info";
    public static final String API_LEAVE = "leave";
    // On archive admin
    public static final String API_ARCHIVE_ADMIN = "archive_admin";
    public static final String API_ARCHIVE_MODERATOR = "archive_moderator";

    // Create Sub Circle
    public static final String API_LEVEL = "level";
    public static final String API_ROOM_ID = "room_id";
    public static final String API_CREATE_SUB_CIRCLES = "create_sub_circles";

    public static final String API_DELETE_SUB_CIRCLES = "delete_sub_circles";
    public static final String API_HIERARCHY = "hierarchy";
    public static final String API_GENSIS_CIRCLE_ID = "gensis_circle_id";
    /**
     * Unlike most keys here, this value is camelCase rather than snake_case, so it has to be kept
     * exactly as written.
     */
    public static final String API_PARENTID = "parentId";
    public static final String API_SUB_CIRCLES = "sub_circles";
    public static final String API_SHUFFLE_CIRCLES = "shuffle_circles";
    public static final String API_MAX_LEVEL = "max_level";
    public static final String API_PARENT_CIRCLE_NAMES = "parent_circle_names";

    // Change Superadmin
    public static final String API_ADD_DELETE_USER = "add_delete_user";
    public static final String API_CHANGE_SUPERADMIN = "change_superadmin";
    public static final String API_PRIVACY = "privacy";

    public static final String API_SUBCIRCLE_COUNT = "subcircle_count";

    public static final String API_PIN_MESSAGE_TEXT = "pin_message_text";

    public static final String API_USER_ID = "user_id";

    public static final String API_USER_EXIT = "user_exit";

    public static final String API_ASSIGN_MODERATOR_IN_SUB_CIRCLES = "assign_moderator_in_sub_circles";

    public static final String API_USER_PROFILE = "user_profile";

    public static final String API_USER_PIC = "user_pic";



    /**
     * Ends with an open parenthesis, so it is only a prefix: the text that follows must supply the
     * count and the closing ")".
     */
    public static final String T_MEMBERS = "Members(";
    /**
     * Holds an opening HTML font tag with a hex colour, followed by " & ". Any text appended after
     * it falls inside that tag until a closing tag is added.
     */
    public static final String T_FONT_COLOR = "<font color='#00547F'> & ";
    public static final String T_SELECT_SUB_SUB_TOPIC = "Select Sub-Sub-Topic";
    public static final String T_SELECT_SUB_TOPIC = "Select Sub-Topic";

    public static final String MESSAGE_ACTION_LIKE_TAG = "like";
    public static final String MESSAGE_ACTION_REPLY_TAG = "reply";
    public static final String MESSAGE_ACTION_DISLIKE_TAG = "dislike";
    public static final String MESSAGE_ACTION_FORWARD_TAG = "forward";

    public static final String VIEW_FEED_DELETE_POST = "delete";
    public static final String VIEW_FEED_HIDE = "hide";
    public static final String VIEW_FEED_BLOCK_USER = "blockUser";
    public static final String VIEW_FEED_REPORT_ABUSE = "reportAbuse";
    /**
     * VIEW_FEED_LIKE and MESSAGE_ACTION_LIKE_TAG both hold "like", and the two dislike constants
     * both hold "dislike", so the value alone does not show which set it came from.
     */
    public static final String VIEW_FEED_LIKE = "like";
    public static final String VIEW_FEED_DISLIKE = "dislike";
    public static final String VIEW_FEED_NEUTRAL = "neutral";

    // Interests
    public static final String SPORTS = "sports";
    public static final String SKILLS = "skills";
    public static final String INTERESTS = "interests";
    public static final String ABOUT_ME = "about_me";
    public static final String POLITICAL_INTERESTS = "PoliticalInterests";


    public static final String REFERAL_CODE = "REFERAL_CODE";
    public static final String RECEIVED_REFERAL_CODE = "RECEIVED_REFERAL_CODE";
    public static final String REFERAL_LINK = "REFERAL_LINK";

    // for profile counter
    public static final String CONTACTS_COUNT = "Contacts_count";
    public static final String CONNECTIONS_COUNT = "Connections_count";
    public static final String NOTIFICATIONS_COUNT = "Notifications_count";

    // for feed counter
    public static final String FEED_COUNT = "feed_count";

    public static final String USER_ID_FOR_DEVICEINFO = "userId_device_info";

    public static final String NEW_MESSAGE = "NEW_MESSAGE";

    /**
     * Ends with a slash, and NOTIFICATION_INITIAL_URL_2 below starts with one. A full address is
     * assembled from these pieces together with whatever is joined between them.
     */
    public static final String NOTIFICATION_INITIAL_URL_1 = "https://go.chatapp.example/a/";

    /**
     * Private, so only code inside this class can read it; its text equals
     * VIEW_FEEDS_INITIAL_URL_2.
     */
    private static final String INITIAL_FEED_URL = "/api/v1/feed/";
    public static final String NOTIFICATION_INITIAL_URL_2 = "/api/v1/notify/";
    public static final String FEED_PAGINATION_URL = "feedPaginationUrl";
    public static final String SEARCH_PAGINATION_URL = "searchPaginationUrl";
    public static final String NOTIFICATIONS_PAGINATION_URL = "notificationsPaginationUrl";

    /**
     * These feed and search URL pieces are public static but not final. Any code can reassign them
     * at runtime, and every later reader sees the new text.
     */
    public static String VIEW_FEEDS_INITIAL_URL_1 = "https://go.chatapp.example/a/";
    public static String VIEW_FEEDS_INITIAL_URL_2 = "/api/v1/feed/";

    public static String SEARCH_CONNECTIONS_INITIAL_URL_1 = "https://go.chatapp.example/a/";

    /**
     * A bare comma with no space, unlike SEPARATOR_COMMASPACE below. Splitting "a,b" on it gives
     * "a" and "b", but splitting "a, b" leaves a leading space on " b".
     */
    public static final String SEPARATOR_MESSAGE = ",";

    public static final String GIF = "GIF";

    public static final String INDIVUAL_USER = "individualuser";
    public static final String REFERRAL_USER = "referraluser";
    public static final String INVITE_USER = "inviteuser";
    public static final String FROM_LOGIN = "FROM_LOGIN_NEW";
    public static final String INVITE_CIRCLE = "INVITE_CIRCLE";

    public static final String POST_TYPE = "postType";
    public static final String CHAT_PROFILE_UPLOAD = "CHAT_PROFILE_UPLOAD";
    public static final String CHAT_IMAGE_UPLOAD = "CHAT_IMAGE_UPLOAD";
    public static final String CHAT_LOG_UPLOAD = "CHAT_LOG_UPLOAD";
    public static final String CHAT_VIDEO_UPLOAD = "CHAT_VIDEO_UPLOAD";
    public static final String CHAT_AUDIO_UPLOAD = "CHAT_AUDIO_UPLOAD";
    public static final String CHAT_DOCS_UPLOAD = "CHAT_DOCS_UPLOAD";
    public static final String CIRCLE_PROFILE = "CIRCLE_PROFILE";
    public static final String STORE_ME_DATA = "MyData";

    // Card messages
    public static final String CARD_MESSAGE = "cardMessages";
    public static final String TEMP_LOG = "FileCreateDeleteLog";

    // Input Stream of Image
    public static final String FULL_BITMAP_STRING = "fullbitmapString";
    public static final String CROPPED_BITMAP_STRING = "croppedbitmapString";
    public static final String IS_IMAGE_EDITED = "isImageEdited";
    public static final String DOWNLOADPATH = "downloadPath";
    /**
     * Includes the leading dot, so it is appended directly to a base name: "IMG_1" + JPG_EXTENSION
     * gives "IMG_1.jpg".
     */
    public static final String JPG_EXTENSION = ".jpg";

    /// Rotation Degrees
    public static final int DEGREE90 = 6;
    /**
     * These rotation values, 6, 3 and 8 (with DEGREE90 just above), are codes, not angles. The
     * number of degrees in each field name is not the number the field holds, so they must not be
     * used in angle arithmetic.
     */
    public static final int DEGREE180 = 3;
    public static final int DEGREE270 = 8;


    public static final String PRIVACY_SETTINGS = "Privacy_Settings";
    public static final String FEED_PRIVACY_SETTINGS = "feedPrivacySettings";
    public static final String STATE = "state";

    public static final String COUNTRY = "country";
    public static final String CITY = "city";
    public static final String EDUCATION = "education";
    public static final String PROFESSION = "profession";
    public static final String DOB = "dateOfBirth";
    public static final String ZIPCODE = "zipcode";
    public static final String MY_CIRCLE = "MY_CIRCLE";

    /**
     * By value the order is NORMAL 1, REFERRAL 2, INVITE 3, which differs from the order the
     * fields are declared in, so go by the value.
     */
    public static final int NORMAL = 1;
    public static final int INVITE = 3;
    public static final int REFERRAL = 2;
    /**
     * Holds the same text, "connected", as API_CONNECTED above.
     */
    public static final String CONNECTION = "connected";
    public static final String CONNECTION_STATUS = "_Connection_Status_";
    public static final String ONLINE = "Online";
    public static final String OFFLINE = "Offline";

    public static final String CHAT_SERVER_SERVICE_NAME = "msg.chat-server.example";
    /**
     * Ends with a dot, so prefixing it to the server name gives
     * "conference.msg.chat-server.example".
     */
    public static final String CHAT_ROOM_SERVICE_NAME = "conference.";
    public static final String DEFAULT_REALM_FILE_NAME = "chatapp.realm";
    /**
     * DATABASE_VERSION is a key name, a string, and is separate from the numeric DB_SCHEMA_VERSION
     * near the top of the class.
     */
    public static final String DATABASE_VERSION = "DATABASE_VERSION";
    /**
     * A JID has the form local@domain, so the text before this '@' is the local part and the text
     * after it is the domain; indexOf on it splits a JID in two.
     */
    public static final String SYMBOL_COMPARE_JID = "@";
    public static final String MY_HIERARCHY_CIRCLE = "MY_HIERARCHY_CIRCLE";

    public static final String INFORMATION = "Note";
    public static final String DOCUMENT = "Document";
    public static final String AUDIO = "Audio";
    public static final String IMAGE = "Image";
    public static final String VIDEO = "Video";
    public static final String PHOTO = "Photo";

    public static final String IS_FIRST_TIME = "isFirstTime";

    /**
     * Ends part-way through a name at "IMG_", so a full path needs a name part and an extension
     * appended; for example, adding "123" and JPG_EXTENSION gives
     * "0/Pictures/Chatapp_Image/IMG_123.jpg".
     */
    public static final String CHAT_CAMERA_TEMP_PATH = "0/Pictures/Chatapp_Image/IMG_";

    // To Distnguish the post for audio, photo or document
    public static final String IMAGE_ICON_UNICODE = "\uD83D\uDCF8";
    /**
     * Each icon string, including IMAGE_ICON_UNICODE above, is one code point written as a UTF-16
     * surrogate pair. Its length() is therefore 2 while codePointCount is 1, and cutting it at
     * index 1 leaves half a character.
     */
    public static final String AUDIO_ICON_UNICODE = "\uD83C\uDFA7";
    public static final String VIDEO_ICON_UNICODE = "\uD83C\uDFA5";
    public static final String CONTACT_ICON_UNICODE = "\uD83D\uDCDE";
    public static final String DOCUMENT_ICON_UNICODE = "\uD83D\uDCC4";

    public static final String FROM_ADD_BROADCAST_MEMBER = "FROM_ADD_BROADCAST_MEMBER";
    public static final String FROM_CONNECTION_CONTACT = "FROM_CONNECTION_CONTACT";
    public static final String FROM_ADD_GROUP_MEMBER = "FROM_ADD_GROUP_MEMBER";
    public static final String FROM_AAPOON_USER = "FROM_AAPOON_USER";
    public static final String LOGINID = "LoginJob";
    public static final String LOGIN_STATUS = "login_status";
    public static final String CONTACT = "Contact";
    public static final String CONTACT_UID = "CONTACT_UID";
    public static final String OK = "Ok";
    public static final String ALERT = "Alert";
    public static final String HIERARCHY_CIRLCE_RESPONSE = "Hierarchy Transferred";
    public static final String HIERARCHY_CIRLCE_DELETE_RESPONSE = "Hierarchy Deleted";
    public static final String SYNC_CONTACT_FOR_INVITE = "SYNC_CONTACT_FOR_INVITE";
    public static final String ADDRESSLINE1 = "addressline1";
    public static final String ADDRESSLINE2 = "addressline2";

    public static final String COINS = "coins";
    public static final String IS_ACCOUNT_DETAILS_UPDATED = "isAccountDetailsUpdated";

    /**
     * Privacy levels are the strings "1" and "2", not ints. equals between the Integer 1 and the
     * String "1" is always false, so convert the value before comparing.
     */
    public static final String PUBLIC = "1";
    public static final String PRIVATE = "2";
    public static final String IS_KYC_COMPLETE_CARD_DISMISSED =  "isCardDismissed" ;
    public static final String IS_KYC_MESSAGE = "isKYCMessage";

    public static final String IS_CALENDAR_CONFIGURED = "isCalendarConfigured" ;
    public static final String IS_IMAP_CONFIGURED = "isImapConfigured" ;
    public static final String T_OTHER = "OTHER";
    /**
     * Two characters, a comma then a space. Joining "a" and "b" with it gives "a, b", whereas
     * SEPARATOR_MESSAGE would give "a,b".
     */
    public static final String SEPARATOR_COMMASPACE = ", ";

    /**
     * HTTP status 200 (OK) only; other success codes such as 201 are not equal to it.
     */
    public static final int STATUS_CODE_200 = 200;

    public static final String COMMENT_COUNT = "Comment_Count";
    public static final String FEED_POSITION = "Feed_Position";
    public static final String IS_PAGINATION_PROCESSING = "isPaginationProcessing";
    public static final String IS_SEARCH_PAGINATION_PROCESSING = "isSearchPaginationProcessing";

    // Logs file

    public static final String CONTACT_SYNC_LOG_FILE_NAME = "ContactSyncLog";
    public static final String COUNTRY_CODE = "countryCode";

    /**
     * Equals 100 * MB_1 + 1, that is 102400 + 1, so it is one unit larger than 100 multiples of
     * MB_1, and this limit is a different number and unit from MAX_FILE_UPLOAD_SIZE.
     */
    public static final int FILE_SIZE_100MB = 102401;
    public static final int MB_1 = 1024;

    public static final String SHOULD_REFRESH_DATA = "shouldRefreshData";

    public static final String IS_COMMENT_POSTED_ID = "posted_commented_id";
    public static final String IS_POST_COMMENT_UPDATED = "isPostCommented";
    public static final String IS_POST_EDITED = "isPostEdited";

    public static final String I_AM_LOOKING_FOR = "iam_looking_for";

    public static final String APP_NAME = "chatapp";

    public static final String  CALDAV_SETTINGS = "calendar_setiings" ;
    public static final String EMAIL_SETTINGS = "email_setiings";
    public static final String DOMAIN = "domain";

    public static final String SHARE_TITLE = "Share";

    public static final String IS_POST_CALLED = "isPostCalled";
    public static final String IS_SHARED_CALLED = "isSharedCalled";

    public static final String COUNTRY_NAME_CODE = "name_code";

    public static final String CAMERA = "Camera";

    public static final String PROFILE_NETWORKS_COUNT = "profile_network_count";

    public static final  String IS_BUISNESS_USER="IS_BUISNESS_USER";

    public static final String DISCOVER_RESPONSE = "discover_response";

    public static final String IS_DB_MAINTENANCE_ON = "IS_DB_MAINTENANCE_ON";

    public static final  String IS_NOTIFICATION_READ_CALLED = "isNotificationReadCalled";

    public static final String IS_MIGRATOIN_RUNNING = "IS_MIGRATOIN_RUNNING";

    public static final String IS_CONTACTS_READ_PERMISSION_GRANTED = "isContactsReadPermissionGranted";
    public static final String IS_CONTACTS_SYNC_DISABLED_BY_USER = "isContactsSyncDisabled";
    public static final String IS_CONTACTS_SYNC_ENABLED = "isContactsSyncEnabled";
    public static final String SHOULD_ASK_PERMISSION_RATIONALLY = "shouldAskRationally";
    public static final String IGNORE_BATTERY_OPTIMIZATIONS = "IGNORE_BATTERY_OPTIMIZATIONS";
    /**
     * The same text as the platform broadcast action ConnectivityManager.CONNECTIVITY_ACTION,
     * which is matched by exact string.
     */
    public static final String INTENT_ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    public static final String IS_FROM_UPDATE_PHONE = "updatePhone";
    public static final String FINISH_ACTIVITY_ON_SAVE = "finishActivityOnSaveCompleted";
    public static final String KEY_CALLER_IDENTIFIER = "callerIdentifier";
    public static final String ME_PROFILE_ID = "meProfileId";
    public static final String NAME = "name";
    public static final String UID = "uId";
    public static final String FACIAL_ATTEMPTS = "attempts";
    /**
     * A limit of 25, stored under the key text "attempts" in FACIAL_ATTEMPTS above.
     */
    public static final int NO_OF_ATTEMPTS = 25;
    public static final String SECOND_LAST_LOGIN = "SECOND_LAST_LOGIN";

    public static final String ROLE_ADMIN = "ADMIN";
    public static final String ROLE_NORMAL = "NORMAL";
    /**
     * ROLE_ADMIN and ROLE_NORMAL hold "ADMIN" and "NORMAL", but ROLE_OWNER holds "ROLE_OWNER",
     * prefix included, so always match on the value, not on a pattern in the name.
     */
    public static final String ROLE_OWNER = "ROLE_OWNER";

    public static final String TOTAL_ROSTER_FINISH_SIZE = "TOTAL_ROSTER_FINISH_SIZE";
    public static final String TOTAL_ROSTER_SIZE = "TOTAL_ROSTER_SIZE";

    /**
     * Length limits of 500 for text and 160 for captions; a 200-character caption is over its own
     * limit while still well under the 500 allowed for other text.
     */
    public static final int READ_MORE_TEXTVIEW_SIZE = 500;
    public static final int READ_MORE_TEXTVIEW_SIZE_CAPTION = 160;

    /**
     * Multiply seconds by this to get milliseconds, for example 30 * SEC = 30000 =
     * CONNECTION_TIMEOUT.
     */
    public static final int SEC = 1000;

    /**
     * Private and empty, so no instance can be created from outside this class.
     */
    private Constant() {

    }

    /**
     * Parses a date string in the local date format; returns null if it cannot be parsed.
     */
    public static Date getLocalDate(String serverDate, Context context) {
        // Starts as null so that the return below yields null when parsing fails. The text must
        // begin with the pattern yyyy-MM-dd'T'HH:mm:ss. DateFormat.parse(String) may ignore
        // trailing text, and the default lenient mode rolls out-of-range fields over, so month 13
        // becomes January of the following year. No time zone is set on the formatter in this
        // class, so the text is read in the device's default zone.
        Date parcedDate = null;
        try {
            // SimpleDateFormat keeps parse state inside the instance and is not thread-safe, so
            // the one shared formatter is locked while it parses. Any other code using
            // LOCAL_DATE_FORMAT must lock the same object, or concurrent parses can return wrong
            // dates.
            synchronized (LOCAL_DATE_FORMAT) {
                parcedDate = LOCAL_DATE_FORMAT.parse(serverDate);
            }
            // Calendar.getInstance uses the default zone and locale; the parsed instant is copied
            // into it so it can be adjusted before returning.
            Calendar cal = Calendar.getInstance();
            cal.setTime(parcedDate);
            // Adding 0 minutes leaves the instant unchanged, so the returned Date equals the
            // parsed one; a non-zero amount here would shift every result by that many minutes.
            cal.add(Calendar.MINUTE, 0);
            return cal.getTime();
        } catch (Exception e) {
            // Any exception, such as a ParseException for text that does not fit the pattern, is
            // only printed, and execution continues to the return below.
            e.printStackTrace();
        }
        // Reached only after an exception. If the parse itself failed, parcedDate is still null
        // here, which is what the caller receives.
        return parcedDate;
    }
}
