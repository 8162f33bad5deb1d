/*
 * Runs the splash screen: it checks the network and the photo-compression setting, then starts a
 * worker thread that initializes AppFactory, stores default notification settings, starts a
 * background service and logs in again with the stored session. The worker reports the result to
 * the UI thread through uiHandler, either as the logged-in account or as an error code in arg1.
 * The handler then picks the next screen: the index screen, phone verification, the menu, or a
 * retry/exit dialog. Every screen change goes through startNewActivity, which keeps the splash
 * visible for at least two seconds after the latest onResume.
 */
package com.mivovia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovia.R;
import com.mivovia.domain.Account;
import com.mivovia.dto.NotificationConfig;
import com.mivovia.dto.SearchCondition;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;
import com.mivovia.net.NetAccessImpl;
import com.mivovia.net.NetResult;
import com.mivovia.service.TaonanPushService;
import com.mivovia.service.TaonanService;
import com.mivovia.system.Config;
import com.mivovia.ui.ActivityGlobal;
import com.mivovia.utils.TaonanUtil;

public class MainActivity extends TnActivity {
    /**
     * Message kinds for uiHandler: WHAT_FOR_INIT carries the account in a Bundle under "account",
     * and WHAT_FOR_INIT_ERROR carries an error code in arg1.
     */
    private static final int WHAT_FOR_INIT = 1;
    private static final int WHAT_FOR_INIT_ERROR = 2;

    /**
     * Set in onResume and read by startNewActivity to work out how long the splash has been shown.
     */
    private long showStartTime = 0;

    /**
     * Only read and written inside the synchronized initializeSystem, so initThread is started at
     * most once, since a Thread cannot be started twice.
     */
    private boolean initsystem = false;

    private Thread initThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // AppFactory.init runs first because the notification config, session and login steps
            // below all read from AppFactory.
            AppFactory.init();
            // initialize notification config
            initNotificationConfig();
            startTaonanService();

            // 如果是第一次登录
            Account session = AppFactory.getSession();
            // A null or zero id means no account is stored, so the code 20022 goes to the handler,
            // which continues with an empty Account.
            if (session.getId() == null
                    || session.getId().intValue() == 0) {
                Message msg = uiHandler.obtainMessage(WHAT_FOR_INIT_ERROR);
                msg.arg1 = 20022;
                uiHandler.sendMessage(msg);
                return;
            }

