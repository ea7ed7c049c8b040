/*
 * Callback contract that receives a measured height as an int.
 */
package net.ixleria.mobilelibrary.interf;

public interface IViewMeasure
{
   public void measure(int height);
}
