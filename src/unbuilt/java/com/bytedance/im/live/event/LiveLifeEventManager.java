/*
 * Turns live-group command messages into listener callbacks and updates to the cached
 * conversation. handleCmd routes each MessageBody by message_type to a handler. The handler parses
 * body.content as JSON with BIMLiveUtils.fromJson into an inner info type and converts any
 * MemberInfo entries to Member or BIMMember. Most handlers then patch the shared conversation
 * object before notifying the member, conversation or mark-type listener. Changes that touch the
 * current user's role, silence or member record are also written back to the conversation's
 * current member. Message deletions go to the LiveLifeManager, and successful pings refresh the
 * online member count.
 */
package com.bytedance.im.live.event;

import com.bytedance.im.core.api.BIMClient;
import com.bytedance.im.core.api.enums.BIMBlockStatus;
import com.bytedance.im.core.api.enums.BIMMemberRole;
import com.bytedance.im.core.api.model.BIMConversation;
import com.bytedance.im.core.api.model.BIMMember;
import com.bytedance.im.core.api.model.BIMMessage;
import com.bytedance.im.imcloud.internal.utils.IMLog;
import com.bytedance.im.imcloud.model.ConversationCoreInfo;
import com.bytedance.im.imcloud.model.Member;
import com.bytedance.im.imcloud.model.Message;
import com.bytedance.im.imcloud.proto.MessageBody;
import com.bytedance.im.imcloud.utils.Lists;
import com.bytedance.im.live.api.BIMLiveConversationListener;
import com.bytedance.im.live.api.BIMLiveGroupMarkTypeListener;
import com.bytedance.im.live.api.BIMLiveGroupMemberEventListener;
import com.bytedance.im.live.api.model.BIMLiveGroupMarkTypeChangeInfo;
import com.bytedance.im.live.event.inner.AdminUpdateInfo;
import com.bytedance.im.live.event.inner.BatchUpdateMemberInfo;
import com.bytedance.im.live.event.inner.BlockInfo;
import com.bytedance.im.live.event.inner.CoreInfo;
import com.bytedance.im.live.event.inner.JoinInfo;
import com.bytedance.im.live.event.inner.LeftInfo;
import com.bytedance.im.live.event.inner.MarkTypeUpdateInfo;
import com.bytedance.im.live.event.inner.MemberInfo;
import com.bytedance.im.live.event.inner.MsgDelInfo;
import com.bytedance.im.live.event.inner.OwnerTransInfo;
import com.bytedance.im.live.event.inner.UpdateGroupInfo;
import com.bytedance.im.live.life.LiveLifeManager;
import com.bytedance.im.live.ping.LiveLifePingManager;
import com.bytedance.im.live.utils.BIMLiveUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each instance serves one conversation. The constructor stores the conversation, the three
 * listeners and the life manager, and no method here reassigns them. A listener passed as null
 * turns off the callbacks that would go to it.
 */
public class LiveLifeEventManager {

    private static final String TAG = "LiveLifeEventManager";

    /**
     * Read by every handler and by onPingEvent. Handlers change the object it points to rather
     * than replacing it. Some handlers check it for null first, but the batch update, single
     * member update and current-user silencing paths use it directly, so they need a non-null
     * conversation.
     */
    private volatile BIMConversation conversation;

    private BIMLiveGroupMemberEventListener memberListener;
    private BIMLiveConversationListener conversationListener;
    private BIMLiveGroupMarkTypeListener markTypeListener;
    /**
     * Used only by handlerMessageDelete, to pass on deleted messages.
     */
    private LiveLifeManager liveLifeManager;

    //成员进入
    private static final int TYPE_LIVE_MEMBER_JOIN = 51000;
    //成员离开
    private static final int TYPE_LIVE_MEMBER_LEAVE = 51001;
    //房主变更
    private static final int TYPE_LIVE_OWNER_UPDATE = 51002;
    //直播间信息更新
    private static final int TYPE_LIVE_CORE_INFO_UPDATE = 51003;
    // 管理员变更
    private static final int TYPE_LIVE_ADMIN_UPDATE = 51004;
    /**
     * Routed to handlerMemberUpdate, which carries one member's updated profile.
     */
    private static final int TYPE_LIVE_MEMBER_UPDATE = 51006;
    /**
     * Routed to handleBatchUpdateMember, which carries several updated members in one message.
     */
    private static final int TYPE_LIVE_BATCH_UPDATE_MEMBER = 51008;
    /**
     * Routed to handleMarkTypeUpdate, which notifies only the mark-type listener.
     */
    private static final int TYPE_LIVE_MARK_TYPE_UPDATE = 51007;
    // 直播群 解散
    private static final int TYPE_LIVE_DISSOLVE = 50005;
    // 直播群静默
    private static final int TYPE_LIVE_SILENT = 50011;
    // 直播群消息删除
    private static final int TYPE_LIVE_MESSAGE_DELETE = 51010;

