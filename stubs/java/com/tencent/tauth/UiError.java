// Stand-in for the Tencent QQ open SDK (com.tencent.tauth), not the real SDK.
package com.tencent.tauth;

public class UiError {
}
