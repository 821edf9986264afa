/*
 * Declares an empty class with no fields or methods.
 */
package net.fenrezo.shisheng.ui;

public class DynamiqueImageView {
}
