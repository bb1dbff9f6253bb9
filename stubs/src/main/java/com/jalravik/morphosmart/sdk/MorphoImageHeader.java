package com.jalravik.morphosmart.sdk;

/**
 * Stand-in for the Morpho sensor SDK (com.jalravik.morphosmart.sdk): the size of an image.
 */
public class MorphoImageHeader {

    private final int nbRow;
    private final int nbColumn;

    MorphoImageHeader(int nbRow, int nbColumn) {
        this.nbRow = nbRow;
        this.nbColumn = nbColumn;
    }

    public int getNbRow() {
        return nbRow;
    }

    public int getNbColumn() {
        return nbColumn;
    }
}
