/*
 * Shows the homework answer sheet: each AnswerCardData becomes a RadioButton in an
 * AnswerCardLayout, either a disabled title row (type 0) or a clickable answer cell (type 1).
 * Answer cells get the id bigPos * 1000 + smallPos, so clicks, gotoPageByQuestionNo and
 * updateSelectAnswerCardItem all use the same page coordinates and route navigation through
 * ISplitCallActivityBack.gotoPage. initViewData builds the children and initViewState colours
 * them, which relies on child index i matching list index i. A seek bar sets and persists the
 * background alpha, and UserAnswerUpdate events change an item's sheet status and recolour the
 * sheet.
 */
package com.up366.mobile.homework.exercise;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.log.Logger;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.event_bus.UserAnswerUpdate;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.homework.AnswerCardData;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseFragment;
import com.up366.mobile.homework.exercise.callback.ISplitCallActivityBack;
import com.up366.mobile.homework.views.AnswerCardLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡Fragment
 *
 */
public class DetailCardFragment extends BaseFragment
{
    @ViewInject(R.id.hwf_scroll_view)
    private View scrollView;
    @ViewInject(R.id.hwf_answer_card_layout)
    private AnswerCardLayout cardLayout;
    @ViewInject(R.id.hwf_alpha_seek)
    private SeekBar alphaSeekBar;