    public LiveLifeEventManager(LiveLifeManager liveLifeManager, BIMConversation conversation, BIMLiveGroupMemberEventListener listener, BIMLiveConversationListener conversationListener, BIMLiveGroupMarkTypeListener markTypeListener) {
        this.conversation = conversation;
        this.memberListener = listener;
        this.conversationListener = conversationListener;
        this.liveLifeManager = liveLifeManager;
        this.markTypeListener = markTypeListener;
    }

    /**
     * Builds an internal Member from two sources. Per-member fields come from the JSON payload,
     * while the sec uid, conversation id and conversation type come from the message envelope. So
     * every member converted from one message shares body.sec_sender and that conversation. The
     * string form of the user id is kept in ext under "s:UserId", next to the numeric uid.
     */
    private Member convertInner(MemberInfo info, MessageBody body) {
        Member member = new Member();
        member.setUid(info.getUserId());
        member.setAlias(info.getAlias());
        member.setAvatarUrl(info.getAvatarUrl());
        member.setMarkTypes(info.getMarks());
        member.setRole(info.getRole());
        member.setSecUid(body.sec_sender);
        member.setConversationId(body.conversation_id);
        member.setConversationType(body.conversation_type);
        member.setSilent(info.getBlocked());
        member.setSilentTime(info.getBlockTime());
        member.getExt().put("s:UserId", info.getUserIdStr());
        return member;
    }

    /**
     * Wraps the Member built by convertInner in the public BIMMember type.
     */
    private BIMMember convert(MemberInfo info, MessageBody body) {
        return new BIMMember(convertInner(info, body));
    }

    /**
     * Never returns null. A null info list gives an empty list, which callers rely on when they
     * call isEmpty or iterate the result.
     */
    private List<BIMMember> convertList(List<MemberInfo> infoList, MessageBody messageBody) {
        List<BIMMember> list = new ArrayList<>();
        if (infoList != null) {
            for (MemberInfo info : infoList) {
                list.add(convert(info, messageBody));
            }
        }
        return list;
    }

    /**
     * Returns an empty list when the payload is null or its update list is empty. Otherwise it
     * returns one Member per entry, in payload order.
     */
    private List<Member> convertInner(BatchUpdateMemberInfo batchUpdateMemberInfo, MessageBody messageBody)  {
        List<Member> list = new ArrayList<>();
        if (batchUpdateMemberInfo != null && !Lists.isEmpty(batchUpdateMemberInfo.getUpdateMembers())) {
            for (MemberInfo memberInfo: batchUpdateMemberInfo.getUpdateMembers()) {
                Member member = convertInner(memberInfo, messageBody);
                // Clears the sec uid that convertInner copied from body.sec_sender, so
                // batch-updated members do not carry the message sender's sec uid.
                member.setSecUid(null);
                list.add(member);
            }
        }
        return list;
    }
    /**
     * Reports the batch to the member listener first. If the current user is in the batch, it then
     * replaces the conversation's member record and reports the conversation as changed. For
     * example, with updates for uids 7 and 9 and current user 9, the listener gets one
     * onBatchMemberInfoChanged call with two members. The uid-9 Member then goes to setMember.
     */
    private void handleBatchUpdateMember(final MessageBody body) {
        BatchUpdateMemberInfo batchUpdateMemberInfo = BIMLiveUtils.fromJson(body.content, BatchUpdateMemberInfo.class);
        List<Member> members = convertInner(batchUpdateMemberInfo, body);
        // Stops before any callback when parsing failed or no members were listed.
        if (Lists.isEmpty(members)) {
            return;
        }
        if (memberListener != null) {
            // New BIMMember wrappers are built for the listener, while the Member objects
            // themselves are reused below for setMember.
            List<BIMMember> memberList = new ArrayList<>();
            for (Member member : members) {
                memberList.add(new BIMMember(member));
            }
            memberListener.onBatchMemberInfoChanged(conversation, memberList);
        }
        boolean currMemberUpdate = false;
        Member updatedCurrMember = null;
        // Only the first entry whose numeric uid matches the current user is taken.
        for (Member updateMember: members) {
            if (BIMClient.getInstance().getCurrentUserID() == updateMember.getUid()) {
                updatedCurrMember = updateMember;
                currMemberUpdate = true;
                break;
            }

        }
        if (currMemberUpdate) {
            conversation.getConversation().setMember(updatedCurrMember);
            if (conversationListener != null) {
                conversationListener.onConversationChanged(conversation);
            }
        }
    }

