/*
 * Carries four public string fields, action, code, client and deviceId, with no checks. toString
 * prints each one quoted, so an unset field shows as 'null'.
 */
package com.daltetec.com.xichuangzhu.model;

public class QRCode {
    public String action;
    public String code;
    public String client;
    public String deviceId;

    @Override
    public String toString() {
        return "QRCode{" +
                "action='" + action + '\'' +
                ", code='" + code + '\'' +
                ", client='" + client + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
