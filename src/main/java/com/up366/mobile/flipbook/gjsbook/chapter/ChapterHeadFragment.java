/*
 * Shows the header above a book's chapter list: the cover, the price and buy button, the purchase
 * and validity period, the last studied position and how long ago it was, and a continue-learning
 * entry. The host calls setBook with the book and its chapter tree, and setiOpenPage with a page
 * opener. setBook and onCreateView both refresh the views through initViewData, which does nothing
 * until the book and the injected views both exist, so either call order fills the header. Taps
 * either start a purchase or reopen the recorded page through the IOpenPage callback.
 */
package com.up366.mobile.flipbook.gjsbook.chapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.bitmap.BitmapMgr;
import com.up366.common.utils.NetworkStatus;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.logic.gjsbook.GJSFileHelper;
import com.up366.logic.flipbook.logic.gjsbook.TreeBookChapter;
import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogPage;
import com.up366.logic.homework.logic.markservice.util.StringUtil;
import com.up366.logic.mine.db.Product;
import com.up366.logic.mine.logic.account.buystate.BuyStateUtil;
import com.up366.logic.mine.logic.authlogin.AuthInfo;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseFragment;
import com.up366.mobile.mine.login.LoginActivity;
import com.up366.mobile.mine.user.account.buy.BuyActivity;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChapterHeadFragment extends BaseFragment {

    @ViewInject(R.id.icbch_continue_learn)
    private View continueLearn;
    @ViewInject(R.id.icbch_book_pic)
    private ImageView bookPic;
    @ViewInject(R.id.icbch_price)
    private TextView bookPrice;
    @ViewInject(R.id.icbch_last_position)
    private TextView lastPos;
    @ViewInject(R.id.icbch_last_time)
    private TextView lastTime;
    @ViewInject(R.id.icbch_download_all_btn)
    private View downAllBtn;
    @ViewInject(R.id.icbch_download_all_line)
    private View downAllBtnLine;

    @ViewInject(R.id.icbch_time_tip)
    private TextView useTimeTip;
    @ViewInject(R.id.icbch_use_time)
    private TextView useTime;
    @ViewInject(R.id.icbch_remain_time)
    private TextView remainTime;
    @ViewInject(R.id.icbch_has_buy_tip_content)
    private View hasBuyContent;
    @ViewInject(R.id.icbch_no_buy_text)
    private View noBuyContent1;
    @ViewInject(R.id.icbch_buy_content_line)
    private View noBuyContent2;
    @ViewInject(R.id.icbch_buy_btn)
    private TextView buyBtn;

    /**
     * Created in initView with default settings and passed to every cover image load.
     */
    private BitmapDisplayConfig displayConfig;
    private BookInfo book;
    private TreeBookChapter bookChapter;
    /**
     * Must be set through setiOpenPage before the continue-learning entry is tapped, since both of
     * its branches call it without a null check.
     */
    private IOpenPage iOpenPage;

    /**
     * Callback the host implements: openPage receives the page number of a catalog page, and
     * openHWPage is used for books whose type is not 1.
     */
    public interface IOpenPage {
        public void openPage(int pageNo);

        void openHWPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are injected into the annotated fields before initView, so initViewData can use
        // them; inflating without a parent ignores the root's layout parameters.
        View v = inflater.inflate(R.layout.is_course_book_chapter_head, null);
        ViewUtils.inject(this, v);
        initView();
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports page start and end to analytics under the class's simple name, so the two calls
        // pair up for this fragment.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @OnClick({R.id.icbch_buy_btn, R.id.icbch_continue_learn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icbch_buy_btn:
                // A user who is not logged in is sent to LoginActivity, and an offline user only
                // sees a hint; otherwise a Product built from the book is passed to BuyActivity
                // under the key product.
                if (!AuthInfo.isAuth()) {
                    showToastMessage("请登录后购买...");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                } else if (!NetworkStatus.isConnected()) {
                    showToastMessage("请联网后购买...");
                } else {
                    Intent intent = new Intent(getActivity(), BuyActivity.class);
                    Product product = new Product();
                    product.setSpid("9");
                    product.setProductId(book.getProductId());
                    product.setProduct_name(book.getBookName());
                    product.setProduct_price(book.getPrice());
                    intent.putExtra("product", product);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.icbch_continue_learn:
                // Type 1 books open the recorded catalog page; any other type opens the homework
                // page instead.
                if (book.getBookType() == 1) {
                    List<CatalogPage> pages = bookChapter.getPages();
                    String pageId = book.getPageId();
                    // only the recorded page opens, and only when a schedule is present
                    for (CatalogPage p : pages) {
                        if (p.obj.getId().equals(pageId) && !StringUtil.isEmptyOrNull(book.getSchedule())) {
                            String chapterName = book.getSchedule();
                            if (!StringUtil.isEmptyOrNull(chapterName)) {
                                // The chapter name shown in hints is the schedule text before the
                                // first '#', e.g. "Unit 2#Lesson 3" gives "Unit 2".
                                chapterName = chapterName.split("#")[0];
                            }
                            // Packs of type 3 skip both checks and open directly; otherwise the
                            // content page containing p must be bought and the page's HTML file
                            // must exist on disk, and either failure shows a hint and returns
                            // without opening.
                            if (bookChapter.getBook().getPackType() != 3) {
                                if (!BuyStateUtil.hasBuy(bookChapter.getBook(),
                                        p.getContentPPage().obj)) {
                                    //没有购买
                                    showToastMessage(chapterName + "为收费章节,需要购买");
                                    return;
                                }
                                //购买了检查是否下载
                                String pageHtml = GJSFileHelper.getPageHtmlPath(p);
                                if (!FileHelper.isFileExists(pageHtml)) {
                                    //没有下载
                                    showToastMessage(chapterName + "尚未下载，请下载后再次尝试");
                                    return;
                                }
                            }
                            iOpenPage.openPage(p.getPageNo());
                            // Stops after the first matching page; if no page matches, the tap
                            // does nothing.
                            break;
                        }
                    }
                } else {
                    iOpenPage.openHWPage();
                }
                break;
            default:
        }
    }

    /**
     * Fills every header view from book; it returns silently while book is null or the views are
     * not yet injected, which covers a call to setBook before onCreateView.
     */
    private void initViewData() {
        if (book != null && bookPic != null) {
            BitmapMgr.display(bookPic, book.getImgUrl(), displayConfig);
            lastPos.setText("第一节");
            // A price of exactly 0 reads as free with an add-to-shelf button; otherwise the price
            // shows two decimals in the default locale, e.g. 12.5 shows ￥12.50.
            if (book.getPrice() == 0) {
                bookPrice.setText("免费");
                buyBtn.setText("加入书架");
            } else {
                bookPrice.setText(String.format(Locale.getDefault(), "￥%.2f", book.getPrice()));
                buyBtn.setText("购买");
            }
            if (!BuyStateUtil.hasBuy(book)) {
                noBuyContent1.setVisibility(View.VISIBLE);
                noBuyContent2.setVisibility(View.VISIBLE);
            } else {
                noBuyContent1.setVisibility(View.GONE);
                noBuyContent2.setVisibility(View.GONE);
            }

            downAllBtn.setVisibility(View.GONE);
            hasBuyContent.setVisibility(View.GONE);
            // A positive valid time means the book expires: buyers see whole days left, e.g. 36
            // hours left gives 1 because the division truncates, and a passed end date gives a
            // negative count; others see the valid period, such as 30天.
            if (book.getValidTime() > 0) {
                if (BuyStateUtil.hasBuy(book)) {
                    long remainTime1 = book.getEndDate() - TimeUtils.getCurrentTimeNtpInMillis();
                    long remainTime2 = remainTime1 / 1000 / 3600 / 24;
                    remainTime.setText(String.valueOf(remainTime2));
                    // The remaining-days block shows only when an end date is recorded; otherwise
                    // it stays hidden from the reset above.
                    if (book.getEndDate() > 0) {
                        hasBuyContent.setVisibility(View.VISIBLE);
                    }
                } else {
                    useTime.setText(String.format("%s天", String.valueOf(book.getValidTime())));
                }
            } else {
                // With no valid time, both the validity label and its value are hidden.
                useTimeTip.setVisibility(View.GONE);
                useTime.setVisibility(View.GONE);
            }
            // The short schedule replaces the placeholder position text set earlier.
            lastPos.setText(book.getShortSchedule());

            long time = book.getStudyTime();
            long now = System.currentTimeMillis();
            // This local holds the milliseconds elapsed since the last study, and it shadows the
            // remainTime view field for the rest of the method.
            long remainTime = now - time;
            String timeStr;
            Date d = new Date(time);
            String dayForWeek = TimeUtils.getDateTimeString(d, "E");
            // Picks the largest unit the elapsed time exceeds, counting months as 30 days and
            // years as 360 days; the day, month and year texts add the weekday of the study date,
            // e.g. 3 days gives 3天前 plus the weekday, and 400 days gives 1年前.
            if (time == 0) {
                timeStr = "未开始";
            } else if (remainTime > 12 * 30 * 24 * 60 * 60 * 1000L) {
                timeStr = remainTime / 12 / 30 / 24 / 60 / 60 / 1000L + "年前 " + dayForWeek;
            } else if (remainTime > 30 * 24 * 60 * 60 * 1000L) {
                timeStr = remainTime / 30 / 24 / 60 / 60 / 1000L + "月前 " + dayForWeek;
            } else if (remainTime > 24 * 60 * 60 * 1000L) {
                timeStr = remainTime / 24 / 60 / 60 / 1000L + "天前 " + dayForWeek;
            } else if (remainTime > 60 * 60 * 1000L) {
                timeStr = remainTime / (60 * 60 * 1000L) + "小时前";
            } else if (remainTime > 60 * 1000L) {
                timeStr = remainTime / (60 * 1000L) + "分钟前";
            } else {
                timeStr = "刚刚";
            }
            lastTime.setText(timeStr);
            if (time == 0) {
                continueLearn.setVisibility(View.GONE);
            } else {
                continueLearn.setVisibility(View.VISIBLE);
            }
            // The tag carries the recorded page id next to the position text; the check that
            // follows hides the entry again when no study time exists, so it shows only when a
            // study time is recorded.
            if (book instanceof BookInfo) {
                visible(continueLearn);
                lastPos.setText(book.getShortSchedule());
                lastPos.setTag(book.getPageId());
            }
            if (time == 0) {
                continueLearn.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        displayConfig = new BitmapDisplayConfig();
        initViewData();
    }

    private void initData() {
    }

    /**
     * Stores the book and chapter tree that the click handler reads, then refreshes the views;
     * call it before the header can be tapped.
     */
    public void setBook(BookInfo book, TreeBookChapter bookChapter) {
        this.book = book;
        this.bookChapter = bookChapter;
        initViewData();
    }

    public void setiOpenPage(IOpenPage iOpenPage) {
        this.iOpenPage = iOpenPage;
    }
}
