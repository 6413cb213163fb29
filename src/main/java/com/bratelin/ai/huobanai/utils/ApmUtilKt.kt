package com.bratelin.ai.huobanai.utils

/**
 * ApmUtil reads appId and token when it builds the ApmInsight config.
 */
val appId = "YOUR_APP_ID";
val token = "YOUR_APM_TOKEN";
