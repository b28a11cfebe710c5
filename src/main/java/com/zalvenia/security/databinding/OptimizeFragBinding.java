/*
 * Builds typed references to the eighteen identified views of the optimize_frag layout plus its
 * root, so callers can reach views without looking them up by id. Construction walks the inflated
 * tree once, stores each view in a final field, clears the root's tag and requests a first rebind.
 * The static inflate and bind overloads are the entry points: inflate produces the view tree, and
 * bind checks the root's tag before constructing. No variables or observed fields are bound, so
 * the only state beyond the views is the dirty flag guarded by the instance lock.
 */
package com.zalvenia.security.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.zalvenia.security.R;

public class OptimizeFragBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps ids to slots 1 to 18 in the mapBindings array, leaving slot 0 for the root, which is
     * why the constructor asks for 19 slots.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.part_content, 1);
        sViewsWithIds.put(R.id.files_tvs, 2);
        sViewsWithIds.put(R.id.files_num, 3);
        sViewsWithIds.put(R.id.files_value, 4);
        sViewsWithIds.put(R.id.optimize_large_image, 5);
        sViewsWithIds.put(R.id.optimize_anim_cotainer, 6);
        sViewsWithIds.put(R.id.optimize_anim_bg, 7);
        sViewsWithIds.put(R.id.optimize_hand, 8);
        sViewsWithIds.put(R.id.apps_sv, 9);
        sViewsWithIds.put(R.id.all_cb_cont, 10);
        sViewsWithIds.put(R.id.all_files_clean_cb, 11);
        sViewsWithIds.put(R.id.apps_scroll, 12);
        sViewsWithIds.put(R.id.apps_optimize_container, 13);
        sViewsWithIds.put(R.id.clean_buttons, 14);
        sViewsWithIds.put(R.id.cache_to_clean_size, 15);
        sViewsWithIds.put(R.id.do_files_clean, 16);
        sViewsWithIds.put(R.id.clean_progress, 17);
        sViewsWithIds.put(R.id.optimize_button, 18);
    }
    // views
    public final android.widget.LinearLayout allCbCont;
    public final android.widget.CheckBox allFilesCleanCb;
    public final android.widget.LinearLayout appsOptimizeContainer;
    public final android.widget.ScrollView appsScroll;
    public final android.widget.RelativeLayout appsSv;
    public final android.widget.TextView cacheToCleanSize;
    public final android.widget.LinearLayout cleanButtons;
    public final android.widget.ProgressBar cleanProgress;
    public final android.widget.Button doFilesClean;
    public final android.widget.TextView filesNum;
    public final android.widget.LinearLayout filesTvs;
    public final android.widget.TextView filesValue;
    /**
     * The root is kept private; callers reach it through the base class rather than through a
     * field.
     */
    private final android.widget.RelativeLayout mboundView0;
    public final android.widget.ImageView optimizeAnimBg;
    public final android.widget.RelativeLayout optimizeAnimCotainer;
    public final android.widget.Button optimizeButton;
    public final android.widget.ImageView optimizeHand;
    public final android.widget.ImageView optimizeLargeImage;
    public final android.widget.LinearLayout partContent;
    // status bit flags
    private long mDirtyFlags = -1;

    public OptimizeFragBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Fills 19 slots in one walk of the view tree. For example, optimize_button is mapped to
        // 18, so slot 18 is cast to the Button stored in optimizeButton.
        final Object[] bindings = mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds);
        // Each cast assumes the layout declares that id with this widget type; a mismatch fails
        // here with a ClassCastException.
        this.allCbCont = (android.widget.LinearLayout) bindings[10];
        this.allFilesCleanCb = (android.widget.CheckBox) bindings[11];
        this.appsOptimizeContainer = (android.widget.LinearLayout) bindings[13];
        this.appsScroll = (android.widget.ScrollView) bindings[12];
        this.appsSv = (android.widget.RelativeLayout) bindings[9];
        this.cacheToCleanSize = (android.widget.TextView) bindings[15];
        this.cleanButtons = (android.widget.LinearLayout) bindings[14];
        this.cleanProgress = (android.widget.ProgressBar) bindings[17];
        this.doFilesClean = (android.widget.Button) bindings[16];
        this.filesNum = (android.widget.TextView) bindings[3];
        this.filesTvs = (android.widget.LinearLayout) bindings[2];
        this.filesValue = (android.widget.TextView) bindings[4];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's tag, which served only to identify the layout in bind.
        this.mboundView0.setTag(null);
        this.optimizeAnimBg = (android.widget.ImageView) bindings[7];
        this.optimizeAnimCotainer = (android.widget.RelativeLayout) bindings[6];
        this.optimizeButton = (android.widget.Button) bindings[18];
        this.optimizeHand = (android.widget.ImageView) bindings[8];
        this.optimizeLargeImage = (android.widget.ImageView) bindings[5];
        this.partContent = (android.widget.LinearLayout) bindings[1];
        // Records this binding on the root so it can later be looked up from that view.
        setRootTag(root);
        // Leaves the binding dirty with a rebind requested as the last step of construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because nothing is bound; any nonzero value means
                // pending.
                mDirtyFlags = 0x1L;
        }
        // Schedules a rebind after the lock is released, so the flag is already set when the pass
        // runs.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Uses the same lock as the writers, so a flag set on another thread is seen.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable ids are defined for this layout, so every call reports the variable as not
        // accepted.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, matching the 0 passed to the base constructor, so no change ever
        // triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static OptimizeFragBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static OptimizeFragBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // Lets DataBindingUtil inflate optimize_frag and attach it to root if attachToRoot is
        // true.
        return android.databinding.DataBindingUtil.<OptimizeFragBinding>inflate(inflater, R.layout.optimize_frag, root, attachToRoot, bindingComponent);
    }
    public static OptimizeFragBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static OptimizeFragBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and without attaching, then routes through bind so the tag
        // check applies here too.
        return bind(inflater.inflate(R.layout.optimize_frag, null, false), bindingComponent);
    }
    public static OptimizeFragBinding bind(android.view.View view) {
        // Uses the default binding component when the caller supplies none.
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static OptimizeFragBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's tag, so binding a view from a different
        // layout fails with a RuntimeException that reports the tag found.
        if (!"layout/optimize_frag_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OptimizeFragBinding(bindingComponent, view);
    }
}
