/*
 * Wraps a ready parameter TreeMap as the statistics SDK's content type.
 */
package com.yy.dorlania.satellite;

import com.yy.hiidostatis.api.StatisContent;

import java.util.TreeMap;

public class HiidoContent extends StatisContent {
    public HiidoContent(TreeMap<String , String> treeMap) {
        // The map is stored directly as raw, so later changes to it show in this content.
        this.raw = treeMap;
    }
}
