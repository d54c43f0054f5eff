/*
 * Concrete binding for activity_sn_status, built like the check screen's: static tables assign
 * each view an array slot, mapBindings fills a six-slot array from the inflated tree, and the
 * private constructor casts the slots into the parent's fields. Afterwards one mask, mDirtyFlags,
 * guarded by the instance lock, records pending work. Invalidation, rebinding and lifecycle
 * changes are all forwarded to the nested toolbar binding.
 */
package valledor.com.netbasestation.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import valledor.com.netbasestation.R;

public class ActivitySnStatusBindingImpl extends ActivitySnStatusBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Six slots: 0 root, 1 toolbar include, 2 to 5 the views with ids; the include sits under
        // the root and its binding lands in slot 1.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"toobar"},
            new int[] {1},
            new int[] {valledor.com.netbasestation.R.layout.toobar});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_sn_value, 2);
        sViewsWithIds.put(R.id.ll_device_info, 3);
        sViewsWithIds.put(R.id.tv_last_step, 4);
        sViewsWithIds.put(R.id.tv_is_pass, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivitySnStatusBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivitySnStatusBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 gives the toolbar local field id 0; the cast order matches the
        // parent's parameters, e.g. slot 5 is tvIsPass and slot 2 is tvSnValue.
        super(bindingComponent, root, 1
            , (valledor.com.netbasestation.databinding.ToobarBinding) bindings[1]
            , (android.widget.LinearLayout) bindings[3]
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's tag is cleared after mapping, then replaced by this binding via setRootTag.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Leaves only flag 1 set (0x2) and invalidates the toolbar too, so both rebind on
                // the next pass.
                mDirtyFlags = 0x2L;
        }
        includeToolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The toolbar's pending work counts here because executeBindings runs it.
        if (includeToolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        includeToolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Changes on local field 0 come from the toolbar; all others return false.
                return onChangeIncludeToolbar((valledor.com.netbasestation.databinding.ToobarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludeToolbar(valledor.com.netbasestation.databinding.ToobarBinding IncludeToolbar, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Field id 0 sets flag 0, e.g. 0x2 becomes 0x3, and returning true
                        // requests a rebind.
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taken and cleared together under the lock, so changes during the pass mark the next
            // one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The toolbar's pending bindings are the only work this pass runs.
        executeBindingsOn(includeToolbar);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): includeToolbar
        flag 1 (0x2L): null
    flag mapping end*/
}
