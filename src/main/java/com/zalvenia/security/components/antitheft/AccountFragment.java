package com.zalvenia.security.components.antitheft;

import com.zalvenia.security.components.BaseFragment;

public class AccountFragment extends BaseFragment {
    // SKELETON: compiles only; its job's issue writes the behaviour.
}
