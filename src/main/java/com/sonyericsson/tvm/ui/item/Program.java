/*
 * Declares an empty class with no fields or methods.
 */
package com.sonyericsson.tvm.ui.item;

public class Program {
}
