/*
 * Holds one rating row's title, subtitle, star level and optional note for RatingAdapter; the
 * constructor sets every field, and the class offers only getters.
 */
package app.reservation2;

public class RatingItem {
    int level;
    String title;
    String subtitle;
    String note;

    public RatingItem(String title, String subtitle, int level, String note) {
        this.title = title;
        this.subtitle = subtitle;
        this.level = level;
        this.note = note;
    }

    public String getSubtitle(){
        return subtitle;
    }

    public int getLevel(){
        return level;
    }

    public String getTitle(){
        return title;
    }
    public String getNote(){
        return note;
    }

}
