/*
 * Maps data-binding layout resources to their generated binding classes. getDataBinder turns a
 * layout resource ID into a small internal code, checks that the root view's tag names that
 * layout, and builds the matching binding. getLayoutId does the reverse lookup, from tag string to
 * resource ID. The lookup tables are filled in static initializers, and collectDependencies hands
 * the library's base adapter mapper to the framework as a dependency.
 */
package valledor.com.netbasestation;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import valledor.com.netbasestation.databinding.ActivityCheckSnBindingImpl;
import valledor.com.netbasestation.databinding.ActivitySnStatusBindingImpl;
import valledor.com.netbasestation.databinding.ToobarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYCHECKSN = 1;

  private static final int LAYOUT_ACTIVITYSNSTATUS = 2;

  private static final int LAYOUT_TOOBAR = 3;

  /**
   * Maps resource IDs to internal codes. SparseIntArray.get yields 0 for an unknown ID, which is
   * why every code here starts at 1.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_check_sn, LAYOUT_ACTIVITYCHECKSN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sn_status, LAYOUT_ACTIVITYSNSTATUS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.toobar, LAYOUT_TOOBAR);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.toobar gives 3, while a resource not in the table gives 0 and falls
    // through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCHECKSN: {
          // The tag must match this layout's tag string exactly; otherwise an
          // IllegalArgumentException reports the tag it received.
          if ("layout/activity_check_sn_0".equals(tag)) {
            return new ActivityCheckSnBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_check_sn is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSNSTATUS: {
          if ("layout/activity_sn_status_0".equals(tag)) {
            return new ActivitySnStatusBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_sn_status is invalid. Received: " + tag);
        }
        case  LAYOUT_TOOBAR: {
          if ("layout/toobar_0".equals(tag)) {
            return new ToobarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for toobar is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null. For a known layout the first view must still carry a tag,
    // and the method then returns null as well.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unknown tags map to 0, the same value used for an unrecognized layout.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any ID other than 0.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/activity_check_sn_0", R.layout.activity_check_sn);
      sKeys.put("layout/activity_sn_status_0", R.layout.activity_sn_status);
      sKeys.put("layout/toobar_0", R.layout.toobar);
    }
  }
}
