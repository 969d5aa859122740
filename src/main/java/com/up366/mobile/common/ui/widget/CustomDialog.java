/*
 * Two-button message dialog whose views xUtils injects from dialog_view. Each setter returns the
 * dialog so calls can be chained, and a click on either button dismisses it through the annotated
 * onClick.
 */
package com.up366.mobile.common.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.mobile.R;

public class CustomDialog extends Dialog {

	@ViewInject(R.id.dialog_title)
	private TextView bigtitle;

	@ViewInject(R.id.dialog_msg)
	private TextView message;
	@ViewInject(R.id.dialog_leftbtn)
	private Button leftBtn;
	@ViewInject(R.id.dialog_rightbtn)
	private Button rightBtn;

    @ViewInject(R.id.btn_line1)
    private View btn_line;

	public CustomDialog(Context context) {
		this(context, R.style.my_dialog_theme);
		setContentView(R.layout.dialog_view);
		// Injection has to follow setContentView, because the annotated fields are looked up in
		// the inflated decor view; every setter below depends on these fields.
		ViewUtils.inject(this,getWindow().getDecorView());
	}

    public CustomDialog(Context context, int theme) {
        super(context, theme);
		setContentView(R.layout.dialog_view);
    }

	public CustomDialog setTitleText(int resId) {
		bigtitle.setText(resId);
		return this;
	}
    /**
     * Hiding the left button also hides the divider line, which only separates two visible
     * buttons.
     */
    public CustomDialog setHideLeftButton(){
        leftBtn.setVisibility(View.GONE);
        btn_line.setVisibility(View.GONE);
        return this;
    }

	public CustomDialog setRightButtonText(int resId){
		rightBtn.setText(resId);
		rightBtn.setVisibility(View.VISIBLE);
		return this;
	}

	public CustomDialog setMsgText(String mes) {
		message.setText(mes);
		return this;
	}

	public CustomDialog setRightBtnListener(View.OnClickListener listener) {
		// The divider comes back only while the left button is visible, so a dialog built with
		// setHideLeftButton keeps a single button and no line.
		if (leftBtn.getVisibility()==View.VISIBLE){
			btn_line.setVisibility(View.VISIBLE);
		}
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(listener);
		return this;
	}

	@OnClick({R.id.dialog_leftbtn,R.id.dialog_rightbtn})
	public void onClick(View v){
		dismiss();
	}


}
