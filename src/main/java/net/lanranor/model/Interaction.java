/*
 * Base model for interactions that extends Entity with a publish date, a like count and an author
 * id, and records its entity name at construction.
 */
package net.lanranor.model;

public class Interaction extends Entity {

    /**
     * Because it is static, a single value is shared by every Interaction and subclass instance.
     */
    static String entity;
    private long pub_date;
    private int likes;
    private long fromPerson;

    public Interaction(String entityName) {
        super(entityName);

        setEntity(entityName);
    }

    public void setFromPerson(long fromPerson) {
        this.fromPerson = fromPerson;
    }

    public long getFromPerson() {
        return fromPerson;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public long getPubDate() {
        return pub_date;
    }

    public void setPubDate(long pub_date) {
        this.pub_date = pub_date;
    }

}
