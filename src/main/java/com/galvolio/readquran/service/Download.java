package com.galvolio.readquran.service;

/**
 * One download as the service, the database and the manager see it. Status: -1 waiting, 0
 * downloading, 1 finished, 2 error, 3 stopped, 4 deleted, 5 converting.
 */
public class Download {
    public int NotifyID;
    public int Status;
    public String Title, FileName, URL, VideoID, Quality, TStatus;
}
