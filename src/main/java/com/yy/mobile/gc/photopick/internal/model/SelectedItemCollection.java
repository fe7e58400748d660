package com.yy.mobile.gc.photopick.internal.model;

import com.yy.mobile.gc.photopick.internal.entity.Item;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The items checked in the picker, in the order they were checked.
 */
public class SelectedItemCollection {

    /** The number of an item that is not checked. */
    public static final int UNCHECKED = Integer.MIN_VALUE;

    private final LinkedHashSet<Item> mItems = new LinkedHashSet<>();

    public boolean add(Item item) {
        return mItems.add(item);
    }

    public boolean remove(Item item) {
        return mItems.remove(item);
    }

    public boolean isChecked(Item item) {
        return item != null && mItems.contains(item);
    }

    /** The item's place in the order of checking, from 1; UNCHECKED when it is not checked. */
    public int getCheckedNumber(Item item) {
        int number = 1;
        for (Item checked : mItems) {
            if (checked.equals(item)) {
                return number;
            }
            number++;
        }
        return UNCHECKED;
    }

    public int count() {
        return mItems.size();
    }

    public List<Item> asList() {
        return new ArrayList<>(mItems);
    }
}
