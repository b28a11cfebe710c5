package com.zalvenia.security.components;


public class OptimizeFrag extends BaseOptimizeFrag {
    // SKELETON: compiles only; its job's issue writes the behaviour.
}
