/*
 * Builds the "mine" screen, which shows one of two panels depending on login state: a refreshable
 * profile panel or a not-logged-in panel. initUserInfo fills the profile panel from cached values
 * held by services reached through ContextMgr. loadWebData only asks those services to fetch fresh
 * data from the server, on view creation and on pull-down. EventBus events for login, logout,
 * user-info updates and message counts re-render the screen, and the fragment is registered for
 * them from onCreate until onDestroy. Clicks open other activities, and a QR scan passes through a
 * permission callback and onActivityResult before opening AnswerActivity.
 */
package com.up366.mobile.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.bitmap.BitmapMgr;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.JumperUtils;
import com.up366.common.utils.PackageUtils;
import com.up366.common.utils.TimeUtils;
import com.up366.logic.common.event_bus.AuthLoginSuccess;
import com.up366.logic.common.event_bus.AuthLogout;
import com.up366.logic.common.event_bus.MessagesCountEvent;
import com.up366.logic.common.event_bus.UserInfoUpdate;
import com.up366.logic.common.logic.log.UMeng;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.common.utils.QRAnalysisUtils;
import com.up366.logic.homework.logic.dictdata.IDictDataMgr;
import com.up366.logic.homework.logic.wrongnote.IWrongnoteMgr;
import com.up366.logic.mine.logic.account.IAccountMgr;
import com.up366.logic.mine.logic.authlogin.AuthInfo;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.logic.mine.logic.interal.IIntegralRuleMgr;
import com.up366.logic.mine.logic.messages.IMessageMgr;
import com.up366.logic.mine.logic.personalinfo.IPersonalMgr;
import com.up366.logic.mine.logic.personalinfo.UserInfo;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.common.ExperienceHelper;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.common.ui.baseui.BaseFragment;
import com.up366.mobile.common.ui.baseui.IPermissionsCallback;
import com.up366.mobile.common.ui.widget.CircleImageView;
import com.up366.mobile.common.utils.PermissionUtils;
import com.up366.mobile.flipbook.gjsbook.BookData;
import com.up366.mobile.flipbook.gjsbook.exercise.AnswerActivity;
import com.up366.mobile.homework.wrongnote.WnActivity;
import com.up366.mobile.mine.login.LoginActivity;
import com.up366.mobile.mine.user.account.recharge.RechargeActivity;
import com.up366.mobile.mine.user.dealhistory.DealLocalHistoryActivity;
import com.up366.mobile.mine.user.message.MessageActivity;
import com.up366.mobile.mine.user.order.OrderActivity;
import com.up366.mobile.mine.user.settings.JoinWeixinActivity;
import com.up366.mobile.mine.user.settings.SettingsActivity;
import com.up366.mobile.mine.user.userinfo.AlertUserInfoActivity;
import com.up366.mobile.mine.user.voucher.VoucherActivity;
import com.up366.qrcode.activity.CaptureActivity;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

public class UserInfoFragment extends BaseFragment {

    @ViewInject(R.id.mui_refresh)
    private PullRefreshLayout refreshLayout;
    @ViewInject(R.id.menus_userinfo_username)
    private TextView username = null;           //姓名
    @ViewInject(R.id.menus_userinfo_no_login)
    private LinearLayout ll_noLogin;            //没有登陆时候的布局
    @ViewInject(R.id.menus_userinfo_email)
    private TextView email = null;
    @ViewInject(R.id.menus_userinfo_userhead_pic)
    private CircleImageView userPhoto;            //用户头像
    @ViewInject(R.id.mui_register_button)
    private TextView registerBtn;
    @ViewInject(R.id.userinfo_wrongnote_tv_num)
    private TextView wrongnoteNum = null;       //错题本数量
    @ViewInject(R.id.userinfo_message_tv_num)
    private TextView messageNum = null;         //消息条数
    @ViewInject(R.id.userinfo_integration_tv_num)
    private TextView interNum = null;           //积分
    @ViewInject(R.id.userinfo_voucher_tv_num)
    private TextView voucherNum = null;         //代金券数量
    @ViewInject(R.id.userinfo_recharge_tv_num)
    private TextView rechargeNum = null;        //余额
    @ViewInject(R.id.app_version_code2)
    private TextView vcode2 = null;             //版本号

    private String versioName;
    private String versionName;

