/*
 * Stand-in for the update SDK's UpdateResponse (see UmengUpdateAgent): the newest version the
 * update server answers with.
 */
package com.umeng.update;

public class UpdateResponse {
    public int versionCode;
    public String version;
    public String updateLog;
    public String path;
}