    /**
     * Sets the online count from the payload. It then reports a kick or a voluntary leave
     * according to the operation type. Whenever a conversation listener exists, it also reports
     * the conversation as changed. Operation types other than KICK and LEAVE produce no member
     * callback.
     */
    private void handleMemberLeft(final MessageBody body) {
        LeftInfo leftInfo = BIMLiveUtils.fromJson(body.content, LeftInfo.class);
        if (leftInfo == null) {
            return;
        }
        if (conversation != null) {
            conversation.getConversation().setOnlineMemberCount(leftInfo.getMemberOnLineCount());
        }
        if (memberListener != null) {
            List<BIMMember> memberList = convertList(leftInfo.getRemoveList(), body);
            if (leftInfo.getOperationType() == LeftInfo.OperationType.KICK) {
                // The operator is read from its string field when the client is set to use string
                // uids.
                if (BIMClient.getInstance().isUseStringUid()) {
                    memberListener.onMemberKicked(conversation, memberList, leftInfo.getOperatorStr());
                } else {
                    memberListener.onMemberKicked(conversation, memberList, leftInfo.getOperator());
                    memberListener.onMemberKicked(conversation, memberList, leftInfo.getOperator() + "");
                }
            } else if (leftInfo.getOperationType() == LeftInfo.OperationType.LEAVE) {
                // A leave is reported only when at least one member was listed. A kick is reported
                // even with an empty list.
                if (leftInfo.getRemoveList() != null && !memberList.isEmpty()) {
                    memberListener.onMemberLeave(conversation, memberList);
                }
            }
        }
        if (conversationListener != null) {
            conversationListener.onConversationChanged(conversation);
        }
    }

    /**
     * Handles both per-member and whole-group silencing. In both cases the block status is first
     * written onto the conversation's core info. The conversation-changed callback at the end runs
     * only when a conversation listener exists and the early returns were not taken.
     */
    private void handleSilent(final MessageBody body) {
        BlockInfo blockInfo = BIMLiveUtils.fromJson(body.content, BlockInfo.class);
        if (blockInfo == null) {
            return;
        }
        if (conversation != null) {
            conversation.getConversation().getCoreInfo().setSilent(blockInfo.getBlockStatus());
        }
        int type = blockInfo.getType();
        IMLog.i(TAG, "handleSilent type:" + type);
        // Type 1 carries a member list and leads to onMemberSilent. Any other type is handled as
        // silencing the whole group through onAllMemberSilent.
        if (type == 1) {
            List<BIMMember> memberList = convertList(blockInfo.getMemberInfoList(), body);
            if (memberListener != null) {
                if (BIMClient.getInstance().isUseStringUid()) {
                    memberListener.onMemberSilent(conversation, memberList, BIMBlockStatus.getType(blockInfo.getBlockStatus()), blockInfo.getOperatorStr());
                } else {
                    memberListener.onMemberSilent(conversation, memberList, BIMBlockStatus.getType(blockInfo.getBlockStatus()), blockInfo.getOperator());
                    memberListener.onMemberSilent(conversation, memberList, BIMBlockStatus.getType(blockInfo.getBlockStatus()), blockInfo.getOperator() + "");
                }
            }
            BIMMember currentUser = null;
            for (BIMMember bimMember: memberList) {
                // 寻找当前用户
                if (bimMember.getUserID() == BIMClient.getInstance().getCurrentUserID()) {
                    currentUser = bimMember;
                    break;
                }
            }
            // If the current user is not in the list, the method returns without calling
            // onConversationChanged.
            if (currentUser == null) {
                return;
            }
            // 修改当前用户的禁言状态
            BIMMember currentMember = conversation.getCurrentMember();
            // The status comes from the payload, but the silent time comes from the current user's
            // entry in the member list.
            currentMember.setSilentStatus(blockInfo.getBlockStatus());
            currentMember.setSilentTime(currentUser.getSilentTime());
            // Both branches return here when there is no conversation listener, which keeps the
            // shared call at the end of the method from running on null.
            if (conversationListener == null) {
                return;
            }
        } else {
            if (memberListener != null) {
                if (BIMClient.getInstance().isUseStringUid()) {
                    memberListener.onAllMemberSilent(conversation, BIMBlockStatus.getType(blockInfo.getBlockStatus()), blockInfo.getOperatorStr());
                } else {
                    memberListener.onAllMemberSilent(conversation, BIMBlockStatus.getType(blockInfo.getBlockStatus()), blockInfo.getOperator());
                    memberListener.onAllMemberSilent(conversation, BIMBlockStatus.getType(blockInfo.getBlockStatus()), blockInfo.getOperator() + "");
                }
            }
            if (conversationListener == null) {
                return;
            }
        }
        conversationListener.onConversationChanged(conversation);
    }

