package com.zalvenia.security.components.blacklist;

import com.zalvenia.security.components.BaseFragment;

public class BLEditContactFrag extends BaseFragment {
    // SKELETON: compiles only; its job's issue writes the behaviour.

    public void setSMSBlocked() {
    }
}
