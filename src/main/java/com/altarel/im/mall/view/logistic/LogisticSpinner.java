/*
 * Compound view that pairs an EditText and an arrow icon with a SpinnerPopup dropdown anchored
 * under the common_rl layout. Tapping the arrow shows or hides the popup. Choosing a row dismisses
 * the popup and writes that item's toString into the EditText. setDatas replaces the list in both
 * this view and the popup, then shows or hides the dropdown. The popup is created by initViews in
 * the constructor, so it exists before any setDatas call.
 */
package com.altarel.im.mall.view.logistic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.altarel.im.R;

import java.util.ArrayList;
import java.util.List;

public class LogisticSpinner<T> extends RelativeLayout {
    private View rootView;
    private RelativeLayout anchorLayout;
    private EditText editView;
    private ImageView arrowIcon;
    /**
     * Must be the same list the popup shows, because onItemClick positions index into it.
     */
    private List<T> items = new ArrayList<>();
    private SpinnerPopup<T> popup;
    private String hint;
    private String text;
    private Context context;

    public LogisticSpinner(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void setDatas(List<T> items, boolean isShow) {
        hint = "请选择";
        this.items = items;
        popup.setItems(items);
        if (isShow) {
            // Sized to the anchor's current width so the dropdown lines up under the field, and
            // shown non-focusable so the EditText keeps focus.
            popup.setWidth(anchorLayout.getWidth());
            popup.setFocusable(false);
            popup.showAsDropDown(anchorLayout);
        }else {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }

    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout as a child of this RelativeLayout.
        rootView = layoutInflater.inflate(R.layout.common_spinner_layout, this);
        anchorLayout = rootView.findViewById(R.id.common_rl);
        editView = rootView.findViewById(R.id.common_et);
        arrowIcon = rootView.findViewById(R.id.common_iv);
        editView.setText(hint);
        arrowIcon.setOnClickListener(clickListener);
        popup = new SpinnerPopup<>(getContext(), itemClickListener);
        popup.setOnDismissListener(dismissListener);
    }


    private void setTextImage(int resId) {
        Drawable drawableRight = getResources().getDrawable(resId);
        // setCompoundDrawables uses the drawable's bounds, so they are set to its intrinsic
        // minimum size first.
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        editView.setCompoundDrawables(null, null, drawableRight, null);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The listener is attached only to the arrow, and the id check guards any other view
            // it may be attached to.
            if (id == R.id.common_iv) {
                if (popup.isShowing()) {
                    popup.dismiss();
                } else {
                    popup.setWidth(anchorLayout.getWidth());
                    popup.setFocusable(false);
                    popup.showAsDropDown(anchorLayout);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            popup.dismiss();
            // The position indexes items, which matches the popup's list after setDatas.
            editView.setText(items.get(position).toString());
        }
    };
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {

        }
    };

    public String getText() {
        // Returns the current field text with leading and trailing whitespace removed.
        return editView.getText().toString().trim();
    }

    public EditText getEditView() {
        return editView;
    }
}