    /**
     * Starts empty so the loops and getNoAnswerNum work before data arrives; setAnswerCardData
     * replaces it with the caller's list.
     */
    private List<AnswerCardData> cardList = new ArrayList<AnswerCardData>();
    /**
     * Kept from onCreateView because initViewData runs again whenever setAnswerCardData supplies
     * new data.
     */
    private LayoutInflater inflater;
    private ISplitCallActivityBack callActivityBack;

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are stored; the setProgress call in initViewData reports fromUser
            // false and so does not write the preference again.
            if(!fromUser)return;
            // The progress value is used directly as the drawable alpha, where 0 is fully
            // transparent and 255 is opaque.
            scrollView.getBackground().setAlpha(progress);
            PreferenceUtils.putInt("hwf_card_bg_alpha", progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so onEventMainThread can receive answer updates for
        // as long as the fragment exists, even while its view is not shown.
        EventBusUtils.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page analytics are paired with onPageEnd in onPause, using the class name as the page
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

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.hw_detail_answer_card_fragment_layout, null);
        // Injection fills the @ViewInject fields, and it must happen before initViewData and
        // initViewState, which use them.
        ViewUtils.inject(this, rootView);
        initViewData();
        initViewState();
        return rootView;
    }

    private void initViewData(){
        // If data arrives while the fragment is not attached, nothing is built here; the list is
        // still kept, so onCreateView builds it later.
        if(!this.isAdded())return;
        alphaSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // Without a saved value the background starts at 128, about half opacity.
        int progress = PreferenceUtils.getInt("hwf_card_bg_alpha", 128);
        alphaSeekBar.setProgress(progress);
        scrollView.getBackground().setAlpha(progress);
        int side = (int)this.getResources().getDimension(R.dimen.hw_detail_answer_card_item_side);
        int pw = (int) this.getResources().getDimension(R.dimen.hw_detail_answer_card_item_title_padding);
        // Title rows span the full width at one cell height, and answer cells are side-by-side
        // squares with 5px margins.
        LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, side);
        LinearLayout.LayoutParams paramsAnswer = new LinearLayout.LayoutParams(side, side);
        paramsAnswer.setMargins(5, 5, 5, 5);
        // Clearing first stops a rebuild from duplicating cells and keeps each child's index equal
        // to its list index, which initViewState depends on.
        cardLayout.removeAllViews();
        RadioButton child = null;
        for (final AnswerCardData data : cardList) {
            child = (RadioButton) inflater.inflate(R.layout.hw_detail_answer_card_item, null);
            cardLayout.addView(child);
            child.setText(Html.fromHtml(data.getName()));
            // Type 0 is a section title: it is disabled, tagged "title", and given a fully
            // transparent background, so it cannot be selected.
            if (data.getType() == 0) {
                child.setLayoutParams(paramsTitle);
                child.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                child.setPadding(pw, 0, 0, 0);
                child.setTag("title");
                child.setBackgroundColor(0x00eeeeee);
                child.setTextColor(0xff333333);
                child.setEnabled(false);
            } else {
                child.setTextColor(0xff333333);
                // The id encodes the page position, so bigPos 2 with smallPos 3 gives 2003; ids
                // stay distinct only while smallPos is below 1000.
                child.setId(data.getBigPos() * 1000 + data.getSmallPos());
                child.setLayoutParams(paramsAnswer);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setCallActivityBack must have been called before any cell can be
                        // clicked.
                        callActivityBack.gotoPage(data.getBigPos(), data.getSmallPos());
                    }
                });
            }
        }
    }

    /**
     * Compares the raw name of every item, title rows included, and navigates to the first match;
     * a blank number or no match is only logged.
     */
    public void gotoPageByQuestionNo(String questionNo){
        if(StringUtils.isEmptyOrNull(questionNo)){
            Logger.warn("gotoPageByQuestionNo questionNo is null...");
            return;
        }
        for (final AnswerCardData data : cardList) {
            if (questionNo.equals(data.getName())) {
                callActivityBack.gotoPage(data.getBigPos(), data.getSmallPos());
                return;
            }
        }
        Logger.warn("gotoPageByQuestionNo not found questionNo : " + questionNo);
    }

    /**
     * Only type 1 cells are recoloured: state 1 gets the done background and any other state gets
     * the not-done one.
     */
    private void initViewState(){
        if(!this.isAdded())return;
        AnswerCardData cData;
        for (int i = 0; i < cardList.size(); i++) {
            cData = cardList.get(i);
            if(cData.getType() == 1) {
                View child = cardLayout.getChildAt(i);
                if (cData.getState() == 1) {
                    child.setBackgroundResource(R.drawable.hw_detail_answercard_num_done_bg);
                } else {
                    child.setBackgroundResource(R.drawable.hw_detail_answercard_num_nodone_bg);
                }
            }
        }
    }

    /**
     * Counts answer cells whose state is exactly 0, so with states 1, 0 and 2 the result is 1;
     * title rows are never counted.
     */
    public int getNoAnswerNum(){
        int noAnswerNum = 0;
        if(cardList == null || cardList.size() == 0)
            return noAnswerNum;
        for (AnswerCardData data : cardList)
            if(data.getType() == 1 && data.getState() == 0)noAnswerNum++;
        return noAnswerNum;
    }
    /**
     * Stores the caller's list itself, so later changes to that list are seen by getNoAnswerNum
     * and the event handler.
     */
    public void setAnswerCardData(List<AnswerCardData> cardList){
        this.cardList = cardList;
        initViewData();
        initViewState();
    }
    public void setCallActivityBack(ISplitCallActivityBack callActivityBack){
        this.callActivityBack = callActivityBack;
    }
    /**
     * Uses the same id encoding as initViewData, so page 1, sub-page 4 checks the cell with id
     * 1004.
     */
    public void updateSelectAnswerCardItem(final int mainPage, final int subPage){
        cardLayout.check(mainPage * 1000 + subPage);
    }

    /**
     * Updates the first item whose key matches the event, then stops.
     */
    public void onEventMainThread(UserAnswerUpdate event) {
        String key = event.getKey();
        if (StringUtils.isEmptyOrNull(key))
            return;
        for (AnswerCardData data : cardList) {
            if(!key.equals(data.getKey())) continue;
            // 已是完成状态且仍有答案时无需更新, 无答案时改成未完成
            boolean serverHasAnswered = data.getSheetData().getStatus() == 1;
            if(serverHasAnswered && event.isHasAnswerd()) return;
            // A status of 1 with no answer becomes 0, and a status of 0 with an answer becomes 1;
            // an unanswered status 0 is written again and the sheet is redrawn anyway.
            int newState = !event.isHasAnswerd() ? 0 : 1;
            data.getSheetData().setStatus(newState);
            initViewState();
            return;
        }
    }
}
