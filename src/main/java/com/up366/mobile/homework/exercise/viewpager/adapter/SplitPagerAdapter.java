/*
 * Adapter for a ViewPager of split question pages. Each page is a SplitView with a top
 * DetailWebView for the stem, a bottom ViewPager driven by a SplitSubPagerAdapter, and a video
 * area run by a VideoHelper. Built views are kept in map by position, each tagged with its
 * ItemHolder, and discarded WebViews are blanked and pooled in queue for reuse by this adapter and
 * its sub adapters. curPosition picks the page that JS calls, fullscreen, ratio and load checks
 * act on. setCallActivityBack needs to run before pages are built, because each holder, JS
 * interface and listener captures it. After destroy the adapter can no longer be used.
 */
package com.up366.mobile.homework.exercise.viewpager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.event_bus.UserAnswerUpdate;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.flipbook.logic.speech.audio.ISpeechAudioMgr;
import com.up366.logic.homework.PagerData;
import com.up366.logic.homework.logic.engine.media.base.BaseMediaData;
import com.up366.logic.homework.logic.engine.media.live.Live;
import com.up366.logic.homework.logic.engine.media.vod.Vod;
import com.up366.logic.homework.logic.engine.page.PageData;
import com.up366.logic.homework.logic.engine.page.QuestionDTO;
import com.up366.logic.homework.logic.engine.question.basequestion.BaseQuestion;
import com.up366.logic.homework.logic.video.VideoPathCache;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.flipbook.gjsbook.exercise.recorder.SpeechRecordHelper;
import com.up366.mobile.homework.exercise.callback.ISplitCallActivityBack;
import com.up366.mobile.homework.exercise.webview.DetailWebView;
import com.up366.mobile.homework.exercise.webview.HWJSInterface;
import com.up366.mobile.homework.exercise.webview.PData;
import com.up366.mobile.homework.views.SplitView;
import com.up366.mobile.homework.views.VideoDownProgressView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SplitPagerAdapter extends PagerAdapter {
    private static final String TAG = "SplitPagerAdapter";

    /**
     * Live pages keyed by adapter position. A page is added in instantiateItem and deleted in
     * destroyItem.
     */
    private SparseArray<SplitView> map;
    List<PagerData> dataList = new ArrayList<>();
    //WebView缓存器
    LinkedList<WebView> queue;
    private LayoutInflater inflater;
    private final Context context;
    private final SpeechRecordHelper speechRecordHelper;
    private ISplitCallActivityBack callActivityBack;
    private int curPosition = 0;

    private IZuHeQueToLastListener toLast;//通知到小题集合的最后一题

    public SplitPagerAdapter(Context context) {
        map = new SparseArray<>();
        queue = new LinkedList<>();
        this.context = context;
        speechRecordHelper = new SpeechRecordHelper(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * The same formatted string is sent to the top WebView and then to the current sub page.
     */
    private void callJSMethod(String method, Object... params) {

        callTopJSMethod(String.format(method, params));
        callSubJSMethod(String.format(method, params));
    }

    private void callJSMethod(String method) {
        callTopJSMethod(method);
        callSubJSMethod(method);
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A view still in map for this position is reused with its holder. Its JS interface, sub
        // adapter and data are rebuilt below.
        SplitView splitView = map.get(position);
        final ItemHolder holder;
        if (splitView == null) {
            splitView = (SplitView) inflater.inflate(R.layout.hw_split_pager_item, null);
            holder = new ItemHolder();
            holder.head = splitView.findViewById(R.id.hw_spi_head);
            FrameLayout webLayout = (FrameLayout) splitView.findViewById(R.id.hw_spi_top);
            // A pooled WebView is taken only once the pool holds at least 8. With 7 pooled, a new
            // DetailWebView is created on the application context.
            if (!queue.isEmpty() && queue.size() >= 8) {
                holder.top = (DetailWebView) queue.poll();
            } else {
                holder.top = new DetailWebView(Up366Application.getGlobalContext());
            }
            // -1 is MATCH_PARENT for both width and height, so the WebView fills its frame.
            holder.top.setLayoutParams(new FrameLayout.LayoutParams(-1,-1));
            webLayout.addView(holder.top);
            holder.center = splitView.findViewById(R.id.hw_spi_drag);
            holder.pager = (ViewPager) splitView.findViewById(R.id.hw_spi_pager);
            holder.surface = (SurfaceView) splitView.findViewById(R.id.hw_spi_v_surface);
            holder.playButton = splitView.findViewById(R.id.hw_spi_bottom_play_btn);
            holder.progress = splitView.findViewById(R.id.hw_spi_v_progress);
            holder.videoPost = splitView.findViewById(R.id.hw_spi_v_post);
            holder.videoList = splitView.findViewById(R.id.hw_spi_v_list);
            holder.VideoGroup = (ViewGroup) splitView.findViewById(R.id.hw_spi_v_list_layout);

            holder.videoDownLoad = (VideoDownProgressView) splitView.findViewById(R.id.hw_spi_v_download);
            holder.seek = (SeekBar) splitView.findViewById(R.id.hw_spi_v_seek);
            holder.seekLayout = splitView.findViewById(R.id.hw_spi_v_play_ctrl);
            holder.curTime = (TextView) splitView.findViewById(R.id.hw_spi_v_curtime);
            holder.totalTime = (TextView) splitView.findViewById(R.id.hw_spi_v_totaltime);
            holder.playTime = (TextView) splitView.findViewById(R.id.hw_spi_v_play_time);
            holder.lock = (ImageView) splitView.findViewById(R.id.hw_spi_v_lock);
            holder.fullScreen = (ImageView) splitView.findViewById(R.id.hw_spi_v_full_screen);
        } else {
            holder = (ItemHolder) splitView.getTag();
        }
        //加入webview js接口
        HWJSInterface jsObj = new HWJSInterface(holder, callActivityBack, 0, context);
        // A fresh interface is built on each instantiate and exposed to page scripts under the
        // name "jsObj". The view also keeps it, so initHolderView can hand it the page data.
        holder.top.addJavascriptInterface(jsObj, "jsObj");
        holder.top.setJsObj(jsObj);
        //下面部分
        holder.subAdapter = new SplitSubPagerAdapter(context, holder, callActivityBack);
        // The sub pages draw WebViews from, and return them to, the same pool as the top views.
        holder.subAdapter.setQueue(queue);
        // The tag has to be set before initHolderView, which reads the holder back from it.
        splitView.setTag(holder);
        splitView.setCallActivityBack(callActivityBack);

        initHolderView(splitView, position);

        container.addView(splitView);
        map.append(position, splitView);
        return splitView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is looked up by position in map; the passed object is not used.
        SplitView spView = map.get(position);
        if (spView != null) {
            container.removeView(spView);
            DetailWebView web = ((ItemHolder) spView.getTag()).top;
            // The page is blanked and its history cleared before pooling, so a reused WebView does
            // not show or navigate back to old content.
            web.loadUrl("about:blank");
            web.clearHistory();
            queue.add(web);
            ((ViewGroup) web.getParent()).removeView(web);
            // The overload below unregisters the video helper, destroys the sub adapter and adds
            // the holder to referenceArr.
            destroyItem(spView);
            map.delete(position);
        }
    }


    private void initHolderView(final SplitView splitView, final int position) {

        final PagerData pagerData = dataList.get(position);
        final ItemHolder holder = (ItemHolder) splitView.getTag();
        // Bits 1, 2 and 4 of viewState become the three flags for initViewState. For example, 5
        // gives true, false, true. Bit 4 also decides whether the sub pager is set up.
        int viewState = pagerData.getViewState();
        splitView.setPosition(position);
        splitView.initViewState((viewState & 1) > 0, (viewState & 2) > 0, (viewState & 4) > 0, pagerData.getT_b());
        initVideo(splitView, holder, pagerData);

        PData pData = new PData(pagerData.getPageData().getType(), pagerData.getQuestionJson());
        BaseQuestion qes = null;
        QuestionDTO topData = pagerData.getPageData().getTopData();
        if (topData != null) {
            qes = topData.getQuestion();
        }
        // The page data goes to the JS interface before loadUrl, so it is already in place when
        // the page calls back into jsObj.
        holder.top.getJsObj().initParams(position, pagerData, pData, qes);
        holder.top.loadUrl(pagerData.getTopUrl());

        if ((viewState & 4) > 0) {
            holder.subAdapter.initWebPages();
            holder.subAdapter.initData(pagerData);
            // Old listeners are cleared because a reused view would otherwise stack one listener
            // per initialisation.
            holder.pager.clearOnPageChangeListeners();
            holder.pager.setAdapter(holder.subAdapter);
            splitView.setSubPageCount(holder.subAdapter.getCount());
            splitView.setSubPage(1);
            holder.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int sPosition) {
                    callActivityBack.updateSelectAnswerCardItem(position, sPosition);
                    ContextMgr.getService(ISpeechAudioMgr.class).pausePlayAllSub();
                    speechRecordHelper.forceStopAll();
                    holder.subAdapter.setCurPosition(sPosition);
                    splitView.setSubPage(sPosition + 1);
                    // The last sub page fires the listener. With 3 sub pages, sPosition 2 does.
                    // The context must implement IZuHeQueToLastListener, or the cast throws
                    // ClassCastException.
                    if (holder.subAdapter.getCount() == sPosition + 1) {
                        toLast = (IZuHeQueToLastListener) context;
                        toLast.toLastListener();
                    }
                    //处理缩小缩放
                    callSubJSMethod("zoom()");
                }
            });
        }


    }

    private void initVideo(final SplitView splitView, final ItemHolder iHolder, final PagerData pagerData) {
        // Each call creates and registers a new helper in place of the holder's previous one.
        // destroyItem(SplitView) unregisters the one held by the holder.
        if (iHolder.helper != null)
            EventBusUtils.unregister(iHolder.helper);
        iHolder.helper = new VideoHelper(iHolder, splitView, callActivityBack);
        EventBusUtils.register(iHolder.helper);
        splitView.setVideoHelper(iHolder.helper);

        // The fresh helper is given initData and destroy before any video is added, and then
        // receives one path per media item.
        if (splitView.hasVideo()) {//有视频
            iHolder.helper.initData();
            iHolder.helper.destroy();
            List<BaseMediaData> datas = pagerData.getPageData().getMediaDatas();
            for (final BaseMediaData mediaData : datas) {
                String videoPath = mediaData.getPath();
                // Live items are sent as "Live&" plus their JSON. Other items are sent with their
                // own path.
                if (mediaData instanceof Live) {
                    iHolder.helper.addVideo(comboLivePath((Live) mediaData));
                } else {
                    if (StringUtils.isEmptyOrNull(videoPath)) {
                        if (mediaData instanceof Vod) {
                            // A Vod with no path is resolved asynchronously, and the callback adds
                            // it later with whatever string came back, which may be an error. The
                            // continue skips the synchronous add for every item with an empty
                            // path.
                            VideoPathCache.getVideoHttpPathByLessionId(((Vod) mediaData).getLessionId(), new VideoPathCache.CacheCallback() {
                                @Override
                                public void onResult(String pathOrError, String lenssonId) {
                                    iHolder.helper.addVideo(comboPath(mediaData.getKey(), ((Vod) mediaData).getLessionId(), pathOrError));
                                }
                            });
                        }

                        continue;
                    }
                    // Media that is not a Vod has no lesson id of its own, so this placeholder
                    // fills the third field.
                    String lessonId = "NoLession";
                    if (mediaData instanceof Vod) {
                        lessonId = ((Vod) mediaData).getLessionId();
                    }
                    iHolder.helper.addVideo(comboPath(mediaData.getKey(), lessonId, videoPath));
                }
            }
        }
    }

    private String comboLivePath(Live data) {
        String path = "Live&" + JSON.toJSONString(data);
        return comboPath(data.getKey(), data.getLessonId(), path);
    }

    /**
     * Example: path "a.mp4", key "k1" and lesson "L2" give "a.mp4#k1#L2". A Live path built by
     * comboLivePath keeps its "Live&" prefix in front.
     */
    private String comboPath(String key, String lessionId, String path) {
        return path + "#" + key + "#" + lessionId;
    }

    /**
     * 外部触发,设置数据集,不做通知
     */
    public void setPagerDatas(List<PageData> pages) {
        // Old views are torn down before the view cache is replaced, and nothing is notified.
        // The caller must call notifyDataSetChanged.
        for (int i = map.size() - 1; i >= 0; i--) {
            SplitView old = map.valueAt(i);
            destroyItem((ViewGroup) old.getParent(), map.keyAt(i), old);
        }
        // map is replaced only after every old page has been destroyed, which also puts their
        // WebViews back in the pool.
        map = new SparseArray<>();
        dataList.clear();
        for (PageData d : pages) {
            dataList.add(new PagerData(d));
        }
    }

    /**
     * Builds a new list on each call, holding the PageData wrapped by each PagerData in order.
     */
    public List<PageData> getDataList() {
        List<PageData> pageDatas = new ArrayList<>();
        for (PagerData p : dataList) {
            pageDatas.add(p.getPageData());
        }
        return pageDatas;
    }

    //----------------UI层直接赋值------------------------------------------------------------------

    public float getSplitAlphaPercent(int position) {
        // Gives 0f when no view exists at that position.
        return map.get(position) == null ? 0f : map.get(position).getAlphaPercent();
    }

    public void refreshSplitView(int position) {
        if (map != null && map.get(position) != null)
            map.get(position).countLayout();
    }

    public void setCallActivityBack(ISplitCallActivityBack callActivityBack) {
        this.callActivityBack = callActivityBack;
    }

    public void setSplitSmallPageNo(int position, int smallPos) {
        if (map != null && map.get(position) != null)
            map.get(position).setSmallPagerPosition(smallPos);
    }

    /**
     * Acts only on the page at curPosition. Nothing happens if that page has not been built.
     */
    public void callTopJSMethod(String method) {
        if (map != null && map.get(curPosition) != null) {
            ((ItemHolder) map.get(curPosition).getTag()).top.callJSMethod(method);
        }
    }

    public void callSubJSMethod(String method) {
        if (map.get(curPosition) != null) {
            ((ItemHolder) map.get(curPosition).getTag()).subAdapter.callCurJSMethod(method);
        }
    }

    public void setCurPosition(int position) {
        // The old page's sub pager drops to an offscreen limit of 1 and the new one rises to 5.
        // curPosition changes before zoom() is sent, so the call reaches the new page. initVideo
        // then swaps in a fresh registered helper for the new page.
        if (position != curPosition) {
            SplitView splitView = map.get(curPosition);
            if (splitView != null) {
                ItemHolder holder = (ItemHolder) splitView.getTag();
                holder.pager.setOffscreenPageLimit(1);
            }
            curPosition = position;
            SplitView newSplitView = map.get(position);
            //处理缩小缩放
            callTopJSMethod("zoom()");
            callSubJSMethod("zoom()");
            //重新初始化当前页的视频
            if (newSplitView != null)
                initVideo(newSplitView, (ItemHolder) newSplitView.getTag(), dataList.get(curPosition));
            if (map.get(curPosition) != null) {
                ItemHolder holder = (ItemHolder) map.get(curPosition).getTag();
                holder.pager.setOffscreenPageLimit(5);
            }
        }
    }

    public void setSplitViewRatio(float ratio) {
        if (map != null && map.get(curPosition) != null)
            map.get(curPosition).setSplitViewRatio(ratio);
    }

    public boolean isVideoFullscreen() {
        SplitView splitView = map.get(curPosition);
        return splitView != null && splitView.isFullScreen();
    }

    /**
     * Reports true when no view exists at curPosition. Otherwise it needs both the top WebView and
     * the current sub page to be loaded.
     */
    public boolean isPageLoaded() {
        boolean result = true;
        if (map != null && map.get(curPosition) != null) {
            ItemHolder holder = (ItemHolder) map.get(curPosition).getTag();
            result = holder.top.isPageLoaded();
            result &= holder.subAdapter.isCurSubPageLoaded();
        }
        return result;
    }

    public void toggleFullScreen() {
        SplitView splitView = map.get(curPosition);
        if (splitView != null) {
            ((ItemHolder) splitView.getTag()).helper.switchFullScreenState();
        }
    }

    public int getCurPos() {
        return curPosition;
    }

    /**
     * Gives 0 when the current page has no view.
     */
    public int getSmallPos() {
        int position = 0;
        if (map.get(curPosition) != null) {
            position = ((ItemHolder) map.get(curPosition).getTag()).subAdapter.getCurPosition();
        }
        return position;
    }

    /**
     * 释放webview
     */
    public void destroy() {
        // After this, map and dataList are null and the adapter can't be used. Pooled and shown
        // WebViews are stopped and destroyed.
        int size = map.size();
        // The WebViews of shown pages join the pool, so the loop at the end stops and destroys
        // every WebView the adapter still holds. The pages themselves are not removed from their
        // container here.
        for (int i = 0; i < size; i++) {
            SplitView view = map.valueAt(i);
            queue.add(((ItemHolder) view.getTag()).top);
            destroyItem(view);
        }
        map.clear();
        map = null;
        dataList.clear();
        dataList = null;
        // Clears the callback on the shared speech audio service.
        ContextMgr.getService(ISpeechAudioMgr.class).setCallback(null);
        for (WebView webView : queue) {
            webView.stopLoading();
            webView.destroy();
        }
        speechRecordHelper.forceStopAll();
    }

    private void destroyItem(SplitView view) {
        ItemHolder holder = (ItemHolder) view.getTag();
        if (holder.helper != null) {
            EventBusUtils.unregister(holder.helper);
            holder.helper.destroy();
        }
        holder.subAdapter.destroy();
        // Holders are collected in referenceArr and never taken back out within this adapter.
        referenceArr.add(holder);
    }

    public List<ItemHolder> referenceArr = new ArrayList<>();//回收的ItemHolder集合

    /**
     * Per-page view references and logic objects, stored as the SplitView tag.
     */
    public class ItemHolder {
        public View head;
        public DetailWebView top;//题干信息
        public View center;
        public ViewPager pager;
        public SurfaceView surface;// 视频播放部分
        public View playButton;//中间的播放按钮
        public View progress;// 缓冲的进度动画
        public View videoPost; // 视频无作答的时候，显示视频标题，只有标题，没有菜单列表
        public View videoList; // 视频有作答的时候，显示更多(视频切换)按钮
        public ViewGroup VideoGroup; // 视频切换菜单
        public VideoDownProgressView videoDownLoad;// 视频下载时的进度

        public SeekBar seek;
        public View seekLayout; // 长度条的布局
        public TextView curTime; // 视频进度的时间标识，如05:30
        public TextView totalTime; // 视频进度的时间标识，如08:30
        public TextView playTime; // 视频的相对时间，如00：30，相对下载视频的0，开始算
        public ImageView lock; // 进入全屏时锁定控制条
        public ImageView fullScreen; // 全屏按钮

        //逻辑
        public SplitSubPagerAdapter subAdapter;//下面的viewpager布局
        public VideoHelper helper;
    }


    //--------------------------公共方法设置到adapter中--------------------------------------------


    public interface IZuHeQueToLastListener {
        void toLastListener();
    }

    //处理pageData数据
    public void onEventBackgroundThread(UserAnswerUpdate u) {
        String key = u.getKey();
        if (StringUtils.isEmptyOrNull(key)) return;
        String answer = u.getAnswer();
        for (PagerData p : dataList) {
            String qId = p.getQuestionId();
            if (key.equals(qId)) {
                p.updateStuAnswer(answer);
                return;
            }
            List<QuestionDTO> questions = p.getPageData().getBottomDatas();
            if (questions == null || questions.size() == 0) continue;
            for (QuestionDTO q : questions) {
                if (key.equals(q.getQuestion().getQuestionId())) {
                    q.updateStuAnswer(answer);
                    return;
                }
            }
        }
    }
}
