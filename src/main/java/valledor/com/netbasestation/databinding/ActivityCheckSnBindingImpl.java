/*
 * Concrete binding for activity_check_sn: it maps the inflated tree into an index-addressed array,
 * hands the views to the parent constructor, then tracks rebinding with a bit mask. Static tables
 * give each view id and the toolbar include an array slot. Rebinding flows through invalidateAll,
 * requestRebind and executeBindings, each also forwarding to the nested toolbar binding, and
 * mDirtyFlags is touched only under the instance lock.
 */
package valledor.com.netbasestation.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import valledor.com.netbasestation.R;

public class ActivityCheckSnBindingImpl extends ActivityCheckSnBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Thirteen slots: 0 is the root, 1 the toolbar include, 2 to 12 the views with ids below;
        // the include tagged toobar sits under the root and its binding goes to slot 1.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(0, 
            new String[] {"toobar"},
            new int[] {1},
            new int[] {valledor.com.netbasestation.R.layout.toobar});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_check_sn_status, 2);
        sViewsWithIds.put(R.id.ll_device_info, 3);
        sViewsWithIds.put(R.id.tv_machine_serial_number, 4);
        sViewsWithIds.put(R.id.tv_copy_sn, 5);
        sViewsWithIds.put(R.id.tv_hardware_uid, 6);
        sViewsWithIds.put(R.id.tv_activation_info, 7);
        sViewsWithIds.put(R.id.relativeLayout, 8);
        sViewsWithIds.put(R.id.edit_sn, 9);
        sViewsWithIds.put(R.id.scan_name, 10);
        sViewsWithIds.put(R.id.iv_scan_image, 11);
        sViewsWithIds.put(R.id.tv_confirm, 12);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public ActivityCheckSnBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root once and returns a 13-element array, which the private
        // constructor casts by the slot numbers from the static tables.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityCheckSnBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 reserves local field id 0 for the toolbar, which onFieldChange
        // relies on.
        super(bindingComponent, root, 1
            , (EditText) bindings[9]
            , (valledor.com.netbasestation.databinding.ToobarBinding) bindings[1]
            , (ImageView) bindings[11]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[8]
            , (TextView) bindings[10]
            , (TextView) bindings[7]
            , (TextView) bindings[2]
            , (android.widget.Button) bindings[12]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[4]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the root's tag once mapped; setRootTag then tags the root with this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only flag 1, e.g. the mask becomes 0x2; a later toolbar change ORs in 0x1,
                // giving 0x3.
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
        // Pending work in the toolbar counts here, because executeBindings runs it too.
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
                return onChangeIncludeToolbar((valledor.com.netbasestation.databinding.ToobarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludeToolbar(valledor.com.netbasestation.databinding.ToobarBinding IncludeToolbar, int fieldId) {
        switch (fieldId) {
            // Only field id 0 sets flag 0 and asks for a rebind by returning true; other ids are
            // ignored.
            case 0: {
                synchronized(this) {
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
        // Snapshot and clear under the lock, so a change arriving during the pass sets fresh bits
        // for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        executeBindingsOn(includeToolbar);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // This layout declares no variables, so nothing is stored; every id returns true.
        return true;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): includeToolbar
        flag 1 (0x2L): null
    flag mapping end*/
}
