/*
 * Declares an empty public class with no fields or methods.
 */
package com.belretix.mobile;

public class DataBindingTriggerClass {
}
