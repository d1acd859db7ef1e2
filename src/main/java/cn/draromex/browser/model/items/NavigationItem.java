package cn.draromex.browser.model.items;

/**
 * One site tile of the navigation grid. mod 0 shows a bundled icon (iconLocal, a drawable),
 * mod 1 an icon from the server (iconResource, a URL).
 */
public class NavigationItem {

    private int mod = 1;
    private String title;
    private String url;
    private int iconLocal;
    private String iconResource;

    public int getMod() {
        return mod;
    }

    public void setMod(int mod) {
        this.mod = mod;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIconLocal() {
        return iconLocal;
    }

    public void setIconLocal(int iconLocal) {
        this.iconLocal = iconLocal;
    }

    public String getIconResource() {
        return iconResource;
    }

    public void setIconResource(String iconResource) {
        this.iconResource = iconResource;
    }
}
