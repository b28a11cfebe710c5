package com.zalvenia.security.components;

/**
 * The optimize screen: the cache scan, the list of apps to clean and the clean, all in
 * BaseOptimizeFrag.
 */
public class OptimizeFrag extends BaseOptimizeFrag {
}
