package com.zalvenia.security.components.plock;

import com.zalvenia.security.components.BaseFragment;

public class ParentalLockFrag extends BaseFragment {
    // SKELETON: compiles only; its job's issue writes the behaviour.
}
