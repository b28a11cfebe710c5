/*
 * Both inflate and bind end in the constructor, which fills the view fields from the slots that
 * mapBindings returns. The dirty-flag cycle of invalidateAll, requestRebind and executeBindings
 * only sets and clears a flag, since no values are bound.
 */
package com.zalvenia.security.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.zalvenia.security.R;

/**
 * Holds the views of R.layout.activity_main. The layout has no variables or expressions, so this
 * class only caches view references.
 */
public class ActivityMainBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is the layout root, which has no
     * id entry.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.maindd, 1);
        sViewsWithIds.put(R.id.main_menu_button_av_img, 2);
        sViewsWithIds.put(R.id.btn_container, 3);
    }
    // views
    public final android.widget.LinearLayout btnContainer;
    public final android.widget.ImageView mainMenuButtonAvImg;
    public final com.zalvenia.security.activities.menu.MainDropdown maindd;
    private final android.widget.LinearLayout mboundView0;
    // status bit flags
    private long mDirtyFlags = -1;

    public ActivityMainBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots: the root at 0 plus the three id views, matching the indices put in
        // sViewsWithIds above.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.maindd = (com.zalvenia.security.activities.menu.MainDropdown) bindings[1];
        this.mainMenuButtonAvImg = (android.widget.ImageView) bindings[2];
        this.btnContainer = (android.widget.LinearLayout) bindings[3];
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

    public static ActivityMainBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return android.databinding.DataBindingUtil.<ActivityMainBinding>inflate(inflater, R.layout.activity_main, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityMainBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a root inflated from activity_main carries this marker; any other view, or a root
        // whose tag was already cleared, throws.
        if (!"layout/activity_main_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityMainBinding(bindingComponent, view);
    }
}
