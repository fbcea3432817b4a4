/*
 * Holds the user's person data for sending, with each private field read and set through its own
 * getter and setter. The company name sits in a nested Meta object rather than in a top-level
 * field.
 */
package net.lanranor.contentmanager.callback.put.jsonbody;

/**
 * The user's person as sent on registration (inside User) and on profile edit (PUT /{type}).
 * Field names are the JSON keys, as in the person table.
 */
public class PersonBody {
    private long id;
    private String type;
    private String name;
    private String info;
    private String job_title;
    private String phone;
    private String email;
    /**
     * This is an int, not a boolean, and EditPersonCallback writes it as is into the
     * is_available_for_meeting column.
     */
    private int is_available_for_meeting;
    /**
     * It starts as an empty Meta, so getMeta().getCompanyName() works on a fresh body.
     * setMeta(null) undoes that, which is why EditPersonCallback checks for null.
     */
    private Meta meta = new Meta();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getJobTitle() {
        return job_title;
    }

    public void setJobTitle(String jobTitle) {
        this.job_title = jobTitle;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getIsAvailableForMeeting() {
        return is_available_for_meeting;
    }

    public void setIsAvailableForMeeting(int isAvailableForMeeting) {
        this.is_available_for_meeting = isAvailableForMeeting;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    /**
     * Nested meta object of the body; headline has no getter or setter in this class.
     */
    public static class Meta {
        private String company_name;
        private String headline;

        public String getCompanyName() {
            return company_name;
        }

        public void setCompanyName(String companyName) {
            this.company_name = companyName;
        }
    }
}
