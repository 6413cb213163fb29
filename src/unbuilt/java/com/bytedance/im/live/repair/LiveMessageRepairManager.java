/*
 * Tracks the last in-order message index (indexV2) for one live conversation and, when an index
 * reveals a gap, pulls the missing messages page by page after a randomized delay.
 * checkMayPullMessage is the entry point: it asks isLeak whether anything is missing, sets
 * isPulling, and posts pullMessageList to the client's main handler. pullMessageList hands each
 * returned body to the LiveLifeManager, advances localLastIndexV2 and follows the next cursor
 * until no pages remain, then clears isPulling. The delay comes from a static DelayInfo list
 * shared by every instance and matched by online member count.
 */
package com.bytedance.im.live.repair;

import com.bytedance.im.core.api.BIMClient;
import com.bytedance.im.core.api.model.BIMConversation;
import com.bytedance.im.imcloud.client.callback.IRequestListener;
import com.bytedance.im.imcloud.internal.utils.IMLog;
import com.bytedance.im.imcloud.model.IMError;
import com.bytedance.im.imcloud.proto.MessageBody;
import com.bytedance.im.live.api.model.BIMLiveMsgBodyListResult;
import com.bytedance.im.live.hanlder.GetLiveGroupMessageHandler;
import com.bytedance.im.live.life.LiveLifeManager;

import java.util.List;
import java.util.Random;

public class LiveMessageRepairManager {
  private static final String TAG = "LiveMessageRepairManager";
  private BIMConversation conversation;

  /**
   * Highest index known to have arrived in order; a value of -1 makes every check return true
   * without scheduling a pull.
   */
  private long localLastIndexV2;

  private LiveLifeManager liveLifeManager;
  /**
   * Set when a leak is found and cleared after the last page or on failure; while set, checks
   * return true without scheduling another pull, so one pull chain runs per instance at a time.
   */
  private volatile boolean isPulling;
  /**
   * Static, so one configuration set through setDelayInfoList applies to every instance; null
   * means repairs start with no delay.
   */
  private static volatile List<DelayInfo> delayInfoList;
  private int PAGE_SIZE = 20;

  public LiveMessageRepairManager(LiveLifeManager liveLifeManager, BIMConversation bimConversation,
      long repairStartIndex) {
    this.localLastIndexV2 = repairStartIndex;
    this.conversation = bimConversation;
    this.liveLifeManager = liveLifeManager;
    // Long.MAX_VALUE is above any stored index, so the JOIN check finds a leak whenever
    // repairStartIndex is not -1 and pulls everything after it.
    checkMayPullMessage(Long.MAX_VALUE, CheckFrom.JOIN);
  }

  /**
   * 获取延迟时间，按在线人数匹配延迟配置后随机取值
   */
  private long getRepairDelay() {
    if (delayInfoList != null) {
      long onLineMemberCount = conversation.getOnLineMemberCount();
      // The first entry with a positive time range whose member range contains the count wins,
      // both ends inclusive; e.g. range 100..1000 with time range 3000 and 500 members online
      // yields a random delay from 0 to 2999.
      for (DelayInfo info : delayInfoList) {
        if ((info.getTimeRange() > 0)
            && (onLineMemberCount >= info.getMemberRange().start)
            && onLineMemberCount <= info.getMemberRange().end) {
          return new Random().nextInt((int) info.getTimeRange());
        }
      }
    }
    // No list or no matching entry means the pull is posted with zero delay.
    return 0;
  }

  public static void setDelayInfoList(List<DelayInfo> delayInfoList) {
    LiveMessageRepairManager.delayInfoList = delayInfoList;
  }

  public enum CheckFrom {
    JOIN, RECEIVE_MESSAGE, PING, CONNECTED
  }

  /**
   * 返回true代表当前indexV2丢失，false代表未丢失
   */
  public synchronized boolean checkMayPullMessage(long indexV2, CheckFrom from) {
    if ((localLastIndexV2 == -1) || isPulling) {
      return true;
    }
    boolean isLeak = isLeak(indexV2, from);

    String message =
        "checkIndexV2NeedPull() conversationShortId: " + conversation.getConversationShortID() + " from: " + from + " "
            + "isLeak: " + isLeak;
    message = isLeak ? message +
        " leak range: [" + (localLastIndexV2 + 1) + "," + indexV2 + "]" : message;

    IMLog.i(TAG, message);

    if (isLeak) {
      // Set before posting so checks arriving during the delay do not schedule a second pull.
      isPulling = true;
      long repairDelay = getRepairDelay();
      IMLog.i(TAG, "delayTime: " + repairDelay);
      BIMClient.getInstance().getMainHandler().postDelayed(new Runnable() {
        @Override
        public void run() {
          // The cursor is read when the runnable runs, one past the last in-order index.
          pullMessageList(localLastIndexV2 + 1, from);
        }
      }, repairDelay);
    }

    return isLeak;
  }

  /**
   * Besides answering, this advances localLastIndexV2 when a received message is exactly the next
   * index.
   */
  private boolean isLeak(long indexV2, CheckFrom from) {
    //对于收到消息的场景，需要index相等才认为修复完成
    if (from == CheckFrom.RECEIVE_MESSAGE) {
      // With localLastIndexV2 at 10, index 12 is a leak, 11 moves the local index to 11, and 10 or
      // lower is only logged.
      if (indexV2 > (localLastIndexV2 + 1)) {
        return true;
      } else if (indexV2 == (localLastIndexV2 + 1)) {
        localLastIndexV2 = indexV2;
      } else {
        IMLog.i(TAG, "conversationShortId: " + conversation.getConversationShortID() + " ignore: " + indexV2);
      }
    } else {
      //对于拉取消息、join、connect等场景，需要小于等于才认为完成了
      if (indexV2 > localLastIndexV2) {
        // For join, ping and connect checks any index above the local one is a leak; equal or
        // lower means nothing is missing and the local index is left unchanged.
        return true;
      }
    }
    return false;
  }

  private void pullMessageList(long cursor, CheckFrom from) {
    IMLog.i(TAG, "pullMessageList cursor:" + cursor + " from " + from);
    GetLiveGroupMessageHandler getLiveGroupMessageHandler =
        new GetLiveGroupMessageHandler(new IRequestListener<BIMLiveMsgBodyListResult>() {
          @Override
          public void onSuccess(BIMLiveMsgBodyListResult result) {
            IMLog.i(TAG, "pullMessageList result: " + result);
            List<MessageBody> msgBodyList = result.getMsgBodyList();
            if (msgBodyList != null && !msgBodyList.isEmpty()) {
              for (MessageBody mb : msgBodyList) {
                liveLifeManager.onRepairedMessage(mb);
                // Each body overwrites the local index, so after a page it holds the last body's
                // index.
                localLastIndexV2 = mb.index_in_conversation_v2;
              }
            }
            if (result.isHasMore()) {
              // The next page is requested from inside the callback; isPulling stays true until a
              // page reports no more.
              pullMessageList(result.getNextCursor(), from);
            } else {
              isPulling = false;
            }
          }

          @Override
          public void onFailure(IMError e) {
            // No retry is made; a later check that still sees the gap will schedule a new pull.
            isPulling = false;
            IMLog.i(TAG, "error: " + e.getStatus());
          }
        });
    getLiveGroupMessageHandler.get(conversation.getConversationShortID(), cursor, PAGE_SIZE);
  }
}
