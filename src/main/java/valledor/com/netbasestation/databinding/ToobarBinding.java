/*
 * Declares typed handles for the toolbar layout: two image views and a title text view. It is used
 * on its own through the inflate and bind overloads, and as the nested binding the screen bindings
 * hold in includeToolbar. All entry points resolve through DataBindingUtil with the toobar layout
 * id, which produces the concrete subclass and supplies the views to the protected constructor.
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
public abstract class ToobarBinding extends android.databinding.ViewDataBinding  {

    protected ToobarBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView ivBleStatus
        , android.widget.ImageView ivLeft
        , TextView tvTitle
    ) {
        // Fields are final and set once here; this binding holds no nested bindings.
        super(_bindingComponent, _root, _localFieldCount);
        this.ivBleStatus = ivBleStatus;
        this.ivLeft = ivLeft;
        this.tvTitle = tvTitle;
    }
    @NonNull
    public final android.widget.ImageView ivBleStatus;
    @NonNull
    public final android.widget.ImageView ivLeft;
    @NonNull
    public final TextView tvTitle;

      @NonNull
      public static ToobarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
          // Uses the default binding component and delegates to the four-argument overload.
          return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
      }
      @NonNull
      public static ToobarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
          // Inflates the toobar layout into the given parent, attaching only when attachToRoot is
          // true.
          return (ToobarBinding)android.databinding.DataBindingUtil.<ToobarBinding>inflate(inflater, valledor.com.netbasestation.R.layout.toobar, root, attachToRoot, bindingComponent);
      }
      @NonNull
      public static ToobarBinding inflate(@NonNull LayoutInflater inflater) {
          return inflate(inflater, DataBindingUtil.getDefaultComponent());
      }
      @NonNull
      public static ToobarBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
          // Detached inflation; the caller places the returned root.
          return (ToobarBinding)android.databinding.DataBindingUtil.<ToobarBinding>inflate(inflater, valledor.com.netbasestation.R.layout.toobar, null, false, bindingComponent);
      }
      public static ToobarBinding bind(@NonNull View view) {
          return bind(view, DataBindingUtil.getDefaultComponent());
      }
      public static ToobarBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
          // Attaches a binding to a view already inflated from the toobar layout.
          return (ToobarBinding)bind(bindingComponent, view, valledor.com.netbasestation.R.layout.toobar);
      }
}
