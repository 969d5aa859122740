/*
 * Lists the market's books grouped under their kinds, filling the list from the local database
 * first and then refreshing it from the web. The kind list comes straight back from a web
 * callback. The books are reloaded from the database when a BookInfoRefresh event flagged
 * MARKET_BOOK_LIST arrives, and that event also ends the pull-down refresh. Download events change
 * the matching books in place and redraw the list. Kind rows and book rows share one adapter and
 * one holder class, and clicking a book row hands it to the static openBook.
 */
package com.up366.mobile.market.bookshelf;

import android.app.Activity;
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
import com.umeng.analytics.MobclickAgent;
import com.up366.common.bitmap.BitmapMgr;
import com.up366.common.bus.DownloadEvent;
import com.up366.common.download.DownloadInfo;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.common.task.DbTask;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.JumperUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.event_bus.BookInfoRefresh;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.market.logic.IMarketMgr;
import com.up366.logic.market.logic.UrlBookType;
import com.up366.mobile.R;
import com.up366.mobile.common.DownloadHelper;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.common.ui.baseui.BaseFragment;
import com.up366.mobile.flipbook.gjsbook.BookData;
import com.up366.mobile.flipbook.gjsbook.chapter.GjsChapterActivity;
import com.up366.mobile.flipbook.htmlbook.HtmlBookActivityV1;
import com.up366.mobile.vcourse.select.RecommendFragment;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The book market tab: the market's books under their kinds. A book without a book zip opens in
 * its chapter list; a book with one (its catalog page) is downloaded first, then opens in its
 * catalog.
 */
public class MarketFragment extends BaseFragment {
    /**
     * Key under which RefreshViewUtil sets up this screen's pull refresh; the same key gives the
     * label name passed with the web book request.
     */
    private static final String LABEL = "MarketFragment";

    @ViewInject(R.id.mbf_pull_layout)
    private PullRefreshLayout pullRefreshLayout;
    @ViewInject(R.id.mbf_list)
    private RecyclerView listView;

