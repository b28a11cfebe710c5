package com.zalvenia.security.components.webfilter;

import com.zalvenia.security.components.BaseFragment;

public class WebfilterFragNew extends BaseFragment {
    // SKELETON: compiles only; its job's issue writes the behaviour.
}
