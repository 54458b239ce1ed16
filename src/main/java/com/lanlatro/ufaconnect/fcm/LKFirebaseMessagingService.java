/*
 * Concrete messaging service that takes all its push handling from BaseMessagingService unchanged.
 */
package com.lanlatro.ufaconnect.fcm;

import com.lanlatro.ufaconnect.fcm.messaging.BaseMessagingService;

public class LKFirebaseMessagingService extends BaseMessagingService
{
}
