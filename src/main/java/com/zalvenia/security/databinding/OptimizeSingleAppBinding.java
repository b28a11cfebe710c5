/*
 * Gives one list row its icon, name, cache size and check box as fields. Both inflate and bind end
 * in the constructor, which fills those fields from the slots that mapBindings returns. Because
 * the layout binds no values, the dirty-flag cycle of invalidateAll, requestRebind and
 * executeBindings only sets and clears a flag.
 */
package com.zalvenia.security.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.zalvenia.security.R;

/**
 * Holds the views of R.layout.optimize_single_app. The layout has no variables or expressions, so this
 * class only caches view references.
 */
public class OptimizeSingleAppBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is the row's root, which has no
     * id entry.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.app_icon, 1);
        sViewsWithIds.put(R.id.app_name, 2);
        sViewsWithIds.put(R.id.app_cache_size, 3);
        sViewsWithIds.put(R.id.app_cb, 4);
    }
    // views
    public final android.widget.TextView appCacheSize;
    public final android.widget.CheckBox appCb;
    public final android.widget.ImageView appIcon;
    public final android.widget.TextView appName;
    private final android.widget.LinearLayout mboundView0;
    // status bit flags
    private long mDirtyFlags = -1;

    public OptimizeSingleAppBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: the root at 0 plus the four id views, so each cast below uses the index put
        // in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.appIcon = (android.widget.ImageView) bindings[1];
        this.appName = (android.widget.TextView) bindings[2];
        this.appCacheSize = (android.widget.TextView) bindings[3];
        this.appCb = (android.widget.CheckBox) bindings[4];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the layout marker tag on the root before setRootTag ties this binding to it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value means a rebind is pending; the field starts at -1 and
                // executeBindings resets it to 0.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction or invalidateAll until the requested executeBindings has run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every variable id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so no change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing to bind; clearing the flag is the whole rebind.
            mDirtyFlags = 0;
        }
    }

    public static OptimizeSingleAppBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return android.databinding.DataBindingUtil.<OptimizeSingleAppBinding>inflate(inflater, R.layout.optimize_single_app, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static OptimizeSingleAppBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a root inflated from optimize_single_app carries this marker; any other view, or a
        // root whose tag was already cleared, throws.
        if (!"layout/optimize_single_app_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OptimizeSingleAppBinding(bindingComponent, view);
    }
}
