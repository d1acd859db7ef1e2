package cn.draromex.browser.view;

/**
 * The host of the older home page, BodyMainFragment: its title bar's height, whether the title
 * bar should expand, its current tab, and opening a URL. Nothing in the build implements it.
 */
public abstract class TabCallback {

    public int currentTab;

    public abstract int getTitleHeight();

    public abstract boolean shouldExpand();

    public abstract void openUrl(String url, boolean newTab);
}
