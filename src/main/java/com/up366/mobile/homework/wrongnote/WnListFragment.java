/*
 * Shows one subject's wrong-question reports, grouped by time or by question type according to the
 * static curTag. The subject must be set with setWnCurSubject before the view is created, because
 * loading and opening details both read it. initWrongNotListView reads reports in a background
 * database task and hands them to showListByGroup on the main thread. A pull-down runs
 * refreshData, which works out a page from the local wrong-note count and asks the manager to
 * fetch from the web. Update, grouping and deletion events end the pull animation and reload.
 * Tapping a row with a count above zero loads its questions and opens DetailMainActivity.
 */
package com.up366.mobile.homework.wrongnote;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.task.DbTask;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.DeleteWrongnoteSuccess;
import com.up366.logic.common.event_bus.QuestionByKnowledge;
import com.up366.logic.common.event_bus.WnGroupEvent;
import com.up366.logic.common.event_bus.WrongQuestionsUpdate;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.homework.db.dictdata.SubjectInfo;
import com.up366.logic.homework.db.wrongnote.Wrongnote;
import com.up366.logic.homework.logic.wrongnote.IWrongnoteMgr;
import com.up366.logic.homework.logic.wrongnote.model.Report;
import com.up366.logic.homework.model.WrongNoteData;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.RefreshViewUtil;
import com.up366.mobile.common.ui.baseui.BaseFragment;
import com.up366.mobile.homework.exercise.DetailMainActivity;
import com.up366.mobile.homework.wrongnote.adapter.WrongnoteAdapter;
import com.ylw.pullrefreshlibrary.PullRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 错题本列表
 */
public class WnListFragment extends BaseFragment {

    @ViewInject(R.id.hw_fragment_pull_layout)
    private PullRefreshLayout pullRefreshLayout;
    @ViewInject(R.id.hw_fragment_pull_refresh_list)
    private ListView listView;
    @ViewInject(R.id.hw_load_tip)
    private TextView noHomeworkTip;
    private WrongnoteAdapter wrongnoteAdapter;
    private IWrongnoteMgr wrongNoteMgr;
    @ViewInject(R.id.hw_isfirst_refresh_tip)
    private ImageView isFirstRefreshTip;
    /**
     * Both hold values from the last refreshData run; page is derived from the stored wrong-note
     * count.
     */
    private int wrongQestionSize = 1;
    private int page = 1;


    private static final int GROUP_TAG_TIME = 0;
    private static final int GROUP_TAG_QUESTION = 1;
    /**
     * Static, so every instance shares it; WnActivity writes it from the group menu, and new
     * instances start with the last choice.
     */
    public static int curTag = GROUP_TAG_TIME;

    private SubjectInfo curSubject;

