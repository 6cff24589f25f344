/*
 * Event payload that pairs an int type code with an arbitrary object, plus a handled flag that a
 * receiver can set so that other code can skip the event. The TYPE_ constants are the codes, and
 * each has a distinct value. They are plain ints rather than an enum, so the constructor accepts
 * any other number too. type and object are public and can be reassigned after construction.
 */
package com.daltetec.com.xichuangzhu.model;

public class EventModel {

    public final static int TYPE_PAY_SUCCESS = 100;
    public final static int TYPE_PAY_FAIL = 101;
    public final static int TYPE_PAY_SUCCESS_RECHARGE = 99;
    public final static int TYPE_PAY_SUCCESS_BOOK = 97;
    public final static int TYPE_PAY_SUCCESS_BOOK_COLLECTION = 98;
    public final static int TYPE_LOGIN_SUCCESS_HW = 200;
    public final static int TYPE_LOGIN_SUCCESS = 201;
    public final static int TYPE_CHANGE_XF_VOICE = 2001;
    public final static int TYPE_CHANGE_FONT = 2002;
    public final static int TYPE_CHANGE_AUDIO_VOICE = 2003;
    public final static int TYPE_BUDAKA_SUCCESS = 2004;
    public final static int TYPE_PLAYER_STYLE = 2006;
    public final static int TYPE_REST_PWD = 300;
    public final static int TYPE_NOTIFY_SETTING = 1000;
    public final static int TYPE_SWITCH_POSITION_01 = 600;
    public final static int TYPE_JUMP_CREATE_TOPIC = 601;
    public final static int TYPE_TOPIC_CREATE_UPDATE = 602;
    public final static int TYPE_VIEWPAGER_CHANGE_COMPLETE = 603;
    public final static int TYPE_COLLECT = 604;


    public final static int TYPE_SHARE_CARD = 6688;

    public final static int TYPE_EXCERPT_BACKGROUND = 6690;

    public final static int TYPE_PLAYER_EXCERPT_BACKGROUND = 6691;

    public final static int TYPE_CALENDAR_LOOK = 6692;

    public final static int TYPE_EXCERPT_LEGACY_LOOK = 6693;

    /**
     * Starts false and changes only through setHandled; the constructor and toString ignore it.
     */
    private boolean isHandled = false;

    public EventModel(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    public int type;
    public Object object;

    public boolean isHandled() {
        return isHandled;
    }

    public void setHandled(boolean handled) {
        isHandled = handled;
    }

    @Override
    public String toString() {
        // Prints only type and object, through object's own toString; a null object prints as
        // "null".
        return "EventModel{" +
                "type=" + type +
                ", object=" + object +
                '}';
    }
}
