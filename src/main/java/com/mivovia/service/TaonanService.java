package com.mivovia.service;

/**
 * The service started when Config.usePush is off: the push service under its other name.
 */
public class TaonanService extends TaonanPushService {
}
