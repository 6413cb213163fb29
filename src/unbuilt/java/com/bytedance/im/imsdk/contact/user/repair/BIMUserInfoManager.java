/*
 * Resolves user profiles for a list of uids and turns them into BIMUserFullInfo entries, and
 * fetches robot profiles from the DB or the server. The uid path goes getUserFullInfoList →
 * getUserProfileList → either the server alone or the DB first and the server only for uids the DB
 * lacks. That profile list then goes to combineFullInfo, which adds the stored friend and
 * blacklist rows for each profile inside a task given to BIMContactDBHelper.submit. Robot profiles
 * from the server are written back to the DB and go through the same combining step. Every result
 * and error reaches the caller through a BIMResultCallback.
 */
package com.bytedance.im.imsdk.contact.user.repair;

import com.bytedance.im.core.api.enums.BIMErrorCode;
import com.bytedance.im.core.api.interfaces.BIMResultCallback;
import com.bytedance.im.imcloud.client.callback.IRequestListener;
import com.bytedance.im.imcloud.internal.utils.IMLog;
import com.bytedance.im.imcloud.model.IMError;
import com.bytedance.im.imsdk.contact.user.data.BIMBlackListDao;
import com.bytedance.im.imsdk.contact.user.data.BIMFriendDao;
import com.bytedance.im.imsdk.contact.user.data.BIMUserDao;
import com.bytedance.im.imsdk.contact.user.data.helper.BIMContactDBHelper;
import com.bytedance.im.imsdk.contact.user.handlers.FriendGetUserInfoListHandler;
import com.bytedance.im.imsdk.contact.user.handlers.GetAllRobotsHandler;
import com.bytedance.im.user.BIMContactExpandService;
import com.bytedance.im.user.api.model.BIMBlackListFriendInfo;
import com.bytedance.im.user.api.model.BIMFriendInfo;
import com.bytedance.im.user.api.model.BIMUserFullInfo;
import com.bytedance.im.user.api.model.BIMUserInfoListResult;
import com.bytedance.im.user.api.model.BIMUserProfile;
import com.bytedance.im.user.api.model.BIMUserProfileListResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人信息处理Manager， 主要负责本地获取、网络获取、BIMUserInfo实体的合并
 */
public class BIMUserInfoManager {
    private static final String TAG = "BIMUserInfoManager";

    /**
     * Taken from the service once, in the constructor. Only getUserProfileList checks it for null
     * (reporting BIM_SDK_NOT_READY); every other method uses it directly.
     */
    private BIMContactDBHelper dbHelper;
    private BIMContactExpandService contactExpandService;

    public BIMUserInfoManager(BIMContactExpandService service) {
        this.contactExpandService = service;
        this.dbHelper = service.getDbHelper();
    }