    private View view;
    /**
     * Request code for the scanner; onActivityResult acts only on results carrying this code.
     */
    static final int REQUEST_QR_SCAN = 1024;
    private static int st = 22;
    private final int picSize = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration happens before any view exists, so an event can arrive while the injected
        // views are still null; the MessagesCountEvent handler checks for this.
        EventBusUtils.register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading cached data on every resume makes changes made in other activities, such as
        // profile edits, appear on return.
        initUserInfo();
        // Pairs with onPageEnd in onPause so analytics measures one page visit per resume/pause
        // cycle.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show, so the refresh layout's pull-down state is completed
        // whichever way visibility changed.
        RefreshViewUtil.completeOnlyPullDown(refreshLayout);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and kept across view re-creation. On later calls it may
        // still hang in the old parent, so it is then detached first, because adding a view that
        // already has a parent throws IllegalStateException.
        if (view == null) {
            view = inflater.inflate(R.layout.menus_userinfo_content, null);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        // Injection must come before initUserInfo, which dereferences the injected fields; on a
        // reused root it binds the same views again.
        ViewUtils.inject(this, view);
        initUserInfo();
        // Kept in a field because the about-row click passes this label to SettingsActivity.
        versionName = "版本号：" + PackageUtils.getVersionName(Up366Application.getGlobalContext()) + ".6b243fa";
        vcode2.setText(versionName);
        // Pull-down calls loadWebData; the "UserInfoFragment" key is also used in the
        // UserInfoUpdate handler to store the last refresh time.
        RefreshViewUtil.initRefreshView("UserInfoFragment", refreshLayout, labelId -> loadWebData());

        registerBtn.setText("体验");
        // A server fetch is started each time the view is created, not only on pull-down.
        loadWebData();
        // The integral row is always hidden on this screen.
        gone(view.findViewById(R.id.mui_integral_layout));
        return view;
    }

    private void loadWebData() {
        // When not authenticated nothing is requested, and initUserInfo keeps the not-logged-in
        // panel showing.
        if (AuthInfo.isAuth()) {
            ContextMgr.getService(IPersonalMgr.class).loadPersonInfoFromWeb();
            IAccountMgr accountMgr = ContextMgr.getService(IAccountMgr.class);
            // No result is handled here; the shown balance and voucher count come from the cached
            // reads in initUserInfo.
            accountMgr.getMyAccountFromWeb(null);
            accountMgr.getMyVoucherFromWeb(null);
            ContextMgr.getService(IDictDataMgr.class).loadDictDataFromServer();
        }
    }

    private void initUserInfo() {
        IAuthMgr auth = ContextMgr.getService(IAuthMgr.class);
        if (!auth.getAuthInfo().isAuthed()) {//未登录
            // The two panels are mutually exclusive: exactly one of them is visible after either
            // branch.
            refreshLayout.setVisibility(View.GONE);
            ll_noLogin.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            ll_noLogin.setVisibility(View.GONE);
            UserInfo info = ContextMgr.getService(IPersonalMgr.class).loadUserInfo();
            Drawable drawble = BitmapMgr.getDrawable(R.drawable.gerenxinxi_user_photo);
            BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
            // The bundled default avatar replaces the photo when loading from the URL fails.
            displayConfig.setLoadFailedDrawable(drawble);
            BitmapMgr.display(userPhoto, info.getPhotoUrl(), displayConfig);
            username.setText(info.getRealname());
            email.setText(info.getEmail());
            email.setText(info.getOrganName());
            // Only triggers a refresh; the badge text is set in the MessagesCountEvent handler,
            // not here.
            ContextMgr.getService(IMessageMgr.class).refreshMessagesCount();
            // Each number gets a unit suffix, for example 5 wrong questions is shown as "5题" and a
            // balance of 12 as "12 元".
            wrongnoteNum.setText(ContextMgr.getService(IWrongnoteMgr.class).getWrongNum() + "题");
            interNum.setText(ContextMgr.getService(IIntegralRuleMgr.class).getMyIntegralFromPre() + " 分");
            voucherNum.setText(ContextMgr.getService(IIntegralRuleMgr.class).getMyVoucherFromPre() + " 张");
            rechargeNum.setText(ContextMgr.getService(IAccountMgr.class)
                    .getMyAccountFromPre() + " 元");
        }
    }

