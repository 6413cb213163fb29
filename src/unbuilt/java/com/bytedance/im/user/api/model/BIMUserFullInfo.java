/*
 * Combines a user's profile, friend record and block-list record into one read-only view. Each
 * part may be null: the profile getters then fall back to "", 0L and false, while isFriend and
 * isBlock report only whether the friend or block-list record was supplied. For example, a
 * stranger built with only a profile gives getAlias() "" and isFriend() false, but keeps its
 * nickname and uid.
 */
package com.bytedance.im.user.api.model;

public class BIMUserFullInfo {
    private BIMUserProfile bimUserProfile;
    private BIMFriendInfo bimFriendInfo;
    private BIMBlackListFriendInfo bimBlackListFriendInfo;

    public BIMUserFullInfo(BIMUserProfile profile, BIMFriendInfo friendInfo, BIMBlackListFriendInfo blackListFriendInfo){
        bimUserProfile = profile;
        bimFriendInfo = friendInfo;
        bimBlackListFriendInfo = blackListFriendInfo;
    }

    /**
     * 获取备注
     * @return alias
     */
    public String getAlias() {
        // The alias comes only from the friend record, so non-friends get an empty string.
        return bimFriendInfo == null ? "" : bimFriendInfo.getAlias();
    }

    /**
     * 获取被屏蔽信息
     * @return BlackListFriendInfo
     */
    public BIMBlackListFriendInfo getBlackListFriendInfo() {
        return bimBlackListFriendInfo;
    }

    /**
     * 获取好友信息
     * @return FriendInfo
     */
    public BIMFriendInfo getFriendInfo() {
        return bimFriendInfo;
    }

    /**
     * 获取用户昵称
     * @return nickName
     */
    public String getNickName() {
        return bimUserProfile == null ? "" : bimUserProfile.getNickName();
    }

    /**
     * 获取用户头像
     * @return portraitUrl
     */
    public String getPortraitUrl() {
        return bimUserProfile == null ? "" : bimUserProfile.getPortraitUrl();
    }

    /**
     * 获取用户 id
     * @return uid
     */
    public long getUid() {
        return bimUserProfile == null ? 0L : bimUserProfile.getUid();
    }

    /**
     * 获取用户详细信息
     * @return BIMUserProfile
     */
    public BIMUserProfile getUserProfile() {
        return bimUserProfile;
    }

    /**
     * 是否被屏蔽信息了
     * @return isBlock
     */
    public boolean isBlock() {
        // Presence alone decides the result; the record's content is not inspected.
        return bimBlackListFriendInfo != null;
    }

    /**
     * 是否是好友
     * @return isFriend
     */
    public boolean isFriend() {
        return bimFriendInfo != null;
    }

    /**
     * 是否是机器人
     * @return isRobot
     */
    public boolean isRobot() {
        return bimUserProfile == null ? false : bimUserProfile.isRobot();
    }
}
