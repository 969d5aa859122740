/*
 * Shows one student's ranking statistics for a course. `onCreate` reads `courseId` and `uid` from
 * the intent and asks `ICourseBookMgr.studentRanking` for the data while a progress dialog is
 * shown. On success the result is kept in `count`, and `initViewData` fills the header (photo,
 * rank, name, time, total, got) and the listen, reading, vocabulary and grammar cards. The static
 * `stack` counter and `OrderListMyLabActivity.stack` decide whether back navigation returns to a
 * live order list or simply finishes.
 */
package com.up366.mobile.course.detail.countteacher.personal;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.bitmap.BitmapMgr;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.logic.detail.book.ICourseBookMgr;
import com.up366.logic.course.logic.detail.book.urlmodel.MyLabPersonalData;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseFragmentActivity;
import com.up366.mobile.common.ui.widget.CircleImageView;
import com.up366.mobile.course.detail.countteacher.orderlist.OrderListMyLabActivity;

import java.text.MessageFormat;

@ContentView(R.layout.is_course_count_personal_statistics)
public class PersonalStatisticsActivity extends BaseFragmentActivity {


    @ViewInject(R.id.titleBar)
    private FrameLayout titleBar;


    @ViewInject(R.id.iscbc_title_back)
    private ImageView titleBack;
    @ViewInject(R.id.iscbc_title_text)
    private TextView titleText;

