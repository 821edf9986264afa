// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), not the real SDK.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
