/*
 * Provides an on-screen numeric keypad in a PopupWindow at the bottom of the anchor's window,
 * editing an EditText for amounts with one decimal point and up to two decimal places. The
 * constructor configures the window, stops the EditText from opening the system keyboard, and
 * inflates and wires the keys; each key rewrites the whole text and then moves the cursor. If
 * context or anchorView is null, the constructor returns before any of this. release clears the
 * anchor, after which show does nothing.
 */
package com.altarel.im.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.altarel.im.R;

import java.lang.reflect.Method;

public class NumberKeyboardPopup extends PopupWindow {
    private View anchorView;
    private View keyboardView;
    private Context context;
    private EditText editText;
    /**
     * Each button inserts its own label text, not its array index.
     */
    private int[] digitButtonIds = {R.id.button00, R.id.button01, R.id.button02, R.id.button03, R.id.button04, R.id.button05, R.id.button06
            , R.id.button07, R.id.button08, R.id.button09};

    public NumberKeyboardPopup(Context context, View anchorView, EditText editText) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.editText = editText;
        if (context == null || anchorView == null)
            return;
        initWindow();
        initKeyboard();

    }

    private void initKeyboard() {
        keyboardView = LayoutInflater.from(context).inflate(R.layout.kyebord, null);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        bindKeys(keyboardView);
        this.setContentView(keyboardView);
    }

    private void bindKeys(View keyboardView) {
        //0-9的点击事件
        for (int i = 0; i < digitButtonIds.length; i++) {
            Button button = keyboardView.findViewById(digitButtonIds[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int start = editText.getSelectionStart();
                    int length = editText.getText().toString().length();
                    //如果光标在末尾，已有小数点时最多输入两位小数；如果光标不在末尾，紧跟小数点之后不插入
                    if (start < length) {
                        String str = editText.getText().toString();
                        if (str.substring(0, start).endsWith(".")) return;
                        editText.setText(str.substring(0, start) + button.getText() + str.subSequence(start, length));
                        try {
                            editText.setSelection(start + 1);
                        } catch (Exception e) {

                        }
                    } else {
                        String str = editText.getText().toString();
                        int startIndex = str.lastIndexOf(".");
                        if (startIndex != -1 && (str.length() - startIndex) >= 3) return;
                        editText.setText(str + button.getText());
                        editText.setSelection(editText.getText().toString().length());
                    }

                }
            });
        }

        //收起键盘的点击事件
        keyboardView.findViewById(R.id.dropdownLl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anchorView != null)
                    dismiss();
            }
        });
        //点 的点击事件
        keyboardView.findViewById(R.id.button_dot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果已经有小数点，那么忽略
                if (editText.getText().toString().trim().contains(".")) return;
                int start = editText.getSelectionStart();
                //如果光标在末尾，直接在末尾补小数点 如果不在末尾，那么需要处理在中间插入小数点
                if (start < editText.getText().toString().length()) {
                    String str = editText.getText().toString();
                    //如果有小数部分，那么要保留两位小数，否则补0
                    if (str.length() - start >= 2) {
                        editText.setText(str.substring(0, start) + "." + str.subSequence(start, start + 2));
                        editText.setSelection(start + 1);
                    } else {
                        editText.setText(str.substring(0, start) + "." + str.subSequence(start, start + 1) + "0");
                        editText.setSelection(start + 1);
                    }
                } else {
                    editText.setText(editText.getText().toString() + ".");
                    editText.setSelection(editText.getText().toString().length());
                }

            }
        });

        //删除的点击事件
        keyboardView.findViewById(R.id.button_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int length = editText.getText().toString().length();
                int start = editText.getSelectionStart();
                // Does nothing for empty text, a cursor at 0 or a cursor past the end; otherwise
                // removes the character before the cursor, so "12.5" with the cursor at 4 becomes
                // "12." with the cursor at 3.
                if (length <= 0 || start <= 0 || start > length) return;
                String str = editText.getText().toString();
                //如果光标在末尾，直接在末尾-1 如果不在末尾，那么需要处理在中间去除一个数
                editText.setText(str.substring(0, start - 1) + str.subSequence(start, length));
                editText.setSelection(start - 1);
            }
        });
    }

    /**
     * Not focusable, so the EditText keeps focus and its cursor while keys are pressed, and
     * outside touches do not dismiss the keypad.
     */
    private void initWindow() {
        this.setOutsideTouchable(false);
        this.setFocusable(false);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            disableSoftInput();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides setting the outside-touch flag, this also changes visibility: false shows the keypad
     * and true dismisses it.
     */
    public void setCancelOnOutsideTouch(boolean cancel) {
        this.setOutsideTouchable(cancel);
        if (!cancel) {
            show();
        } else {
            dismiss();
        }
    }

    /**
     * 禁止激活系统输入法
     *
     * @throws Exception
     */
    public void disableSoftInput() throws Exception {
        if (editText == null) return;
        // Reflection calls setShowSoftInputOnFocus(false), so focusing the EditText does not raise
        // the system keyboard; any failure is caught and printed by initWindow.
        if (Build.VERSION.SDK_INT >= 10) {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(editText, false);
        }
    }

    /**
     * Shows only if not already showing and not released; Gravity.BOTTOM with zero offsets puts
     * the keypad at the bottom of the anchor's window.
     */
    public void show(){
        if(!this.isShowing()&&anchorView!=null)
        this.showAtLocation(anchorView, Gravity.BOTTOM,0,0);
    }
    /**
     * Drops the references to context and anchor; afterwards show does nothing and the collapse
     * key no longer dismisses.
     */
    public void release() {
        context = null;
        anchorView = null;
    }

}
