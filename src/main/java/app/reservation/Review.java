/*
 * Holds one review row for ReviewAdapter: title, date and comment strings plus an integer star
 * rating.
 */
package app.reservation;

public class Review {
    String title,date,comment;
    int rating;
    public Review(String title,String date,int rating,String comment){
        this.title=title;
        this.date=date;
        this.rating=rating;
        this.comment=comment;
    }

    public String getDate() {
        return date;
    }

    public int getRating() {
        return rating;
    }

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }
}