    @ViewInject(R.id.head)
    private CircleImageView head;
    @ViewInject(R.id.order_no)
    private TextView orderNo;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.total)
    private TextView total;
    @ViewInject(R.id.get)
    private TextView get;

    @ViewInject(R.id.total_listen)
    private TextView totalListen;
    @ViewInject(R.id.get_listen)
    private TextView getListen;
    @ViewInject(R.id.order_listen)
    private TextView orderListen;

    @ViewInject(R.id.total_reading)
    private TextView totalReading;
    @ViewInject(R.id.get_reading)
    private TextView getReading;
    @ViewInject(R.id.order_reading)
    private TextView orderReading;

    @ViewInject(R.id.total_vocabulary)
    private TextView totalVocabulary;
    @ViewInject(R.id.get_vocabulary)
    private TextView getVocabulary;
    @ViewInject(R.id.order_vocabulary)
    private TextView orderVocabulary;

    @ViewInject(R.id.total_grammar)
    private TextView totalGrammar;
    @ViewInject(R.id.get_grammar)
    private TextView getGrammar;
    @ViewInject(R.id.order_grammar)
    private TextView orderGrammar;


    /**
     * Built in `initData` with a fallback drawable for when the head photo fails to load.
     */
    private BitmapDisplayConfig displayConfig;

    private int courseId;
    private int uid;

    /**
     * Stays null until the ranking callback reports code 0, and `initViewData` does nothing while
     * it is null.
     */
    public MyLabPersonalData count;

    /**
     * Counts instances created but not yet destroyed; other screens can read it to know whether
     * one is alive.
     */
    public static int stack = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Paired with the decrement in `onDestroy`, so the count stays balanced over the
        // activity's lifetime.
        stack ++;
        initData();
        initView();
        // Nothing in the shown code sets `count` before the callback, so this call fills nothing;
        // the real fill runs from the callback in `initData`.
        initViewData();
    }

    private void initViewData() {
        if (count != null) {
            BitmapMgr.display(head, count.total.getHeadPhoto(), displayConfig);
            // The `#` pattern prints the rank without grouping or decimals, so 1234 becomes
            // "NO.1234" rather than "NO.1,234".
            orderNo.setText(MessageFormat.format("NO.{0,number,#}", count.total.getRank()));
            name.setText(count.total.getRealname());
            // The time is divided by 3600 in `getFormatTimeText` and shown with an "h" suffix.
            time.setText(getFormatTimeText(count.total.getTime()));
            total.setText(getFormatTotalText(count.total.getTotal()));
            get.setText(getFormatGetText(count.total.getGet()));


            totalListen.setText(getFormatTotalText(count.listen.getTotal()));
            getListen.setText(getFormatGetText(count.listen.getGet()));
            orderListen.setText(getOrder(count.listen.getRank()));

            totalReading.setText(getFormatTotalText(count.reading.getTotal()));
            getReading.setText(getFormatGetText(count.reading.getGet()));
            orderReading.setText(getOrder(count.reading.getRank()));

            totalVocabulary.setText(getFormatTotalText(count.vocabulary.getTotal()));
            getVocabulary.setText(getFormatGetText(count.vocabulary.getGet()));
            orderVocabulary.setText(getOrder(count.vocabulary.getRank()));

            // The grammar card reads the `grammarg` section of the data.
            totalGrammar.setText(getFormatTotalText(count.grammarg.getTotal()));
            getGrammar.setText(getFormatGetText(count.grammarg.getGet()));
            orderGrammar.setText(getOrder(count.grammarg.getRank()));

        }
    }

    @NonNull
    private String getOrder(int order) {
        // Builds the rank label, for example 3 gives "第3名".
        return "第" + order + "名";
    }

    /**
     * The doubled single quotes are `MessageFormat`'s escape for a literal quote, so the HTML gets
     * `color='#666666'`. For example, 5400 gives 1.5, shown as "1.5h", and 4000 gives 1.111…,
     * shown as "1.11h".
     */
    private Spanned getFormatTimeText(float time) {
        return Html.fromHtml(MessageFormat.format(
                "<font color=''#666666''>Time:</font><font color=''#ee955b''>{0,number,#.##}h</font>", time / 3600));
    }

    /**
     * The `#` pattern rounds to a whole number, so 7.6 is shown as "8".
     */
    private Spanned getFormatTotalText(float total) {
        return Html.fromHtml(MessageFormat.format(
                "<font color=''#666666''>Total:</font><font color=''#ee955b''>{0,number,#}</font>", total));
    }

    private Spanned getFormatGetText(float get) {
        return Html.fromHtml(MessageFormat.format(
                "<font color=''#666666''>Get:</font><font color=''#ee955b''>{0,number,#}</font>", get));
    }

    private void initView() {
    }

    private void initData() {
        // Missing extras default to 0, and that 0 is passed on to the request and the order-list
        // intents.
        courseId = getIntent().getIntExtra("courseId", 0);
        uid = getIntent().getIntExtra("uid", 0);
        displayConfig = new BitmapDisplayConfig();
        Drawable drawble = BitmapMgr.getDrawable(R.drawable.default_flow_pic_zip);
        displayConfig.setLoadFailedDrawable(drawble);
        // The dialog is dismissed in the callback on both success and failure.
        showProgressDialog();
        ContextMgr.getService(ICourseBookMgr.class).studentRanking(courseId, uid, new CommonCallBack<MyLabPersonalData>() {
            @Override
            public void onResult(int code, String info, MyLabPersonalData personalData) {
                PersonalStatisticsActivity.this.dismissProgressDialog();
                // Only code 0 counts as success; any other code leaves `count` untouched and shows
                // the returned info in a toast.
                if (code == 0) {
                    PersonalStatisticsActivity.this.count = personalData;
                    PersonalStatisticsActivity.this.initViewData();
                } else {
                    PersonalStatisticsActivity.this.showToastMessage("刷新失败：" + info);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();
        stack --;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing opened here is closed in `onPause`.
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
    public void onBackPressed() {
        // When an order-list instance is alive, `FLAG_ACTIVITY_CLEAR_TOP` returns to that instance
        // and closes the activities above it, this one included, instead of stacking a new list.
        // The page comes from the `comeInPage` extra, or 0 if it is missing.
        if (OrderListMyLabActivity.stack > 0) {
            Intent intent = new Intent(this, OrderListMyLabActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putExtra("page", getIntent().getIntExtra("comeInPage", 0));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @OnClick({R.id.iscbc_title_back, R.id.card_listen, R.id.card_read, R.id.card_vocabulary, R.id.card_grammar})
    public void onClick(View v) {
        // The intent is built before the switch, and the back button returns before it is started.
        Intent intent = new Intent(this, OrderListMyLabActivity.class);
        intent.putExtra("courseId", courseId);
        switch (v.getId()) {
            case R.id.iscbc_title_back:
                onBackPressed();
                return;
            // Page numbers by card: grammar 1, listen 2, read 3, vocabulary 4.
            case R.id.card_grammar:
                intent.putExtra("page", 1);
                break;
            case R.id.card_listen:
                intent.putExtra("page", 2);
                break;
            case R.id.card_read:
                intent.putExtra("page", 3);
                break;
            case R.id.card_vocabulary:
                intent.putExtra("page", 4);
                break;
            default:
                break;
        }

        // Started without flags, so the list opens on top of this screen.
        startActivity(intent);
    }


}