    /**
     * Sets the online count from the payload, reports the joined members, then reports the
     * conversation change. The member list is converted only when a member listener exists.
     */
    private void handlerMemberJoined(final MessageBody body) {
        JoinInfo joinInfo = BIMLiveUtils.fromJson(body.content, JoinInfo.class);
        if (joinInfo == null) {
            return;
        }

        if (conversation != null) {
            long onlineMemberCount = joinInfo.getMemberOnLineCount();
            conversation.getConversation().setOnlineMemberCount(onlineMemberCount);
        }
        if (memberListener != null) {
            List<BIMMember> memberList = convertList(joinInfo.getMemberList(), body);
            memberListener.onMemberJoined(conversation, memberList);
        }
        if (conversationListener != null) {
            conversationListener.onConversationChanged(conversation);
        }
    }

    /**
     * Returns the sender's string uid stored in the message ext under "s:Sender". Returns null
     * when ext or that key is absent.
     */
    public String convertStringSenderUid(MessageBody messageBody) {
        Map<String, String> extra = messageBody.ext;
        if (extra != null && extra.get("s:Sender") != null) {
            return messageBody.ext.get("s:Sender");
        }
        return null;
    }

    public BIMConversation getConversation() {
        return conversation;
    }

    /**
     * Reports added and removed admins separately, each only when its list is not empty. It then
     * copies a new role onto the current member if the current user appears in either list. The
     * remove list is searched after the add list. So if the current user is in both, the role from
     * the remove entry wins. For example, if current user 5 is only in addList, that entry's role
     * is copied.
     */
    public void handleAdminUpdate(final MessageBody body) {
        AdminUpdateInfo adminUpdateInfo = BIMLiveUtils.fromJson(body.content, AdminUpdateInfo.class);
        if (adminUpdateInfo != null) {
            List<BIMMember> addList = convertList(adminUpdateInfo.getAddList(), body);
            List<BIMMember> removeList = convertList(adminUpdateInfo.getRemoveList(), body);
            if (memberListener != null) {
                if (!addList.isEmpty()) {
                    if (BIMClient.getInstance().isUseStringUid()) {
                        memberListener.onAddAdmin(conversation, addList, adminUpdateInfo.getOperatorStr());
                    } else {
                        memberListener.onAddAdmin(conversation, addList, adminUpdateInfo.getOperator());
                        memberListener.onAddAdmin(conversation, addList, adminUpdateInfo.getOperator() + "");
                    }
                }
                if (!removeList.isEmpty()) {
                    if (BIMClient.getInstance().isUseStringUid()) {
                        memberListener.onRemoveAdmin(conversation, removeList, adminUpdateInfo.getOperatorStr());
                    } else {
                        memberListener.onRemoveAdmin(conversation, removeList, adminUpdateInfo.getOperator());
                        memberListener.onRemoveAdmin(conversation, removeList, adminUpdateInfo.getOperator() + "");
                    }
                }
            }
            if (conversationListener != null) {
                BIMMember currentMember = conversation.getCurrentMember();
                // Without a current member, the conversation-changed callback is skipped entirely.
                if (currentMember == null) {
                    return;
                }

                BIMMember updatedMember = null;

                // 寻找当前用户
                for (BIMMember bimMember: addList) {
                    if (bimMember.getUserID() == BIMClient.getInstance().getCurrentUserID()) {
                        updatedMember = bimMember;
                        break;
                    }
                }

                // 寻找当前用户
                for (BIMMember bimMember: removeList) {
                    if (bimMember.getUserID() == BIMClient.getInstance().getCurrentUserID()) {
                        updatedMember = bimMember;
                        break;
                    }
                }

                if (updatedMember != null) {
                    currentMember.setRole(updatedMember.getRole());
                }
                // Fires even when the current user's role was left unchanged.
                conversationListener.onConversationChanged(conversation);
            }
        }
    }

