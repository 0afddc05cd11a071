/*
 * Holds one more-apps entry as four strings that the constructor sets once and the getters return.
 * Nothing checks them, so null or empty values pass through unchanged.
 */
package evvidex.photoeditor.supersaiyan.dragonball.Idea;

/**
 * One entry of the more-apps list: name, logo URL, package and banner image URL.
 */
public class AppInfo {
    private final String title;
    private final String icon;
    private final String packageName;
    private final String image;

    public AppInfo(String title, String icon, String packageName, String image) {
        this.title = title;
        this.icon = icon;
        this.packageName = packageName;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getImage() {
        return image;
    }
}
