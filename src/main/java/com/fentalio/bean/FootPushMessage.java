/*
 * Mutable holder for a pushed voice-broadcast message: the text to speak, repeat and speed kept as
 * strings, a date and r_code, each with a plain getter and setter.
 */
package com.fentalio.bean;

import java.util.Date;

/**
 * 推送的语音播报消息
 */
public class FootPushMessage {

    private String text;

    private String repeat;

    /**
     * Kept as text rather than a number, and no range is checked here.
     */
    private String speed;

    private Date date;

    private String r_code;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getR_code() {
        return r_code;
    }

    public void setR_code(String r_code) {
        this.r_code = r_code;
    }
}
