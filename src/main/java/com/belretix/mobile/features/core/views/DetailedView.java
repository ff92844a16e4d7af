/*
 * Operations a host drives on a detail view: show a stop, stop, and refresh.
 */
package com.belretix.mobile.features.core.views;

import com.belretix.mobile.data.RouteStop;

import java.util.List;

public interface DetailedView {
  void show(RouteStop routeStop);
  void stop();

  void refresh(List<RouteStop> route);
}
