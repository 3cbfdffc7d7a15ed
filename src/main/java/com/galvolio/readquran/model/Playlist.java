package com.galvolio.readquran.model;

/**
 * A chapter stored in a playlist: its song name, the playlist's name, the online URL and the
 * local path, null when there is no local copy.
 */
public class Playlist {
    int pid;
    String psongname, pname, ponlineurl, psdcardurl;

    public Playlist(String psongname, String pname, String ponlineurl, String psdcardurl) {
        this.psongname = psongname;
        this.pname = pname;
        this.ponlineurl = ponlineurl;
        this.psdcardurl = psdcardurl;
    }

    public Playlist(int pid, String psongname, String pname, String ponlineurl, String psdcardurl) {
        this(psongname, pname, ponlineurl, psdcardurl);
        this.pid = pid;
    }

    public int getPid() {
        return pid;
    }

    public String getPsongname() {
        return psongname;
    }

    public String getPname() {
        return pname;
    }

    public String getPonlineurl() {
        return ponlineurl;
    }

    public String getPsdcardurl() {
        return psdcardurl;
    }
}
