package go.socialchains.app.chat.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;

import go.socialchains.app.R;
import go.socialchains.app.chat.server.WakeLockManager;
import go.socialchains.app.helper.ChatUtils;

import java.util.Objects;

/**
 * "Get alerts", opened from the privacy settings. It gathers the settings that decide whether chat
 * messages reach the user on time: the app's notification settings, the system's battery
 * optimisation, the vendor's auto-start screen (only on the phone makers ChatUtils knows), and the
 * app's own switches for holding a wake lock and a Wi-Fi lock while the chat is connected.
 * <p>
 * The two switches are stored in the default shared preferences under WakeLockManager's keys, and
 * WakeLockManager applies them at once. The status texts are refreshed in onResume, so they are
 * right after the user comes back from a system screen.
 */
public class GetAlertActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvNotificationStatus, tvBatteryStatus, tvAutoStartOpen;
    private RelativeLayout rlNotificationSettings, rlBatteryOptimization, rlAutoStart;
    private SwitchCompat switchWakeLock, switchWifiLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_alert_activity);
        setToolbar();
        initView();
        setData();
        setOnClickListner();
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.title_get_alerts);
    }

    private void initView() {
        tvNotificationStatus = findViewById(R.id.tvNotificationStatus);
        tvBatteryStatus = findViewById(R.id.tvBatteryStatus);
        tvAutoStartOpen = findViewById(R.id.tvAutoStartOpen);
        rlNotificationSettings = findViewById(R.id.rlNotificationSettings);
        rlBatteryOptimization = findViewById(R.id.rlBatteryOptimization);
        rlAutoStart = findViewById(R.id.rlAutoStart);
        switchWakeLock = findViewById(R.id.switchWakeLock);
        switchWifiLock = findViewById(R.id.switchWifiLock);
    }

    private void setData() {
        // Battery optimisation exists from Android 6; the auto-start screen only on the vendors
        // that ChatUtils.openAutoStartPermissionPage handles.
        rlBatteryOptimization.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.VISIBLE : View.GONE);
        rlAutoStart.setVisibility(isAutoStartScreenKnown() ? View.VISIBLE : View.GONE);
        tvAutoStartOpen.setText(R.string.get_alert_open);

        // The stored values are set before the listeners, so loading them writes nothing back.
        switchWakeLock.setChecked(getPrefs().getBoolean(WakeLockManager.CONNECTION_WAKE_LOCK, false));
        switchWifiLock.setChecked(getPrefs().getBoolean(WakeLockManager.CONNECTION_WIFI_LOCK, false));
    }

    private void setOnClickListner() {
        rlNotificationSettings.setOnClickListener(this);
        rlBatteryOptimization.setOnClickListener(this);
        rlAutoStart.setOnClickListener(this);
        switchWakeLock.setOnCheckedChangeListener((buttonView, isChecked) -> {
            getPrefs().edit().putBoolean(WakeLockManager.CONNECTION_WAKE_LOCK, isChecked).apply();
            WakeLockManager.onWakeLockSettingsChanged();
        });
        switchWifiLock.setOnCheckedChangeListener((buttonView, isChecked) -> {
            getPrefs().edit().putBoolean(WakeLockManager.CONNECTION_WIFI_LOCK, isChecked).apply();
            WakeLockManager.onWifiLockSettingsChanged();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateStatus();
    }

    private void updateStatus() {
        boolean notificationsOn = NotificationManagerCompat.from(this).areNotificationsEnabled();
        tvNotificationStatus.setText(notificationsOn ? R.string.msgNotificationOn : R.string.msgNotificationOff);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean ignoring = powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName());
            tvBatteryStatus.setText(ignoring ? R.string.get_alert_battery_off : R.string.get_alert_battery_on);
        }
    }

    /**
     * The same WakeLockManager reads: android.preference's default shared preferences.
     */
    private SharedPreferences getPrefs() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    /**
     * Mirrors the vendor checks of ChatUtils.openAutoStartPermissionPage.
     */
    private boolean isAutoStartScreenKnown() {
        String manufacturer = Build.MANUFACTURER;
        return "xiaomi".equalsIgnoreCase(manufacturer)
                || "Oppo".equalsIgnoreCase(Build.BRAND)
                || "Vivo".equalsIgnoreCase(Build.BRAND)
                || "Letv".equalsIgnoreCase(manufacturer)
                || "Honor".equalsIgnoreCase(manufacturer);
    }

    /**
     * From Android 8 the app's own notification screen; before that the app details screen, which
     * holds the notification switch.
     */
    private void openNotificationSettings() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        startSettings(intent);
    }

    /**
     * Opens the system list of battery optimisation exceptions, where the user can exempt the app.
     */
    private void openBatteryOptimizationSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startSettings(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        }
    }

    private void openAutoStartSettings() {
        try {
            ChatUtils.openAutoStartPermissionPage();
        } catch (Exception e) {
            // Some vendor branches let a missing screen throw.
            Toast.makeText(this, R.string.get_alert_settings_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    private void startSettings(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.get_alert_settings_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rlNotificationSettings) {
            openNotificationSettings();
        } else if (id == R.id.rlBatteryOptimization) {
            openBatteryOptimizationSettings();
        } else if (id == R.id.rlAutoStart) {
            openAutoStartSettings();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
