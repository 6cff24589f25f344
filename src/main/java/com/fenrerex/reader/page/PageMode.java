package com.fenrerex.reader.page;

/**
 * How a page turns: curl (simulation), cover, slide, none, or continuous scroll.
 */
public enum PageMode {
    SIMULATION, COVER, SLIDE, NONE, SCROLL
}
