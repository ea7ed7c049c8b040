/*
 * Menu contract: show it, dismiss it, and hand it the ISetting controller it drives.
 */
package net.ixleria.mobilelibrary.player;

public interface IMenu
{
    void show();
    void dismiss();
    void setController(ISetting ctrl);
   
}
