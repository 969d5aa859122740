/*
 * Main tabbed screen: it hosts four fragments (market, course, exercise, user info) behind a
 * bottom menu and swaps them by hiding and showing cached instances. onCreate starts push, injects
 * the annotated layout and views, registers for bus events, picks the start tab, schedules a
 * version check and starts a global timer. After that, most work is driven by bus events: login
 * and logout switch tabs, unread counts toggle a badge, network changes trigger time sync and one
 * re-login per reconnection, and incoming calls pause playback. The upgrade flow runs in order:
 * new-version dialog, permission, download progress, then either a failure dialog or launching the
 * package installer.
 */
package com.up366.mobile.welcome;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.bus.NetStatusChangeEvent;
import com.up366.common.bus.SDCardNoSpace;
import com.up366.common.global.GB;
import com.up366.common.http.DataCache;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.log.Logger;
import com.up366.common.task.DbTask;
import com.up366.common.task.Task;
import com.up366.common.task.TaskExecutor;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.NetworkStatus;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.event_bus.AuthLoginFailed;
import com.up366.logic.common.event_bus.AuthLoginSuccess;
import com.up366.logic.common.event_bus.AuthLogout;
import com.up366.logic.common.event_bus.IntegralIncrease;
import com.up366.logic.common.event_bus.MessagesCountEvent;
import com.up366.logic.common.event_bus.OpenLoginActivity;
import com.up366.logic.common.event_bus.PhoneState;
import com.up366.logic.common.event_bus.TimerEvent;
import com.up366.logic.common.event_bus.UpgradeCheckException;
import com.up366.logic.common.event_bus.UpgradeDownloadOver;
import com.up366.logic.common.event_bus.UpgradeNewVersionFound;
import com.up366.logic.common.event_bus.UploadEvent;
import com.up366.logic.common.logic.log.UMeng;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.ActivityUtil;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.common.utils.TimeMgr;
import com.up366.logic.common.utils.timer.IUPTimerObserver;
import com.up366.logic.common.utils.timer.UPTimer;
import com.up366.logic.course.logic.detail.attachment.IAttachmentAudioMgr;
import com.up366.logic.flipbook.logic.speech.audio.ISpeechAudioMgr;
import com.up366.logic.flipbook.logic.speech.video.ISpeechMulitVideoMgr;
import com.up366.logic.homework.logic.video.IHWVideoMgr;
import com.up366.logic.mine.logic.authlogin.AuthInfo;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.logic.mine.logic.messages.IMessageMgr;
import com.up366.logic.mine.logic.versionupgrade.IVersionUpgradeMgr;
import com.up366.logic.mine.logic.versionupgrade.UpgradeDownloadIng;
import com.up366.mobile.R;
import com.up366.mobile.common.service.PushIntentService;
import com.up366.mobile.common.service.Up366PushService;
import com.up366.mobile.common.task.AutoTaskHelper;
import com.up366.mobile.common.ui.baseui.BaseFragmentActivity;
import com.up366.mobile.common.ui.baseui.IPermissionsCallback;
import com.up366.mobile.common.ui.widget.CustomProgressDialog;
import com.up366.mobile.common.ui.widget.EmptyActivity;
import com.up366.mobile.common.ui.widget.TopSuspensionDialog;
import com.up366.mobile.common.utils.CuDialog;
import com.up366.mobile.common.utils.PermissionUtils;
import com.up366.mobile.course.courselist.CourseFragment;
import com.up366.mobile.exercise.ExerciseFragment;
import com.up366.mobile.flipbook.gjsbook.exercise.recorder.SpeechRecordHelper;
import com.up366.mobile.market.bookshelf.MarketFragment;
import com.up366.mobile.mine.UserInfoFragment;
import com.up366.mobile.mine.login.LoginActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_main_vk_content)
public class MainVKActivity extends BaseFragmentActivity {
    /**
     * Static, so other code can check it without an instance; set true in initData and false at
     * the end of onDestroy.
     */
    public static boolean isAlive = false;
    /**
     * A single serial executor shared by every instance, so timer ticks are posted to the bus one
     * at a time, off the timer's callback.
     */
    private static TaskExecutor gbExecutor = TaskUtils
            .createSerialExecutor("globleTimerExecutor");
    /**
     * Badge that is visible only while the unread message count is non-zero.
     */
    @ViewInject(R.id.upload_status_view)
    private View uploadStatus;
    /**
     * Each fragment class is created once and then only hidden or shown, so a tab keeps its state
     * when the user switches away and back.
     */
    private Map<Class<? extends Fragment>, Fragment> fragmentMap = new HashMap<>();
    /**
     * Set from the download-finished event; installApk reads it later, including when returning
     * with request code 1023.
     */
    private String apkPath;
    /**
     * currTab starts at 0, which matches no page, so the first initPage call always builds a tab.
     */
    private int page = 1, currTab = 0;
    /**
     * Makes the upgrade dialog appear at most once per activity instance, even if several
     * new-version events arrive.
     */
    private boolean hasUpdateDialogShowed = false;
    /**
     * True means a re-login is due on the next connected event; it starts true, so the first
     * connected event also logs in.
     */
    private boolean networkStatus = true;
    CustomProgressDialog updateProgress;
    CuDialog update_dialog;
    /**
     * Tick counter that cycles 0..9 on TimerEvent while connected.
     */
    volatile int startTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the application context so the push service is not bound to this activity's
        // lifetime.
        PushManager.getInstance().initialize(this.getApplicationContext(), Up366PushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), PushIntentService.class);

        // Must run before initView, which looks up the bottom-menu views in the layout this binds,
        // and before events can touch uploadStatus.
        ViewUtils.inject(this);
        EventBusUtils.register(this);

        NetworkStatus.detect(this);

        initView();
        initData();
        initTimer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1023 is handled; it retries the install using the apkPath stored by
        // the download-finished event.
        switch (requestCode){
            case 1023:
                installApk();
                break;
        }
    }

    private void initData() {
        isAlive = true;
        ActivityUtil.setMainActivity(this);
        // 启动时，检查版本号
        TaskUtils.postMainTaskDelay(new Task() {
            @Override
            public void run() throws Exception {
                // Connectivity is checked when the delayed task runs, two seconds after start, not
                // when it is posted.
                if (NetworkStatus.isConnected())
                    ContextMgr.getService(IVersionUpgradeMgr.class)
                            .checkNewVersion();//检查后台版本
            }
        }, 2 * 1000);

        // The exercise tab button is hidden right after the start tab has been built.
        gone(findViewById(R.id.bml_f_exercise));
    }

    private void initView() {
        // Logged-in users start on the course tab (2); everyone else starts on the market tab (1).
        if (AuthInfo.isAuth()) {
            initPage(2);
        } else {
            initPage(1);
        }
    }

    @Override
    public void onBackPressed() {
        CourseFragment courseFragment = (CourseFragment) fragmentMap.get(CourseFragment.class);
        // The course fragment gets first claim on back; the exit logic runs only when it is absent
        // or returns false.
        if(null == courseFragment || false == courseFragment.onBackPress()) {
            // A second press while the "press_back" flag from the previous press is still valid
            // exits; otherwise the flag is set with lifetime 3 (in DataCache's units) and a hint
            // is shown.
            if (DataCache.isNoOutOfDate("press_back")) {
                super.onBackPressed();
            } else {
                DataCache.addCacheFlag("press_back", 3);
                showToastMessage("再按一次返回键退出应用。");
            }
        }
    }

    @Override
    protected void onDestroy() {
        TopSuspensionDialog.hideDebugDialog();
        // Clears the global reference before teardown so other code stops reaching this activity.
        ActivityUtil.setMainActivity(null);
        super.onDestroy();
        EventBusUtils.unregister(this);
        isAlive = false;
        // Stops the global timer started in initTimer; a new instance schedules it again in
        // onCreate.
        UPTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking, paired with onPause.
        MobclickAgent.onResume(this);
        TopSuspensionDialog.showDebugDialog();
        refreshUploadStatus();
    }

    private void refreshUploadStatus() {
        // The unread count is read on a background DB task, and the badge is updated on the main
        // thread in onPostExecute.
        DbTask.handle(new DbTask.DBHandler<Integer, Void>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return ContextMgr.getService(IMessageMgr.class).getNoReadNum();
            }

            @Override
            protected void onPostExecute(Integer num) {
                super.onPostExecute(num);
                // Zero unread hides the badge; any other count shows it.
                if (num == 0) {
                    gone(uploadStatus);
                } else {
                    visible(uploadStatus);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initPage(int page) {
        Logger.debug("MMMMM - initPage : " + page + " curPage : " + currTab);
        // Re-selecting the current tab does nothing, so no fragment transaction runs; the click
        // handler still logs its analytics event.
        if (currTab == page) {
            return;
        }
        currTab = page;

        // logo 初始化
        enable(findViewById(R.id.bottom_menu_layout_flipbook_img),
                findViewById(R.id.bottom_menu_layout_select_course_img),
                findViewById(R.id.bottom_menu_layout_me_img),
                findViewById(R.id.bottom_menu_layout_me),
                findViewById(R.id.bml_f_market),
                findViewById(R.id.bml_f_course),
                findViewById(R.id.bml_f_exercise),
                findViewById(R.id.bml_f_me));
        // disable点击功能
        switch (page) {
            // Page numbers map 1 to market, 2 to course, 3 to exercise and 4 to user info. All
            // menu items are enabled first and then the chosen tab's items are disabled, so only
            // the current tab is not clickable.
            case 1:
                showFragment(MarketFragment.class);
                findViewById(R.id.bml_f_market).setEnabled(false);
                disable(findViewById(R.id.bottom_menu_layout_flipbook_img),
                        findViewById(R.id.bml_f_market));
                break;
            case 2:
                showFragment(CourseFragment.class);
                findViewById(R.id.bml_f_course).setEnabled(false);
                disable(findViewById(R.id.bottom_menu_layout_select_course_img),
                        findViewById(R.id.bml_f_course));
                break;
            case 3:
                showFragment(ExerciseFragment.class);
                findViewById(R.id.bml_f_exercise).setEnabled(false);
                disable(findViewById(R.id.bottom_menu_layout_me_img),
                        findViewById(R.id.bml_f_exercise));
                break;
            case 4:
                showFragment(UserInfoFragment.class);
                findViewById(R.id.bml_f_me).setEnabled(false);
                disable(findViewById(R.id.bottom_menu_layout_me),
                        findViewById(R.id.bml_f_me));
                break;
            default:
                // Only 1..4 are accepted; any other value throws.
                throw new IllegalArgumentException("page ∈ [1,2,3,4] but page = " + page);
        }
    }

    private void showFragment(Class<? extends Fragment> fragmentClass) {
        // Leaving the course tab first gives the course fragment an onBackPress call; its return
        // value is ignored here.
        if (fragmentClass != CourseFragment.class) {
            CourseFragment courseFragment = (CourseFragment)fragmentMap.get(CourseFragment.class);
            if (null != courseFragment) {
                courseFragment.onBackPress();
            }
        }
        // A single transaction hides every cached fragment and then shows the target, so exactly
        // one tab is visible after the commit.
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        hideAllFragment(ft);
        Fragment targetFragment = fragmentMap.get(fragmentClass);
        // On first use, the fragment is built through its no-arg constructor, added to the content
        // container and cached.
        if (targetFragment == null) {

            try {
                targetFragment = fragmentClass.newInstance();
            } catch (Exception e) {
                Logger.error(e.getMessage(), e);
            }
            assert targetFragment != null;
            if (!targetFragment.isAdded())
                ft.add(R.id.main_layout_fragment_content, targetFragment);
            fragmentMap.put(fragmentClass, targetFragment);
        }
        // The target was hidden by hideAllFragment too; this show in the same transaction makes it
        // visible again.
        ft.show(targetFragment);
        // Allows a switch even after the state has been saved, for example when a bus event
        // arrives while the activity is in the background. The change may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    private void hideAllFragment(FragmentTransaction ft) {
        // Covers every cached fragment, the target included.
        for (Class<? extends Fragment> aClass : fragmentMap.keySet()) {
            ft.hide(fragmentMap.get(aClass));
        }
    }

    @OnClick({R.id.bml_f_market, R.id.bml_f_course, R.id.bml_f_exercise,
            R.id.bml_f_me})
    public void onClick(View v) {
        // Each bottom button switches to its page and records an analytics event.
        switch (v.getId()) {
            case R.id.bml_f_course:
                initPage(2);
                UMeng.newEvent("watch_course");
                break;
            case R.id.bml_f_market:
                initPage(1);
                UMeng.newEvent("book");
                break;
            case R.id.bml_f_exercise:
                initPage(3);
                UMeng.newEvent("user_info");
                break;
            case R.id.bml_f_me:
                initPage(4);
                UMeng.newEvent("user_info");
                break;
        }
    }

    private void initTimer() {
        //全局定时器，定时发送 TimerEvent
        UPTimer.schedule(new IUPTimerObserver() {
            @Override
            public void onTimeout() {
                gbExecutor.post(new Task() {
                    @Override
                    public void run() throws Exception {
                        EventBusUtils.post(new TimerEvent());
                    }
                });
            }
        }, 100);
    }

    /**
     * The main-thread side of a login switches to courses; onEventAsync(AuthLoginSuccess) handles
     * the same event in the background.
     */
    public void onEventMainThread(AuthLoginSuccess e) {
        initPage(2);
    }

    public void onEventMainThread(AuthLoginFailed e) {
        // A failed login drops the stored HTTP cookies.
        HttpMgrV10.clearCookies();
    }

    /**
     * Logout hides the unread badge and returns to the market tab.
     */
    public void onEventMainThread(AuthLogout e) {
        gone(uploadStatus);
        initPage(1);
    }

    public void onEventMainThread(MessagesCountEvent e) {
        refreshUploadStatus();
    }

    public void onEventMainThread(OpenLoginActivity e) {
        startActivity(new Intent(MainVKActivity.this, LoginActivity.class));
    }

    public void onEventMainThread(IntegralIncrease e) {
        String ruleId = e.getRuleId();
        int score = e.getScore();
        // Events without a rule id or with a zero score are ignored.
        if (ruleId == null || score == 0) {
            return;
        }
        // The tip text comes from preferences keyed by rule id. For example, ruleId "5" with score
        // 2 reads "rule_desc_5", and if that is non-empty it shows "<tip>，获得积分：2分"; an empty tip
        // shows nothing.
        String tip = PreferenceUtils.getString("rule_desc_" + ruleId, "");
        if (!StringUtils.isEmptyOrNull(tip)) {
            showToastMessage(tip + "，获得积分：" + score + "分");
        }
    }

    public void onEventMainThread(final UpgradeNewVersionFound e) {
        // 检查版本 更新后台返回
        if (!hasUpdateDialogShowed) {
            // Marked before building the dialog, so repeated events within this instance never
            // stack dialogs.
            hasUpdateDialogShowed = true;
            update_dialog = new CuDialog(this)
                    .create(R.layout.update_dialog)
                    .setText(R.id.update_config, e.getDescription())
                    .setOnClickListener(new int[]{R.id.update_exit_app, R.id.update_update_app},
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (view.getId() == R.id.update_exit_app) {
                                        // The exit choice finishes this activity; the dialog
                                        // cannot be dismissed any other way, since it is not
                                        // cancelable.
                                        finish();
                                    } else if (view.getId() == R.id.update_update_app) {
                                        //开启SD卡读取权限
                                        PermissionUtils.permisionIndexCount = 3;
                                        PermissionUtils.requestToUserPermission(MainVKActivity.this, new IPermissionsCallback() {
                                            @Override
                                            public void onResult(int permisionIndexCount) {
                                                // Starts the download under a fixed file name.
                                                // Progress arrives as UpgradeDownloadIng and the
                                                // result as UpgradeDownloadOver.
                                                ContextMgr
                                                        .getService(IVersionUpgradeMgr.class)
                                                        .downloadNewVersion("iSmartTeacher.apk",
                                                                e.getDownUrl());
                                                UMeng.newEvent("update_download");
                                                // A non-cancelable progress dialog, with the screen
                                                // kept on for the length of the download.
                                                updateProgress = new CustomProgressDialog(MainVKActivity.this);
                                                updateProgress.setCancelable(false);
                                                updateProgress.show();
                                                getWindow().addFlags(
                                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                            }
                                        });
                                    }
                                }
                            });

            update_dialog.setCancelable(false);
            update_dialog.show();
            UMeng.newEvent("update_tip");
        }
    }

    public void onEventMainThread(UpgradeCheckException e) {

    }

    public void onEventMainThread(UpgradeDownloadIng e) {
        // Assumes updateProgress was created in the permission callback before any progress event
        // arrives. Both values are cast to int.
        updateProgress.setMax((int) e.getMax());
        updateProgress.setProgress((int) e.getCurLength());
    }

    public void onEventMainThread(UpgradeDownloadOver e) {
        // The upgrade dialog is dismissed whatever the outcome.
        if (update_dialog != null) {
            update_dialog.dismiss();
        }

        // On failure, the progress dialog is removed and a blocking message is shown whose OK
        // button finishes the activity.
        if (!e.isDownloadSuccess()) {
            if (updateProgress != null) {
                updateProgress.dismiss();
            }
            CuDialog dialog = new CuDialog(MainVKActivity.this).create(R.layout.dialog_ok)
                    .setText(R.id.dialog_d_f_msg, "更新包下载失败，请检查网络连接后再次进入应用。")
                    .setOnClickListener(new int[]{R.id.dialog_d_f_ok}, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
            dialog.setCancelable(false);
            dialog.show();
        } else {
            // Used only on the pre-API-26 branch below.
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            apkPath = e.getApkPath();
            // On API 26 and above, the install goes through a permission request and then
            // installApk; the activity stays open and the progress dialog is dismissed there.
            if (Build.VERSION.SDK_INT >= 26){
                PermissionUtils.permisionIndexCount = 7;
                PermissionUtils.requestToUserPermission(MainVKActivity.this, new IPermissionsCallback() {
                    @Override
                    public void onResult(int permisionIndexCount) {
                        installApk();
                    }
                });
            }else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(MainVKActivity.this,
                            GB.getCallBack().getApplicationId(), new File(e.getApkPath()));
                    installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    installIntent.setDataAndType(Uri.fromFile(new File(e.getApkPath())),
                            "application/vnd.android.package-archive");
                }
                // Needed because the installer runs as its own task. This activity finishes right
                // after launching it.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(installIntent);
                UMeng.newEvent("update_tip");
                if (updateProgress != null) {
                    updateProgress.dismiss();
                }
                finish();
            }
        }

    }

    /**
     * Always installs through a FileProvider URI whose authority is the application id, using the
     * stored apkPath. Used on API 26+ and after request code 1023.
     */
    private void installApk() {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri contentUri = FileProvider.getUriForFile(MainVKActivity.this,
                GB.getCallBack().getApplicationId(), new File(apkPath));
        installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(installIntent);
        if (updateProgress != null) {
            updateProgress.dismiss();
        }
    }

    /**
     * Running out of storage opens EmptyActivity on top of this screen.
     */
    public void onEventMainThread(SDCardNoSpace e) {
        startActivity(new Intent(getApplicationContext(), EmptyActivity.class));
    }

    /**
     * Synchronized because async handlers run on background threads and network events can
     * overlap. For example, when connected then disconnected, the flag becomes true; on the next
     * connected event the time is synced, autoLoginSSO runs once and the flag clears. A further
     * connected event without a disconnect in between syncs time but does not log in again.
     */
    public synchronized void onEventAsync(NetStatusChangeEvent e) {
        if (!NetworkStatus.isConnected())
            networkStatus = true;
        if (NetworkStatus.isConnected()) {
            TimeMgr.syncTime();
            IAuthMgr mgr = ContextMgr.getService(IAuthMgr.class);
            if (networkStatus) {
                mgr.autoLoginSSO(null);//网络切换，重新登录
                networkStatus = false;
            }
            // Network type 1 is only logged; automatic tasks are notified for any connected
            // change.
            if (NetworkStatus.getType() == 1) {
                Logger.debug("NetworkStatus.NETTYPE_WIFI ...");
            }
            AutoTaskHelper.onNetWorkChanged();
        }
    }

    /**
     * The background-thread side of a login: starts the login-related automatic tasks and copies
     * messages held before login over to the user.
     */
    public void onEventAsync(AuthLoginSuccess e) {
        AutoTaskHelper.onMenallyLoginSuccess();
        ContextMgr.getService(IMessageMgr.class).copyFromNoAuthToUser();
    }

    public void onEventMainThread(UploadEvent e) {
        // Only status 7 produces a toast naming the uploaded test; other statuses are ignored.
        switch (e.getStatus()) {
            case 7:
                showToastMessage("测验：" + e.getHomeName() + "上传成功");
                break;
        }
    }

    public void onEventMainThread(TimerEvent e) {
        // Counts only while connected: 9 goes to 10 and is reset to 0, so the value cycles 0..9.
        if (NetworkStatus.isConnected()) {
            startTime++;
            if (startTime == 10) {
                startTime = 0;
            }
        }
    }

    public void onEventMainThread(PhoneState state) {
        switch (state.getState()) {
            // Ringing or an active call pauses all speech, attachment and homework audio and video
            // and force-stops recording. Idle does nothing, so playback is not resumed after the
            // call.
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // 打电话、来电 停止播放
                ContextMgr.getService(ISpeechAudioMgr.class).pausePlayAll();
                new SpeechRecordHelper(this).forceStopAll();
                ContextMgr.getService(ISpeechMulitVideoMgr.class).pausePlay();

                ContextMgr.getService(IAttachmentAudioMgr.class).pausePlayAll();

                ContextMgr.getService(IHWVideoMgr.class).pausePlay();
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                break;
        }
    }
}
