/*
 * Declares an empty public class with no fields or methods.
 */
package com.obronia.wifijumper;

public class DummyClass {

}
