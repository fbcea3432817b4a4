package net.lanranor.contentmanager.callback.put.jsonbody;

/**
 * Body item of PUT /user/{id}/question. status: 0 pending, 1 declined, 2 approved, 3 answered.
 */
public class UpdateQuestion {
    public long id;
    public int status;
}
