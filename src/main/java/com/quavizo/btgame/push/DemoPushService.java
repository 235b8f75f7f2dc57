package com.quavizo.btgame.push;

import com.igexin.sdk.PushService;

/**
 * The app's Getui push connection service, started by MainActivity through
 * {@code PushManager.initialize}. It adds nothing to the SDK's service.
 */
public class DemoPushService extends PushService {
}
