/*
 * Plain holder for a user's uid, name and session ID.
 */
package com.evdelix.union.dl_base.channelapi.bean;

public class DLUserInfo {
    public String uid;
    public String name;
    public String sessionID;
}
