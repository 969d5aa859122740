/*
 * Binds each student who has not yet responded to a row with a name, avatar and urge button, and
 * sends an urge notification for that one student when the button is pressed. The constructor
 * reads the host Activity's launch Intent for the type, end flag, homework and course id. On a
 * press, the click handler builds a JSON notification list from the teacher's name, the course
 * name and the student, and passes it with the course id to sendNewNotification. getItemCount also
 * shows or hides a bottom bar that it finds in the host Activity.
 */
package com.up366.mobile.course.detail.urged;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up366.common.bitmap.BitmapMgr;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.common.utils.NetworkStatus;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.ToastUtils;
import com.up366.logic.course.db.CourseInfo;
import com.up366.logic.course.db.urge.UrgedUserInfo;
import com.up366.logic.course.logic.course.ICourseMgr;
import com.up366.logic.course.logic.detail.homework.ICourseHomeMgr;
import com.up366.logic.homework.db.homework.Homework;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class UrgedNotFinishAdapter extends RecyclerCommonAdpter {

    private boolean hasEnd;
    private Homework mHomework;
    private int courseId;
    Activity mContext;
    private int from;

    public UrgedNotFinishAdapter(Activity context, int layoutId) {
        super(context, layoutId);
        mContext = context;
        from = context.getIntent().getIntExtra("from",1);
        // A missing "hasEnd" extra counts as ended, which hides every urge button; a missing
        // "courseId" becomes 0 and is then used for the course lookup and for the send.
        hasEnd =  context.getIntent().getBooleanExtra("hasEnd",true);
        if(from==1){
            mHomework = (Homework) context.getIntent().getSerializableExtra("homework");
        }
        courseId=context.getIntent().getIntExtra("courseId",0);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view, int viewType) {
      return   new MyViewHolder(view);
    }

    /**
     * RecyclerView calls this whenever it needs the count, so the bar follows the data: 0 or 1
     * rows hide it and 2 or more show it. The bar is looked up in the Activity, so that id must be
     * in the Activity's view tree.
     */
    @Override
    public int getItemCount() {
        if (datas.size() <= 1) {
            mContext.findViewById(R.id.hw_has_not_answered_bottom_relativelayout).setVisibility(View.GONE);
        } else {
            mContext.findViewById(R.id.hw_has_not_answered_bottom_relativelayout).setVisibility(View.VISIBLE);
        }
        return super.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void viewBindData(RecyclerView.ViewHolder baseHolder, Object data, int position) {
        UrgedUserInfo urgedUserInfo = (UrgedUserInfo) data;
        MyViewHolder viewHolder = (MyViewHolder) baseHolder;

        //初始化点击事件
        initUrgedClick(viewHolder, data);

        // Button state: when urging is allowed (isCanUrged is 0) and the activity has not ended,
        // the button is enabled; when ended, it is hidden; otherwise it stays visible but
        // disabled.
        if (urgedUserInfo.isCanUrged() == 0 && !hasEnd) {
            viewHolder.hwStuUrged.setEnabled(true);
        } else if (hasEnd) {
            viewHolder.hwStuUrged.setVisibility(View.GONE);
        } else {
            viewHolder.hwStuUrged.setEnabled(false);
        }
        viewHolder.hwStuName.setText(urgedUserInfo.getRealName());
        BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
        displayConfig.setLoadFailedDrawable(BitmapMgr.getDrawable(R.drawable.login_defaultportrait));
        BitmapMgr.display(viewHolder.hwStuImg,urgedUserInfo.getHeadPhoto(), displayConfig);

    }

    private class MyViewHolder extends BaseViewHolder {
        @ViewInject(R.id.hw_statistic_not_submit_name)
        TextView hwStuName;
        @ViewInject(R.id.hw_statistic_not_submit_img)
        ImageView hwStuImg;
        @ViewInject(R.id.hw_statistic_not_submit_urged)
        Button hwStuUrged;

        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Each row gets a new listener holding a one-element list with its own student, so one press
     * urges only that student; an offline press only shows a toast.
     */
    private void initUrgedClick(final MyViewHolder viewHolder, Object data) {
        final UrgedUserInfo info = (UrgedUserInfo) data;
        final List<UrgedUserInfo> mUrgedUserInfo = new ArrayList<>();
        mUrgedUserInfo.add(info);
        viewHolder.hwStuUrged.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送到后台通讯
                if (!NetworkStatus.isConnected()) {
                    ToastUtils.showToastMessage("网络连接异常");
                } else {
                    String noticeInfos = formatJavaBean2JSON(mUrgedUserInfo, from);
                    ContextMgr.getService(ICourseHomeMgr.class).sendNewNotification(courseId+"", noticeInfos, mUrgedUserInfo);
                }
            }
        });
    }

    //获取老师名字
    private String getTeacherName() {
        String teacherName = ContextMgr.getService(IAuthMgr.class).getUserInfo().getRealname();
        // A trailing 老师 is cut off because the messages add 老师 after the name; e.g. "A老师" becomes
        // "A", giving the title "A老师催你交作业了" rather than a doubled suffix.
        if (teacherName.endsWith("老师")) {
            teacherName = teacherName.substring(0, teacherName.length() - 2);
        }
        return teacherName;
    }

    //获取课程名称
    private String getCourseName() {
        CourseInfo courseInfo = ContextMgr.getService(ICourseMgr.class).getCourseInfoByCourseIdFromDb(courseId);
        return courseInfo.getCourseName();
    }

    //将需要催促的人信息转换为json对象传递给后台接口
    public String formatJavaBean2JSON(List<UrgedUserInfo> urgedList, int from) {
        NotificationList notificationList = new NotificationList();
        String teacherName = getTeacherName();
        String courseName = getCourseName();
        String notificationTitle = null;
        String notificationContent = null;

        for (UrgedUserInfo urgedInfo : urgedList) {
            String studentName = urgedInfo.getRealName();
            NotificationInfo notificationInfo = new NotificationInfo();
            notificationInfo.setInviteIds(urgedInfo.getuId());//后台要求数据
            switch (from) {
                case 1:
                    notificationTitle=teacherName + "老师催你交作业了";
                    notificationContent =studentName + "同学，"
                            + courseName+ "课程的" + teacherName + "老师催你交作业了。";
                    break;
                case 2:
                case 3:
                    notificationTitle=teacherName + "老师催你参加活动了";
                    notificationContent =studentName + "同学，"
                            + courseName + "课程的" + teacherName + "老师催你参加活动了。";
                    break;

            }
            notificationInfo.setSubject(notificationTitle);
            notificationInfo.setContent(notificationContent);
            notificationList.addNotificationInfo(notificationInfo);
        }
        // The whole list object is serialized, then parsed back, and only the value under the key
        // notificationList is returned as a string, so the caller gets that inner part rather than
        // the wrapping object.
        String jsonString = JSON.toJSONString(notificationList);
        String s = JSON.parseObject(jsonString).getString("notificationList");

        return s;
    }
}
