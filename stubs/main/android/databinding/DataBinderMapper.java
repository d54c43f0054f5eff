package android.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the data binding runtime's DataBinderMapper: turns a layout id (or a root tag
 * "layout/<name>_0") into the binding class made for that layout. Each module has one; a module's
 * mapper names the mappers of the modules it uses through collectDependencies.
 */
public abstract class DataBinderMapper {

    /**
     * The binding for a layout whose root is view, or null when this mapper does not know the
     * layout.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);

    /**
     * The binding for a layout with several roots (a merge layout), or null when not known here.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId);

    /**
     * The layout id for a root tag such as "layout/toobar_0", 0 when not known here.
     */
    public abstract int getLayoutId(String tag);

    /**
     * The name of a binding variable id, or null when not known here.
     */
    public abstract String convertBrIdToString(int id);

    /**
     * The mappers of the modules this one depends on; none unless a subclass names them.
     */
    public List<DataBinderMapper> collectDependencies() {
        return new ArrayList<DataBinderMapper>();
    }
}