    /**
     * Local-first lookup. It removes uids found in the DB from a copy of uidList, asks the server
     * only for the rest, and collects both answers in a map keyed by uid. It then rebuilds the
     * output by walking uidList, so the result keeps the input order and has one slot per input
     * entry. Example: uidList [5, 7, 9], DB has 7, so the request is [5, 9]; if the server returns
     * only 9, the result is [null, p7, p9].
     */
    private void getUserProfileFromLocalThenFromServer(final List<Long> uidList, final BIMResultCallback<List<BIMUserProfile>> callback) {
        IMLog.i(TAG, "getUserProfileFromLocalThenFromServer() start ");
        final BIMUserDao userDao = dbHelper.getDao(BIMUserDao.class);
        userDao.getUserProfileList(uidList, new BIMResultCallback<List<BIMUserProfile>>() {
            @Override
            public void onSuccess(List<BIMUserProfile> localUserList) {
                IMLog.i(TAG, "getUserProfileFromLocalThenFromServer() success ");
                final Map<Long, BIMUserProfile> map = new HashMap<>();//从map中取正确的顺序
                List<Long> requestList = new ArrayList<>();
                // Works on a copy so that uidList itself stays whole and can still drive the
                // output order below.
                requestList.addAll(uidList);
                if (localUserList != null) {
                    for (BIMUserProfile userProfile : localUserList) {
                        map.put(userProfile.getUid(), userProfile);
                        // Removes by value, and only the first occurrence, so a uid listed twice
                        // in uidList still stays in requestList once and is requested from the
                        // server.
                        requestList.remove(Long.valueOf(userProfile.getUid()));
                    }
                }
                // A network request is made only when some uid is missing locally.
                if (!requestList.isEmpty()) {
                    FriendGetUserInfoListHandler handler = new FriendGetUserInfoListHandler(new BIMResultCallback<List<BIMUserProfile>>() {
                        @Override
                        public void onSuccess(List<BIMUserProfile> bimUserProfiles) {
                            if (callback != null) {
                                // Server profiles go into the same map as the DB ones, so the
                                // final list can mix entries from both sources.
                                for (BIMUserProfile userProfile : bimUserProfiles) {//网络返回的写入map中
                                    map.put(userProfile.getUid(), userProfile);
                                }
                                List<BIMUserProfile> list = new ArrayList<>();
                                // map.get returns null for a uid that neither the DB nor the
                                // server returned, and that null stays in place.
                                for (Long oid : uidList) {//按照之前的oid排序
                                    list.add(map.get(oid));
                                }
                                callback.onSuccess(list);
                            }
                        }

                        @Override
                        public void onFailed(BIMErrorCode errorCode) {
                            if (callback != null) {
                                callback.onFailed(errorCode);
                            }
                        }
                    });
                    handler.get(requestList);
                } else {
                    // Every uid was found in the DB, so no request is sent, but the list is still
                    // rebuilt from uidList to keep the input order.
                    List<BIMUserProfile> list = new ArrayList<>();//里面可能有空值
                    for (Long oid : uidList) {//按照之前的oid排序
                        list.add(map.get(oid));
                    }
                    if (callback != null) {
                        callback.onSuccess(list);
                    }
                }
            }

            @Override
            public void onFailed(BIMErrorCode errorCode) {
                // A DB failure is passed straight on; it does not fall back to the server.
                IMLog.i(TAG, "getUserProfileFromLocalThenFromServer() failed code:" + errorCode);
                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * Chooses the server-only or the local-first path. The null-dbHelper branch calls the callback
     * without a null check, so callers must pass one.
     */
    private void getUserProfileList(final List<Long> uidList, boolean isForceRequest, final BIMResultCallback<List<BIMUserProfile>> callback) {
        IMLog.i(TAG, "getUserProfileList() start syncServer:" + isForceRequest);
        if (dbHelper == null) {
            callback.onFailed(BIMErrorCode.BIM_SDK_NOT_READY);
            return;
        }
        if (isForceRequest) {//强制请求
            // The server-only result is handed on in whatever order the handler gives; it is not
            // rebuilt against uidList.
            syncUserProfileFromServer(uidList, callback);
        } else {//先本地获取，再网络获取
            getUserProfileFromLocalThenFromServer(uidList, callback);
        }
    }

    /**
     * Sends the whole uidList to FriendGetUserInfoListHandler and relays its success or failure
     * unchanged.
     */
    private void syncUserProfileFromServer(final List<Long> uidList, final BIMResultCallback<List<BIMUserProfile>> callback) {
        IMLog.i(TAG, "syncUserProfileFromServer() start ");
        FriendGetUserInfoListHandler handler = new FriendGetUserInfoListHandler(new BIMResultCallback<List<BIMUserProfile>>() {
            @Override
            public void onSuccess(List<BIMUserProfile> bimUserProfiles) {
                IMLog.i(TAG, "syncUserProfileFromServer() success ");
                if (callback != null) {
                    callback.onSuccess(bimUserProfiles);
                }
            }

            @Override
            public void onFailed(BIMErrorCode errorCode) {
                IMLog.i(TAG, "syncUserProfileFromServer() failed ");
                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
        handler.get(uidList);
    }

    /**
     * Builds one BIMUserFullInfo per input profile, in the same order, inside a task given to
     * BIMContactDBHelper.submit. Each non-null profile costs two synchronous reads, a friend row
     * and a blacklist row, keyed by its uid. The list must be non-null because it is iterated
     * directly. The result is delivered through callback.success from inside that task.
     */
    public void combineFullInfo(final List<BIMUserProfile> list, final BIMResultCallback<List<BIMUserFullInfo>> callback) {
        IMLog.i(TAG, "combineFullInfo() callback: " + callback);
        BIMContactDBHelper.submit(new Runnable() {
            @Override
            public void run() {
                List<BIMUserFullInfo> fullList = new ArrayList<>();
                for (BIMUserProfile bimUserProfile : list) {
                    // A uid found nowhere is a null profile; it stays a null entry.
                    if (bimUserProfile == null) {
                        fullList.add(null);
                        continue;
                    }
                    BIMFriendDao friendDao = dbHelper.getDao(BIMFriendDao.class);
                    BIMFriendInfo friendInfo = friendDao.getFriendInfoSync(bimUserProfile.getUid());

                    BIMBlackListDao blackListDao = dbHelper.getDao(BIMBlackListDao.class);
                    BIMBlackListFriendInfo blackListFriendInfo = blackListDao.getBlackListInfoSync(bimUserProfile.getUid());

                    // The friend and blacklist infos are passed exactly as the DAOs returned them.
                    BIMUserFullInfo fullInfo = new BIMUserFullInfo(bimUserProfile, friendInfo, blackListFriendInfo);
                    fullList.add(fullInfo);
                }
                if (callback != null) {
                    callback.success(fullList);
                }
            }
        });
    }

    /**
     * 从DB获取所有机器人
     */
    public void getRobotProfileFromLocal(final BIMResultCallback<List<BIMUserFullInfo>> callback) {
        IMLog.i(TAG, "getRobotProfileFromLocal() start ");
        // Reads every robot profile from the DB and runs it through combineFullInfo; there is no
        // server fallback here.
        final BIMUserDao userDao = dbHelper.getDao(BIMUserDao.class);
        userDao.getRobotList(new BIMResultCallback<List<BIMUserProfile>>() {
            @Override
            public void onSuccess(List<BIMUserProfile> userProfileList) {
                IMLog.i(TAG, "getRobotProfileFromLocal() success");
                combineFullInfo(userProfileList, new BIMResultCallback<List<BIMUserFullInfo>>() {
                    @Override
                    public void onSuccess(List<BIMUserFullInfo> userFullInfoList) {
                        if (callback != null) {
                            callback.onSuccess(userFullInfoList);
                        }
                    }

                    @Override
                    public void onFailed(BIMErrorCode errorCode) {
                        IMLog.i(TAG, "getRobotProfileFromLocal() failed on combineFullInfo code:" + errorCode);
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                    }
                });
            }

            @Override
            public void onFailed(BIMErrorCode errorCode) {
                IMLog.i(TAG, "getRobotProfileFromLocal() failed code:" + errorCode);
                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * 从服务端获取所有机器人
     */
    public void getRobotProfileFromServer(final BIMResultCallback<List<BIMUserFullInfo>> callback) {
        // Fetches all robots in one request. The server list feeds both the DB write-back and the
        // combined result.
        IMLog.i(TAG, "getRobotProfileFromServer() start ");
        final GetAllRobotsHandler handler = new GetAllRobotsHandler(new IRequestListener<BIMUserProfileListResult>() {
            @Override
            public void onSuccess(BIMUserProfileListResult bimUserProfileListResult) {
                IMLog.i(TAG, "getRobotProfileFromServer() success");
                //更新到db
                BIMContactDBHelper.submit(() -> {
                    BIMUserDao userDao = dbHelper.getDao(BIMUserDao.class);
                    userDao.insertOrUpdateUserListSync(bimUserProfileListResult.getFullInfoList());
                });
                combineFullInfo(bimUserProfileListResult.getFullInfoList(), new BIMResultCallback<List<BIMUserFullInfo>>() {
                    @Override
                    public void onSuccess(List<BIMUserFullInfo> userFullInfoList) {
                        if (callback != null) {
                            callback.onSuccess(userFullInfoList);
                        }
                    }

                    @Override
                    public void onFailed(BIMErrorCode errorCode) {
                        IMLog.i(TAG, "getRobotProfileFromServer() failed on combineFullInfo code:" + errorCode);
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IMError error) {
                // The server's numeric code is mapped to a BIMErrorCode with
                // getServerCommonErrorCode before it is logged and reported.
                IMLog.i(TAG, "getRobotProfileFromServer() failed code:" + BIMErrorCode.getServerCommonErrorCode(error.getCode()));
                if (callback != null) {
                    callback.onFailed(BIMErrorCode.getServerCommonErrorCode(error.getCode()));
                }
            }
        });
        handler.get();
    }

    /**
     * 分页获取机器人信息
     */
    public void getRobotProfileFromServerPagination(long minCursor, int limit, final BIMResultCallback<BIMUserInfoListResult> callback) {
        // Sends minCursor and limit to the handler for one page. The result carries the server's
        // next cursor and hasMore flag, so the caller passes nextCursor back as minCursor to get
        // the following page.
        IMLog.i(TAG, "getRobotProfileFromServerPagination() start ");
        final GetAllRobotsHandler handler = new GetAllRobotsHandler(new IRequestListener<BIMUserProfileListResult>() {
            @Override
            public void onSuccess(BIMUserProfileListResult bimUserProfileListResult) {
                IMLog.i(TAG, "getRobotProfileFromServerPagination() success");
                //更新到db
                BIMUserDao userDao = dbHelper.getDao(BIMUserDao.class);
                userDao.insertOrUpdateUserListSync(bimUserProfileListResult.getFullInfoList());

                combineFullInfo(bimUserProfileListResult.getFullInfoList(), new BIMResultCallback<List<BIMUserFullInfo>>() {
                    @Override
                    public void onSuccess(List<BIMUserFullInfo> userFullInfoList) {
                        if (callback != null) {
                            BIMUserInfoListResult result = new BIMUserInfoListResult(bimUserProfileListResult.getNextCursor(),
                                    bimUserProfileListResult.isHasMore(), userFullInfoList);
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFailed(BIMErrorCode errorCode) {
                        IMLog.i(TAG, "getRobotProfileFromServerPagination() failed on combineFullInfo code:" + errorCode);
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IMError error) {
                IMLog.i(TAG, "getRobotProfileFromServer() failed code:" + BIMErrorCode.getServerCommonErrorCode(error.getCode()));
                if (callback != null) {
                    callback.onFailed(BIMErrorCode.getServerCommonErrorCode(error.getCode()));
                }
            }
        });
        handler.get(minCursor, limit);
    }

    /**
     * Wraps the uid in a one-element list and unwraps the result. An empty list is reported as
     * BIM_DB_ERROR; otherwise element 0 is returned, and it can be null on the local-first path
     * when no source had the uid.
     */
    public void getUserFullInfo(final long oid, boolean isForceGet, final BIMResultCallback<BIMUserFullInfo> callback) {
        List<Long> oidList = Collections.singletonList(oid);
        getUserFullInfoList(oidList, isForceGet, new BIMResultCallback<List<BIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<BIMUserFullInfo> bimUserFullInfos) {
                if (callback != null) {
                    if (bimUserFullInfos == null || bimUserFullInfos.isEmpty()) {
                        callback.onFailed(BIMErrorCode.BIM_DB_ERROR);
                    } else {
                        callback.onSuccess(bimUserFullInfos.get(0));
                    }
                }
            }

            @Override
            public void onFailed(BIMErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * 获取UserFullInfoList,
     * isForceGet = true: 每次都向服务端请求
     * isForceGet = false: 首先从本地取，取不到的再向服务端去取
     */
    public void getUserFullInfoList(final List<Long> uidList, final boolean isForceGet, final BIMResultCallback<List<BIMUserFullInfo>> callback) {
        IMLog.i(TAG, "getUserFullInfoList() start");
        if (uidList == null || uidList.isEmpty()) {
            callback.onFailed(BIMErrorCode.BIM_PARAMETER_ERROR);
        } else {
            IMLog.i(TAG, "getUserFullInfoList() start callback: " + callback + " uidList.size(): " + uidList.size());
            this.getUserProfileList(uidList, isForceGet, new BIMResultCallback<List<BIMUserProfile>>() {
                @Override
                public void onSuccess(List<BIMUserProfile> bimUserProfiles) {
                    IMLog.i(TAG, "getUserFullInfoList() success");
                    // Only a null or empty profile list is rejected. A list holding null entries
                    // passes through, and each of those entries stays null in the combined result.
                    if (bimUserProfiles == null || bimUserProfiles.isEmpty()) {
                        if (callback != null) {
                            callback.onFailed(BIMErrorCode.BIM_PARAMETER_ERROR);
                            return;
                        }
                    }
                    combineFullInfo(bimUserProfiles, callback);
                }

                @Override
                public void onFailed(BIMErrorCode errorCode) {
                    IMLog.i(TAG, "getUserFullInfoList() failed code:" + errorCode);
                    if (callback != null) {
                        callback.onFailed(errorCode);
                    }
                }
            });
        }
    }
}
