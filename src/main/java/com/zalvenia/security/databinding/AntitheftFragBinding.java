/*
 * Wraps the inflated antitheft_frag layout in an object that exposes each of its 43 id-bearing
 * views as a typed final field, so callers reach them without searching the view tree. Every
 * static inflate and bind factory ends in the constructor. The constructor has the ViewDataBinding
 * base class collect the views into a slot array using the id-to-slot table, then casts each slot
 * into its field. The layout has no variables or observables, so mDirtyFlags only records whether
 * a rebind is pending, and executeBindings just clears it.
 */
package com.zalvenia.security.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalvenia.security.R;

public class AntitheftFragBinding extends ViewDataBinding {

    /**
     * Null tells mapBindings that there are no included-layout bindings to create for this layout.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns. Slot 0 holds the root,
     * so ids take slots 1 to 43 and the constructor asks for an array of 44.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final EditText accName;
    public final Button acceptPsw;
    public final RelativeLayout allCbCont;
    public final CheckBox allLock;
    public final ScrollView antitheftContainer;
    public final LinearLayout atCreateAcc;
    public final LinearLayout atRegister;
    public final ToggleButton atToggle;
    public final LinearLayout catsContainer;
    public final LinearLayout controlsContainer;
    public final Button createAccBtn;
    public final Button createAccBtnFinish;
    public final ImageView delete;
    public final Button enableDeviceAdminBtn;
    public final Button helpClose;
    public final ScrollView helpContainer;
    public final TextView helpDescr;
    public final ImageView helpImage;
    public final TextView helpTitle;
    public final Button iHaveAccountBtn;
    public final TextView key0;
    public final TextView key1;
    public final TextView key2;
    public final TextView key3;
    public final TextView key4;
    public final TextView key5;
    public final TextView key6;
    public final TextView key7;
    public final TextView key8;
    public final TextView key9;
    public final LinearLayout miscContainer;
    public final LinearLayout passwordContainer;
    public final EditText passwordInput;
    public final EditText passwordInput2;
    public final ImageView profileButton;
    public final LinearLayout psw2Container;
    public final LinearLayout psw3Container;
    public final LinearLayout pswContainer;
    public final TextView pswHint;
    public final EditText pswInput;
    public final EditText pswInput2;
    public final Button setPassword;
    public final SurfaceView surfaceView;
    private final LinearLayout mboundView0;
    /**
     * Starts with every bit set, so hasPendingBindings reports true even before the constructor's
     * invalidateAll narrows it to the single bit 0x1.
     */
    private long mDirtyFlags = -1;

    static {
        // Slot numbers here must match the indices the constructor casts. For example,
        // R.id.acc_name goes to slot 6, and the constructor reads bindings[6] as the accName
        // EditText. Changing one side without the other yields the wrong view or a
        // ClassCastException.
        sViewsWithIds.put(R.id.surface_view, 1);
        sViewsWithIds.put(R.id.at_register, 2);
        sViewsWithIds.put(R.id.create_acc_btn, 3);
        sViewsWithIds.put(R.id.i_have_account_btn, 4);
        sViewsWithIds.put(R.id.at_create_acc, 5);
        sViewsWithIds.put(R.id.acc_name, 6);
        sViewsWithIds.put(R.id.psw_container, 7);
        sViewsWithIds.put(R.id.psw_input, 8);
        sViewsWithIds.put(R.id.psw3_container, 9);
        sViewsWithIds.put(R.id.psw_input2, 10);
        sViewsWithIds.put(R.id.create_acc_btn_finish, 11);
        sViewsWithIds.put(R.id.antitheft_container, 12);
        sViewsWithIds.put(R.id.profile_button, 13);
        sViewsWithIds.put(R.id.controls_container, 14);
        sViewsWithIds.put(R.id.at_toggle, 15);
        sViewsWithIds.put(R.id.misc_container, 16);
        sViewsWithIds.put(R.id.set_password, 17);
        sViewsWithIds.put(R.id.enable_device_admin_btn, 18);
        sViewsWithIds.put(R.id.all_cb_cont, 19);
        sViewsWithIds.put(R.id.all_lock, 20);
        sViewsWithIds.put(R.id.cats_container, 21);
        sViewsWithIds.put(R.id.password_container, 22);
        sViewsWithIds.put(R.id.psw_hint, 23);
        sViewsWithIds.put(R.id.password_input, 24);
        sViewsWithIds.put(R.id.psw2_container, 25);
        sViewsWithIds.put(R.id.password_input2, 26);
        sViewsWithIds.put(R.id.key1, 27);
        sViewsWithIds.put(R.id.key2, 28);
        sViewsWithIds.put(R.id.key3, 29);
        sViewsWithIds.put(R.id.key4, 30);
        sViewsWithIds.put(R.id.key5, 31);
        sViewsWithIds.put(R.id.key6, 32);
        sViewsWithIds.put(R.id.key7, 33);
        sViewsWithIds.put(R.id.key8, 34);
        sViewsWithIds.put(R.id.key9, 35);
        sViewsWithIds.put(R.id.delete, 36);
        sViewsWithIds.put(R.id.key0, 37);
        sViewsWithIds.put(R.id.accept_psw, 38);
        sViewsWithIds.put(R.id.help_container, 39);
        sViewsWithIds.put(R.id.help_title, 40);
        sViewsWithIds.put(R.id.help_image, 41);
        sViewsWithIds.put(R.id.help_descr, 42);
        sViewsWithIds.put(R.id.help_close, 43);
    }

