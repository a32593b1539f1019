/*
 * Callback for a list item click: position and keyword string.
 */
package dravadex.infofunerais.util;

public interface MyMediatorInterface {
    public void userItemClick(int positionOfList, String options_keywords);



}
