package com.basgeekball.awesomevalidation.utility.custom;

/**
 * Stand-in for AwesomeValidation's SimpleCustomValidation (the library is not served): a rule of
 * the app's own, given the field's text.
 */
public interface SimpleCustomValidation {

    boolean compare(String input);
}
