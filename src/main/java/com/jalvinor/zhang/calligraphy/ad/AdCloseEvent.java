package com.jalvinor.zhang.calligraphy.ad;

/**
 * Posted on the event bus to tell the waiting page that the ad step is over.
 */
public class AdCloseEvent {
}
