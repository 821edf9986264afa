/*
 * Declares an empty class with no fields or methods.
 */
package net.fenrezo.shisheng.Activity.Upload;

public class UpResourceActivity {
}
