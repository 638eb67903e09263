/*
 * Sets up the app's process-wide state when Android creates it: encrypted and plain preferences,
 * the Realm database, the user's phone-based name and XMPP login id, eight job queues built on
 * demand, the XMPP service start and StrictMode policies. Static fields hold the single instance,
 * the job managers and the listener lists, so any class can reach them without a reference.
 * Instance fields hold the live XMPP connection and its Smack managers, which other code sets
 * through the setters. Registered managers are found by interface type, told of initialisation at
 * startup and told of closing when the service is destroyed.
 */
package go.socialchains.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatDelegate;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sjl.foreground.Foreground;

import go.socialchains.app.cache.AmazonS3Cache;
import go.socialchains.app.cache.FeedsCache;
import go.socialchains.app.cache.ServiceAvailabilityRepository;
import go.socialchains.app.cache.UserProfileManager;
import go.socialchains.app.chat.activity.ExceptionHandlerActivity;
import go.socialchains.app.chat.db.MyRealmMigration;
import go.socialchains.app.chat.jobs.GetAllGroupsJob;
import go.socialchains.app.chat.jobs.MyGcmJobService;
import go.socialchains.app.chat.jobs.MyJobService;
import go.socialchains.app.chat.server.BaseManagerInterface;
import go.socialchains.app.chat.server.CustomJobNetworkUtils;
import go.socialchains.app.chat.server.InternetConnection;
import go.socialchains.app.chat.server.NetworkManager;
import go.socialchains.app.chat.server.OnCloseListener;
import go.socialchains.app.chat.server.OnInitializedListener;
import go.socialchains.app.chat.server.OnlineUserStatusListener;
import go.socialchains.app.firebase.FirebaseTokenUpdater;
import go.socialchains.app.helper.Constant;
import go.socialchains.app.helper.MyXmppService;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smackx.httpfileupload.HttpFileUploadManager;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

/**
 * onCreate must assign mInstance before anything calls getInstance or getContext, because job
 * configuration and the crash handler pass getInstance() to Android APIs.
 */
public class SocialChainApp extends Application {

    /**
     * Built as countryCode followed by phoneNo, so "12" and "345" give "12345"; it stays empty
     * until onCreate runs.
     */
    private static String userName = "";
    /**
     * Null until onCreate assigns it; bindRequiredData and funHandleChatFunctionality dereference
     * it without checking.
     */
    public static SecurePrefsManager securePrefsManager;
    /**
     * Shared by every caller and not synchronized; add and remove go by equals, so adding the same
     * listener twice needs two removals.
     */
    private static List<InternetConnection> internetConnectionlist = new ArrayList<>();
    private static List<OnlineUserStatusListener> onlineUserStatusListeners = new ArrayList<>();

    public static void addOnlineMemberListeners(OnlineUserStatusListener onlineUserStatusListener) {
        onlineUserStatusListeners.add(onlineUserStatusListener);
    }

    public static void removeOnlineMemberListeners(OnlineUserStatusListener onlineUserStatusListener) {
        onlineUserStatusListeners.remove(onlineUserStatusListener);
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        SocialChainApp.userName = userName;
    }

    /**
     * One queue per kind of work; each stays null until its getter asks configureJobManager to
     * build it with that queue's type number.
     */
    private static JobManager loginJobManager, mainJobManager, rosterJobManager, mediaJobManager,
            miscJobManager, receiptJobManager, mediaUploadJobManager, joinRoomJobManager;
    private static SocialChainApp mInstance;
    private Foreground foreground;
    private static int realmLogSkipCount = 0;
    private String receiverId = "";
    private AbstractXMPPConnection connection;
    private ChatManager chatManager;
    private HttpFileUploadManager httpFileUploadManager;
    private MultiUserChatManager mucManager;
    private ReconnectionManager reconnectionManager;
    private boolean closed = false;
    /**
     * Holds the objects added through addManager; getManagers filters them by interface.
     */
    private final ArrayList<Object> registeredManagers = new ArrayList<>();
    /**
     * A type's collection is built on its first lookup and reused after that, so it reflects
     * registeredManagers as they stood at that moment.
     */
    private Map<Class<? extends BaseManagerInterface>, Collection<? extends BaseManagerInterface>> managerInterfaces = new HashMap<>();
    /**
     * Installs an empty VmPolicy, which removes any checks set earlier; onCreate replaces it again
     * on Android P and above.
     */
    public SocialChainApp() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    /**
     * Locks the class; before onCreate it returns a new object that is not stored, so each such
     * call gets a different, unattached instance.
     */
    public synchronized static SocialChainApp getInstance() {
        return mInstance != null ? mInstance : new SocialChainApp();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return mInstance;
    }

