/*
 * Declares typed view handles for the activity_sn_status layout: the nested toolbar binding, a
 * container and three text views. The static inflate and bind overloads all go through
 * DataBindingUtil with the activity_sn_status layout id, which creates the concrete subclass and
 * feeds the located views into the protected constructor, where each final field is set once.
 */
package valledor.com.netbasestation.databinding;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

@SuppressWarnings("unchecked")
public abstract class ActivitySnStatusBinding extends android.databinding.ViewDataBinding  {

    protected ActivitySnStatusBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , valledor.com.netbasestation.databinding.ToobarBinding includeToolbar
        , android.widget.LinearLayout llDeviceInfo
        , TextView tvIsPass
        , TextView tvLastStep
        , TextView tvSnValue
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.includeToolbar = includeToolbar;
        // Links the toolbar binding to this one as its container; it reads the field, so it
        // follows the assignment.
        setContainedBinding(this.includeToolbar);
        this.llDeviceInfo = llDeviceInfo;
        this.tvIsPass = tvIsPass;
        this.tvLastStep = tvLastStep;
        this.tvSnValue = tvSnValue;
    }
    @NonNull
    public final valledor.com.netbasestation.databinding.ToobarBinding includeToolbar;
    @NonNull
    public final android.widget.LinearLayout llDeviceInfo;
    @NonNull
    public final TextView tvIsPass;
    @NonNull
    public final TextView tvLastStep;
    @NonNull
    public final TextView tvSnValue;

      @NonNull
      public static ActivitySnStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
          // Falls back to the default binding component and delegates to the four-argument
          // overload.
          return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
      }
      @NonNull
      public static ActivitySnStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
          // The layout id picks this binding type, so the cast holds.
          return (ActivitySnStatusBinding)android.databinding.DataBindingUtil.<ActivitySnStatusBinding>inflate(inflater, valledor.com.netbasestation.R.layout.activity_sn_status, root, attachToRoot, bindingComponent);
      }
      @NonNull
      public static ActivitySnStatusBinding inflate(@NonNull LayoutInflater inflater) {
          return inflate(inflater, DataBindingUtil.getDefaultComponent());
      }
      @NonNull
      public static ActivitySnStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
          // No parent and no attach, so the caller adds the returned root to a hierarchy.
          return (ActivitySnStatusBinding)android.databinding.DataBindingUtil.<ActivitySnStatusBinding>inflate(inflater, valledor.com.netbasestation.R.layout.activity_sn_status, null, false, bindingComponent);
      }
      public static ActivitySnStatusBinding bind(@NonNull View view) {
          return bind(view, DataBindingUtil.getDefaultComponent());
      }
      public static ActivitySnStatusBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
          // For a view already inflated from activity_sn_status; the layout id picks this binding
          // type.
          return (ActivitySnStatusBinding)bind(bindingComponent, view, valledor.com.netbasestation.R.layout.activity_sn_status);
      }
}