    /**
     * Returns true when the message type is one of the live command types listed here. For any
     * other type it returns false and nothing is parsed or updated.
     */
    public boolean handleCmd(MessageBody body) {
        switch (body.message_type) {
            case TYPE_LIVE_SILENT: {
                handleSilent(body);
                break;
            }
            case TYPE_LIVE_MEMBER_JOIN: {
                handlerMemberJoined(body);
                break;
            }
            case TYPE_LIVE_MEMBER_LEAVE: {
                handleMemberLeft(body);
                break;
            }
            case TYPE_LIVE_OWNER_UPDATE: {
                handleOwnerUpdate(body);
                break;
            }
            case TYPE_LIVE_MEMBER_UPDATE: {
                handlerMemberUpdate(body);
                break;
            }
            case TYPE_LIVE_CORE_INFO_UPDATE: {
                handleUpdateConversationCoreInfo(body);
                break;
            }
            case TYPE_LIVE_ADMIN_UPDATE:
                handleAdminUpdate(body);
                break;
            case TYPE_LIVE_DISSOLVE:
                handlerUpdateConversationDissolve(body);
                break;
            case TYPE_LIVE_MARK_TYPE_UPDATE:
                handleMarkTypeUpdate(body);
                break;
            case TYPE_LIVE_MESSAGE_DELETE:
                handlerMessageDelete(body);
                break;
           case TYPE_LIVE_BATCH_UPDATE_MEMBER:
                handleBatchUpdateMember(body);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Passes mark-type changes only to the mark-type listener and leaves the conversation
     * unchanged. Nothing happens when parsing fails or no mark-type listener is set. A payload
     * that is neither an add nor a delete is built but never delivered.
     */
    public void handleMarkTypeUpdate(MessageBody messageBody) {
        MarkTypeUpdateInfo markTypeUpdateInfo = BIMLiveUtils.fromJson(messageBody.content, MarkTypeUpdateInfo.class);
        long conversationShortId = messageBody.conversation_short_id;
        if (markTypeUpdateInfo != null && markTypeListener != null) {
            BIMLiveGroupMarkTypeChangeInfo markTypeChangeInfo = new BIMLiveGroupMarkTypeChangeInfo();
            markTypeChangeInfo.setOperatorUid(markTypeUpdateInfo.getOperator());
            markTypeChangeInfo.setMarkType(markTypeUpdateInfo.getMarkTypes());
            String operator;
            if (BIMClient.getInstance().isUseStringUid()) {
                operator = markTypeUpdateInfo.getOperatorStr();
            } else {
                // Without string uids, the string operator is the numeric id as text. For example,
                // operator 42 becomes "42".
                operator = markTypeUpdateInfo.getOperator() + "";
            }
            markTypeChangeInfo.setOperatorUidString(operator);
            markTypeChangeInfo.setConversationShortId(conversationShortId);
            if (markTypeUpdateInfo.isAdd()) {
                markTypeListener.onMarkTypesAdd(conversation, markTypeChangeInfo);
            } else if (markTypeUpdateInfo.isDelete()) {
                markTypeListener.onMarkTypesDeleted(conversation, markTypeChangeInfo);
            }
        }
    }

    /**
     * Records the new owner, then adjusts the current member's role. A previous owner who is not
     * the new owner becomes a normal member, and the new owner becomes owner. For example, with
     * old owner 1 and new owner 2: current user 1 becomes NORMAL, current user 2 becomes OWNER,
     * and current user 3 is left unchanged. No conversation-changed callback is sent here.
     */
    public void handleOwnerUpdate(MessageBody body) {
        OwnerTransInfo ownerTransInfo = BIMLiveUtils.fromJson(body.content, OwnerTransInfo.class);
        if (ownerTransInfo == null) {
            return;
        }
        if (conversation != null) {
            conversation.setOwner(ownerTransInfo.getNewOwnerId());
            BIMMember currentMember = conversation.getCurrentMember();
            if (currentMember != null) {
                // The second condition keeps a user who is both old and new owner from being set
                // to normal.
                if (ownerTransInfo.getOldOwnerId() == currentMember.getUserID() && ownerTransInfo.getNewOwnerId() != currentMember.getUserID()) {
                    currentMember.setRole(BIMMemberRole.BIM_MEMBER_ROLE_NORMAL);
                }
                if (ownerTransInfo.getNewOwnerId() == currentMember.getUserID()) {
                    currentMember.setRole(BIMMemberRole.BIM_MEMBER_ROLE_OWNER);
                }
            }
        }
        if (memberListener != null) {
            if (BIMClient.getInstance().isUseStringUid()) {
                memberListener.onMemberOwnerChanged(conversation, ownerTransInfo.getOldOwnerIdStr(), ownerTransInfo.getNewOwnerIdStr());
            } else {
                memberListener.onMemberOwnerChanged(conversation, ownerTransInfo.getOldOwnerId(), ownerTransInfo.getNewOwnerId());
                memberListener.onMemberOwnerChanged(conversation, ownerTransInfo.getOldOwnerId() + "", ownerTransInfo.getNewOwnerId() + "");
            }
        }
    }

    /**
     * Copies icon, name and description from the payload's core info onto the cached core info,
     * then notifies the conversation listener. It expects the content to parse and to contain core
     * info, because both are used directly.
     */
    public void handleUpdateConversationCoreInfo(final MessageBody body) {
        UpdateGroupInfo coreInfo = BIMLiveUtils.fromJson(body.content, UpdateGroupInfo.class);
        if (conversation != null) {
            ConversationCoreInfo conversationCoreInfo = conversation.getConversation().getCoreInfo();
            CoreInfo coreInfoUpdate = coreInfo.getCoreInfo();
            conversationCoreInfo.setIcon(coreInfoUpdate.getIcon());
            conversationCoreInfo.setName(coreInfoUpdate.getName());
            conversationCoreInfo.setDesc(coreInfoUpdate.getDesc());
            conversationCoreInfo.setName(coreInfoUpdate.getName());
            if (conversationListener != null) {
                conversationListener.onConversationChanged(conversation);
            }
        }
    }

    /**
     * Reports one member's updated profile. When it is the current user, a new Member is built
     * from the same payload and stored as the conversation's member record. The conversation
     * listener is notified after that.
     */
    public void handlerMemberUpdate(final MessageBody body) {
        MemberInfo memberInfo = BIMLiveUtils.fromJson(body.content, MemberInfo.class);
        BIMMember bimMember = convert(memberInfo, body);
        if (memberListener != null) {
            memberListener.onMemberInfoChanged(conversation, bimMember);
        }

        if (BIMClient.getInstance().getCurrentUserID() == bimMember.getUserID()) {
            conversation.getConversation().setMember(convertInner(memberInfo, body));
            if (conversationListener != null) {
                conversationListener.onConversationChanged(conversation);
            }
        }
    }

    /**
     * Builds a minimal Message holding only the server message id, client uuid, conversation id,
     * short id and conversation type. It passes that message, wrapped in a BIMMessage, to
     * liveLifeManager.onDeleteMessage.
     */
    public void handlerMessageDelete(MessageBody body) {
        MsgDelInfo msgDelInfo = BIMLiveUtils.fromJson(body.content, MsgDelInfo.class);
        Message message = new Message();
        message.setMsgId(msgDelInfo.getMessageId());
        message.setUuid(msgDelInfo.getClientMessageId());
        message.setConversationId(body.conversation_id);
        message.setConversationShortId(body.conversation_short_id);
        message.setConversationType(body.conversation_type);
        liveLifeManager.onDeleteMessage(new BIMMessage(message));
    }

    /**
     * Reached for the dissolve message type. It sets the conversation status to 1 without reading
     * the message content, then notifies the conversation listener.
     */
    public void handlerUpdateConversationDissolve(final MessageBody body) {
        if (conversation != null) {
            conversation.getConversation().setStatus(1);
            if (conversationListener != null) {
                conversationListener.onConversationChanged(conversation);
            }
        }
    }

    /**
     * Applies the online count from a successful ping. Null info, failed pings and negative counts
     * are ignored. The count is stored only when both the conversation and the conversation
     * listener exist. For example, a count of 0 is applied, while -1 is dropped.
     */
    public void onPingEvent(LiveLifePingManager.PingInfo pingInfo) {
        if (pingInfo != null && pingInfo.getPingStatus() == LiveLifePingManager.PingStatus.PING_SUCCESS) {
            long onLineCount = pingInfo.getOnLineCount();
            if (onLineCount >= 0) {
                if (conversation != null && conversationListener != null) {
                    conversation.getConversation().setOnlineMemberCount(onLineCount);
                    conversationListener.onConversationChanged(conversation);
                }
            }
        }
    }

}
