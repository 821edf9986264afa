package net.fenrezo.shisheng.model;

/**
 * No property of it is read by the client.
 */
public class SetTask {
}
