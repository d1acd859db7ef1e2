/*
 * Empty subclass that inherits all share-callback handling from WBShareCallBackActivity.
 */
package cn.draromex.browser;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity{
}
