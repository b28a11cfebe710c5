package com.zalvenia.security.components.blacklist;

import com.zalvenia.security.components.BaseFragment;

public class BlacklistFrag extends BaseFragment {
    // SKELETON: compiles only; its job's issue writes the behaviour.

    public void turnON() {
    }

    public void setTouchedSMSBlocked() {
    }

    public boolean isAddingNumber() {
        return false;
    }

    public void setFirstScreen() {
    }
}
