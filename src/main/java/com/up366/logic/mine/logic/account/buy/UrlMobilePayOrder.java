/*
 * An empty holder type whose one nested type, PayOrder, declares no fields or methods.
 */
package com.up366.logic.mine.logic.account.buy;

public class UrlMobilePayOrder {

    public static class PayOrder {
    }
}
