/*
 * Exposes the twenty-four identified views of the parentallock_frag layout and its root as typed
 * fields, filled once from an inflated view tree. Among them are a toggle, a checkbox, two text
 * inputs, ten digit keys, a delete image and an accept button. The static inflate overloads
 * inflate the layout and hand the root to bind, and bind checks the root's tag before the
 * constructor maps views by id. No variables are bound: the dirty flag is set at construction and
 * by invalidateAll, cleared by executeBindings, and read by hasPendingBindings under the instance
 * lock.
 */
package com.zalvenia.security.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.zalvenia.security.R;

public class ParentallockFragBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Each id maps to a slot in the mapBindings array, with slot 0 kept for the root. Slots 1 to
     * 24 plus the root give the 25 requested in the constructor.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.controls_container, 1);
        sViewsWithIds.put(R.id.parental_toggle, 2);
        sViewsWithIds.put(R.id.misc_container, 3);
        sViewsWithIds.put(R.id.set_password, 4);
        sViewsWithIds.put(R.id.all_cb_cont, 5);
        sViewsWithIds.put(R.id.all_lock, 6);
        sViewsWithIds.put(R.id.cats_container, 7);
        sViewsWithIds.put(R.id.psw_container, 8);
        sViewsWithIds.put(R.id.psw_hint, 9);
        sViewsWithIds.put(R.id.psw_input, 10);
        sViewsWithIds.put(R.id.psw2_container, 11);
        sViewsWithIds.put(R.id.psw_input2, 12);
        // The digit keys take slots 13 to 21 for key1 to key9, then delete takes 22 and key0 takes
        // 23, so slot order follows this list rather than digit value.
        sViewsWithIds.put(R.id.key1, 13);
        sViewsWithIds.put(R.id.key2, 14);
        sViewsWithIds.put(R.id.key3, 15);
        sViewsWithIds.put(R.id.key4, 16);
        sViewsWithIds.put(R.id.key5, 17);
        sViewsWithIds.put(R.id.key6, 18);
        sViewsWithIds.put(R.id.key7, 19);
        sViewsWithIds.put(R.id.key8, 20);
        sViewsWithIds.put(R.id.key9, 21);
        sViewsWithIds.put(R.id.delete, 22);
        sViewsWithIds.put(R.id.key0, 23);
        sViewsWithIds.put(R.id.accept_psw, 24);
    }
    // views
    public final android.widget.Button acceptPsw;
    public final android.widget.RelativeLayout allCbCont;
    public final android.widget.CheckBox allLock;
    public final android.widget.LinearLayout catsContainer;
    public final android.widget.LinearLayout controlsContainer;
    public final android.widget.ImageView delete;
    public final android.widget.TextView key0;
    public final android.widget.TextView key1;
    public final android.widget.TextView key2;
    public final android.widget.TextView key3;
    public final android.widget.TextView key4;
    public final android.widget.TextView key5;
    public final android.widget.TextView key6;
    public final android.widget.TextView key7;
    public final android.widget.TextView key8;
    public final android.widget.TextView key9;
    private final android.widget.LinearLayout mboundView0;
    public final android.widget.LinearLayout miscContainer;
    public final android.widget.ToggleButton parentalToggle;
    public final android.widget.LinearLayout psw2Container;
    public final android.widget.LinearLayout pswContainer;
    public final android.widget.TextView pswHint;
    /**
     * The two input fields are EditText views; any check on what is typed into them happens
     * outside this binding.
     */
    public final android.widget.EditText pswInput;
    public final android.widget.EditText pswInput2;
    public final android.widget.Button setPassword;
    // status bit flags
    private long mDirtyFlags = -1;

    public ParentallockFragBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Passing 0 declares that no fields are observed, so onFieldChange is never needed to
        // react.
        super(bindingComponent, root, 0);
        // Fills 25 slots in one walk of the tree. For example, accept_psw is mapped to 24, so slot
        // 24 becomes the acceptPsw button.
        final Object[] bindings = mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds);
        this.acceptPsw = (android.widget.Button) bindings[24];
        this.allCbCont = (android.widget.RelativeLayout) bindings[5];
        this.allLock = (android.widget.CheckBox) bindings[6];
        this.catsContainer = (android.widget.LinearLayout) bindings[7];
        this.controlsContainer = (android.widget.LinearLayout) bindings[1];
        // Slot 22 is cast to ImageView while the surrounding keys are TextViews; each cast fails
        // with a ClassCastException if the layout uses another widget type for that id.
        this.delete = (android.widget.ImageView) bindings[22];
        // key0 comes from slot 23, after delete, matching its position in sViewsWithIds.
        this.key0 = (android.widget.TextView) bindings[23];
        this.key1 = (android.widget.TextView) bindings[13];
        this.key2 = (android.widget.TextView) bindings[14];
        this.key3 = (android.widget.TextView) bindings[15];
        this.key4 = (android.widget.TextView) bindings[16];
        this.key5 = (android.widget.TextView) bindings[17];
        this.key6 = (android.widget.TextView) bindings[18];
        this.key7 = (android.widget.TextView) bindings[19];
        this.key8 = (android.widget.TextView) bindings[20];
        this.key9 = (android.widget.TextView) bindings[21];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's tag now that bind has used it to identify the layout.
        this.mboundView0.setTag(null);
        this.miscContainer = (android.widget.LinearLayout) bindings[3];
        this.parentalToggle = (android.widget.ToggleButton) bindings[2];
        this.psw2Container = (android.widget.LinearLayout) bindings[11];
        this.pswContainer = (android.widget.LinearLayout) bindings[8];
        this.pswHint = (android.widget.TextView) bindings[9];
        this.pswInput = (android.widget.EditText) bindings[10];
        this.pswInput2 = (android.widget.EditText) bindings[12];
        this.setPassword = (android.widget.Button) bindings[4];
        // Records this binding on the root so it can be retrieved from that view later.
        setRootTag(root);
        // The final step leaves the single dirty bit set and a rebind requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit suffices because the layout binds nothing; any nonzero value counts as
                // pending.
                mDirtyFlags = 0x1L;
        }
        // Runs outside the lock, after the flag is set, so the scheduled pass sees the dirty
        // state.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock as the writers, so an update from another thread is seen
        // whole.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Always false, since the layout declares no variables for this binding to accept.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no change notification can trigger a rebind.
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

    public static ParentallockFragBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ParentallockFragBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates parentallock_frag into the given parent, attaching it only when
        // attachToRoot is true.
        return android.databinding.DataBindingUtil.<ParentallockFragBinding>inflate(inflater, R.layout.parentallock_frag, root, attachToRoot, bindingComponent);
    }
    public static ParentallockFragBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ParentallockFragBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and without attaching, so the root gets no parent layout
        // params, then binds through the tag check.
        return bind(inflater.inflate(R.layout.parentallock_frag, null, false), bindingComponent);
    }
    public static ParentallockFragBinding bind(android.view.View view) {
        // Falls back to the default binding component when none is given.
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ParentallockFragBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Accepts only a root tagged for this layout; a view from another layout, or one with a
        // changed or missing tag, fails with a RuntimeException showing the tag found.
        if (!"layout/parentallock_frag_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ParentallockFragBinding(bindingComponent, view);
    }
}
