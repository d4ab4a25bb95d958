/*
 * Stand-in for the update SDK's listener (see UmengUpdateAgent): told 0 with the response when a
 * newer version is served, 1 when not, 2 when only Wi-Fi may check and there is none, 3 when no
 * answer came.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