    public AntitheftFragBinding(DataBindingComponent bindingComponent, View root) {
        // The trailing 0 means the binding tracks no observable local fields, which is why
        // onFieldChange can always answer false.
        super(bindingComponent, root, 0);
        // Walks the tree under root once, putting the root in slot 0 and each view whose id
        // appears in sViewsWithIds into its mapped slot.
        final Object[] bindings = mapBindings(bindingComponent, root, 44, sIncludes, sViewsWithIds);
        // Each cast assumes the widget class the layout declares for that id; a different class
        // fails here with a ClassCastException, while an id absent from the layout leaves its slot
        // and field null.
        this.accName = (EditText) bindings[6];
        this.acceptPsw = (Button) bindings[38];
        this.allCbCont = (RelativeLayout) bindings[19];
        this.allLock = (CheckBox) bindings[20];
        this.antitheftContainer = (ScrollView) bindings[12];
        this.atCreateAcc = (LinearLayout) bindings[5];
        this.atRegister = (LinearLayout) bindings[2];
        this.atToggle = (ToggleButton) bindings[15];
        this.catsContainer = (LinearLayout) bindings[21];
        this.controlsContainer = (LinearLayout) bindings[14];
        this.createAccBtn = (Button) bindings[3];
        this.createAccBtnFinish = (Button) bindings[11];
        this.delete = (ImageView) bindings[36];
        this.enableDeviceAdminBtn = (Button) bindings[18];
        this.helpClose = (Button) bindings[43];
        this.helpContainer = (ScrollView) bindings[39];
        this.helpDescr = (TextView) bindings[42];
        this.helpImage = (ImageView) bindings[41];
        this.helpTitle = (TextView) bindings[40];
        this.iHaveAccountBtn = (Button) bindings[4];
        this.key0 = (TextView) bindings[37];
        this.key1 = (TextView) bindings[27];
        this.key2 = (TextView) bindings[28];
        this.key3 = (TextView) bindings[29];
        this.key4 = (TextView) bindings[30];
        this.key5 = (TextView) bindings[31];
        this.key6 = (TextView) bindings[32];
        this.key7 = (TextView) bindings[33];
        this.key8 = (TextView) bindings[34];
        this.key9 = (TextView) bindings[35];
        // Slot 0 is the root passed in. Clearing its plain tag below removes the layout marker
        // that bind() checked, so a second direct bind() on the same view throws.
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.miscContainer = (LinearLayout) bindings[16];
        this.passwordContainer = (LinearLayout) bindings[22];
        this.passwordInput = (EditText) bindings[24];
        this.passwordInput2 = (EditText) bindings[26];
        this.profileButton = (ImageView) bindings[13];
        this.psw2Container = (LinearLayout) bindings[25];
        this.psw3Container = (LinearLayout) bindings[9];
        this.pswContainer = (LinearLayout) bindings[7];
        this.pswHint = (TextView) bindings[23];
        this.pswInput = (EditText) bindings[8];
        this.pswInput2 = (EditText) bindings[10];
        this.setPassword = (Button) bindings[17];
        this.surfaceView = (SurfaceView) bindings[1];
        // Records this binding on the root view so DataBindingUtil.getBinding can later find it
        // from that view.
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind; since executeBindings has nothing to
        // set, the scheduled pass only clears the pending state.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards mDirtyFlags against a concurrent executeBindings. The flag is set before
        // requestRebind so the scheduled pass is sure to see it.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any non-zero bit means a rebind is still owed; the read uses the same lock under
            // which executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no binding variables, so every variable id is rejected with false
        // and the value is ignored.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered (the constructor passed 0), so no field change can request
        // a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and resets the flags in one locked step. With no expressions to evaluate, the
        // copied value goes unused, and hasPendingBindings stays false until the next
        // invalidateAll.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static AntitheftFragBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses whatever default component DataBindingUtil currently holds, which may be null.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AntitheftFragBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, so the root's XML layout params are not
        // resolved against a parent; bind then checks the root tag before wrapping.
        return bind(inflater.inflate(R.layout.antitheft_frag, null, false), bindingComponent);
    }

    @NonNull
    public static AntitheftFragBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AntitheftFragBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil finds the binding class for R.layout.antitheft_frag itself, and adds the
        // new view to root only when attachToRoot is true.
        return DataBindingUtil.<AntitheftFragBinding>inflate(inflater, R.layout.antitheft_frag, root, attachToRoot, bindingComponent);
    }

    public static AntitheftFragBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static AntitheftFragBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view whose plain tag equals this layout marker passes. A null tag, another
        // layout's tag, or a root already bound here (its tag cleared in the constructor) all
        // throw, and the message shows the tag it found.
        if (!"layout/antitheft_frag_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AntitheftFragBinding(bindingComponent, view);
    }

}