    /**
     * Must be called before the view is created, because initWrongNotListView and gotoDetail read
     * curSubject.
     */
    public void setWnCurSubject(SubjectInfo subjectInfo) {
        curSubject = subjectInfo;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus registration is paired with the unregister in onDestroy, not with the view's
        // lifetime.
        EventBusUtils.register(this);
        wrongNoteMgr = ContextMgr.getService(IWrongnoteMgr.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wn_list_fragment, container, false);
        // Injection comes first because both init methods use the injected views.
        ViewUtils.inject(this, view);
        // The adapter is created and attached here, before the asynchronous load that fills it.
        initRefreshListView();
        initWrongNotListView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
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

    private void initWrongNotListView() {
        // Copied into a final local so the background task can capture the subject.
        final SubjectInfo subjectInfo = curSubject;
        // Only the two group tags load anything; any other curTag value leaves the list as it is.
        switch (curTag) {
            case GROUP_TAG_TIME:
                DbTask.handle(new DbTask.DBNoParamHandler<List<Report>>("") {

                    @Override
                    protected List<Report> doInBackground(Void... params) {
                        return wrongNoteMgr.getReportTimeList(subjectInfo, 0);
                    }

                    @Override
                    protected void onPostExecute(List<Report> reports) {
                        showListByGroup(reports);
                    }
                });
                break;
            case GROUP_TAG_QUESTION:
                DbTask.handle(new DbTask.DBNoParamHandler<List<Report>>("") {

                    @Override
                    protected List<Report> doInBackground(Void... params) {
                        return wrongNoteMgr.getReportQTypeList(subjectInfo, 0);
                    }

                    @Override
                    protected void onPostExecute(List<Report> reports) {
                        showListByGroup(reports);
                    }
                });

                break;
        }
    }

    private void initRefreshListView() {
        wrongnoteAdapter = new WrongnoteAdapter(getActivity());
        listView.setAdapter(wrongnoteAdapter);
        // The "WnListFragment" key is the same label name that the deletion handler reads back for
        // its refresh.
        RefreshViewUtil.initRefreshView("WnListFragment", pullRefreshLayout, isFirstRefreshTip, noHomeworkTip, new
                RefreshViewUtil.OnRefresh() {
                    @Override
                    public void onRefresh(String labelId) {
                        refreshData(labelId);
                        // The list reloads from the database right away, without waiting for the
                        // web fetch started by refreshData.
                        initWrongNotListView();
                    }
                });
    }

    private void refreshData(final String labelId) {
        DbTask.handle(new DbTask.DBNoParamHandler<List<Wrongnote>>("") {

            @Override
            protected List<Wrongnote> doInBackground(Void... params) {
                return wrongNoteMgr.getWrongnoteListFromDB();
            }

            @Override
            protected void onPostExecute(List<Wrongnote> wrongnotes) {
                wrongQestionSize = wrongnotes.size();
                // Integer division gives 500 notes per page, so 0 or 499 notes give page 1, 500
                // gives 2, and 1234 gives 3.
                page = wrongQestionSize / 500 + 1;
                wrongNoteMgr.getWrongQuestionsFromWeb(labelId, page);
            }
        });
    }

    private void showListByGroup(List<Report> reportList) {
        // A null result becomes an empty list; a non-null list is changed in place below.
        final List<Report> reports = reportList != null ? reportList : new ArrayList<Report>();
        noHomeworkTip.setVisibility(View.GONE);
        // With no reports, a single "无记录" row with sequence 1 is shown in place of an empty list.
        if (reports.size() == 0) {
            Report report = new Report();
            report.setSequence(1);
            report.setName("无记录");

            reports.add(report);
        } else {
            // Real rows are numbered from 1 in list order and marked with from-type 2.
            int sequence = 1;
            for (int i = 0; i < reports.size(); i++) {
                Report report = reports.get(i);
                report.setFromType(2);
                report.setSequence(sequence++);
            }
        }
        if (wrongnoteAdapter == null) {
            wrongnoteAdapter = new WrongnoteAdapter(getActivity());
        }
        wrongnoteAdapter.setDatas(reports);
        // The adapter is reattached, and the click listener is replaced on every load so that it
        // closes over this load's reports and positions match the rows shown.
        listView.setAdapter(wrongnoteAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Report report = reports.get(position);

                // Only rows whose count is above zero open the detail page.
                if (report != null && report.getNum() > 0) {
                    String type = "time";
                    String param = report.getName();
                    // Time grouping uses the report's name as the time key, and question-type
                    // grouping uses its id.
                    if (curTag != GROUP_TAG_TIME) {
                        type = "qType";
                        param = report.getId();
                    }
                    gotoDetail(type, param);
                }

            }

        });

        wrongnoteAdapter.notifyDataSetChanged();
    }

    private void gotoDetail(String  type, String param) {
        // Final so the background task can read the query parameters.
        final Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("subjectId", curSubject.getId() + "");
        params.put("stageId", curSubject.getStageid() + "");
        if ("qType".equals(type)) {
            params.put("qType", param);
        } else {
            params.put("time", param);
        }
        DbTask.handle(new DbTask.DBNoParamHandler<List<WrongNoteData>>("") {

            @Override
            protected List<WrongNoteData> doInBackground(Void... pa) {
                return wrongNoteMgr.getWrongNoteDatas(params);
            }

            @Override
            protected void onPostExecute(List<WrongNoteData> wrongNoteDatas) {
                super.onPostExecute(wrongNoteDatas);
                // Copied into an ArrayList so the extra goes through putExtra's Serializable
                // overload.
                ArrayList<WrongNoteData> datas = new ArrayList<>();
                datas.addAll(wrongNoteDatas);
                Intent intent = new Intent(getActivity(), DetailMainActivity.class);
                intent.putExtra("wrongnote", datas);
                intent.putExtra("from", 3);
                startActivity(intent);
            }
        });

    }


    public void onEventMainThread(QuestionByKnowledge e) {
        // Each of these three events ends the pull-down animation and reloads with the current
        // curTag.
        RefreshViewUtil.completeOnlyPullDown(pullRefreshLayout);
        initWrongNotListView();
    }

    public void onEventMainThread(WrongQuestionsUpdate e) {
        RefreshViewUtil.completeOnlyPullDown(pullRefreshLayout);
        initWrongNotListView();
    }

    public void onEventMainThread(WnGroupEvent e) {
        RefreshViewUtil.completeOnlyPullDown(pullRefreshLayout);
        initWrongNotListView();
    }
    public void onEventMainThread(DeleteWrongnoteSuccess event){
       // The deleted note's resource directory is removed, then the same web refresh and reload as
       // a pull-down run under the stored label name.
       FileHelper.deleteDir(event.getResPath());
        refreshData(RefreshViewUtil.getLabelName("WnListFragment"));
        initWrongNotListView();
    }
}