    /**
     * xUtils routes only the listed ids here; a view whose id is missing from this list gets no
     * click handling.
     */
    @OnClick({R.id.mui_login_button, R.id.mui_register_button, R.id.mui_head_photo,
            R.id.userinfo_order_content, R.id.mui_message_center_button, R.id.mui_voucher_layout,
            R.id.mui_recharge_history_layout, R.id.mui_order_layout, R.id.mui_about_layout,
            R.id.join_weixin_layout, R.id.scan_qr_code, R.id.mui_recharge_botton, R.id.mui_loginout,
            R.id.mui_wrong_note_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mui_login_button:
                JumperUtils.JumpTo(getActivity(), LoginActivity.class);
                UMeng.newEvent("login_me");
                break;
            case R.id.mui_register_button:
                ExperienceHelper.experienceUser();
                break;
            case R.id.mui_head_photo:
                UMeng.newEvent("user_photo");
                // Comparison is against the username from IAuthMgr's user info, so that one fixed
                // account gets a toast instead of the profile editor.
                if ("TYLS001".equals(ContextMgr.getService(IAuthMgr.class).getUserInfo().getUsername())) {
                    showToastMessage("体验账号不能编辑个人信息！");
                } else {
                    JumperUtils.JumpTo(getActivity(), AlertUserInfoActivity.class);
                }
                break;
            case R.id.mui_wrong_note_layout:
                JumperUtils.JumpTo(getActivity(), WnActivity.class);
                break;
            case R.id.mui_message_center_button:
                UMeng.newEvent("user_message_center");
                JumperUtils.JumpTo(getActivity(), MessageActivity.class);
                break;
            case R.id.mui_voucher_layout:
                UMeng.newEvent("user_my_voucher");
                JumperUtils.JumpTo(getActivity(), VoucherActivity.class);
                break;
            case R.id.mui_recharge_history_layout:
                JumperUtils.JumpTo(getActivity(), DealLocalHistoryActivity.class);
                break;
            case R.id.mui_order_layout:
                JumperUtils.JumpTo(getActivity(), OrderActivity.class);
                break;
            case R.id.mui_about_layout:
                Bundle aboutBundle = new Bundle();
                aboutBundle.putCharSequence("versionName", versionName);
                JumperUtils.JumpTo(getActivity(), SettingsActivity.class, aboutBundle);
                break;
            case R.id.join_weixin_layout:
                JumperUtils.JumpTo(getActivity(), JoinWeixinActivity.class);
                break;
            case R.id.scan_qr_code:
                // The static index is set to 1 before the request, and the callback starts the
                // scanner only when it reports index 1.
                PermissionUtils.permisionIndexCount = 1;
                PermissionUtils.requestToUserPermission(getContext(), permissionsCallback);
                break;
            case R.id.mui_recharge_botton:
                JumperUtils.JumpTo(getActivity(), RechargeActivity.class);
                break;
            case R.id.mui_loginout:
                IAuthMgr authMgr = ContextMgr.getService(IAuthMgr.class);
                // The view is not changed here; the switch to the not-logged-in panel happens in
                // the AuthLogout handler, which calls initUserInfo.
                authMgr.logout();
                break;
        }
    }

    /**
     * Created with the fragment, so the scanner is started with this fragment's
     * startActivityForResult and its result returns to onActivityResult below.
     */
    IPermissionsCallback permissionsCallback = new IPermissionsCallback() {
        @Override
        public void onResult(int permisionIndexCount) {
            if (permisionIndexCount == 1) {
                startActivityForResult(new Intent(getActivity(), CaptureActivity.class), REQUEST_QR_SCAN);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and other request codes are ignored, so nothing opens unless the scanner
        // returned RESULT_OK.
        if (requestCode == REQUEST_QR_SCAN && resultCode == Activity.RESULT_OK) {
            String resultString = data.getStringExtra("result");
            BookData bookData = new BookData();
            // The book, page and chapter ids are all parsed from the same scanned text, while
            // courseId is fixed at -1 instead of being read from it.
            bookData.castFrom("question");
            bookData.bookId = QRAnalysisUtils.getBookId(resultString);
            bookData.pageId = QRAnalysisUtils.getPagerId(resultString);
            bookData.chapterId = QRAnalysisUtils.getChapterId(resultString);
            bookData.courseId = -1;
            Bundle bundle = new Bundle();
            bundle.putSerializable("bookData", bookData);
            // The BookData travels to AnswerActivity as a Serializable extra under the key
            // "bookData".
            JumperUtils.JumpTo(getActivity(), AnswerActivity.class, bundle);
        }
    }

    public void onEventMainThread(AuthLogout e) {
        initUserInfo();
        // Ends the analytics user profile in addition to redrawing the screen for the logged-out
        // state.
        MobclickAgent.onProfileSignOff();
    }

    public void onEventMainThread(AuthLoginSuccess e) {
        initUserInfo();
    }

    public void onEventMainThread(UserInfoUpdate e) {
        initUserInfo();
        // Stores the current time in seconds under this screen's refresh label, then ends the
        // pull-down, so a refresh finishes when updated user info arrives.
        String labelId = RefreshViewUtil.getLabelName("UserInfoFragment");
        PreferenceUtils.putInt(labelId, TimeUtils.getCurrentTimeInSeconds());
        RefreshViewUtil.completeOnlyPullDown(refreshLayout);

    }

    public void onEventMainThread(MessagesCountEvent e) {
        int count = e.getMessagesCountkey();
        // The field is still null if this event arrives before onCreateView has injected the
        // views.
        if (messageNum != null) {
            // A count of 0 hides the badge; a count of 3 shows it with the text "3".
            if (count == 0) {
                gone(messageNum);
            } else {
                visible(messageNum);
                messageNum.setText(String.valueOf(count));
            }
        }
    }
}
