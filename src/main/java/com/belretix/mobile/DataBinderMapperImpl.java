/*
 * Maps layout resource ids and root-view tags to the binding classes for seven fragment layouts. A
 * layout id is first reduced through INTERNAL_LAYOUT_ID_LOOKUP to a local code from 1 to 7, and
 * the root view's tag must then equal that layout's "layout/<name>_0" string before its binding is
 * built. getLayoutId runs the other way, from tag string to layout id, and convertBrIdToString
 * turns BR ids back into property names. collectDependencies adds the library's base adapter
 * mapper alongside this one. All tables are filled in static initializers, so no call order is
 * needed.
 */
package com.belretix.mobile;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
   * mean that a layout id is not registered here.
   */
  private static final int LAYOUT_FRAGMENTINFOVIEW = 1;

  private static final int LAYOUT_FRAGMENTMAIN = 2;

  private static final int LAYOUT_FRAGMENTMAPVIEW = 3;

  private static final int LAYOUT_FRAGMENTNAVIGATIONVIEW = 4;

  private static final int LAYOUT_FRAGMENTPHOTOGALLERYVIEW = 5;

  private static final int LAYOUT_FRAGMENTROUTELIST = 6;

  private static final int LAYOUT_FRAGMENTWORKFLOW = 7;

  /**
   * Capacity 7 matches the seven layouts put in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belretix.mobile.R.layout.fragment_info_view, LAYOUT_FRAGMENTINFOVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belretix.mobile.R.layout.fragment_main, LAYOUT_FRAGMENTMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belretix.mobile.R.layout.fragment_map_view, LAYOUT_FRAGMENTMAPVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belretix.mobile.R.layout.fragment_navigation_view, LAYOUT_FRAGMENTNAVIGATIONVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belretix.mobile.R.layout.fragment_photo_gallery_view, LAYOUT_FRAGMENTPHOTOGALLERYVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belretix.mobile.R.layout.fragment_route_list, LAYOUT_FRAGMENTROUTELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belretix.mobile.R.layout.fragment_workflow, LAYOUT_FRAGMENTWORKFLOW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unregistered layoutId gives 0, skips the whole block and ends in the null return at the
    // bottom.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Every supported layout needs a tag on its root view, so a null tag throws instead of
      // falling through to null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTINFOVIEW: {
          // Each case accepts only its exact tag string; for example fragment_main with tag
          // "layout/fragment_main_0" builds FragmentMainBindingImpl, while any other tag for that
          // layout throws IllegalArgumentException rather than returning null.
          if ("layout/fragment_info_view_0".equals(tag)) {
            return new com.belretix.mobile.databinding.FragmentInfoViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_info_view is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMAIN: {
          if ("layout/fragment_main_0".equals(tag)) {
            return new com.belretix.mobile.databinding.FragmentMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_main is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMAPVIEW: {
          if ("layout/fragment_map_view_0".equals(tag)) {
            return new com.belretix.mobile.databinding.FragmentMapViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_map_view is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTNAVIGATIONVIEW: {
          if ("layout/fragment_navigation_view_0".equals(tag)) {
            return new com.belretix.mobile.databinding.FragmentNavigationViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_navigation_view is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPHOTOGALLERYVIEW: {
          if ("layout/fragment_photo_gallery_view_0".equals(tag)) {
            return new com.belretix.mobile.databinding.FragmentPhotoGalleryViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_photo_gallery_view is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTROUTELIST: {
          if ("layout/fragment_route_list_0".equals(tag)) {
            return new com.belretix.mobile.databinding.FragmentRouteListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_route_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWORKFLOW: {
          if ("layout/fragment_workflow_0".equals(tag)) {
            return new com.belretix.mobile.databinding.FragmentWorkflowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_workflow is invalid. Received: " + tag);
        }
      }
    }
    // Null is returned only for layout ids missing from INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, so the index below is never out
    // of range.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; a missing tag throws, and any other outcome reaches
      // the null return.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag yields 0, the same result as a tag missing from the table.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check keeps an unknown tag from unboxing a null Integer, which would throw
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id outside 0 to 17.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 fits the single dependency added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Index-to-name table whose keys 0 to 17 pair with the BR constants of the same values.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(18);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "bottomViewVisibility");
      sKeys.put(2, "completionLayoutVisibility");
      sKeys.put(3, "loadingVisibility");
      sKeys.put(4, "mapViewDrawable");
      sKeys.put(5, "navigationVisibility");
      sKeys.put(6, "notesFabDrawable");
      sKeys.put(7, "notesFabVisibility");
      sKeys.put(8, "noticeVisibility");
      sKeys.put(9, "routeListVisibility");
      sKeys.put(10, "satelliteFabDrawable");
      sKeys.put(11, "satelliteFabVisibility");
      sKeys.put(12, "searchVisibility");
      sKeys.put(13, "serialFieldVisibility");
      sKeys.put(14, "textVisibility");
      sKeys.put(15, "toolbarVisibility");
      sKeys.put(16, "viewmodel");
      sKeys.put(17, "visibility");
    }
  }

  /**
   * Reverse of the tag checks in getDataBinder: the same seven tag strings map to their layout
   * resource ids.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/fragment_info_view_0", com.belretix.mobile.R.layout.fragment_info_view);
      sKeys.put("layout/fragment_main_0", com.belretix.mobile.R.layout.fragment_main);
      sKeys.put("layout/fragment_map_view_0", com.belretix.mobile.R.layout.fragment_map_view);
      sKeys.put("layout/fragment_navigation_view_0", com.belretix.mobile.R.layout.fragment_navigation_view);
      sKeys.put("layout/fragment_photo_gallery_view_0", com.belretix.mobile.R.layout.fragment_photo_gallery_view);
      sKeys.put("layout/fragment_route_list_0", com.belretix.mobile.R.layout.fragment_route_list);
      sKeys.put("layout/fragment_workflow_0", com.belretix.mobile.R.layout.fragment_workflow);
    }
  }
}
