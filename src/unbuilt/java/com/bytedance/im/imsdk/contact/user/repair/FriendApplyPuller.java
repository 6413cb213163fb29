/*
 * Pulls friend applications from the server page by page, starting from a cursor stored in
 * BIMContactSPUtils. Each page that moves the cursor forward stores the new value through
 * updateApplyCursor, and another page is requested while the server reports more. Pulling stops
 * when the server's cursor does not pass the local one, when the result is null, or when the
 * request fails. updateApplyCursor is public and static, and it keeps the stored cursor from ever
 * moving backwards.
 */
package com.bytedance.im.imsdk.contact.user.repair;

import com.bytedance.im.core.api.BIMClient;
import com.bytedance.im.core.api.enums.BIMErrorCode;
import com.bytedance.im.core.api.interfaces.BIMResultCallback;
import com.bytedance.im.imcloud.internal.utils.IMLog;
import com.bytedance.im.imsdk.contact.user.handlers.FriendGetApplyListHandler;
import com.bytedance.im.imsdk.contact.user.repair.interfaces.RepairPuller;
import com.bytedance.im.imsdk.contact.user.utils.BIMContactSPUtils;
import com.bytedance.im.user.BIMContactExpandService;
import com.bytedance.im.user.api.model.BIMFriendApplyListResult;

public class FriendApplyPuller implements RepairPuller {

    private static final String TAG = "FriendApplyPuller";

    private long startCursor;
    /**
     * Page size sent with every request.
     */
    private int limit = 20;
    private BIMContactExpandService service;

    /**
     * Labels who asked for a cursor update. The value only appears in the log line of
     * updateApplyCursor, and the pull loop passes PULL.
     */
    public enum UpdateCursorFrom {
        PULL,
        TYPE_APPLY_SEND,//自己发送
        TYPE_APPLY_RECEIVE,//接收到

    }


    public FriendApplyPuller(BIMContactExpandService service) {
        this.service = service;
    }

    //  localUpdateCursor 大于等于serverCursor则修复完成
    private void pullInner() {
        // Read again on every round, so a recursive call starts from the cursor stored by the
        // previous page.
        long localUpdateCursor = FriendApplyPuller.getLocalApplyCursor();
        IMLog.i(TAG, "FriendApplyPuller pullInner start: " + localUpdateCursor);
        FriendGetApplyListHandler handler = new FriendGetApplyListHandler(new BIMResultCallback<BIMFriendApplyListResult>() {
            @Override
            public void onSuccess(BIMFriendApplyListResult bimFriendApplyListResult) {
                if (bimFriendApplyListResult != null) {
                    long serverCursor = bimFriendApplyListResult.getNextCursor();
                    IMLog.i(TAG, "FriendApplyPuller pullerInner localCursor: " + localUpdateCursor + " serverCursor:" + serverCursor);
                    // Example: local 0, server nextCursor 40 → 41 is stored and the next request
                    // starts at 41. If that page returns nextCursor 41 or less, pulling stops
                    // here.
                    if (serverCursor <= localUpdateCursor) {
                        IMLog.i(TAG, "FriendApplyPuller pullerInner serverCursor<=localCursor failed");
                    } else {
                        FriendApplyPuller.updateApplyCursor(serverCursor, UpdateCursorFrom.PULL);
                        if (bimFriendApplyListResult.isHasMore()) {
                            // The next page is requested only after this page's cursor has been
                            // stored, so the rounds run one at a time.
                            pullInner();
                        } else {
                            end();
                            IMLog.i(TAG, "FriendApplyPuller end() from: " + startCursor + "to: " + serverCursor);
                        }
                    }
                } else {
                    // A null result ends the pull without changing the stored cursor.
                    end();
                    IMLog.i(TAG, "FriendApplyPuller end dbError from: " + startCursor + "to: " + localUpdateCursor);
                }
            }

            @Override
            public void onFailed(BIMErrorCode errorCode) {
                end();
                IMLog.i(TAG, "FriendApplyPuller end serverError from: " + startCursor + "to: " + localUpdateCursor);
            }
        });
        // Requests up to limit applications, starting from the local cursor.
        handler.get(localUpdateCursor, limit);
    }

    /**
     * Returns the stored apply cursor, or 0 when the service obtained from BIMClient has no SP
     * utils.
     */
    public static long getLocalApplyCursor() {
        BIMContactExpandService expandService = BIMClient.getInstance().getService(BIMContactExpandService.class);
        BIMContactSPUtils contactSPUtils = expandService.getContactSPUtils();
        if (contactSPUtils != null) {
            return contactSPUtils.getFriendApplyCursor(0);
        }
        return 0;
    }

    /**
     * Stores cursor + 1, and only when it is larger than the stored value, so the cursor never
     * moves backwards, whichever source calls it.
     */
    public static void updateApplyCursor(long cursor, UpdateCursorFrom updateCursorFrom) {
        BIMContactExpandService expandService = BIMClient.getInstance().getService(BIMContactExpandService.class);
        BIMContactSPUtils spUtils = expandService.getContactSPUtils();
        IMLog.i(TAG, "updateApplyCursor spUtils: " + spUtils);
        if (spUtils != null) {
            // Storing one past the server cursor makes the next pull begin after the last cursor
            // already handled.
            long newCursor = cursor + 1;
            long oldCursor = FriendApplyPuller.getLocalApplyCursor();
            IMLog.i(TAG, "updateApplyCursor from: " + updateCursorFrom + " newIndex: " + newCursor + " oldIndex: " + oldCursor);
            if (newCursor > oldCursor) {
                spUtils.setFriendApplyCursor(0, newCursor);
            }
        }
    }

    @Override
    public void start() {
        // Reads the cursor through the instance's service. The value is kept only for the log
        // lines at the end of the pull.
        startCursor = service.getContactSPUtils().getFriendApplyCursor(0);
        IMLog.i(TAG, "FriendApplyPuller start: " + startCursor);
        pullInner();
    }

    @Override
    public void failed(BIMErrorCode code) {

    }

    @Override
    public void end() {
    }
}
