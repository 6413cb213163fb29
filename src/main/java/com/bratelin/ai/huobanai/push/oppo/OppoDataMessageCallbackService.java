/*
 * Subclasses the push library's data-message callback service, adding no members.
 */
package com.bratelin.ai.huobanai.push.oppo;

import com.heytap.msp.push.service.DataMessageCallbackService;

public final class OppoDataMessageCallbackService extends DataMessageCallbackService {
}
