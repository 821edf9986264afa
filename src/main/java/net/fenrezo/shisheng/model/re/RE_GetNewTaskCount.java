package net.fenrezo.shisheng.model.re;

/**
 * No property besides state is read by the client.
 */
public class RE_GetNewTaskCount extends Result {
}
