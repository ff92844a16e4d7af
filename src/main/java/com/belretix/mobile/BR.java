/*
 * Assigns each bindable property name a small integer id, starting at 0 for _all and running
 * without gaps to 17; the data binding mapper turns these ids back into names through its own
 * index table, so the numbers here and the names there must stay paired.
 */
package com.belretix.mobile;

public class BR {
  public static final int _all = 0;

  public static final int bottomViewVisibility = 1;

  public static final int completionLayoutVisibility = 2;

  public static final int loadingVisibility = 3;

  public static final int mapViewDrawable = 4;

  public static final int navigationVisibility = 5;

  public static final int notesFabDrawable = 6;

  public static final int notesFabVisibility = 7;

  public static final int noticeVisibility = 8;

  public static final int routeListVisibility = 9;

  public static final int satelliteFabDrawable = 10;

  public static final int satelliteFabVisibility = 11;

  public static final int searchVisibility = 12;

  public static final int serialFieldVisibility = 13;

  public static final int textVisibility = 14;

  public static final int toolbarVisibility = 15;

  public static final int viewmodel = 16;

  public static final int visibility = 17;
}
