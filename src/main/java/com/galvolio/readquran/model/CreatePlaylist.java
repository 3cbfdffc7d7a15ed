/*
 * Holds a playlist's id and name. The name-only constructor serves new rows; their cpid stays 0
 * because the database assigns the real key on insert.
 */
package com.galvolio.readquran.model;

/**
 * A playlist's row: its id and name.
 */
public class CreatePlaylist {
    int cpid;
    String cpname;

    public CreatePlaylist(String cpname) {
        this.cpname = cpname;
    }

    public CreatePlaylist(int cpid, String cpname) {
        this.cpid = cpid;
        this.cpname = cpname;
    }

    public int getCpid() {
        return cpid;
    }

    public String getCpname() {
        return cpname;
    }
}
