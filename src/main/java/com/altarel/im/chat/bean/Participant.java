/*
 * Plain holder of one conference member's id, name, email and local flag, with a toString built
 * from the name and email.
 */
package com.altarel.im.chat.bean;

/** A member of a conference as the Jitsi view reports it. */
public class Participant {
    private String id;
    private String name;
    private String email;
    private boolean local;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public boolean isLocal() { return local; }
    public void setLocal(boolean local) { this.local = local; }

    @Override
    public String toString() {
        // The fields are joined as they stand, so a null shows as the text null: name Ann with no
        // email gives "Ann <null>".
        return name + " <" + email + ">";
    }
}
