package com.basgeekball.awesomevalidation;

/**
 * Stand-in for AwesomeValidation's ValidationStyle (the library is not served): the one style the
 * app uses, errors shown on TextInputLayouts.
 */
public enum ValidationStyle {
    TEXT_INPUT_LAYOUT
}
