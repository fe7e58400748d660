/*
 * Describes one popup-dialog button: its text, click callback, style type, and the layout resource
 * chosen from that type at construction.
 */
package com.yy.mobile.framework.dialog;

import com.yy.mobile.framework.R;

public class ButtonItem {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_HIGHLIGHT = 1;
    public static final int TYPE_WARNING = 2;
    public static final int TYPE_DESTRUCTIVE=3;

    public static interface OnClickListener {
        void onClick();
    }

    public String text;

    public OnClickListener listener;

    public int type;

    public int layoutRes;

    /**
     * Defaults to TYPE_NORMAL, so it gets the normal layout.
     */
    public ButtonItem(String text, OnClickListener onClickListener) {
        this(text, TYPE_NORMAL, onClickListener);
    }



    /**
     * Only updates the field. The layout stays as chosen, and a view already built from this item
     * keeps its old text.
     */
    public void setText(String text){
        this.text=text;
    }

    public ButtonItem(String text, int type, OnClickListener onClickListener) {
        super();
        this.text = text;
        this.listener = onClickListener;
        this.type = type;
        // Warning and destructive types use layout y. Any other value, including undefined ones,
        // uses layout w.
        if(type == TYPE_WARNING || type==TYPE_DESTRUCTIVE){
            this.layoutRes=R.layout.y;
        }else{
            this.layoutRes=R.layout.w;
        }
    }

}
