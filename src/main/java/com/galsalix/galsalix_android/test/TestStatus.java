/*
 * Three possible test outcomes: pass, fail or review.
 */
package com.galsalix.galsalix_android.test;

public enum TestStatus {
    PASS,
    FAIL,
    REVIEW
}
