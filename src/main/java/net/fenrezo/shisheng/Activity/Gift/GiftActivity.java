/*
 * Screen with no members of its own; all behaviour comes from BaseActivity.
 */
package net.fenrezo.shisheng.Activity.Gift;

import net.fenrezo.shisheng.Activity.BaseActivity;

public class GiftActivity extends BaseActivity {
}
