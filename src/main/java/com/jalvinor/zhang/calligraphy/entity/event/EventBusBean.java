package com.jalvinor.zhang.calligraphy.entity.event;

/**
 * App-wide event carrying only a tag; 99999 means a VIP membership has lapsed.
 */
public class EventBusBean {
    private final int tag;

    public EventBusBean(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
