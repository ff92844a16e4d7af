/*
 * Step kinds, where INIT and COMPLETE bracket each State's SEND and RECEIVE steps.
 */
package com.belretix.mobile.features.gateway.state;

public enum TransactionAction {

    INIT,
    SEND,
    RECEIVE,
    COMPLETE

}
