/*
 * Builds a titled dialog with one text field and a confirm button on top of BaseDialog. The
 * constructor inflates the layout and then fills in the title, hint and preset text. The field is
 * set up for decimal numbers with an InputLimitFilter, which callers can replace through
 * setFilters. Pressing confirm closes the dialog and then passes the input field itself to the
 * click listener, so the listener reads the text from that view or through getInputText.
 */
package com.altarel.im.mall.dialog;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.ui.dialog.base.BaseDialog;
import com.altarel.im.chat.ui.tool.ButtonStyler;
import com.altarel.im.chat.util.filter.InputLimitFilter;

public class SingleInputDialog extends BaseDialog {

    private View.OnClickListener confirmListener;

    private AutoCompleteTextView contentInput;
    private Button confirmButton;
    private TextView titleView;

    public SingleInputDialog(Activity activity, String title, String hint, String inputText, View.OnClickListener confirmListener) {
        // activity is assigned before inflateContent because the override passes it to
        // ButtonStyler. The listener may be stored afterwards, since it is only read on click.
        this.layoutId = R.layout.dialog_single_input;
        this.activity = activity;
        inflateContent();
        bindData(title, hint, inputText);
        this.confirmListener = confirmListener;
    }

    @Override
    protected void inflateContent() {
        super.inflateContent();

        titleView = contentView.findViewById(R.id.title);
        // This default title is replaced by bindData when a non-empty title is given.
        titleView.setText(getString(R.string.new_room_creat_room));
        contentInput = contentView.findViewById(R.id.content);
        confirmButton = contentView.findViewById(R.id.sure_btn);

        ButtonStyler.apply(activity, confirmButton);
        // The number class with the decimal flag lets the keyboard enter digits and a decimal
        // point.
        contentInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        contentInput.setFilters(new InputFilter[]{InputLimitFilter.create()});


    }

    private void bindData(String title, String hint, String inputText) {


        // Empty or null arguments leave the defaults from inflateContent in place rather than
        // clearing them.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(hint)) {
            contentInput.setHint(hint);
        }
        if (!TextUtils.isEmpty(inputText)) {
            contentInput.setText(inputText);
        }


        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View v) {
        // The dialog is dismissed before the listener runs. The View handed over is the input
        // field, not the button, so a listener can cast it to read the entered text.
        dialog.dismiss();
        if (confirmListener != null) {
            confirmListener.onClick(contentInput);
        }
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Replaces any listener given to the constructor.
     */
    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    /**
     * 设置显示的标题名称
     * @param title 标题名称
     */
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * 设置输入内容前的提示文本
     * @param hint 提示文本
     */
    public void setHintText(String hint) {
        contentInput.setHint(hint);
    }

    /**
     * 设置输入框的显示行数
     * @param linesCount 显示的行数
     */
    public void setLineCount(int linesCount) {
        contentInput.setLines(linesCount);
    }

    /**
     * 设置输入框的最大行数
     * @param linesCount 显示的行数
     */
    public void setMaxLineCount(int linesCount) {
        contentInput.setMaxLines(linesCount);
    }

    /**
     * 设置输入内容的过滤器，用于限制输入内容
     * @param filters 过滤器集合
     */
    public void setFilters(InputFilter[] filters) {
        contentInput.setFilters(filters);
    }
    /**
     * 获取输入框中的内容
     * @return 文本内容
     */
    public String getInputText() {
        return contentInput.getText().toString();
    }

    /**
     * 显示单行输入弹窗。
     *
     * @param activity      上下文 Activity
     * @param title         标题
     * @param hintText      文本框提示
     * @param inputText     文本框内容
     * @param listener      点击确定按钮时的监听器，若无需处理可传 null。
     */
    public static void showInputDialog(Activity activity, String title, String hintText, String inputText, View.OnClickListener listener) {
        SingleInputDialog dialog = new SingleInputDialog(activity, title, hintText, inputText, listener);
        dialog.show();
    }
}
