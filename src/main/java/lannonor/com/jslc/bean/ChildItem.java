/*
 * Holds a title and its content text for one list row; both are set in the constructor and only
 * read after.
 */
package lannonor.com.jslc.bean;

/**
 * 练车信息列表的一行：名称和内容
 */
public class ChildItem {
    private String title;
    private String content;

    public ChildItem(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
