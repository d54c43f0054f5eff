/*
 * Declares the typed view handles for the activity_check_sn layout and the static entry points
 * that produce them. A caller either inflates the layout with one of the inflate overloads or
 * attaches to an existing view with bind, and both routes end in DataBindingUtil. DataBindingUtil
 * creates the concrete subclass and passes the located views into the protected constructor. Every
 * field is final and set once there. The toolbar is held as its own nested binding and registered
 * as contained.
 */
package valledor.com.netbasestation.databinding;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressWarnings("unchecked")
public abstract class ActivityCheckSnBinding extends android.databinding.ViewDataBinding  {

    /**
     * Takes views already located in the layout tree, in the argument order shown;
     * _localFieldCount tells the base class how many observable local fields to track.
     */
    protected ActivityCheckSnBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , EditText editSn
        , valledor.com.netbasestation.databinding.ToobarBinding includeToolbar
        , ImageView ivScanImage
        , android.widget.LinearLayout llDeviceInfo
        , android.widget.RelativeLayout relativeLayout
        , TextView scanName
        , TextView tvActivationInfo
        , TextView tvCheckSnStatus
        , android.widget.Button tvConfirm
        , TextView tvCopySn
        , TextView tvHardwareUid
        , TextView tvMachineSerialNumber
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.editSn = editSn;
        this.includeToolbar = includeToolbar;
        // Registers the toolbar binding as contained by this one, linking the nested binding to
        // its parent; it reads the field, so it must follow the assignment.
        setContainedBinding(this.includeToolbar);
        this.ivScanImage = ivScanImage;
        this.llDeviceInfo = llDeviceInfo;
        this.relativeLayout = relativeLayout;
        this.scanName = scanName;
        this.tvActivationInfo = tvActivationInfo;
        this.tvCheckSnStatus = tvCheckSnStatus;
        this.tvConfirm = tvConfirm;
        this.tvCopySn = tvCopySn;
        this.tvHardwareUid = tvHardwareUid;
        this.tvMachineSerialNumber = tvMachineSerialNumber;
    }
    @NonNull
    public final EditText editSn;
    @NonNull
    public final valledor.com.netbasestation.databinding.ToobarBinding includeToolbar;
    @NonNull
    public final ImageView ivScanImage;
    @NonNull
    public final android.widget.LinearLayout llDeviceInfo;
    @NonNull
    public final android.widget.RelativeLayout relativeLayout;
    @NonNull
    public final TextView scanName;
    @NonNull
    public final TextView tvActivationInfo;
    @NonNull
    public final TextView tvCheckSnStatus;
    @NonNull
    public final android.widget.Button tvConfirm;
    @NonNull
    public final TextView tvCopySn;
    @NonNull
    public final TextView tvHardwareUid;
    @NonNull
    public final TextView tvMachineSerialNumber;

      @NonNull
      public static ActivityCheckSnBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
          // Uses the process-wide default binding component; the four-argument overload does the
          // work.
          return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
      }
      @NonNull
      public static ActivityCheckSnBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
          // Inflates activity_check_sn with the given parent and attach flag; the cast holds
          // because the layout id selects this binding type.
          return (ActivityCheckSnBinding)android.databinding.DataBindingUtil.<ActivityCheckSnBinding>inflate(inflater, valledor.com.netbasestation.R.layout.activity_check_sn, root, attachToRoot, bindingComponent);
      }
      @NonNull
      public static ActivityCheckSnBinding inflate(@NonNull LayoutInflater inflater) {
          return inflate(inflater, DataBindingUtil.getDefaultComponent());
      }
      @NonNull
      public static ActivityCheckSnBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
          // Inflates without a parent and never attaches, so the caller must add the returned root
          // view itself.
          return (ActivityCheckSnBinding)android.databinding.DataBindingUtil.<ActivityCheckSnBinding>inflate(inflater, valledor.com.netbasestation.R.layout.activity_check_sn, null, false, bindingComponent);
      }
      public static ActivityCheckSnBinding bind(@NonNull View view) {
          return bind(view, DataBindingUtil.getDefaultComponent());
      }
      public static ActivityCheckSnBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
          // Binds a view already inflated from activity_check_sn; the layout id tells the base
          // class which binding type to build.
          return (ActivityCheckSnBinding)bind(bindingComponent, view, valledor.com.netbasestation.R.layout.activity_check_sn);
      }
}
