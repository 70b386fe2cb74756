/*
 * Pairs an e-mail address with a type label, both plain strings with no checks.
 */
package se.melterel.reach;

public class ReachContactEmail {

    private String email;

    private String type;

    /**
     * Leaves both fields null, to be filled through the setters.
     */
    public ReachContactEmail() {
        super();
    }

    public ReachContactEmail(final String email, final String type) {
        super();
        this.email = email;
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

}
