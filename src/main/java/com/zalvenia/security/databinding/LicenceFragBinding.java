/*
 * Holds typed references to the views of the licence_frag layout, found once when the binding is
 * built from an inflated root. The inflate overloads inflate the layout and bind it, and bind
 * accepts only a root carrying this layout's tag. The class binds no variables, so its rebinding
 * cycle is a single dirty flag: it is set at construction and by invalidateAll, cleared by
 * executeBindings, and read by hasPendingBindings.
 */
package com.zalvenia.security.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.zalvenia.security.R;

public class LicenceFragBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Each listed id maps to a slot in the array from mapBindings, and slot 0 is reserved for the
     * root. Ten ids in slots 1 to 10 plus the root make the size of 11 passed in the constructor.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.expired_hint, 1);
        sViewsWithIds.put(R.id.licence_type, 2);
        sViewsWithIds.put(R.id.licence_duration, 3);
        sViewsWithIds.put(R.id.buy_licence_container, 4);
        sViewsWithIds.put(R.id.licence_opts_container, 5);
        sViewsWithIds.put(R.id.google_divider, 6);
        sViewsWithIds.put(R.id.buy_text, 7);
        sViewsWithIds.put(R.id.google_buy, 8);
        sViewsWithIds.put(R.id.buy_1y, 9);
        sViewsWithIds.put(R.id.enter_licence_code_btn, 10);
    }
    // views
    public final android.widget.Button buy1y;
    public final android.widget.LinearLayout buyLicenceContainer;
    public final android.widget.TextView buyText;
    public final android.widget.Button enterLicenceCodeBtn;
    public final android.widget.LinearLayout expiredHint;
    public final android.widget.RelativeLayout googleBuy;
    public final android.widget.FrameLayout googleDivider;
    public final android.widget.TextView licenceDuration;
    public final android.widget.LinearLayout licenceOptsContainer;
    public final android.widget.TextView licenceType;
    private final android.widget.LinearLayout mboundView0;
    // status bit flags
    private long mDirtyFlags = -1;

    public LicenceFragBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 0 tells the base class this binding observes no fields, which matches onFieldChange
        // always returning false.
        super(bindingComponent, root, 0);
        // One tree walk fills all 11 slots. For example, enter_licence_code_btn is mapped to 10,
        // so slot 10 becomes enterLicenceCodeBtn.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.buy1y = (android.widget.Button) bindings[9];
        this.buyLicenceContainer = (android.widget.LinearLayout) bindings[4];
        this.buyText = (android.widget.TextView) bindings[7];
        this.enterLicenceCodeBtn = (android.widget.Button) bindings[10];
        this.expiredHint = (android.widget.LinearLayout) bindings[1];
        this.googleBuy = (android.widget.RelativeLayout) bindings[8];
        this.googleDivider = (android.widget.FrameLayout) bindings[6];
        this.licenceDuration = (android.widget.TextView) bindings[3];
        this.licenceOptsContainer = (android.widget.LinearLayout) bindings[5];
        this.licenceType = (android.widget.TextView) bindings[2];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's tag was only needed to identify the layout and is cleared here.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the single dirty bit and schedules a rebind, leaving one pending pass after
        // construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Checked under the same lock that invalidateAll and executeBindings use, so a set or
        // clear from another thread is seen whole.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every id gets false because the layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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

    public static LicenceFragBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LicenceFragBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates licence_frag into the given parent, attaching it if asked, and
        // returns the bound result.
        return android.databinding.DataBindingUtil.<LicenceFragBinding>inflate(inflater, R.layout.licence_frag, root, attachToRoot, bindingComponent);
    }
    public static LicenceFragBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LicenceFragBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Passing a null parent and false means the root is not attached and gets no parent layout
        // params; bind then checks its tag.
        return bind(inflater.inflate(R.layout.licence_frag, null, false), bindingComponent);
    }
    public static LicenceFragBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LicenceFragBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a root whose tag equals this layout's tag is accepted; any other tag, including
        // none, fails with a RuntimeException naming the tag found.
        if (!"layout/licence_frag_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LicenceFragBinding(bindingComponent, view);
    }
}
