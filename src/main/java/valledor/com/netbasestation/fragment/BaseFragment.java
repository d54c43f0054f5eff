/*
 * Base for fragments that build their view through childImplView and then run init, giving each
 * one the shared BLE helper and a host callback. The host activity must implement
 * FragmentListterner: onAttach enforces this and onDetach drops the reference.
 */
package valledor.com.netbasestation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import j.m.jblelib.ble.BleHelper;

public abstract class BaseFragment extends Fragment {
    protected  View contentView;
    protected BleHelper bleHelper;
    protected View _contentView;
    protected FragmentListterner listterner;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both view fields are set to the subclass view before init runs, so init can look up
        // child views in it.
        _contentView = contentView = childImplView();
        // Assigned before init so subclasses can register BLE callbacks there.
        bleHelper = BleHelper.INSTANCE;
        init();
        return contentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that cannot receive fragmentValue calls fails here at attach time, not later when
        // a subclass first reports a value.
        if (!(context instanceof FragmentListterner)) {
            throw new IllegalArgumentException("activity must implements FragmentListterner ");
        }
        listterner = (FragmentListterner) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listterner = null;
    }

    protected abstract View childImplView();

    protected abstract void init();

    public interface  FragmentListterner{
        void fragmentValue(Fragment fragment,String tag,Object value);
    }
}
