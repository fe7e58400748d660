/*
 * Forwards fragment lifecycle and click events to optional listeners taken from a LurkBuilder,
 * while an IdentifierGenerater builds the identifier string passed with each click. The single
 * instance is created by the first getInstance call. callFragmentCreate must register a fragment's
 * root view before clicks inside that fragment can be named after it, and callFragmentDestroy
 * removes that name again.
 */
package com.yy.android.sniper.api.lurk;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.yy.android.sniper.api.lurk.generater.IdentifierGenerater;
import com.yy.android.sniper.api.lurk.point.PointFragmentListener;
import com.yy.android.sniper.api.lurk.point.PointViewListener;

public class LurkIncubator {
    static LurkIncubator mLurkIncubator;
    private IdentifierGenerater mGenerater = new IdentifierGenerater();
    private PointFragmentListener mPointFragmentListener;
    private PointViewListener mPointViewListener;

    private LurkIncubator() {
        this(null);
    }

    /**
     * Only the first call's builder is used; later calls return the existing instance and ignore
     * their argument, even a different builder.
     */
    public static LurkIncubator getInstance(LurkBuilder builder) {
        if (mLurkIncubator == null) {
            mLurkIncubator = new LurkIncubator(builder);
        }
        return mLurkIncubator;
    }


    /**
     * A null builder leaves both listeners null, so every call... method still updates fragment
     * names but reports nothing.
     */
    private LurkIncubator(LurkBuilder builder) {
        if (builder != null) {
            this.mPointFragmentListener = builder.mPointContext;
            this.mPointViewListener = builder.mPointView;
        }
    }

    public void callFragmentCreate(View view, Bundle bundle, String fragmentName) {
        if (mPointFragmentListener != null) {
            mPointFragmentListener.onFragmentCreated(bundle);
        }
        // The fragment name is registered even when no fragment listener is set, because click
        // identifiers rely on it.
        mGenerater.addFragmentName(view, fragmentName);
    }

    public void callFragmentDestroy(String fragmentName) {
        if (mPointFragmentListener != null) {
            mPointFragmentListener.onFragmentDestroy();
        }
        mGenerater.removeFragmentName(fragmentName);
    }


    public void callOnClick(View view) {
        if (mPointViewListener != null) {
            mPointViewListener.onClick(view, mGenerater.getOnClickViewIdentifier(view));
        }
    }

    /**
     * List item clicks reach the same onClick callback as plain clicks; only the way the
     * identifier is built differs.
     */
    public void callOnItemClick(AdapterView<?> parent, View view, int position) {
        if (mPointViewListener != null) {
            mPointViewListener.onClick(view, mGenerater.getListItemViewIdentifier(parent, view, position));
        }
    }
}
