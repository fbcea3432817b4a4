package net.lanranor.contentmanager.callback.post.jsonresponse;

import net.lanranor.database.model.ralf.RawPerson;

/**
 * Answer of POST /attendee: {"id":"...","pass_hash":"Basic <token>","person":{...}}. pass_hash
 * is stored as the user's authorization; person may be absent.
 */
public class UserResponse {
    public String id;
    public String pass_hash;
    public RawPerson person;
}
