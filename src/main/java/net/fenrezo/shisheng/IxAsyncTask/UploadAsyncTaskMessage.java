/*
 * Declares a class with no fields or methods, so it carries no data.
 */
package net.fenrezo.shisheng.IxAsyncTask;

public class UploadAsyncTaskMessage {
}
