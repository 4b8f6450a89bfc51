/*
 * An enum of two values: subscribe or unsubscribe.
 */
package com.solrovia.playfi.qobuz.ui;

public enum QobuzSubscriptionAction {
    SUBSCRIBE,
    UNSUBSCRIBE
}
