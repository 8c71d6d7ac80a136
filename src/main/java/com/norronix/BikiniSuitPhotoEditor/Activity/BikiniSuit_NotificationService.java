package com.norronix.BikiniSuitPhotoEditor.Activity;

import android.service.notification.NotificationListenerService;

/**
 * The notification listener the start screen starts once the user has granted notification
 * access, and stops when the app exits. The app reacts to no notification, so the default
 * callbacks are kept.
 */
public class BikiniSuit_NotificationService extends NotificationListenerService {
}
