/*
 * Binds the bl_edit_contact_frag layout and exposes its six id-bearing views (two inputs, two
 * checkboxes and two buttons) as typed fields. The inflate and bind factories lead to the
 * constructor, which collects those views into a seven-slot array. With no variables or
 * observables, the dirty flags only show whether a rebind is pending.
 */
package com.zalvenia.security.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvenia.security.R;

public class BlEditContactFragBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Each id's slot must equal the index the constructor casts. For example, R.id.block_calls is
     * slot 3, read back as the blockCalls CheckBox.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.name_input, 1);
        sViewsWithIds.put(R.id.number_input, 2);
        sViewsWithIds.put(R.id.block_calls, 3);
        sViewsWithIds.put(R.id.block_sms, 4);
        sViewsWithIds.put(R.id.save, 5);
        sViewsWithIds.put(R.id.delete, 6);
    }

    // views
    public final CheckBox blockCalls;
    public final CheckBox blockSms;
    public final Button delete;
    public final EditText nameInput;
    public final EditText numberInput;
    public final Button save;
    private final LinearLayout mboundView0;
    private long mDirtyFlags = -1L;

    public BlEditContactFragBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots: the six mapped ids plus the root in slot 0. An id missing from the layout
        // leaves its field null.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.blockCalls = (CheckBox) bindings[3];
        this.blockSms = (CheckBox) bindings[4];
        this.delete = (Button) bindings[6];
        // Slot 0 is the root itself. Clearing its plain tag means a later direct bind() on this
        // view fails the tag check.
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nameInput = (EditText) bindings[1];
        this.numberInput = (EditText) bindings[2];
        this.save = (Button) bindings[5];
        setRootTag(root);
        // Flags a rebind; since there are no expressions, the pass it schedules only clears
        // mDirtyFlags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        // No variables exist, so every id falls to default and returns false.
        switch (variableId) {
            default:
                return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Atomically takes and resets the flags; nothing is applied to views, so the only effect
        // is ending the pending state.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static BlEditContactFragBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BlEditContactFragBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and unattached, then relies on bind to check the root tag.
        return bind(inflater.inflate(R.layout.bl_edit_contact_frag, null, false), bindingComponent);
    }

    @NonNull
    public static BlEditContactFragBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BlEditContactFragBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<BlEditContactFragBinding>inflate(inflater, R.layout.bl_edit_contact_frag, root, attachToRoot, bindingComponent);
    }

    public static BlEditContactFragBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static BlEditContactFragBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws unless the root carries exactly this layout's marker tag, so a null tag, another
        // layout's tag or an already-bound root is refused.
        if (!"layout/bl_edit_contact_frag_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BlEditContactFragBinding(bindingComponent, view);
    }

}
