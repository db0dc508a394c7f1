/*
 * Exposes the shared FCMMessagingService under this app's package without adding behaviour.
 */
package kr.co.fensaza.MobileLearningCenterForPepper;

import kr.co.CysaZo.GCM.FCMMessagingService;

public class FCMessagingService extends FCMMessagingService {

}
