/*
 * Lists a course's books with their progress, always filling the list from the local database.
 * onCreateView shows the stored rows first, then asks ICourseBookMgr for a server refresh with the
 * teacher or the student call. The manager answers with a CourseBookRefresh event, on which the
 * fragment ends the pull, warns on error and reloads from the database. Opening a book saves its
 * id in preferences and hands it to the market reader with the course attached.
 */
package com.up366.mobile.course.detail.book;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.bitmap.BitmapMgr;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.recyclerview.RecycleViewDivider;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.common.task.DbTask;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.CourseBookRefresh;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.course.logic.detail.book.ICourseBookMgr;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.mine.logic.personalinfo.UserInfo;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.course.detail.BaseCourseFragment;
import com.up366.mobile.flipbook.gjsbook.BookData;
import com.up366.mobile.market.bookshelf.MarketFragment;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.util.List;

/**
 * The course's books with their progress (the default tab of the course detail). A tapped book
 * opens in its reader and becomes the book the statistics tab shows first.
 */
public class CourseBookFragment extends BaseCourseFragment {

    @ViewInject(R.id.title_text)
    private TextView title;
    @ViewInject(R.id.is_course_book_pull_layout)
    private PullRefreshLayout pullLayout;
    @ViewInject(R.id.is_course_book_list)
    private RecyclerView listView;
    @ViewInject(R.id.is_course_book_tip)
    private TextView noItemTip;

    private BookAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.is_course_book, null);
        ViewUtils.inject(this, v);
        // Registration comes before the first request so the CourseBookRefresh answer reaches this
        // fragment; it is undone in onDestroy.
        EventBusUtils.register(this);
        title.setText(getCourseInfo().getCourseName());
        adapter = new BookAdapter(getActivity());
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.addItemDecoration(new RecycleViewDivider(getActivity()));
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerCommonAdpter.OnItemClickListener<BookInfo>() {
            @Override
            public void onClick(View view, BookInfo book, int position) {
                openBook(book);
            }
        });
        // A pull-down passes its label name through to the manager; the same "CourseBookFragment"
        // key supplies the label for the first request below.
        RefreshViewUtil.initRefreshView("CourseBookFragment", pullLayout, noItemTip, new RefreshViewUtil.OnRefresh() {
            @Override
            public void onRefresh(String labelName) {
                refreshData(labelName);
            }
        });
        // The stored rows come first, so the list is not blank while the network call runs.
        loadFromDB();
        refreshData(RefreshViewUtil.getLabelName("CourseBookFragment"));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This starts analytics page timing, paired with onPageEnd in onPause under the same class
        // name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    /**
     * Nothing is returned here: the manager posts a CourseBookRefresh event carrying a course id
     * and a result code.
     */
    private void refreshData(String labelName) {
        if (UserInfo.isTeacher()) {
            ContextMgr.getService(ICourseBookMgr.class).getCourseBookListOfTeacher(labelName, getCourseId());
        } else {
            ContextMgr.getService(ICourseBookMgr.class).getCourseBookList(labelName, getCourseId());
        }
    }

    private void loadFromDB() {
        // doInBackground reads the course's books from the database. onPostExecute fills the
        // adapter and shows the empty tip when the result is null or empty.
        DbTask.handle(new DbTask.DBNoParamHandler<List<BookInfo>>() {
            @Override
            protected List<BookInfo> doInBackground(Void... params) {
                return ContextMgr.getService(ICourseBookMgr.class).getBookListFromDB(getCourseId());
            }

            @Override
            protected void onPostExecute(List<BookInfo> books) {
                adapter.setDatas(books);
                if (books == null || books.isEmpty()) {
                    visible(noItemTip);
                } else {
                    gone(noItemTip);
                }
            }
        });
    }

    private void openBook(BookInfo book) {
        // The id is stored under "RaletiveBookId", and any reader of it must use the same key.
        PreferenceUtils.putString("RaletiveBookId", book.getBookId());
        BookData bookData = new BookData();
        // This marks the opening as coming from a course, with this course's id set just after.
        bookData.castFrom("course");
        bookData.courseId = getCourseId();
        MarketFragment.openBook(getActivity(), book, bookData);
    }

    public void onEventMainThread(CourseBookRefresh e) {
        // Any registered fragment receives every such event, so answers for other courses are
        // skipped.
        if (e.getCourseId() != getCourseId()) {
            return;
        }
        RefreshViewUtil.complete(pullLayout, e.getCode());
        if (ErrInfo.isError(e.getCode())) {
            showToastMessage("刷新失败！");
        }
        // The list reloads even after an error, so whatever the database holds is still shown.
        loadFromDB();
    }

    @OnClick(R.id.iscdm_title_back)
    public void onClick(View v) {
        getActivity().finish();
    }

    static class BookAdapter extends RecyclerCommonAdpter<BookInfo> {

        BookAdapter(Context context) {
            super(context, R.layout.is_course_book_item);
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view, int viewType) {
            return new ViewHolder(view);
        }

        @Override
        public void viewBindData(RecyclerView.ViewHolder baseHolder, BookInfo book, int position) {
            ViewHolder holder = (ViewHolder) baseHolder;
            BitmapMgr.display(holder.img, book.getImgUrl());
            holder.name.setText(book.getBookName());
            // A percent of 40 shows as 学习进度：40%.
            holder.percent.setText("学习进度：" + book.getPercent() + "%");
        }

        class ViewHolder extends BaseViewHolder<BookInfo> {
            @ViewInject(R.id.book_img)
            ImageView img;
            @ViewInject(R.id.book_name)
            TextView name;
            @ViewInject(R.id.book_percent)
            TextView percent;

            ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
