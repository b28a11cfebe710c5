/*
 * Gives typed access to the views of the blacklist_frag layout. A binding is built from an
 * inflated root view, and the constructor stores each view whose id is listed in sViewsWithIds in
 * a final field; the class binds no variables. The static inflate overloads inflate the layout and
 * then bind it, and bind refuses any view that lacks this layout's tag. mDirtyFlags is the only
 * mutable state: invalidateAll sets it, executeBindings clears it and hasPendingBindings reports
 * it, each under the instance lock.
 */
package com.zalvenia.security.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.zalvenia.security.R;

public class BlacklistFragBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns. Slot 0 is the root
     * view, so the ids start at 1, and the highest slot, 10, gives the array size of 11 used in
     * the constructor.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.add_number, 1);
        sViewsWithIds.put(R.id.add_from_contacts, 2);
        sViewsWithIds.put(R.id.add_from_call_history, 3);
        sViewsWithIds.put(R.id.add_new, 4);
        sViewsWithIds.put(R.id.contacts_list, 5);
        sViewsWithIds.put(R.id.bl_toggle, 6);
        sViewsWithIds.put(R.id.misc_container, 7);
        sViewsWithIds.put(R.id.bl_blocked_num, 8);
        sViewsWithIds.put(R.id.bl_list, 9);
        sViewsWithIds.put(R.id.add_contact, 10);
    }
    // views
    public final android.widget.Button addContact;
    public final android.widget.Button addFromCallHistory;
    public final android.widget.Button addFromContacts;
    public final android.widget.Button addNew;
    public final android.widget.LinearLayout addNumber;
    public final android.widget.TextView blBlockedNum;
    public final android.widget.LinearLayout blList;
    public final android.widget.ToggleButton blToggle;
    public final android.widget.RelativeLayout contactsList;
    private final android.widget.RelativeLayout mboundView0;
    public final android.widget.LinearLayout miscContainer;
    // status bit flags
    private long mDirtyFlags = -1;

    public BlacklistFragBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Walks the view tree once and fills 11 slots. A view whose id is in sViewsWithIds lands
        // in its mapped slot; for example add_contact goes to slot 10, which becomes addContact
        // below.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.addContact = (android.widget.Button) bindings[10];
        this.addFromCallHistory = (android.widget.Button) bindings[3];
        this.addFromContacts = (android.widget.Button) bindings[2];
        this.addNew = (android.widget.Button) bindings[4];
        this.addNumber = (android.widget.LinearLayout) bindings[1];
        this.blBlockedNum = (android.widget.TextView) bindings[8];
        this.blList = (android.widget.LinearLayout) bindings[9];
        this.blToggle = (android.widget.ToggleButton) bindings[6];
        this.contactsList = (android.widget.RelativeLayout) bindings[5];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's tag once it has served as the layout tag that bind checks.
        this.mboundView0.setTag(null);
        this.miscContainer = (android.widget.LinearLayout) bindings[7];
        // Links this binding to the root view so the binding can later be looked up from that
        // view.
        setRootTag(root);
        // Construction ends with the binding marked dirty and a rebind requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only one flag bit is used because the layout has no bound variables, and setting
                // it is enough to make hasPendingBindings true.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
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

    public static BlacklistFragBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Hands inflation and binding to DataBindingUtil, which may attach the new root to the given
     * parent.
     */
    public static BlacklistFragBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<BlacklistFragBinding>inflate(inflater, R.layout.blacklist_frag, root, attachToRoot, bindingComponent);
    }
    public static BlacklistFragBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and without attaching, then goes through bind so the tag check still
     * runs.
     */
    public static BlacklistFragBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.blacklist_frag, null, false), bindingComponent);
    }
    public static BlacklistFragBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static BlacklistFragBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The tag must equal this layout's tag. A view from another layout, or one whose tag has
        // been changed, fails with a RuntimeException that quotes the tag it found.
        if (!"layout/blacklist_frag_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BlacklistFragBinding(bindingComponent, view);
    }
}