    private BookAdapter adapter;
    private IMarketMgr marketMgr;
    /**
     * Kinds from the last web answer that was not null. The field stays null until then, and while
     * it is null showBooks lists the books without kind rows.
     */
    private List<UrlBookType> types;
    /**
     * Starts empty, so showBooks and the download handler never meet null before the first
     * database load. Each load replaces the list whole, while download events change its items in
     * place.
     */
    private List<BookInfo> books = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.market_bookshelf_fragment, container, false);
        // Fills pullRefreshLayout and listView from the inflated view; every view call below needs
        // this done first.
        ViewUtils.inject(this, v);
        marketMgr = ContextMgr.getService(IMarketMgr.class);
        adapter = new BookAdapter();
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerCommonAdpter.OnItemClickListener<Object>() {
            @Override
            public void onClick(View view, Object data, int position) {
                // Kind title rows also arrive here, and they are ignored.
                if (data instanceof BookInfo) {
                    openBook((BookInfo) data);
                }
            }
        });
        RefreshViewUtil.initRefreshView(LABEL, pullRefreshLayout, new RefreshViewUtil.OnRefresh() {
            @Override
            public void onRefresh(String labelId) {
                refreshFromWeb();
            }
        });
        // Paired with the unregister in onDestroyView, so events are handled only while the views
        // and adapter exist.
        EventBusUtils.register(this);
        // The database load shows stored books without waiting for the network; the web refresh
        // then brings in the kinds.
        loadFromDB();
        refreshFromWeb();
        // Only on a fresh creation: after a restore, the child fragment manager brings back the
        // RecommendFragment it already held, so adding it again would show two.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.market_vcourse_layout, new RecommendFragment()).commit();
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        EventBusUtils.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing start; onPause sends the matching end under the same class name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    private void refreshFromWeb() {
        // A failed answer (null result) keeps the previous kinds, and with them the current
        // grouping.
        marketMgr.getBookTypesFromWeb(new CommonCallBack<List<UrlBookType>>() {
            @Override
            public void onResult(int code, String info, List<UrlBookType> result) {
                if (result != null) {
                    types = result;
                    showBooks();
                }
            }
        });
        // The books are not returned here; the list changes only when the MARKET_BOOK_LIST event
        // triggers loadFromDB.
        marketMgr.getMarketBooksFromWeb(RefreshViewUtil.getLabelName(LABEL));
    }

    private void loadFromDB() {
        // The database read runs in doInBackground, and the result is applied to the list in
        // onPostExecute.
        DbTask.handle(new DbTask.DBNoParamHandler<List<BookInfo>>() {
            @Override
            protected List<BookInfo> doInBackground(Void... params) {
                return marketMgr.getMarketBooksFromDB();
            }

            @Override
            protected void onPostExecute(List<BookInfo> result) {
                // A null result leaves the books already shown.
                if (result != null && adapter != null) {
                    books = result;
                    showBooks();
                }
            }
        });
    }

    /**
     * Each kind's title followed by its books.
     */
    private void showBooks() {
        // Example: kinds A (pack 1) and B (pack 2) with books x(1), y(2), z(1) give rows A, x, z,
        // B, y. A book whose pack type matches no kind is not shown at all. Without kinds, all
        // books are shown in database order.
        List<Object> rows = new ArrayList<>();
        if (types == null) {
            rows.addAll(books);
        } else {
            for (UrlBookType type : types) {
                rows.add(type);
                for (BookInfo book : books) {
                    if (book.getPackType() == type.getPackType()) {
                        rows.add(book);
                    }
                }
            }
        }
        // Replaces all adapter rows at once.
        adapter.setDatas(rows);
    }

    private void openBook(BookInfo book) {
        BookData bookData = new BookData();
        // Marks the book as opened from the market and carries the book's course id along.
        bookData.castFrom("market");
        bookData.courseId = book.getCourseId();
        openBook(getActivity(), book, bookData);
    }

    /**
     * A book without a book zip opens in the chapter list; one with a downloaded book zip in the
     * book reader; an undownloaded one is downloaded first.
     */
    public static void openBook(Activity activity, BookInfo book, BookData bookData) {
        // Static, so other screens can open a book with their own BookData. The id and name are
        // filled in here, and the BookData travels serialized under "bookData".
        bookData.bookId = book.getBookId();
        bookData.bookName = book.getBookName();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bookData", bookData);
        if (StringUtils.isEmptyOrNull(book.getZipfileUrl())) {
            JumperUtils.JumpTo(activity, GjsChapterActivity.class, bundle);
        } else if (book.getDownState() == DownloadInfo.STAT_SUCCESS) {
            JumperUtils.JumpTo(activity, HtmlBookActivityV1.class, bundle);
        } else {
            DownloadHelper.addToDownload(activity, book.getDownloadInfo());
        }
    }

    /**
     * Called by the event bus on the main thread. Events with other flags are ignored.
     */
    public void onEventMainThread(BookInfoRefresh e) {
        if (e.getFlag() == BookInfoRefresh.MARKET_BOOK_LIST) {
            RefreshViewUtil.completeOnlyPullDown(pullRefreshLayout);
            loadFromDB();
        }
    }

    /**
     * Called on the main thread for every download event; only book downloads are handled.
     */
    public void onEventMainThread(DownloadEvent e) {
        DownloadInfo info = e.getDownloadInfo();
        if (info.getDowntype() != BookInfo.DOWN_TYPE_BOOK) {
            return;
        }
        for (BookInfo book : books) {
            // A book matches when its id equals the download key. The loop does not stop at the
            // first match, so every book with that id is updated, and the list redraws once for
            // each match.
            if (book.getBookId().equals(info.getKey())) {
                book.setDownState(info.getState());
                book.setDownPercent(info.getDownPercent());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Serves both row kinds: market_book_item for books, and headerLayoutId set to
     * market_type_item for kind titles.
     */
    private class BookAdapter extends RecyclerCommonAdpter<Object> {
        BookAdapter() {
            super(MarketFragment.this.getActivity(), R.layout.market_book_item);
            headerLayoutId = R.layout.market_type_item;
        }

        @Override
        public int getItemViewType(int position) {
            // 0 marks a kind title row and 1 a book row.
            return datas.get(position) instanceof UrlBookType ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view, int viewType) {
            // One holder class for both layouts. Fields whose ids are absent from the inflated
            // layout are not used for that row.
            return new BookHolder(view);
        }

        @Override
        public void viewBindData(RecyclerView.ViewHolder holder, Object data, int position) {
            BookHolder h = (BookHolder) holder;
            if (data instanceof UrlBookType) {
                h.typeName.setText(((UrlBookType) data).getName());
                return;
            }
            BookInfo book = (BookInfo) data;
            h.name.setText(book.getBookName());
            BitmapMgr.display(h.cover, book.getImgUrl());
            // A price of 0 gives the free label. Otherwise the price is shown with two decimals in
            // the default locale, e.g. 12.5 becomes "￥12.50".
            String price = book.getPrice() == 0 ? "免费" : String.format(Locale.getDefault(), "￥%.2f", book.getPrice());
            String state = "";
            // Only books with a zip show a state. A downloaded one shows none, a waiting one the
            // wait text, and one downloading or unzipping its percent, e.g. 45 gives "  下载中 45%".
            // Any other state shows the tap-to-download text.
            if (!StringUtils.isEmptyOrNull(book.getZipfileUrl())) {
                switch (book.getDownState()) {
                    case DownloadInfo.STAT_SUCCESS:
                        break;
                    case DownloadInfo.STAT_WAIT:
                        state = "  等待下载";
                        break;
                    case DownloadInfo.STAT_DOWN_ING:
                    case DownloadInfo.STAT_UNZIP_ING:
                        state = "  下载中 " + book.getDownPercent() + "%";
                        break;
                    default:
                        state = "  点击下载";
                        break;
                }
            }
            h.info.setText(price + state);
        }
    }

    /**
     * Holds the views of both layouts: typeName exists only in the kind layout, and cover, name
     * and info only in the book layout.
     */
    static class BookHolder extends RecyclerCommonAdpter.BaseViewHolder<Object> {
        @ViewInject(R.id.mti_name)
        TextView typeName;
        @ViewInject(R.id.mbi_cover)
        ImageView cover;
        @ViewInject(R.id.mbi_name)
        TextView name;
        @ViewInject(R.id.mbi_info)
        TextView info;

        BookHolder(View view) {
            super(view);
        }
    }
}