    /**
     * Writes ANDROID_ID under "device_id" in both the secure and the plain store; a null or empty
     * id leaves both stores unchanged.
     */
    public void saveDeviceId(Context context) {
        String android_id = Settings.Secure.getString(context.
                getContentResolver(), Settings.Secure.ANDROID_ID);

        if (android_id != null && !android_id.isEmpty()) {
            securePrefsManager.saveString("device_id", android_id);
            PreferenceManager.setString("device_id", android_id);
        }
    }

    /**
     * Removes the first four characters only when the token starts with "JWT", so "JWT abc"
     * becomes "abc" and "abc" comes back unchanged.
     */
    public String getValidToken() {
        String token = PreferenceManager.getString("token");
        // drop the "JWT " prefix
        if (token.startsWith("JWT")) {
            token = token.substring(4);
        }
        return token;
    }

    /**
     * Builds seven of the eight queues; the media upload queue is only built on the first call to
     * getMediaUploadJobManager.
     */
    private static void inItManagers() {
        try {
            getLoginJobManager();
            getMainJobManager();
            getJoinRoomJobManager();
            getMediaJobManager();
            getMiscJobManager();
            getRosterJobManager();
            getReceiptJobManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These getters share the class lock, so two threads cannot build the same queue twice; if
     * building fails, the field stays null, null is returned, and the next call tries again.
     */
    public synchronized static JobManager getMiscJobManager() {
        if (miscJobManager == null) {
            configureJobManager(4);
        }
        return miscJobManager;
    }

    public synchronized static JobManager getLoginJobManager() {
        try {
            if (loginJobManager == null) {
                configureJobManager(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginJobManager;
    }

    public synchronized static JobManager getMainJobManager() {
        if (mainJobManager == null) {
            configureJobManager(0);
        }
        return mainJobManager;
    }

    public synchronized static JobManager getJoinRoomJobManager() {
        try {
            if (joinRoomJobManager == null) {
                configureJobManager(7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return joinRoomJobManager;
    }
    public synchronized static JobManager getMediaJobManager() {
        try {
            if (mediaJobManager == null) {
                configureJobManager(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaJobManager;
    }

    public synchronized static JobManager getRosterJobManager() {
        try {
            if (rosterJobManager == null) {
                configureJobManager(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rosterJobManager;
    }

    public synchronized static JobManager getMediaUploadJobManager() {
        try {
            if (mediaUploadJobManager == null) {
                configureJobManager(6);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaUploadJobManager;
    }

    public synchronized static JobManager getReceiptJobManager() {
        try {
            if (receiptJobManager == null) {
                configureJobManager(5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return receiptJobManager;
    }

    /**
     * Creates one JobManager and stores it in the field that matches jobManagerType; any number
     * other than 0 to 7 builds nothing and leaves every field unchanged.
     */
    private static void configureJobManager(int jobManagerType) {
        try {
            // Consumer threads that have no work stay alive for 120 seconds before they exit.
            Configuration.Builder builder = new Configuration.Builder(getInstance())
                    .consumerKeepAlive(120);

            // Lollipop and later use the framework job scheduler through MyJobService; older
            // devices get the GCM scheduler only when Play services reports SUCCESS, and otherwise
            // no scheduler is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.scheduler(FrameworkJobSchedulerService.createSchedulerFor(
                        getInstance(), MyJobService.class), true);
            } else {

                int result = GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(getInstance());
                if (result == ConnectionResult.SUCCESS) {
                    builder.scheduler(GcmJobSchedulerService.createSchedulerFor(
                            getInstance(), MyGcmJobService.class), true);
                }
            }

            // Every case uses a minimum of 0 consumers, so a queue keeps no threads while it is
            // idle; the maximum caps how many jobs of that queue run at once.
            switch (jobManagerType) {
                case 3:

                    // The login queue allows a single consumer, so its jobs run one after another.
                    builder.id("3");
                    builder.minConsumerCount(0)
                            .maxConsumerCount(1);
                    loginJobManager = new JobManager(builder.build());
                    break;
                case 0:

                    // The main queue, receipt queue, media upload queue and join-room queue check
                    // network state through CustomJobNetworkUtils; the other queues use the
                    // library's default.
                    builder.id("0")
                            .minConsumerCount(0)
                            .maxConsumerCount(8)
                            .networkUtil(CustomJobNetworkUtils.getInstance());
                    mainJobManager = new JobManager(builder.build());
                    break;
                case 2:

                    builder.id("2");
                    builder.minConsumerCount(0).maxConsumerCount(3);
                    rosterJobManager = new JobManager(builder.build());
                    break;
                case 1:

                    builder.id("1");
                    builder.minConsumerCount(0).maxConsumerCount(5);
                    mediaJobManager = new JobManager(builder.build());
                    break;
                case 4:
                    try {
                        builder.id("4");
                        builder.minConsumerCount(0).maxConsumerCount(8);
                        miscJobManager = new JobManager(builder.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    // Receipts also run on one consumer, one at a time.
                    builder.id("5");
                    builder.minConsumerCount(0).maxConsumerCount(1)
                            .networkUtil(CustomJobNetworkUtils.getInstance())
                    ;
                    receiptJobManager = new JobManager(builder.build());
                    break;
                case 6:
                    builder.id("6");
                    builder.minConsumerCount(0).maxConsumerCount(5)
                            .networkUtil(CustomJobNetworkUtils.getInstance());
                    mediaUploadJobManager = new JobManager(builder.build());
                    break;
                case 7:
                    builder.id("7");
                    builder.minConsumerCount(0).maxConsumerCount(2)
                            .networkUtil(CustomJobNetworkUtils.getInstance());
                    joinRoomJobManager = new JobManager(builder.build());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addInternetConnection(InternetConnection internetConnection) {
        internetConnectionlist.add(internetConnection);
    }

    public static void removeInternetConnection(InternetConnection internetConnection) {
        internetConnectionlist.remove(internetConnection);
    }

    /**
     * Reads the plain store only; onCreate fills this key with the user name when it is empty.
     */
    public static String getMyOriginalJid() {
        return PreferenceManager.getString("XMPP_LOGIN_JID");
    }

    /**
     * Only stored and returned here; other code decides how it is used.
     */
    public static int getRealmLogSkipCount() {
        return realmLogSkipCount;
    }

    public static void setRealmLogSkipCount(int realmLogSkipCount) {
        SocialChainApp.realmLogSkipCount = realmLogSkipCount;
    }

    /**
     * A user counts as logged in if either store holds "true"; a null value makes equals throw,
     * and the catch then skips every later step.
     */
    public static void bindRequiredData() {
        try {
            if (securePrefsManager.getString("isUserLoggedIn").equals("true")
                    || PreferenceManager.getString("isUserLoggedIn").equals("true")) {
                UserProfileManager.Companion.getInstance().getUserProfile();
                AmazonS3Cache.getInstance().getFeedsImageS3Details();
                AmazonS3Cache.getInstance().getFeedsVideoS3Details();

                //To check Crashlytics Report
                FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
                // Tags crash reports with the stored phone number so they can be grouped per user.
                instance.setUserId(PreferenceManager.getString("phoneNo"));
                FirebaseTokenUpdater.getInstance().sendToken();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands out the live shared list, not a copy, so changes callers make reach every other user
     * of it.
     */
    public List<OnlineUserStatusListener> getOnlineUserStatusListeners() {
        return onlineUserStatusListeners != null ? onlineUserStatusListeners : Collections.emptyList();
    }

    /**
     * On any uncaught exception, opens ExceptionHandlerActivity with the exception text and stack
     * trace, then kills the process.
     */
    private void setupUncaughtException() {
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            Intent intent = new Intent(getInstance(), ExceptionHandlerActivity.class);
            intent.putExtra("Exception", throwable.toString() + "\n" + Arrays.toString(throwable.getStackTrace()));
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        });
    }

    /**
     * Order matters: the instance and secure store come first, and the plain preferences are
     * created before bindRequiredData reads them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        mInstance = this;
        securePrefsManager = SecurePrefsManager.Companion.getInstance(this);
        initRealm(this);
        FeedsCache.getInstance().setNewFeed(null);
        PreferenceManager.createSharedPreferences(this);
        try {
            // Failures of these two requests are ignored so that startup carries on.
            ServiceAvailabilityRepository.getInstance().getServiceStatus();
            ServiceAvailabilityRepository.getInstance().getTermsAndConditions();
        } catch (Exception ignore) {
        }
        try {
            bindRequiredData();
            // The name is first built from the secure store and saved as the secure login JID if
            // none is stored; it is then rebuilt from the plain store for the plain JID, and
            // finally rebuilt from the secure store again below.
            setUserName(securePrefsManager.getString("countryCode") +
                    securePrefsManager.getString("phoneNo"));

            String myOriginalJid = securePrefsManager.getString("XMPP_LOGIN_JID");

            if (myOriginalJid == null || myOriginalJid.isEmpty()) {
                securePrefsManager.saveString("XMPP_LOGIN_JID", getUserName());
            }

            setUserName(PreferenceManager.getString("countryCode") +
                    PreferenceManager.getString("phoneNo"));
            myOriginalJid = PreferenceManager.getString("XMPP_LOGIN_JID");
            if (myOriginalJid == null || myOriginalJid.isEmpty()) {
                PreferenceManager.setString("XMPP_LOGIN_JID", getUserName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Smack's SmackInitialization and ProviderManager initialise each other: first loaded by two
        // threads at once (a job parsing a stanza, the XMPP connection) they wait on each other for
        // good. They are loaded here, on this one thread, before the job managers and the service start.
        SmackConfiguration.getVersion();
        try {
            // Queues are built before funHandleChatFunctionality, which adds a job to the misc
            // queue.
            inItManagers();
            saveDeviceId(this);
            funHandleChatFunctionality();
            userName = securePrefsManager.getString("countryCode") +
                    securePrefsManager.getString("phoneNo");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs later, when the token request completes; a failed request leaves the stored token
        // unchanged, and a successful one writes it to both stores.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }

            // Get new Instance ID token
            String token = task.getResult().getToken();
            securePrefsManager.saveString("device_token", token);
            PreferenceManager.setString("device_token", token);
        });

        // NetworkManager must be registered before onInitialized, because the first getManagers
        // call caches its result for each type.
        addManagers();

        try {
            // Clears the stored connection status in both stores before the XMPP service starts,
            // so no stale status from an earlier run remains.
            securePrefsManager.saveString("_Connection_Status_", "");

            PreferenceManager.setString("_Connection_Status_", "");

            if (securePrefsManager != null) {
                securePrefsManager.saveString("_Connection_Status_", "");
            }
            // Any exception from starting the service is swallowed, and onInitialized still runs.
            startService(new Intent(this, MyXmppService.class));
        } catch (Exception ignore) {

        }
        onInitialized();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P, logs each use of non-SDK APIs.
            StrictMode.setVmPolicy(
                    new StrictMode.VmPolicy.Builder()
                            .detectNonSdkApiUsage()
                            .penaltyLog()
                            .build()
            );
        }

        // Permits all thread operations, such as disk and network access, on any thread, including
        // the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

    }

    private void funHandleChatFunctionality() {
        try{
            // a changed database version puts the chat store into maintenance mode and reloads the groups
            if (securePrefsManager.isUserLoggedIn() && Constant.DB_SCHEMA_VERSION !=
                    securePrefsManager.getDatabaseVersion()) {
                // The maintenance flag is stored together with the old version; the stored version
                // is then overwritten, so this block runs once per version change.
                securePrefsManager.setDBMaintenanceMode(true, securePrefsManager.getDatabaseVersion());
                securePrefsManager.setDatabaseVersion(12);
                // getMiscJobManager builds the misc queue first if it does not exist yet.
                getMiscJobManager().addJobInBackground(new GetAllGroupsJob());
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Deletes the whole cache directory on Android O and above; deleteQuietly ignores any failure.
     */
    private void clearCashes() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FileUtils.deleteQuietly(getInstance().getCacheDir());
        }
    }

    private void initRealm(Context context) {
        try {
            // Realm.init must run before the configuration is built and used.
            Realm.init(context);
            // MyRealmMigration runs when the stored schema is older than
            // Constant.DB_SCHEMA_VERSION; UI-thread reads and writes are allowed on purpose.
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .schemaVersion(Constant.DB_SCHEMA_VERSION)
                    .name("aapoon.realm")
                    .allowWritesOnUiThread(true)
                    .allowQueriesOnUiThread(true)
                    .migration(new MyRealmMigration())
                    .build();
            Realm.setDefaultConfiguration(config);
            if (Realm.getDefaultConfiguration() != null) {
                // Compacting needs the Realm file to be closed, so it happens at startup before
                // any code opens it.
                Realm.compactRealm(Realm.getDefaultConfiguration());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public AbstractXMPPConnection getConnection() {
        return connection;
    }

    /**
     * The upload manager is refreshed only for a non-null connection; passing null keeps the
     * previous upload manager.
     */
    public void setConnection(AbstractXMPPConnection connection) {
        this.connection = connection;
        if (this.connection != null) {
            httpFileUploadManager = HttpFileUploadManager.getInstanceFor(connection);
        }
    }

    public ChatManager getChatManager() {
        return chatManager;
    }

    public void setChatManager(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    public HttpFileUploadManager getHttpFileUploadInstance() {
        return httpFileUploadManager;
    }

    public List<InternetConnection> getInternetConnectionlist() {
        return internetConnectionlist != null ? internetConnectionlist : new ArrayList<>();
    }


    private void addManager(Object manager) {
        try {
            registeredManagers.add(manager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addManagers() {
        try {
            addManager(NetworkManager.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("unchecked")
    public <T extends BaseManagerInterface> Collection<T> getManagers(Class<T> type) {
        if (closed) {
            return Collections.emptyList();
        }

        // For example, a lookup for OnInitializedListener includes NetworkManager only if that
        // class implements the interface.
        Collection<T> result = (Collection<T>) managerInterfaces.get(type);
        if (result == null) {
            Collection<T> set = new ArrayList<>();
            for (Object obj : registeredManagers) {
                if (type.isInstance(obj)) {
                    set.add((T) obj);
                }
            }

            result = Collections.unmodifiableCollection(set);
            managerInterfaces.put(type, result);
        }

        return result;
    }

    /**
     * Notifies every manager that implements OnCloseListener, then sets closed, so later
     * getManagers calls return an empty list.
     */
    private void onClose() //call during onServiceDestroy
    {
        for (Object manager : registeredManagers) {
            if (manager instanceof OnCloseListener) {
                ((OnCloseListener) manager).onClose();
            }
        }

        closed = true;
    }

    public void onServiceDestroy() {
        onClose();
    }

    /**
     * Calls onInitialized on each registered OnInitializedListener, then tells MyXmppService that
     * the app has become foreground.
     */
    private void onInitialized() {
        for (OnInitializedListener manager : getManagers(OnInitializedListener.class)) {
            manager.onInitialized();
        }

        MyXmppService.getInstance().onBecameForeground();

    }

    public Foreground getForeground() {
        return foreground;
    }

    public void setForeground(Foreground foreground) {
        this.foreground = foreground;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public ReconnectionManager getReconnectionManager() {
        return reconnectionManager;
    }

    public void setReconnectionManager(ReconnectionManager reconnectionManager) {
        this.reconnectionManager = reconnectionManager;
    }

    public synchronized MultiUserChatManager getMUCManager() {
        return mucManager;
    }

    public void setMUCManager(MultiUserChatManager mucManager) {
        this.mucManager = mucManager;
    }

}
