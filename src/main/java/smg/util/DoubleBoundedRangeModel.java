/*
 * Describes a range model with a lower and an upper int value between a minimum and a maximum,
 * plus an extent and an adjusting flag, and lets ChangeListeners register for updates;
 * setRangeProperties sets all six at once.
 */
package smg.util;

import javax.swing.event.ChangeListener;

public interface DoubleBoundedRangeModel
{
   public int getMinimum();
   public void setMinimum(int newMinimum);
   public int getMaximum();
   public void setMaximum(int newMaximum);
   public int getMaxValue();
   public void setMaxValue(int maxValue);
   public int getMinValue();
   public void setMinValue(int minValue);
   public void setValues(int minValue, int maxValue);
   public void setValueIsAdjusting(boolean b);
   public boolean getValueIsAdjusting();
   public int getExtent();
   public void setExtent(int extent);
   public void setRangeProperties(int minValue, int maxValue, int extent, int min, int max, boolean isAdjusting);
   public void addChangeListener(ChangeListener x);
   public void removeChangeListener(ChangeListener x);
}
