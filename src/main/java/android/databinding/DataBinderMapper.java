/*
 * Maps layout resources to their binding classes and tags on layout roots back to layout ids. The
 * usual path is a root tag such as "layout/av_frag_0" going through getLayoutId to
 * R.layout.av_frag, then getDataBinder with that id calling AvFragBinding.bind on the view. Nine
 * layouts are known, and any other id or tag falls through to null or 0.
 */
package android.databinding;

import android.view.View;

import com.zalvenia.security.R;
import com.zalvenia.security.databinding.ActivityMainBinding;
import com.zalvenia.security.databinding.AntitheftFragBinding;
import com.zalvenia.security.databinding.AvFragBinding;
import com.zalvenia.security.databinding.BlEditContactFragBinding;
import com.zalvenia.security.databinding.BlacklistFragBinding;
import com.zalvenia.security.databinding.LicenceFragBinding;
import com.zalvenia.security.databinding.OptimizeFragBinding;
import com.zalvenia.security.databinding.OptimizeSingleAppBinding;
import com.zalvenia.security.databinding.ParentallockFragBinding;

/** Maps the app's binding layouts to their binding classes, as the data-binding processor did. */
class DataBinderMapper {
    /** Read by ViewDataBinding's static initializer (USE_TAG_ID = TARGET_MIN_SDK >= 14). */
    static final int TARGET_MIN_SDK = 15;

    public DataBinderMapper() {
    }

    /**
     * Binds one already-inflated root view to the binding class of its layout id, handing the
     * component on to that class's bind.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_main:
                return ActivityMainBinding.bind(view, bindingComponent);
            case R.layout.antitheft_frag:
                return AntitheftFragBinding.bind(view, bindingComponent);
            case R.layout.av_frag:
                return AvFragBinding.bind(view, bindingComponent);
            case R.layout.bl_edit_contact_frag:
                return BlEditContactFragBinding.bind(view, bindingComponent);
            case R.layout.blacklist_frag:
                return BlacklistFragBinding.bind(view, bindingComponent);
            case R.layout.licence_frag:
                return LicenceFragBinding.bind(view, bindingComponent);
            case R.layout.optimize_frag:
                return OptimizeFragBinding.bind(view, bindingComponent);
            case R.layout.optimize_single_app:
                return OptimizeSingleAppBinding.bind(view, bindingComponent);
            case R.layout.parentallock_frag:
                return ParentallockFragBinding.bind(view, bindingComponent);
        }
        // An unknown layout id yields null rather than an exception, so callers must check the
        // result.
        return null;
    }

    /**
     * The multi-root form supports no layout here, so it returns null for every id.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * Turns the tag a layout's root view carries into its layout id. Zero means no known layout,
     * both for a null tag and for an unmatched one.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_main_0": return R.layout.activity_main;
            case "layout/antitheft_frag_0": return R.layout.antitheft_frag;
            case "layout/av_frag_0": return R.layout.av_frag;
            case "layout/bl_edit_contact_frag_0": return R.layout.bl_edit_contact_frag;
            case "layout/blacklist_frag_0": return R.layout.blacklist_frag;
            case "layout/licence_frag_0": return R.layout.licence_frag;
            case "layout/optimize_frag_0": return R.layout.optimize_frag;
            case "layout/optimize_single_app_0": return R.layout.optimize_single_app;
            case "layout/parentallock_frag_0": return R.layout.parentallock_frag;
        }
        return 0;
    }

    /**
     * Only id 0 has a name ("_all"); every other id yields null.
     */
    String convertBrIdToString(int id) {
        return id == 0 ? "_all" : null;
    }
}
