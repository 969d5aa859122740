/*
 * Shows a full-width dialog that lists options as radio buttons, checks the one whose id equals
 * the current value, and reports the id of a tapped option through a callback before closing. The
 * constructor builds the dialog, list and adapter once; showDialog then supplies the data, current
 * value and callback for each showing. The inner adapter reads the outer value, callBack and
 * dialog fields, so showDialog must set them before the list is bound or tapped.
 */
package com.up366.mobile.common.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.common.recyclerview.RecycleViewDivider;
import com.up366.common.recyclerview.RecyclerCommonAdpter;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.DPUtils;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.homework.logic.engine.question.basequestion.Options;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;

import java.util.List;

public class SelectDownDialog {
    class ListAdpter extends RecyclerCommonAdpter<Options> {
        public ListAdpter(Context context) {
            super(context, R.layout.select_list_view_item);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates the item layout passed to the constructor; attachToRoot is false because
            // the RecyclerView attaches the row itself.
            View view = inflater.inflate(layoutId, parent, false);
            return getViewHolder(view, viewType);
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view, int viewType) {
            return new ViewHolder(view);
        }

        class ViewHolder extends BaseViewHolder {
            @ViewInject(R.id.select_item_btn)
            RadioButton btn;

            /**
             * Rebound in viewBindData, so a recycled holder reports the option it currently shows
             * rather than an earlier one.
             */
            Options data;

            @OnClick(R.id.select_item_btn)
            public void onClick(View v) {
                // Reports result code 0 with the option id; the dialog then closes without waiting
                // for the caller.
                callBack.onResult(0, data.getId());
                // The 300 ms delay lets the tapped radio button show as checked before the dialog
                // disappears.
                TaskUtils.postMainTaskDelay(new Task() {
                    @Override
                    public void run() throws Exception {
                        dialog.dismiss();
                    }
                }, 300);
            }

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public void viewBindData(RecyclerView.ViewHolder viewHolder, Options data, int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            // When value is null, equals returns false for every row, so no button starts checked.
            if (data.getId().equals(value)) {
                holder.btn.setChecked(true);
            } else {
                holder.btn.setChecked(false);
            }
            holder.data = data;
            // For example, id "A" and text "red" give the label "A red".
            holder.btn.setText(data.getId() + " " + data.getText());
        }
    }

    RecyclerView view = null;
    private CuDialog dialog;
    private ListAdpter adapter;
    private String id;
    private String value;
    private CommonCallBack callBack;

    public SelectDownDialog(Context context) {
        dialog = new CuDialog(context, R.style.no_frame_no_bg_dialog).create(R.layout.dialog_select_layout);
        view = (RecyclerView) dialog.getView(R.id.select_recycle);
        adapter = new ListAdpter(context);
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Sets the list's minimum width to the display width in pixels so it spans the screen.
        view.setMinimumWidth(w.getDefaultDisplay().getWidth());
        // A tap on the root area closes the dialog without calling the callback.
        dialog.getView(R.id.select_root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.addItemDecoration(new RecycleViewDivider(context).height(DPUtils.dp2px(1f)).color(0xffeeeeee));
        view.setLayoutManager(new LinearLayoutManager(Up366Application.getGlobalContext()));
        view.setAdapter(adapter);
    }

    public void showDialog(String id, String value, List<Options> data, CommonCallBack<?> callBack) {
        this.id = id;
        this.value = value;
        this.callBack = callBack;
        // The value is stored before the data is set, so newly bound rows check against the
        // current value.
        adapter.setDatas(data);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
