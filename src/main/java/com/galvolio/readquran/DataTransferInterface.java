package com.galvolio.readquran;

/**
 * Passes a tapped row's position from a list adapter back to its activity.
 */
public interface DataTransferInterface {
    void setvalue(int position);
}
