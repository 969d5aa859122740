/*
 * Shows the signed-in user's profile and lets them edit each field, either by opening a separate
 * edit screen with a Bundle of the current values or, for gender, birthday and avatar, by editing
 * in place and calling the profile services directly. The cached UserInfo in info drives both the
 * display and the guard checks on each row. Edits report back asynchronously through event-bus
 * events, and a success code triggers a reload from the web, whose UserInfoUpdate event re-renders
 * the screen and ends the pull-to-refresh. The avatar flow runs through a permission request, then
 * camera or gallery, then the system crop, then upload, with request codes and file paths carried
 * in fields from one activity-result callback to the next.
 */
package com.up366.mobile.mine.user.userinfo;

import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.bitmap.BitmapMgr;
import com.up366.common.global.GB;
import com.up366.common.log.Logger;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.FileUtils;
import com.up366.common.utils.JumperUtils;
import com.up366.common.utils.NetworkStatus;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.event_bus.AlertUserAccountName;
import com.up366.logic.common.event_bus.AlertUserBirth;
import com.up366.logic.common.event_bus.AlertUserClass;
import com.up366.logic.common.event_bus.AlertUserEmailPhone;
import com.up366.logic.common.event_bus.AlertUserGender;
import com.up366.logic.common.event_bus.AuthLoginSuccess;
import com.up366.logic.common.event_bus.AuthLogout;
import com.up366.logic.common.event_bus.UserInfoUpdate;
import com.up366.logic.common.logic.log.UMeng;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.mine.logic.alertuserinfo.IAlertInfoMgr;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.logic.mine.logic.personalinfo.IPersonalMgr;
import com.up366.logic.mine.logic.personalinfo.UserInfo;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.common.ui.baseui.BaseActivity;
import com.up366.mobile.common.ui.baseui.IPermissionsCallback;
import com.up366.mobile.common.ui.widget.CircleImageView;
import com.up366.mobile.common.utils.PermissionUtils;
import com.up366.mobile.mine.user.userinfo.alertBirth.MyDatePickerDialog;
import com.up366.mobile.mine.user.userinfo.alertgender.SimpleSelectDialog;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

