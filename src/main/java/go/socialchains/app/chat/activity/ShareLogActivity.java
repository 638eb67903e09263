/*
 * A support and debug screen for the chat app: it shares or deletes log files on external storage,
 * exports or mails the Realm database, clears stored log records, queues a job that creates test
 * messages, and toggles a logging preference. Each button that touches storage first checks the
 * write-storage permission. If it is missing, the button requests it with its own request code and
 * returns, and onRequestPermissionsResult maps that code back to the button and clicks it again
 * once the permission is granted. The activity opens one Realm instance in onCreate under a random
 * uuid and closes it in onDestroy. Rx upload subscriptions are kept in one CompositeDisposable,
 * which is disposed on back press or destroy.
 */
package go.socialchains.app.chat.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.db.apis.LogApi;
import go.socialchains.app.chat.event.AsyncTaskThread;
import go.socialchains.app.chat.jobs.CreateTestMessageJob;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.DateTimeUtils;
import go.socialchains.app.helper.FileUtils;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.internal.IOException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.json.JSONObject;

/**
 * Every handler is wired once in onCreate, and the views and fields they share live on this one
 * instance.
 */
public class ShareLogActivity extends Activity {

    /**
     * Export names are built from these pieces as FILE_PREFIX + "-" + current date + "-191" +
     * ".realm", giving "examplechat-<date>-191.realm". Two exports on the same day therefore
     * target the same name.
     */
    private static final String REALM_FILE_SUFFIX = ".realm";
    private static final String FILE_PREFIX = "examplechat";
    private static final String FILE_SEPERATOR = "-";
    private static final String TMP_LOG_NOT_EXIST = "Log file doesn't exist";
    /**
     * The secure-preferences key read by setData to set the switch, and rewritten on every toggle.
     */
    private static final String IS_LOG_ON = "IS_LOG_ON";
    private static final String JSON_DATA = "data";
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult switches on them to
     * pick the button to click again.
     */
    private static final int MY_PERMISSION_TO_SHARE_LOG_21 = 21;
    private static final int MY_PERMISSION_TO_DELETE_LOG_22 = 22;
    private static final int MY_PERMISSION_TO_EXPORT_REALM_DATABASE_23 = 23;
    private static final int MY_PERMISSION_TO_DELETE_REALM_DATABASE_24 = 24;
    private static final int MY_PERMISSION_TO_EXPORT_REALM_DATABASE_25 = 25;
    private Switch switchLog;
    /**
     * Holds both steps of the log upload, so disposing it stops their callbacks from touching a
     * finishing activity.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private TextView tvLoginPass;
    /**
     * Stays empty until setData runs. doExportFile and funReScanMediaFile both use it, so setData
     * must run before any export click, as onCreate ensures.
     */
    private String exportRealmPath = "";
    private Button btnDeleteLog, btnExportDatabase, btnDeleteDatabase;
    private Button btnTestMsg, btnExport, btnClear, btnShareLog;
    /**
     * Written by ExportRealmDatabaseTask on its background thread and read in onPostExecute to
     * decide whether to share.
     */
    private File exportRealmFile;
    /**
     * Set by the test dialog's checkbox. As a field it is not reset when a later dialog is shown.
     */
    private boolean isCreateContacts = true;
    /**
     * Filled only when the matching text field is non-empty, so a skipped field keeps the value
     * from an earlier submit, which is 0 the first time.
     */
    private int noOfContacts, noOfMessages;
    /**
     * Tags the activity's Realm instance so the getInstance call in onCreate pairs with the
     * closeInstance call in onDestroy.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_log_activity);

        // securePrefsManager must be set before setData reads it, and initView must run before
        // setData and the click setup because both dereference the buttons.
        securePrefsManager = SecurePrefsManager.Companion.getInstance(this);
        realm = RealmUtils.getInstance(uuid, getClass().getName());
        ChatUtils.setToolbarGlobal(this);
        initView();
        setData();
        funShareLogClick();
        funDeleteLogClick();
        funExportDatabaseClick();
        funDeleteDatabaseClick();
        funTextMsgClick();
        funExportClick();
        funClearClick();

    }

    private void funClearClick() {
        // Needs no permission check because it only touches Realm records, not files.
        btnClear.setOnClickListener(view -> {
            if(realm!=null){
                // Uses the activity's own Realm instance; if onCreate could not obtain one, the
                // click does nothing.
                LogApi.deleteAllLogData(realm);
                Toast.makeText(this, "Database clear successfully", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void funExportClick() {
        btnExport.setOnClickListener(view -> {
            // The permission is checked against the application context. Both read and write are
            // requested under code 25, and the click returns so that the retry comes from
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(SocialChainApp.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(ShareLogActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSION_TO_EXPORT_REALM_DATABASE_25);
                return;
            }
            // The Realm copy runs off the UI thread through AsyncTaskThread, while the progress
            // dialog stays up.
            new ExportRealmDatabaseTask().execute();
        });
    }

    /**
     * Runs the full export in three stages: show progress, write the copy in the background, then
     * dismiss progress and offer the file to share.
     */
    private class ExportRealmDatabaseTask extends AsyncTaskThread<Void, Boolean> {
        @Override
        public void onPreExecute() {
            Utilities.showProgress(ShareLogActivity.this);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            FileUtils.checkDirectoryExist(FILE_PREFIX + "/" + FILE_PREFIX + " RealmDatabase");
            String fileName = FILE_PREFIX + FILE_SEPERATOR + DateTimeUtils.getSimpleCurrentDate() + FILE_SEPERATOR + "191" + REALM_FILE_SUFFIX;
            // The copy goes to the app-specific Pictures directory, not to exportRealmPath.
            exportRealmFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
            // Opens a separate Realm instance under a fresh uuid, because Realm instances are
            // bound to the thread that opened them. The finally block closes it.
            String uuid = UUID.randomUUID().toString();
            Realm realm =null;

            try {
                realm = RealmUtils.getInstance(uuid, getClass().getName());
                // Deletes any earlier file with the same name (the same day's export) so that
                // writeCopyTo gets a fresh target.
                funReScanMediaFile(exportRealmFile);
                deleteExtraBackUpFile(exportRealmFile.getAbsolutePath());
                funWriteDatabaseFile(realm, exportRealmFile);
                funUploadRealmDatabaseToS3(2, exportRealmFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                funDeleteRealmIfException(exportRealmFile);
            } catch (Exception e) {
                e.printStackTrace();
                // Posted to the UI thread because a toast cannot be shown from this background
                // thread.
                runOnUiThread(() -> Toast.makeText(ShareLogActivity.this, getResources().getString(R.string.alert_something_want_wrong), Toast.LENGTH_SHORT).show());
            }finally {
                RealmUtils.closeInstance(realm, uuid, getClass().getName());
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean isExist) {
            Utilities.dismissProgress();
            Intent i = new Intent(Intent.ACTION_SEND);
            if(exportRealmFile!=null) {
                if (exportRealmFile.exists()) {
                    i.setType("application/*");
                    i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + exportRealmFile.getAbsolutePath()));
                    i.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                    i.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                    startActivity(Intent.createChooser(i, "Share File"));
                }
            }
        }
    }

