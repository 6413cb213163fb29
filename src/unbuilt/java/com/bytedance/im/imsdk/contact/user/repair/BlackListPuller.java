/*
 * Pulls the blacklist from the server page by page, starting from a cursor stored in
 * BIMContactSPUtils. After each page it stores the newer cursor and requests the next one, until
 * the server reports no more pages or the cursor stops advancing. start() records the starting
 * cursor, used only in the log lines, and begins the loop. The static cursor helpers reach the
 * service through BIMClient rather than through the field.
 */
package com.bytedance.im.imsdk.contact.user.repair;

import com.bytedance.im.core.api.BIMClient;
import com.bytedance.im.core.api.enums.BIMErrorCode;
import com.bytedance.im.core.api.interfaces.BIMResultCallback;
import com.bytedance.im.imcloud.internal.utils.IMLog;
import com.bytedance.im.imsdk.contact.user.handlers.FriendGetBlackListHandler;
import com.bytedance.im.imsdk.contact.user.repair.interfaces.RepairPuller;
import com.bytedance.im.imsdk.contact.user.utils.BIMContactSPUtils;
import com.bytedance.im.user.BIMContactExpandService;
import com.bytedance.im.user.api.model.BIMBlackListResult;

public class BlackListPuller implements RepairPuller {
    private static final String TAG = "BlackListPuller";

    private long startCursor;
    /**
     * Page size sent with every request.
     */
    private int limit = 20;
    private BIMContactExpandService service;

    public BlackListPuller(BIMContactExpandService service) {
        this.service = service;
    }

    /**
     * Returns the stored blacklist cursor, or 0 when the service has no SP utils.
     */
    public static long getLocalBlackListCursor() {
        BIMContactExpandService expandService = BIMClient.getInstance().getService(BIMContactExpandService.class);
        BIMContactSPUtils contactSPUtils = expandService.getContactSPUtils();
        if (contactSPUtils != null) {
            return contactSPUtils.getBlackListCursor(0);
        }
        return 0;
    }

    //  localUpdateCursor 大于等于serverCursor则修复完成
    private void pullInner() {
        // The cursor is read again on each round, so a recursive call starts from the value that
        // updateBlackListCursor just stored.
        long localUpdateCursor = BlackListPuller.getLocalBlackListCursor();
        IMLog.i(TAG, " pullInner start: " + localUpdateCursor);
        FriendGetBlackListHandler handler = new FriendGetBlackListHandler(new BIMResultCallback<BIMBlackListResult>() {
            @Override
            public void onSuccess(BIMBlackListResult bimBlackListResult) {
                if (bimBlackListResult != null) {
                    long serverCursor = bimBlackListResult.getNextCursor();
                    IMLog.i(TAG, "pullerInner localCursor: " + localUpdateCursor + " serverCursor:" + serverCursor);
                    // Example: local 0, server nextCursor 40 → 41 is stored and the next request
                    // starts at 41. If that page returns nextCursor 41 or less, pulling stops
                    // here.
                    if (serverCursor <= localUpdateCursor) {
                        IMLog.i(TAG, "pullerInner serverCursor<=localCursor failed");
                    } else {
                        BlackListPuller.updateBlackListCursor(serverCursor);
                        if (bimBlackListResult.isHasMore()) {
                            // Pages are pulled one after another, and the next request is made
                            // only from inside this callback.
                            pullInner();
                        } else {
                            end();
                            IMLog.i(TAG, "end() from: " + startCursor + "to: " + serverCursor);
                        }
                    }
                } else {
                    end();
                    IMLog.i(TAG, "failed end dbError from: " + startCursor + "to: " + localUpdateCursor);
                }
            }

            @Override
            public void onFailed(BIMErrorCode errorCode) {
                end();
                IMLog.i(TAG, "failed end serverError from: " + startCursor + "to: " + localUpdateCursor);
            }
        });
        // Requests up to limit entries, starting from the local cursor.
        handler.get(localUpdateCursor, limit);
    }

    /**
     * Stores cursor + 1, and only when it is larger than the stored value, so the cursor never
     * moves backwards. With 41 stored, an update with 30 would write 31 and is ignored.
     */
    public static void updateBlackListCursor(long cursor) {
        BIMContactExpandService expandService = BIMClient.getInstance().getService(BIMContactExpandService.class);
        BIMContactSPUtils spUtils = expandService.getContactSPUtils();
        IMLog.i(TAG, "updateBlackListCursor spUtils: " + spUtils);
        if (spUtils != null) {
            long newCursor = cursor + 1;
            long oldCursor = BlackListPuller.getLocalBlackListCursor();
            IMLog.i(TAG, "updateBlackListCursor newIndex: " + newCursor + " oldIndex: " + oldCursor);
            if (newCursor > oldCursor) {
                spUtils.setBlackListCursor(0, newCursor);
            }
        }
    }

    @Override
    public void start() {
        // Reads the cursor through the instance's service. The value is kept only for the
        // end-of-pull log lines.
        startCursor = service.getContactSPUtils().getBlackListCursor(0);
        IMLog.i(TAG, " start: " + startCursor);
        pullInner();
    }

    @Override
    public void failed(BIMErrorCode code) {

    }

    @Override
    public void end() {

    }
}
