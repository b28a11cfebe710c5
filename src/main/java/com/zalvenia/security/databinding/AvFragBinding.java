/*
 * Binds the av_frag layout and exposes each of its 46 id-bearing views as a typed final field,
 * grouped around scan progress, result bubbles, a virus list and a weekly schedule editor. Each
 * inflate overload reaches the constructor, either through bind(), which checks the root tag, or
 * through DataBindingUtil. The constructor maps the view tree into a 47-slot array and casts the
 * slots into fields. There are no variables or observables, so the dirty flags only track whether
 * a rebind is pending, and executeBindings resets them without touching any view.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalvenia.security.R;

public class AvFragBinding extends ViewDataBinding {

    /**
     * Null means mapBindings creates no included-layout bindings for this layout.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the mapBindings array. Slot 0 is left for the root, so the
     * highest slot here (46) sets the array size of 47.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Every slot in this block must match the index the constructor casts for the same view; a
        // mismatch hands a field the wrong view or throws ClassCastException.
        sViewsWithIds.put(R.id.av_content, 1);
        sViewsWithIds.put(R.id.av_report2, 2);
        sViewsWithIds.put(R.id.av_progress, 3);
        sViewsWithIds.put(R.id.av_scan_time, 4);
        sViewsWithIds.put(R.id.av_scan_percent, 5);
        sViewsWithIds.put(R.id.av_image, 6);
        sViewsWithIds.put(R.id.av_anim_cotainer, 7);
        // The bubble slots run in reverse: av_bubble_3 is slot 8 and av_bubble_1 is slot 10,
        // matching avBubble3 = bindings[8] and avBubble1 = bindings[10] below.
        sViewsWithIds.put(R.id.av_bubble_3, 8);
        sViewsWithIds.put(R.id.av_bubble_2, 9);
        sViewsWithIds.put(R.id.av_bubble_1, 10);
        sViewsWithIds.put(R.id.av_scan_bg, 11);
        sViewsWithIds.put(R.id.av_no_virus_bubble, 12);
        sViewsWithIds.put(R.id.av_virus_bubble, 13);
        sViewsWithIds.put(R.id.virus_sv, 14);
        sViewsWithIds.put(R.id.virus_list, 15);
        sViewsWithIds.put(R.id.av_button, 16);
        sViewsWithIds.put(R.id.av_capabilities, 17);
        sViewsWithIds.put(R.id.av_clean_progress, 18);
        sViewsWithIds.put(R.id.scan_progress, 19);
        sViewsWithIds.put(R.id.files_scanned_num, 20);
        sViewsWithIds.put(R.id.viruses_num, 21);
        sViewsWithIds.put(R.id.schedule_wrapper, 22);
        sViewsWithIds.put(R.id.av_schedule_icon, 23);
        sViewsWithIds.put(R.id.schedule_panel, 24);
        sViewsWithIds.put(R.id.scan_scheduled_toggle, 25);
        sViewsWithIds.put(R.id.av_schedule_icon2, 26);
        sViewsWithIds.put(R.id.schedule_container, 27);
        // Day toggles and labels alternate, so day n sits at slot 26 + 2n and its label at 27 +
        // 2n. For day 4 that gives slots 34 and 35, which is what the constructor reads.
        sViewsWithIds.put(R.id.sc_day1, 28);
        sViewsWithIds.put(R.id.sc_day_label1, 29);
        sViewsWithIds.put(R.id.sc_day2, 30);
        sViewsWithIds.put(R.id.sc_day_label2, 31);
        sViewsWithIds.put(R.id.sc_day3, 32);
        sViewsWithIds.put(R.id.sc_day_label3, 33);
        sViewsWithIds.put(R.id.sc_day4, 34);
        sViewsWithIds.put(R.id.sc_day_label4, 35);
        sViewsWithIds.put(R.id.sc_day5, 36);
        sViewsWithIds.put(R.id.sc_day_label5, 37);
        sViewsWithIds.put(R.id.sc_day6, 38);
        sViewsWithIds.put(R.id.sc_day_label6, 39);
        sViewsWithIds.put(R.id.sc_day7, 40);
        sViewsWithIds.put(R.id.sc_day_label7, 41);
        // The selector container takes slot 42, and its four digit views follow in slots 43 to 46
        // in hour-then-minute order.
        sViewsWithIds.put(R.id.time_selector, 42);
        sViewsWithIds.put(R.id.time_h_1, 43);
        sViewsWithIds.put(R.id.time_h_2, 44);
        sViewsWithIds.put(R.id.time_m_1, 45);
        sViewsWithIds.put(R.id.time_m_2, 46);
    }

    // views
    public final RelativeLayout avAnimCotainer;
    public final ImageView avBubble1;
    public final ImageView avBubble2;
    public final ImageView avBubble3;
    public final Button avButton;
    public final TextView avCapabilities;
    public final ProgressBar avCleanProgress;
    public final RelativeLayout avContent;
    public final ImageView avImage;
    public final ImageView avNoVirusBubble;
    public final LinearLayout avProgress;
    public final Button avReport2;
    public final ImageView avScanBg;
    public final TextView avScanPercent;
    public final TextView avScanTime;
    public final ImageView avScheduleIcon;
    public final ImageView avScheduleIcon2;
    public final ImageView avVirusBubble;
    public final TextView filesScannedNum;
    public final ToggleButton scDay1;
    public final ToggleButton scDay2;
    public final ToggleButton scDay3;
    public final ToggleButton scDay4;
    public final ToggleButton scDay5;
    public final ToggleButton scDay6;
    public final ToggleButton scDay7;
    public final TextView scDayLabel1;
    public final TextView scDayLabel2;
    public final TextView scDayLabel3;
    public final TextView scDayLabel4;
    public final TextView scDayLabel5;
    public final TextView scDayLabel6;
    public final TextView scDayLabel7;
    public final LinearLayout scanProgress;
    public final ToggleButton scanScheduledToggle;
    public final LinearLayout scheduleContainer;
    public final ScrollView schedulePanel;
    public final RelativeLayout scheduleWrapper;
    public final TextView timeH1;
    public final TextView timeH2;
    public final TextView timeM1;
    public final TextView timeM2;
    public final LinearLayout timeSelector;
    public final LinearLayout virusList;
    public final ScrollView virusSv;
    public final TextView virusesNum;
    private final RelativeLayout mboundView0;
    /**
     * All bits set keeps hasPendingBindings true until the first executeBindings, even before the
     * constructor's invalidateAll sets it to 1.
     */
    private long mDirtyFlags = -1L;

    public AvFragBinding(DataBindingComponent bindingComponent, View root) {
        // Passing 0 registers no observable local fields, so onFieldChange never has anything to
        // react to.
        super(bindingComponent, root, 0);
        // Fills one slot per mapped id plus the root in slot 0; any id the layout lacks leaves a
        // null slot and therefore a null field.
        final Object[] bindings = mapBindings(bindingComponent, root, 47, sIncludes, sViewsWithIds);

        // Casts trust the widget classes declared in av_frag; changing a view's class in the
        // layout without changing it here throws ClassCastException at construction.
        this.avAnimCotainer = (RelativeLayout) bindings[7];
        this.avBubble1 = (ImageView) bindings[10];
        this.avBubble2 = (ImageView) bindings[9];
        this.avBubble3 = (ImageView) bindings[8];
        this.avButton = (Button) bindings[16];
        this.avCapabilities = (TextView) bindings[17];
        this.avCleanProgress = (ProgressBar) bindings[18];
        this.avContent = (RelativeLayout) bindings[1];
        this.avImage = (ImageView) bindings[6];
        this.avNoVirusBubble = (ImageView) bindings[12];
        this.avProgress = (LinearLayout) bindings[3];
        this.avReport2 = (Button) bindings[2];
        this.avScanBg = (ImageView) bindings[11];
        this.avScanPercent = (TextView) bindings[5];
        this.avScanTime = (TextView) bindings[4];
        this.avScheduleIcon = (ImageView) bindings[23];
        this.avScheduleIcon2 = (ImageView) bindings[26];
        this.avVirusBubble = (ImageView) bindings[13];
        this.filesScannedNum = (TextView) bindings[20];
        // Slot 0 is the very root passed in. Nulling its plain tag removes the layout marker, so
        // calling bind() directly on this view again fails the tag check.
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.scDay1 = (ToggleButton) bindings[28];
        this.scDay2 = (ToggleButton) bindings[30];
        this.scDay3 = (ToggleButton) bindings[32];
        this.scDay4 = (ToggleButton) bindings[34];
        this.scDay5 = (ToggleButton) bindings[36];
        this.scDay6 = (ToggleButton) bindings[38];
        this.scDay7 = (ToggleButton) bindings[40];
        this.scDayLabel1 = (TextView) bindings[29];
        this.scDayLabel2 = (TextView) bindings[31];
        this.scDayLabel3 = (TextView) bindings[33];
        this.scDayLabel4 = (TextView) bindings[35];
        this.scDayLabel5 = (TextView) bindings[37];
        this.scDayLabel6 = (TextView) bindings[39];
        this.scDayLabel7 = (TextView) bindings[41];
        this.scanProgress = (LinearLayout) bindings[19];
        this.scanScheduledToggle = (ToggleButton) bindings[25];
        this.scheduleContainer = (LinearLayout) bindings[27];
        this.schedulePanel = (ScrollView) bindings[24];
        this.scheduleWrapper = (RelativeLayout) bindings[22];
        this.timeH1 = (TextView) bindings[43];
        this.timeH2 = (TextView) bindings[44];
        this.timeM1 = (TextView) bindings[45];
        this.timeM2 = (TextView) bindings[46];
        this.timeSelector = (LinearLayout) bindings[42];
        this.virusList = (LinearLayout) bindings[15];
        this.virusSv = (ScrollView) bindings[14];
        this.virusesNum = (TextView) bindings[21];
        // Attaches this binding to the root so DataBindingUtil.getBinding can return it for that
        // view.
        setRootTag(root);
        // Schedules one rebind pass; with no expressions, that pass only clears the dirty flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Set under the lock shared with executeBindings and hasPendingBindings, and before
        // requestRebind, so the scheduled pass observes the new value.
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // True whenever any dirty bit remains, from construction until executeBindings has
            // run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        // The switch holds only a default branch because the layout has no variables, so every id
        // returns false and the value is discarded.
        switch (variableId) {
            default:
                return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because no observable was ever registered for a change to reach here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags atomically. The copy is not used further because no view
        // depends on a bound expression.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static AvFragBinding inflate(@NonNull LayoutInflater inflater) {
        // Falls back to DataBindingUtil's default component, which is null unless one was set.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AvFragBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached with no parent, so the root's XML layout params get no parent to
        // resolve against, and then hands the root to bind for the tag check.
        return bind(inflater.inflate(R.layout.av_frag, null, false), bindingComponent);
    }

    @NonNull
    public static AvFragBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument form, using the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AvFragBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil picks the binding for R.layout.av_frag and adds the view to root only if
        // attachToRoot is true.
        return DataBindingUtil.<AvFragBinding>inflate(inflater, R.layout.av_frag, root, attachToRoot, bindingComponent);
    }

    public static AvFragBinding bind(@NonNull View view) {
        // Delegates with the default component, so the tag check in the two-argument bind still
        // applies.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static AvFragBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose plain tag is not exactly this layout marker, including a null tag
        // or a root already bound once. It throws with the found tag in the message.
        if (!"layout/av_frag_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AvFragBinding(bindingComponent, view);
    }

}