    private void funTextMsgClick() {

        btnTestMsg.setOnClickListener(view -> {
            showTestDialog();
        });
    }

    private void funDeleteDatabaseClick() {
        // Calls the same LogApi delete as the Clear button, on the activity's Realm.
        btnDeleteDatabase.setOnClickListener(view -> {
            if(realm!=null){
                LogApi.deleteAllLogData(realm);
                Toast.makeText(this, "Database log clear successfully", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void funExportDatabaseClick() {
        btnExportDatabase.setOnClickListener(view -> {
            if (ContextCompat.checkSelfPermission(SocialChainApp.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ShareLogActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSION_TO_EXPORT_REALM_DATABASE_23);
                return;
            }
            // Task 1 makes funUploadRealmDatabaseToS3 mail the database file. This runs on the UI
            // thread, unlike the Export button's background task.
            doExportFile(1);
        });

    }

    private void funDeleteLogClick() {

        btnDeleteLog.setOnClickListener(view -> {
            if (ContextCompat.checkSelfPermission(SocialChainApp.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ShareLogActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSION_TO_DELETE_LOG_22);
                return;
            }
            // Builds the log path with explicit separators, in the form <external
            // path>/examplechat/examplechat Log/DatabaseAndStorageLog.txt.
            File file = new File(FileUtils.getExternalFilePath() + File.separator + FILE_PREFIX + File.separator + FILE_PREFIX + " Log" + File.separator + "DatabaseAndStorageLog.txt");
            if (file.exists()) {
                // A toast appears only when the delete succeeds; a failed delete gives no
                // feedback.
                if (file.delete()) {
                    Toast.makeText(this, "Log file delete successfully", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, TMP_LOG_NOT_EXIST, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void funShareLogClick() {

        btnShareLog.setOnClickListener(view -> {
            if (ContextCompat.checkSelfPermission(SocialChainApp.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ShareLogActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSION_TO_SHARE_LOG_21);
                return;
            }
            File file = new File(FileUtils.getExternalFilePath(), FILE_PREFIX + "/" + FILE_PREFIX + " Log" + File.separator + "ContactSyncLog.txt");
            if (file.exists()) {
                // Starts the two-step upload: uploadToS3 and then uploadLogFile, which shows the
                // server's reply.
                uploadToS3(file.getAbsolutePath());
            } else {
                Toast.makeText(this, TMP_LOG_NOT_EXIST, Toast.LENGTH_SHORT).show();
            }
        });
    }

    SecurePrefsManager securePrefsManager;

    private void setData() {

        // The folder that doExportFile writes to and that funReScanMediaFile rescans.
        exportRealmPath = FileUtils.getExternalFilePath() + FILE_PREFIX + "/" + FILE_PREFIX + " RealmDatabase";

        int backgroundColor = ContextCompat.getColor(this, android.R.color.transparent);
        int borderColor = ContextCompat.getColor(this, R.color.newThemeColor);
        // The two delete buttons are drawn outlined on a transparent fill, while the other four
        // are filled with the theme color.
        btnDeleteLog.setBackground(ChatUtils.setBackgoundBorder(3, 10, backgroundColor, borderColor));
        btnDeleteDatabase.setBackground(ChatUtils.setBackgoundBorder(3, 10, backgroundColor, borderColor));
        btnShareLog.setBackground(ChatUtils.setBackgoundBorder(0, 10, borderColor, borderColor));
        btnExportDatabase.setBackground(ChatUtils.setBackgoundBorder(0, 10, borderColor, borderColor));
        btnExport.setBackground(ChatUtils.setBackgoundBorder(0, 10, borderColor, borderColor));
        btnClear.setBackground(ChatUtils.setBackgoundBorder(0, 10, borderColor, borderColor));
        // The switch reflects the stored preference before its listener is attached, so this
        // initial set does not trigger a save.
        switchLog.setChecked(securePrefsManager.getBoolean(IS_LOG_ON));

        // Both test controls are hidden, so the test-message dialog cannot be reached from this
        // screen.
        tvLoginPass.setVisibility(View.GONE);
        btnTestMsg.setVisibility(View.GONE);


        switchLog.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Each toggle is saved at once; no confirm step exists.
            securePrefsManager.saveBoolean(IS_LOG_ON, isChecked);


        });
    }

    private void initView() {
        switchLog = findViewById(R.id.switchLog);
        tvLoginPass = findViewById(R.id.tvLoginPass);
        btnDeleteDatabase =  findViewById(R.id.btnDeleteDatabase);
        btnTestMsg =  findViewById(R.id.btnTestMsg);
        btnDeleteLog =  findViewById(R.id.btnDeleteLog);
        btnClear =  findViewById(R.id.btnClear);
        btnExport =  findViewById(R.id.btnExport);
        btnExportDatabase =  findViewById(R.id.btnExportDatabase);
        btnShareLog =  findViewById(R.id.btnShareLog);
    }


    /**
     * First step of the log upload. A non-empty string result is passed to uploadLogFile, and the
     * progress dialog shown here stays up until that second step finishes.
     */
    private void uploadToS3(String filePath) {
        Utilities.showProgress(this);
        compositeDisposable.add(RxFunction.uploadLogS3RX(filePath).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {
            @Override
            public void onNext(@NonNull String responseData) {
                // A null or empty response ends the flow here with a generic error.
                if (responseData != null && !responseData.isEmpty()) {
                    uploadLogFile(responseData);
                } else {
                    Utilities.dismissProgress();
                    Toast.makeText(ShareLogActivity.this, getResources().getString(R.string.alert_something_want_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Errors only close the progress dialog; the user sees no message.
                Utilities.dismissProgress();
            }

            @Override
            public void onComplete() {
                ChatUtils.printLog("FileCreateDeleteLog", "");
            }
        }));

    }

    /**
     * Second step, given the string returned by the first. Its callbacks are what close the
     * progress dialog started in uploadToS3.
     */
    private void uploadLogFile(String filePath) {
        compositeDisposable.add(RxFunction.uploadLogFileRX(filePath).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeWith(new DisposableObserver<Map<Integer, Object>>() {
                    @Override
                    public void onNext(@NonNull Map<Integer, Object> listMap) {
                        Utilities.dismissProgress();
                        // Takes the first value in the map's iteration order and casts it to
                        // JSONObject. Its "data" string, or a generic error if the key is absent,
                        // is shown in a dialog.
                        JSONObject mainJsonObject = (JSONObject) new ArrayList<>(listMap.values()).get(0);
                        Utilities.customDialogErrorInfo(ShareLogActivity.this, getResources().
                                getString(R.string.alert_title_note),
                                (mainJsonObject).has(JSON_DATA) ?
                                        (mainJsonObject).optString(JSON_DATA) :
                                        getResources().getString(R.string.alert_something_want_wrong));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Utilities.dismissProgress();
                        ChatUtils.printLog("uploadLogFile", "onError  --> " + e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
    }


    /**
     * Deletes an existing file at this path, then rescans exportRealmPath so the media index drops
     * the removed file. It does nothing when no file exists.
     */
    private void funReScanMediaFile(File sourceFile){
        if (sourceFile.exists()) {
            boolean isDeleted = sourceFile.delete();
            if (isDeleted) {
                ChatUtils.printLog("FileCreateDeleteLog", "" + isDeleted);
            }
            FileUtils.reScanMediaDirectory(SocialChainApp.getInstance(), exportRealmPath);
        }
    }
    /**
     * Writes the copy only if the Realm is still open; a null or closed instance leaves no file.
     */
    private void funWriteDatabaseFile(Realm realm, File sourceFile) {
        if (realm != null) {
            if(!realm.isClosed())
            realm.writeCopyTo(sourceFile);
        }
    }
    /**
     * Prepares the export folder and name like the background task, but writes no copy itself. It
     * then hands the task code on to funUploadRealmDatabaseToS3.
     */
    private void doExportFile(int task) {
        FileUtils.checkDirectoryExist(FILE_PREFIX + "/" + FILE_PREFIX + " RealmDatabase");
        String fileName = FILE_PREFIX + FILE_SEPERATOR + DateTimeUtils.getSimpleCurrentDate() + FILE_SEPERATOR + "191" + REALM_FILE_SUFFIX;
        File sourceFile = new File(exportRealmPath,fileName);
        try{
            funReScanMediaFile(sourceFile);
            deleteExtraBackUpFile(sourceFile.getAbsolutePath());
            funUploadRealmDatabaseToS3(task, sourceFile.getAbsolutePath());

        }catch (IOException io){
            io.printStackTrace();
            funDeleteRealmIfException(sourceFile);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cleanup after a failed export. The deletion result is used only for logging.
     */
    private void funDeleteRealmIfException(File sourceFile) {
        boolean isDeleted = false;
        if (sourceFile.exists()) {
            isDeleted = sourceFile.delete();
            if (isDeleted) {
                isDeleted = true;
                ChatUtils.printLog("FileCreateDeleteLog", "" + isDeleted);
            }
        }
    }


    private void funUploadRealmDatabaseToS3(int task, String filePath) {
        // The file acted on is the default Realm configuration's database file; the filePath
        // argument is not read.
        File file = new File(Realm.getDefaultConfiguration().getPath());
        if (file.exists()) {
            // Task 1 mails that file through the support-mail helper. Any other task shows a
            // success toast, posted to the UI thread because the export task calls this from a
            // background thread.
            if (task == 1) {
                ChatUtils.sendLogToSupportMail(ShareLogActivity.this, "Examplechat Realm Database", file);
            } else {
                runOnUiThread(() -> Toast.makeText(ShareLogActivity.this, "Database export successfully", Toast.LENGTH_SHORT).show());
            }
        } else {
            runOnUiThread(() -> Toast.makeText(ShareLogActivity.this, "Database file doesn't exist", Toast.LENGTH_SHORT).show());
        }

    }
    /**
     * Prunes old exports only when there are more than limit entries, keeping the newest ones by
     * modification time.
     */
    private void deleteExtraBackUpFile(String path) {
        File aapoonFolder = new File(path);
        if (aapoonFolder.exists()) {
            File[] files = aapoonFolder.listFiles();
            int limit = 7;
            // For example, with 10 entries the loop below deletes indices 9 and 8 of the
            // newest-first list and keeps eight files. With exactly 8 entries this check passes,
            // but nothing is deleted.
            if (files.length > limit) {
                Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                funForloopOfFiles(files);
                FileUtils.reScanMediaDirectory(SocialChainApp.getInstance(), path);
            }
        }
    }

    // Files are sorted newest first; everything after the eighth entry is deleted.
    private void funForloopOfFiles(File[] files) {
        for (int i = files.length - 1; i > 7; i--) {
            File file=new File(files[i].getAbsolutePath());
            if (file.exists()) {
                funDeleteFileIfExistRealmFile(file);
            }

        }
    }

    /**
     * A failed deletion is only logged; the caller goes on to the next file.
     */
    private void funDeleteFileIfExistRealmFile(File fDelete) {
        if (fDelete.delete()) {
            ChatUtils.printLog("deleteFile", "file Deleted");
        } else {
            ChatUtils.printLog("deleteFile", "file not Deleted");
        }
    }

    private void showTestDialog() {
        Dialog testMsgDialog = new Dialog(this, R.style.Theme_Dialog);
        // The dialog is not cancelable, so only No or a valid Yes closes it.
        testMsgDialog.setCancelable(false);
        testMsgDialog.setContentView(R.layout.testing_msg_diolog);
        EditText edtNoOfMessage = testMsgDialog.findViewById(R.id.edtNoOfMessage);
        EditText edtNoOfContact = testMsgDialog.findViewById(R.id.edtNoOfContact);
        CheckBox cbOnlyMessage = testMsgDialog.findViewById(R.id.cbOnlyMessage);
        // Checking "only messages" clears isCreateContacts and disables the contact field;
        // unchecking restores both.
        cbOnlyMessage.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                isCreateContacts = false;
                edtNoOfContact.setEnabled(false);
            } else {
                isCreateContacts = true;
                edtNoOfContact.setEnabled(true);
            }
        });
        Button btnYes = testMsgDialog.findViewById(R.id.btn_yes);
        Button btnNo = testMsgDialog.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(view -> testMsgDialog.dismiss());
        btnYes.setOnClickListener(view -> {
            boolean isValidNoOfMsg = false;
            boolean isValidInput = true;
            if (!edtNoOfMessage.getText().toString().isEmpty()) {
                isValidNoOfMsg = true;
                noOfMessages = Integer.parseInt("" + edtNoOfMessage.getText());
            }
            // With contacts the contact count decides, otherwise the message count does
            if (isCreateContacts) {
                if (!edtNoOfContact.getText().toString().isEmpty()) {
                    noOfContacts = Integer.parseInt("" + edtNoOfContact.getText());
                } else {
                    isValidInput = false;
                }
            } else {
                isValidInput = isValidNoOfMsg;
            }
            // Example: in contact mode with contacts "5" and messages left empty, the input is
            // valid, and the job gets 5 contacts and the old noOfMessages. In messages-only mode
            // with messages empty, nothing happens and the dialog stays open.
            if (isValidInput) {
                testMsgDialog.dismiss();
                // The job is queued on the app's misc job manager, so the work happens after the
                // dialog closes.
                SocialChainApp.getMiscJobManager().addJobInBackground(new CreateTestMessageJob(isCreateContacts, noOfContacts, noOfMessages));
            }

        });
        testMsgDialog.show();
    }

    private void funClickOfShareLog(final int[] grantResults, final String[] permissions, final Button btnView) {
        // Only the first result, write storage (the first permission requested), decides whether
        // the click is replayed.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            btnView.performClick();
        } else {
            // A denial is left to the shared helper, which receives the full permissions and
            // results.
            ChatUtils.checkPermissionDeny(this, permissions, grantResults);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Maps each request code back to the button that asked for it, so a granted permission
        // resumes the original action.
        switch (requestCode) {
            case MY_PERMISSION_TO_SHARE_LOG_21:
                funClickOfShareLog(grantResults, permissions, btnShareLog);
                break;
            case MY_PERMISSION_TO_DELETE_LOG_22:
                funClickOfShareLog(grantResults, permissions, btnDeleteLog);
                break;
            case MY_PERMISSION_TO_EXPORT_REALM_DATABASE_23:
                funClickOfShareLog(grantResults, permissions, btnExportDatabase);
                break;
            case MY_PERMISSION_TO_DELETE_REALM_DATABASE_24:
                funClickOfShareLog(grantResults, permissions, btnDeleteDatabase);
                break;
            case MY_PERMISSION_TO_EXPORT_REALM_DATABASE_25:
                funClickOfShareLog(grantResults, permissions, btnExport);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onNavigateUp() {
        // Goes through onBackPressed so the subscriptions are disposed before leaving.
        onBackPressed();
        return super.onNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // Disposing here stops pending upload callbacks from showing dialogs or toasts after the
        // screen closes.
        if (compositeDisposable != null)
            if (!compositeDisposable.isDisposed())
                compositeDisposable.dispose();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Uses the same uuid and class name as the getInstance call in onCreate, so the right
        // instance is closed.
        RealmUtils.closeInstance(realm, uuid, getClass().getName());
        if (compositeDisposable != null && !compositeDisposable.isDisposed())
            compositeDisposable.dispose();
        super.onDestroy();
    }
}
