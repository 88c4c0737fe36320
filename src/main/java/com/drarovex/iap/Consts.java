package com.drarovex.iap;

public class Consts {

  public enum BillingState {
    BILLING_NOT_INITIALIZED, BILLING_SUPPORTED, BILLING_NOT_SUPPORTED
  }

  /** The market's response codes, in the order of their values. */
  public enum ResponseCode {
    RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
  }

  /** The market's purchase states, in the order of their values, then the cancel that the proxy reports. */
  public enum PurchaseState {
    PURCHASED, CANCELED, REFUNDED, USER_CANCELED
  }

  public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
  public static final String MARKET_PACKAGE = "com.android.vending";
}