@ContentView(R.layout.menus_alert_userinfo)
public class AlertUserInfoActivity extends BaseActivity implements SimpleSelectDialog.OnSimpleClickListener{
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to route camera,
	 * gallery and crop results.
	 */
	private static final int GETLOCALPHOTO = 200;
	private static final int TAKEPHOTO = 100;
	private static final int PHOTO_REQUEST_CUT = 300;
	/**
	 * Values passed as the fromType extra so the shared edit screens know which field they are
	 * editing.
	 */
	public static final int TYPE_ACCOUNT = 1;	  //账户
	public static final int TYPE_NAME = 2;	      //姓名
	public static final int TYPE_EMAIL = 3;		  //邮箱
	public static final int TYPE_PHONE = 4;		  //手机号
	public static final int TYPE_CLASS = 5;		  //班级
	public static final int TYPE_STUID = 6;		  //学号
	@ViewInject(R.id.menus_alert_user_cv_photo)
	private CircleImageView cvPhoto;
	@ViewInject(R.id.menus_alert_user_tv_account)
	private TextView tvAccount;
	@ViewInject(R.id.menus_alert_user_tv_name)
	private TextView tvName;
	@ViewInject(R.id.menus_alert_user_tv_gender)
	private TextView tvGender;
	@ViewInject(R.id.menus_alert_user_tv_birthday)
	private TextView tvBirthday;
	@ViewInject(R.id.menus_alert_user_tv_email)
	private TextView tvEmail;
	@ViewInject(R.id.menus_alert_user_tv_phone)
	private TextView tvPhone;
	@ViewInject(R.id.menus_alert_user_tv_school)
	private TextView tvSchool;
	@ViewInject(R.id.menus_alert_user_tv_class)
	private TextView tvClass;
	@ViewInject(R.id.menus_alert_user_student_id_num)
	private TextView tvStudentId;
	@ViewInject(R.id.mui_user_info_refresh)
	private PullRefreshLayout refreshLayout;
	@ViewInject(R.id.menus_alert_user_ll_photo)
	private LinearLayout llPhoto;
	@ViewInject(R.id.menus_alert_user_ll_account)
	private LinearLayout llAccount;
	@ViewInject(R.id.menus_alert_user_ll_name)
	private LinearLayout llName;
	@ViewInject(R.id.menus_alert_user_ll_email)
	private LinearLayout llEmail;
	@ViewInject(R.id.menus_alert_user_ll_phone)
	private LinearLayout llPhone;
	@ViewInject(R.id.menus_alert_user_student_id)
	private LinearLayout menusStudentId;
	@ViewInject(R.id.menus_alert_user_ll_school)
	private LinearLayout llSchool;
	@ViewInject(R.id.menus_alert_user_ll_class)
	private LinearLayout llClass;
	@ViewInject(R.id.alert_user_root)
	private LinearLayout llRoot;
	@ViewInject(R.id.alert_userinfo_rl)
	private RelativeLayout rlAlertAll;
	/**
	 * Snapshot of the profile, replaced by each initData call; the click guards and the Bundles
	 * passed to edit screens read from it.
	 */
	private UserInfo info;
	private PopupWindow pop=null;
	private LinearLayout ll_popup;
	/**
	 * Path of the camera output file or the resolved gallery file; kept in a field because the
	 * camera result Intent carries no data when EXTRA_OUTPUT is used.
	 */
	private String selectOrTakePhotoPath;
	/**
	 * Fresh file for each crop, written by the crop activity and uploaded by saveUsePhoto.
	 */
	private String cropPicturePath;
	/**
	 * Crop output edge in pixels, so the avatar is a 200 by 200 square.
	 */
	private final int picSize = 200;  //裁剪头像的尺寸
	/**
	 * Records where the current picture came from so saveUsePhoto deletes the source file only
	 * when it is a camera temp file; it starts with the gallery value.
	 */
	private int seletcPictureType = 200; //200是从图库，100是拍照

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the onEventMainThread handlers receive
		// events for the whole life of the screen.
		EventBusUtils.register(this);
		// Injection must run before initView and initData, since both read the annotated view
		// fields.
		ViewUtils.inject(this);
		initView();
		initData();
	}
	private void initView() {
		// A pull-down only starts a web load; the spinner is stopped later, in the UserInfoUpdate
		// handler, once that load posts its event.
		RefreshViewUtil.initRefreshView("UserInfoFragment", refreshLayout, new RefreshViewUtil.OnRefresh() {
			@Override
			public void onRefresh(String msg) {
				ContextMgr.getService(IPersonalMgr.class).loadPersonInfoFromWeb();
			}
		});
	}
	private void initData() {
		// Reads the locally held profile, so after a web reload this method must run again to show
		// the new values.
		info = ContextMgr.getService(IPersonalMgr.class).loadUserInfo();
		assert cvPhoto != null;
		BitmapDisplayConfig config=new BitmapDisplayConfig();
		BitmapMgr.display(cvPhoto, info.getPhotoUrl(),config);
		tvAccount.setText(info.getUsername());
		tvName.setText(info.getRealname());
		// Only 0 shows the first label; any other value shows the second.
		tvGender.setText(info.getGender() == 0 ? "女" : "男");
		// Parts are joined without zero padding, so year 2001, month 3, day 5 shows as 2001-3-5,
		// whereas a date picked later is shown in yyyy-MM-dd form as 2001-03-05.
		tvBirthday.setText(info.getBirthYear()+"-"+info.getBirthMonth()+"-"+info.getBirthDay());
		tvEmail.setText(info.getEmail());
        tvPhone.setText(info.getMobile());
		tvSchool.setText(info.getOrganName());
		tvClass.setText(info.getClassName());
		tvStudentId.setText(info.getStuId());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusUtils.unregister(this);
	}

	@OnClick({R.id.alert_user_title_back, R.id.menus_alert_user_ll_photo
	,R.id.menus_alert_user_ll_account,R.id.menus_alert_user_ll_name
	,R.id.menus_alert_user_ll_gender,R.id.menus_alert_user_ll_birthday
	,R.id.menus_alert_user_ll_class,R.id.menus_alert_user_student_id
	,R.id.menus_alert_user_ll_email,R.id.menus_alert_user_ll_phone
	,R.id.menus_alert_user_ll_change_password,R.id.menus_alert_user_ll_school})
	public void onClick(View v) {
        // One Bundle for all branches; each branch fills only the keys its target screen reads.
        Bundle mBundle = new Bundle();
		switch (v.getId()) {
			case R.id.alert_user_title_back:
				finish();
				break;
			case R.id.menus_alert_user_ll_photo:  //修改头像
				// Every editable row except the phone row first requires a bound mobile number;
				// the phone row skips the check so a user without one can still bind it.
				if(StringUtils.isEmptyOrNull(info.getMobile())){
					showToastMessage("请先绑定手机号，再做修改！");
					break;
				}
				initSheetDialog();
				break;
			case R.id.menus_alert_user_ll_account:  //修改用户名
				if(StringUtils.isEmptyOrNull(info.getMobile())){
					showToastMessage("请先绑定手机号，再做修改！");
					break;
				}
				// 体验账号不允许修改
				if("TYLS001".equals(ContextMgr.getService(IAuthMgr.class).getUserInfo().getUsername())){
                    showToastMessage("体验账号不能修改用户账号！");
					break;
				}
                mBundle.putInt("fromType",TYPE_ACCOUNT);
				mBundle.putString("userName", info.getUsername());
                JumperUtils.JumpTo(this, AlertAccountNameActivity.class, mBundle);
				break;
			case R.id.menus_alert_user_ll_name:
				if(StringUtils.isEmptyOrNull(info.getMobile())){
					showToastMessage("请先绑定手机号，再做修改！");
					break;
				}
                mBundle.putInt("fromType",TYPE_NAME);
				mBundle.putString("realName", info.getRealname());
                JumperUtils.JumpTo(this, AlertAccountNameActivity.class, mBundle);
				break;
			case R.id.menus_alert_user_ll_gender:
				if(StringUtils.isEmptyOrNull(info.getMobile())){
					showToastMessage("请先绑定手机号，再做修改！");
					break;
				}
				selectGender();
				break;
			case R.id.menus_alert_user_ll_birthday:
				if(StringUtils.isEmptyOrNull(info.getMobile())){
					showToastMessage("请先绑定手机号，再做修改！");
					break;
				}
				selectBirthday();
				break;
			case R.id.menus_alert_user_ll_class:
				if(StringUtils.isEmptyOrNull(info.getMobile())){
					showToastMessage("请先绑定手机号，再做修改！");
					break;
				}
            	// The class screen gets both names and ids of the current school and class so it
            	// can show and send the existing selection.
            	mBundle.putString("schoolName"      	, info.getOrganName());
                mBundle.putString("className"      		, info.getClassName());
				mBundle.putInt   ("organId"      		, info.getOrganId());
                mBundle.putInt   ("classId"      		, info.getClassId());
                mBundle.putString("classCode"      		, info.getClassCode());
                JumperUtils.JumpTo(this, AlertSchoolClassActivity.class, mBundle);
                break;
			case R.id.menus_alert_user_student_id:
				if(StringUtils.isEmptyOrNull(info.getMobile())){
					showToastMessage("请先绑定手机号，再做修改！");
					break;
				}
				mBundle.putInt("fromType",TYPE_STUID);
				mBundle.putString("studentId", info.getStuId());
				JumperUtils.JumpTo(this, AlertAccountNameActivity.class, mBundle);
				break;
			case R.id.menus_alert_user_ll_email:
				if(StringUtils.isEmptyOrNull(info.getMobile())){
					showToastMessage("请先绑定手机号，再做修改！");
					break;
				}
                mBundle.putInt("fromType",TYPE_EMAIL);
				mBundle.putString("email", info.getEmail());
                JumperUtils.JumpTo(this, AlertEmailMobileActivity.class, mBundle);
				break;
			case R.id.menus_alert_user_ll_phone:
                mBundle.putInt("fromType",TYPE_PHONE);
				mBundle.putString("phone", info.getMobile());
                JumperUtils.JumpTo(this, AlertEmailMobileActivity.class, mBundle);
				break;
			case R.id.menus_alert_user_ll_change_password:
				if(StringUtils.isEmptyOrNull(info.getMobile())){
					showToastMessage("请先绑定手机号，再做修改！");
					break;
				}
				if("TYLS001".equals(ContextMgr.getService(IAuthMgr.class).getUserInfo().getUsername())){
                    showToastMessage("体验账号不能修改密码！");
					break;
				}
				JumperUtils.JumpTo(this,AlertPasswordActivity.class);
				break;	
		}
	}
	//拍照或相册选取头像
	public void initSheetDialog() {
        // Item positions matter: 0 leads to the camera and 1 to the gallery through the permission
        // index set below.
        final String[] stringItems = {"拍照", "相册选取"};
        final ActionSheetDialog dialog = new ActionSheetDialog(this,stringItems,null);
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
             @Override
             public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                 switch (position){
					 case 0:
						 // The chosen action is stored in a static index before the permission
						 // request; permissionsCallback later receives an index and dispatches on
						 // it.
						 PermissionUtils.permisionIndexCount = 1;
						 PermissionUtils.requestToUserPermission(AlertUserInfoActivity.this, permissionsCallback);
						 break;
					 case 1:
						 PermissionUtils.permisionIndexCount = 2;
						 PermissionUtils.requestToUserPermission(AlertUserInfoActivity.this, permissionsCallback);
						 break;
                 }
                 dialog.dismiss();
             }
        });
    }

	private IPermissionsCallback permissionsCallback = new IPermissionsCallback() {
		@Override
		public void onResult(int permisionIndexCount) {
			// 1 opens the camera and 2 the gallery; any other index does nothing.
			switch (permisionIndexCount) {
				case 1:
					takePictureToPhoto();
					break;
				case 2:
					getLocalPicToPhoto();
					break;
			}
		}
	};

	@Override
	public void onSimpleSelect(int which) {
		// Index 0 of the list built in selectGender shows the first label and any other index the
		// second.
		if(which==0){
			tvGender.setText("女");
		}else{
			tvGender.setText("男");
		}
		// The service is called only when the choice differs from the cached gender; its outcome
		// arrives later as an AlertUserGender event.
		if(which!=info.getGender()){
			ContextMgr.getService(IAlertInfoMgr.class).alertUserGenderToWeb(which);
		}
	}

	private void selectBirthday() {
		// The calendar holds the current moment; it is both the picker's starting date and,
		// through setMaxDate, the latest date allowed, so future birthdays cannot be chosen.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		MyDatePickerDialog datePickerDialog=new MyDatePickerDialog(this, null
				, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatePicker picker = datePickerDialog.getDatePicker();
				int year = picker.getYear();
				// The picker's month is 0-based; the service gets a 1-based month, so picking
				// March gives getMonth 2, sends 3, and the calendar is set back with 2.
				int month = picker.getMonth() + 1;
				int dayofmonth = picker.getDayOfMonth();
				// Calendar 的月份从 0 开始
				calendar.set(year, month - 1, dayofmonth);
				// Shows the new date at once in padded form; the stored profile changes only after
				// the AlertUserBirth event triggers a web reload.
				tvBirthday.setText(TimeUtils.getTimeStringByMill(calendar.getTimeInMillis(), "yyyy-MM-dd"));
				ContextMgr.getService(IAlertInfoMgr.class).alertUserBirthToWeb(year, month, dayofmonth);
			}
		});
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
		datePickerDialog.show();
	}

	private void selectGender() {
        // The activity implements SimpleSelectDialog.OnSimpleClickListener, and onSimpleSelect
        // handles the index chosen in this dialog.
        SimpleSelectDialog f=new SimpleSelectDialog();
        Bundle mBundle = new Bundle();
        String title="选择性别";
		mBundle.putString("genderTitle",title);
        String[] male = {"女","男"};
        mBundle.putStringArray("genderList",male);
		f.setArguments(mBundle);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(f,String.valueOf(0));
        // Committing while allowing state loss avoids the exception a normal commit throws once
        // the activity state has been saved.
        ft.commitAllowingStateLoss();
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any cancelled or failed result ends here, so none of the steps below runs for it.
		if(resultCode !=RESULT_OK)return;
		switch(requestCode){
			case TAKEPHOTO:
				seletcPictureType = TAKEPHOTO;
				// The camera wrote to selectOrTakePhotoPath, set in takePictureToPhoto, so that
				// file is passed straight to the crop step.
				startPhotoZoom(FileUtils.getUriForFile(this, new File(selectOrTakePhotoPath)), picSize);
				break;
			case GETLOCALPHOTO:
				seletcPictureType = GETLOCALPHOTO;
				Uri uri = data.getData();
				if (uri != null) {
					ContentResolver cr = getContentResolver();
					String[] proj = new String[]{ MediaStore.Images.Media.DATA};
					Cursor cursor = cr.query(uri, proj, null, null, null);
					// On newer systems the returned URI path can hold a media id after a colon;
					// for a path like image:42 the text after the colon, 42, is used to look up
					// that image's _id in external images, replacing the first query.
					if (Build.VERSION.SDK_INT > 18) {
						selectOrTakePhotoPath = uri.getPath();
						if (!TextUtils.isEmpty(selectOrTakePhotoPath) && selectOrTakePhotoPath.contains(":")) {
							String wholeID = selectOrTakePhotoPath.split(":")[1];
							if (cursor != null) {
								cursor.close();
							}
							cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, "_id=?", new String[]{wholeID}, null);
						}
					}
					// The DATA column gives a file path; without a row the path keeps whatever
					// value it already held.
					if (cursor != null && cursor.moveToFirst()) {
						int column_index = cursor.getColumnIndex(proj[0]);
						selectOrTakePhotoPath = cursor.getString(column_index);
					}
					if (cursor != null) {
						cursor.close();
					}
					// Only a null path stops here with an error dialog; otherwise the file is
					// handed to the crop.
					if (selectOrTakePhotoPath == null) {
						AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("提示").setMessage("选择图片出错！").setPositiveButton("确定", null);
						b.show();
						break;
					}
					File pictureFile = new File(selectOrTakePhotoPath);
					startPhotoZoom(FileUtils.getUriForFile(this, pictureFile), picSize);
				}
				break;
			case PHOTO_REQUEST_CUT:
				saveUsePhoto();
				break;
		}
	}
	private void startPhotoZoom(Uri uri, int size) {
		// Each crop writes to a new random file name in the image cache directory, so one attempt
		// does not overwrite an earlier one.
		cropPicturePath = GB.getCallBack().getImgCacheDir() + UUID.randomUUID() + ".jpg";
		Uri uriTempCropFile = Uri.fromFile(new File(cropPicturePath));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		// Aspect 1:1 with equal output sizes asks the crop activity for a square image of size
		// pixels; the result comes back as PHOTO_REQUEST_CUT.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("output", uriTempCropFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	private void takePictureToPhoto() {
		// The camera is opened only while the network is connected, since the picture ends in an
		// upload.
		if (!NetworkStatus.isConnected()) {
			showToastMessage("请联网...");
		} else {
			UMeng.newEvent("user_photo");
			// The target path is stored before launching so onActivityResult can find the picture.
			selectOrTakePhotoPath = FileHelper.getImgCacheDir() + UUID.randomUUID().toString() + ".jpg";
			Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(this, new File(selectOrTakePhotoPath)));
			// Starting the Intent can throw when no camera app can handle it; the user then sees a
			// toast and nothing else changes.
			try {
				startActivityForResult(intentCamera, TAKEPHOTO);
			} catch (Exception e) {
				Logger.error("start IMAGE_CAPTURE error ...", e);
				showToastMessage("照相机不可用...");
			}
		}
	}
	private void getLocalPicToPhoto() {
		if (!NetworkStatus.isConnected()) {
			showToastMessage("请联网...");
		} else {
			// Same network check and failure handling as the camera path; the chosen image comes
			// back as a URI in the result data.
			Intent intentGallery = new Intent(Intent.ACTION_GET_CONTENT, null);
			intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			intentGallery.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				startActivityForResult(intentGallery, GETLOCALPHOTO);
			} catch (Exception e) {
				Logger.error("start IMAGE_CAPTURE error ...", e);
				showToastMessage("相册不可用...");
			}
		}
	}

    private void saveUsePhoto() {
        showToastMessage("更新中...");
        // Uploads the cropped file; inside the callback, info is the server message string and
        // hides the UserInfo field of the same name.
        ContextMgr.getService(IPersonalMgr.class).uploadPhoto(cropPicturePath, new IPersonalMgr.SyncInfoResult() {
            @Override
            public void onResult(int code, String info) {
                // A web reload is requested whatever the result, so the profile is fetched again
                // after both success and failure.
                ContextMgr.getService(IPersonalMgr.class).loadPersonInfoFromWeb();
                if (code == 0) {
                    showToastMessage("头像更新成功");
                    UMeng.newEvent("user_photo_success");
					// On success the disk-cached file and cache entry for the current photo URL
					// are cleared and reloaded, and the avatar view shows the local cropped file.
					String photoUrl = ContextMgr.getService(IPersonalMgr.class).loadUserInfo().getPhotoUrl();
					File imgFile = BitmapMgr.getBitmapFileFromDiskCache(photoUrl);
					if (imgFile != null) {
						String photoPath = imgFile.getAbsolutePath();
						FileHelper.deleteFile(photoPath);
					}
					BitmapMgr.clearCache(photoUrl);
					BitmapMgr.loadImage(photoUrl);
					BitmapMgr.display(cvPhoto, cropPicturePath);
                } else {
                    AlertDialog.Builder b = new AlertDialog.Builder(AlertUserInfoActivity.this).setTitle("提示").setMessage("头像更新失败：" + info).setPositiveButton("确定", null);
                    b.show();
                    UMeng.newEvent("user_photo_failed");
                }
                // The cropped file is deleted after every upload attempt, success or not.
                FileUtils.deleteFile(cropPicturePath);
                if (TAKEPHOTO == seletcPictureType) {  //如果从图库选择不删
                    FileHelper.deleteFile(selectOrTakePhotoPath);
                }
            }
        });
    }

	/**
	 * Only code 0 counts as success; the reload then posts UserInfoUpdate, which re-renders the
	 * screen.
	 */
	public void refreshPersonInfoFromWeb(int code){
		if (code == 0) {    //修改成功时，从服务器重新加载用户信息
			ContextMgr.getService(IPersonalMgr.class).loadPersonInfoFromWeb();
		}
	}
	/**
	 * Each edit-result handler shows the server message and reloads only on success.
	 */
	public void onEventMainThread(AlertUserEmailPhone resp) {
		showToastMessage(resp.getInfo());
		refreshPersonInfoFromWeb(resp.getCode());
	}
	public void onEventMainThread(AlertUserGender resp) {
		showToastMessage(resp.getInfo());
		refreshPersonInfoFromWeb(resp.getCode());
	}
	public void onEventMainThread(AlertUserBirth resp) {
		showToastMessage(resp.getInfo());
		refreshPersonInfoFromWeb(resp.getCode());
	}
	public void onEventMainThread(AlertUserAccountName resp) {
		showToastMessage(resp.getInfo());
		refreshPersonInfoFromWeb(resp.getCode());
	}
	public void onEventMainThread(AlertUserClass resp) {
		showToastMessage(resp.getInfo());
		refreshPersonInfoFromWeb(resp.getCode());
	}
	public void onEventMainThread(AuthLoginSuccess event) {
		initData();
	}
	/**
	 * Logging out closes this screen instead of showing an empty profile.
	 */
	public void onEventMainThread(AuthLogout event) {
		finish();
	}
	/**
	 * Arrives after any web reload, including one started by pull-to-refresh, so it re-renders and
	 * stops the spinner.
	 */
	public void onEventMainThread(UserInfoUpdate event) {
		initData();
		RefreshViewUtil.completeOnlyPullDown(refreshLayout);
	}
}
