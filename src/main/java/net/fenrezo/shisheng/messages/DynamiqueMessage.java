/*
 * Plain holder whose action starts at -1 and whose strings start empty rather than null.
 */
package net.fenrezo.shisheng.messages;

public class DynamiqueMessage {
    public int action = -1;
    public String quanid = "";
    public String commentid = "";
    public String content = "";
}
