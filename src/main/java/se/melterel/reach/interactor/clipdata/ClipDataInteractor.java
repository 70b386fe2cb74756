/*
 * Puts the given text on the system clipboard.
 */
package se.melterel.reach.interactor.clipdata;

public interface ClipDataInteractor {
    void setClipData(String text);
}
