package com.zalvenia.security.components;


public class SettingsFrag extends BaseFragment {
    // SKELETON: compiles only; its job's issue writes the behaviour.
}