            // 自动登录
            NetResult<Account> result = NetAccess.login(session.getLogin(),
                    session.getPassword());
            if (result.isSuccess()) {
                Account account = result.getResult();

                // The success message is posted before the search conditions are fetched, so the
                // next screen may open before that cache is written.
                Message msg = uiHandler.obtainMessage(WHAT_FOR_INIT);
                Bundle bundle = new Bundle();
                bundle.putSerializable("account", account);
                msg.setData(bundle);
                uiHandler.sendMessage(msg);


                //获取搜索条件缓存到本地
                NetResult<SearchCondition> searchConditionNetResult = NetAccess.getMatchInfo(account);
                // A null or failed result only skips the local cache and does not affect
                // navigation.
                if (searchConditionNetResult != null && searchConditionNetResult.isSuccess()) {
                    AppFactory.saveSearchCondition(account, searchConditionNetResult.getResult());
                }


            } else {
                Message msg = uiHandler.obtainMessage(WHAT_FOR_INIT_ERROR);
                // Every failed login forwards its code, and the handler chooses what to do based
                // on that value.
                msg.arg1 = result.getCode();
                uiHandler.sendMessage(msg);
            }
        }// end run

        private void initNotificationConfig() {
            String storedConfig = AppFactory.getTNSharedPreferences()
                    .getString("notification_config", null);

            // Defaults are written only when no config is stored, so saved user settings are never
            // overwritten; commit writes synchronously, which is acceptable here because this runs
            // on the worker thread.
            if (storedConfig == null) {
                AppFactory
                        .getTNSharedPreferences()
                        .edit()
                        .putString("notification_config",
                                new NotificationConfig().toString()).commit();
            }
        }

        private void startTaonanService() {
            // Config.usePush selects which of the two services is started, and exactly one of them
            // starts per initialization.
            if (Config.usePush) {
                startService(new Intent(MainActivity.this,
                        TaonanPushService.class));
            } else {
                startService(new Intent(MainActivity.this, TaonanService.class));
            }
        }
    });

    private AlertDialog dialog = null;

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the activity has begun finishing, and ignoring them keeps
            // a closing splash from opening screens or dialogs.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                //登陆成功
                case WHAT_FOR_INIT:
                    Bundle bundle = msg.getData();
                    Account account = (Account) bundle.getSerializable("account");
                    // save session
                    AppFactory.saveSession(account);
                    afterInitSystem(account);
                    break;
                //登陆失败
                case WHAT_FOR_INIT_ERROR:
                    int errCode = msg.arg1;
                    // Codes 20022 and 20028 both continue with a new empty Account and let
                    // afterInitSystem route by isNew; 20015 opens the index screen with "login"
                    // set to true; any other code shows the retry dialog.
                    if (errCode == 20022) {
                        afterInitSystem(new Account());

                    } else if (errCode == 20015) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, IndexActivity.class);
                        intent.putExtra("login", true);
                        startNewActivity(intent, true);
                    } else if (errCode == 20028) {
                        Toast.makeText(MainActivity.this,
                                ":自动登陆错误，帐号异常,错误码:20028", Toast.LENGTH_LONG).show();
                        afterInitSystem(new Account());
                    } else {
                        // Any dialog still on screen is cancelled first, so only one error dialog
                        // shows at a time.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                            dialog = null;
                        }
                        dialog = new AlertDialog.Builder(MainActivity.this)
                                .setMessage(getString(R.string.timeout_err))
                                .setTitle(getString(R.string.gay59_error))
                                .setPositiveButton(R.string.retry,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent();
                                                // Retry launches a fresh MainActivity and finishes
                                                // this one, and the new instance has its own
                                                // initThread and an unset initsystem, so
                                                // initialization runs again.
                                                intent.setClass(getApplicationContext(), MainActivity.class);
                                                startNewActivity(intent, true);
                                            }
                                        })
                                .setNegativeButton(R.string.exit_app,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent();
                                                // Exit opens ExitActivity with
                                                // "exit_dont_rev_message" set to true and does not
                                                // finish this activity itself.
                                                intent.putExtra("exit_dont_rev_message", true);
                                                intent.setClass(getApplicationContext(), ExitActivity.class);
                                                startActivity(intent);
                                            }
                                        }).create();

                        dialog.show();
                    }
                    break;
            }
        }
    };

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setTitle(R.string.app_name);
        // Android requires requestWindowFeature to be called before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        TextView versionTextView = findViewById(R.id.version_mark);
        // An empty VERSION_NAME leaves the label blank; any other value is shown with a "V "
        // prefix.
        versionTextView.setText(Config.VERSION_NAME.equals("") ? ""
                : ("V " + Config.VERSION_NAME));
    }

    protected void onResume() {
        super.onResume();

        // Reset on every resume, so the two-second minimum counts from the most recent return to
        // the splash.
        showStartTime = System.currentTimeMillis();

        NetworkInfo networkInfo = ActivityGlobal.networkAvailable();
        if (networkInfo != null) {
            final boolean isWIFI = ActivityGlobal.isWIFI(networkInfo);

            String compress = AppFactory.getPhotoCompress();
            // Initialization starts directly only when the stored compression matches the network:
            // high on Wi-Fi or low off Wi-Fi. For example, being on mobile data with high
            // compression stored asks the user first.
            boolean highWifiCompress = isWIFI
                    && Config.PHOTO_COMPRESS_HIGH.equals(compress);
            boolean lowWapCompress = !isWIFI
                    && Config.PHOTO_COMPRESS_LOW.equals(compress);

            if ( highWifiCompress || lowWapCompress ) {
                // The extra info is lowercased so any letter case of "cmwap" matches, while a null
                // value stays null and sets the static flag to false before the worker starts.
                String extraInfo = networkInfo.getExtraInfo();
                if (extraInfo != null) {
                    extraInfo = extraInfo.toLowerCase();
                }
                NetAccessImpl.isCmwap = "cmwap".equals(extraInfo);
                initializeSystem();
            } else {
                ActivityGlobal
                        .alert(
                                this,
                                getString(isWIFI ? R.string.wifi_compress
                                        : R.string.no_wifi_compress), true,
                                new ActivityGlobal.AlertCallback() {
                                    // Accepting stores the compression that matches the current
                                    // network, and cancelling keeps the stored value; both choices
                                    // then go on to initialize.
                                    public void do_something() {
                                        AppFactory
                                                .setPhotoCompress(Integer.valueOf(isWIFI ? Config.PHOTO_COMPRESS_HIGH
                                                        : Config.PHOTO_COMPRESS_LOW));

                                        initializeSystem();
                                    }

                                    public void onCancel() {
                                        initializeSystem();
                                    }
                                });
            }

        } else {
            ActivityGlobal.alert(this, getString(R.string.app_name), getString(R.string.network_unavailable), true, R.string.set_network, R.string.exit_app, new ActivityGlobal.AlertCallback() {
                public void do_something() {
                    // Opening the wireless settings leaves the splash, and coming back triggers
                    // onResume again, which rechecks the network.
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }

                public void onCancel() {
                    // Declining to set up the network exits the application.
                    sendIntentExitApplication(false);
                }
            });
        }
    }


    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Because the method is synchronized and checks the flag, repeated onResume calls and both
     * alert callbacks start the worker only once.
     */
    private synchronized void initializeSystem() {
        if (!initsystem) {
            initsystem = true;
            initThread.setPriority(Thread.MAX_PRIORITY);
            initThread.start();
        }
    }

    private void afterInitSystem(Account account) {
        Intent intent = new Intent();
        // New accounts go to IndexActivity. Otherwise beforeInMenu runs first, and then the user
        // is sent to phone verification only when a certification mobile is stored, its status is
        // false and isAuthCert is false; in every other case the menu opens.
        if (account.isNew()) {
            intent.setClass(this, IndexActivity.class);
        } else {
            TaonanUtil.beforeInMenu(MainActivity.this);

            // 验证手机
            if ((TaonanUtil.getCertificationMobile(account.getUsrId()) != null)
                    && (!TaonanUtil
                    .getCertificationMobileStatus(account.getUsrId()))
                    && (!account.isAuthCert())) {
                // 未通过验证
                intent.setClass(this, MobileCertificationActivity.class);
                intent.putExtra("register", true);
                intent.putExtra("review", true);
            } else {
                intent.setClass(this, MenuActivity.class);
            }
        }
        startNewActivity(intent, true);
    }

    private void startNewActivity(final Intent intent, final boolean finishThis) {
        // For example, if 500 ms have passed since onResume, a helper thread sleeps 1500 ms before
        // launching; once 2000 ms or more have passed, the launch happens at once on the calling
        // thread.
        long shownTime = System.currentTimeMillis() - showStartTime;
        if (shownTime < 2000L) {
            final long sleepTime = 2000 - shownTime;
            Runnable delayedLaunch = new Runnable() {
                @Override
                public void run() {
                    // If the sleep is interrupted, the launch simply happens early.
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                    }
                    // The user may have left the splash during the sleep; then nothing is started.
                    if (isFinishing())
                        return;
                    startActivity(intent);
                    if (finishThis)
                        finish();
                }
            };
            new Thread(delayedLaunch).start();
            return;
        } else {
            startActivity(intent);
            if (finishThis)
                finish();
        }
    }

}
