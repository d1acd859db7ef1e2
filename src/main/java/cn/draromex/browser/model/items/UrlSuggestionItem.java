package cn.draromex.browser.model.items;

/**
 * One row of the URL suggestions; the url "search_result" marks a search for the title.
 */
public class UrlSuggestionItem {

    private String title;
    private String url;

    public UrlSuggestionItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
