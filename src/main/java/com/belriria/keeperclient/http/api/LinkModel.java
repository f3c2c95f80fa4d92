/*
 * Immutable, so a range is fixed once built; both ends count, e.g. start 2 and end 4 cover three
 * slots.
 */
package com.belriria.keeperclient.http.api;

/**
 * desc   : 今日作息与日常作息对应的一段下标区间（首尾都包含）
 */
public final class LinkModel {

    private final int start;
    private final int end;

    public LinkModel(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
