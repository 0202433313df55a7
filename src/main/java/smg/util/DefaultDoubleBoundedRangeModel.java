/*
 * Keeps two ordered int values inside a min–max range, with an extent that trails the upper value.
 * Each setter clamps its argument and passes every field to setRangeProperties, which normalizes
 * them, stores them and notifies ChangeListeners only when something differs. Listeners share one
 * ChangeEvent, created on the first notification.
 */
package smg.util;

import java.io.Serializable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class DefaultDoubleBoundedRangeModel implements DoubleBoundedRangeModel,Serializable
{
   /**
    * Transient, so it is null again after deserialization and fireStateChanged rebuilds it.
    */
   protected transient ChangeEvent changeEvent=null;
   protected EventListenerList listenerList=new EventListenerList();
   private int minvalue=0;
   private int maxvalue=100;
   private int extent=0;
   private int min=0;
   private int max=100;
   private boolean isAdjusting=false;

   public DefaultDoubleBoundedRangeModel(){}
   public DefaultDoubleBoundedRangeModel(int minvalue,int maxvalue,int extent,int min,int max){
      // Rejects any case where either value plus extent leaves min..max or wraps past
      // Integer.MAX_VALUE, or where the lower value exceeds the upper.
      if(max<min || minvalue<min || minvalue+extent<minvalue || minvalue+extent>max ||
	 maxvalue<min || maxvalue+extent<maxvalue || maxvalue+extent>max || minvalue>maxvalue	 
      ) throw new IllegalArgumentException("invalid range properties");
      this.minvalue=minvalue;
      this.maxvalue=maxvalue;
      this.extent=extent;
      this.min=min;
      this.max=max;
   }
   // implement DoubleBoundedRangeModel interface
   public int getMinValue(){ return minvalue;}
   public int getMaxValue(){ return maxvalue;}
   public int getExtent(){ return extent;}
   public int getMinimum(){ return min;}
   public int getMaximum(){ return max;}
   
   public void setMinValue(int minValue)
   {
      int v=Math.max(minValue,min);
      int x=maxvalue;
      // Pulls the value back so the extent still fits; with min 0, max 100, extent 10 and upper
      // 50, setMinValue(95) gives 90 and also lifts the upper value to 90.
      if(v+extent>max) v=max-extent;
      if(v>maxvalue) x=v;
      setRangeProperties(v,x,extent,min,max,isAdjusting);
   }
   
   public void setMaxValue(int maxValue)
   {
      int v=Math.max(maxValue,min);
      int x=minvalue;
      if(v+extent>max) v=max-extent;
      // A smaller upper value drags the lower one down with it.
      if(v<minvalue) x=v;
      setRangeProperties(x,v,extent,min,max,isAdjusting);
   }
   
   public void setValues(int minValue, int maxValue)
   {
      int v=Math.max(minValue,min);
      int x=Math.min(maxValue,max);
      // The lower value is not compared with the upper one here; setRangeProperties lowers it if
      // needed.
      if(x+extent>max) x=max-extent;
      setRangeProperties(v,x,extent,min,max,isAdjusting);
   }
   
   public void setExtent(int newExtent)
   {
      int v=Math.max(0,newExtent);
      if (maxvalue+v>max) v=max-maxvalue;
      setRangeProperties(minvalue,maxvalue,v,min,max,isAdjusting);
   }
   
   public void setMinimum(int newMinimum)
   {
      // Raises the maximum and both values to at least the new minimum, and cuts the extent to the
      // room left above the upper value.
      int v=Math.max(newMinimum,max);
      int x=Math.max(newMinimum,minvalue);
      int y=Math.max(newMinimum,maxvalue);
      setRangeProperties(x,y,Math.min(v-y,extent),newMinimum,v,isAdjusting);
   }

   public void setMaximum(int newMaximum)
   {
      // Mirrors setMinimum: the minimum and both values drop to at most the new maximum.
      int v=Math.min(newMaximum,min);
      int x=Math.min(newMaximum,minvalue);
      int y=Math.min(newMaximum,maxvalue);
      setRangeProperties(x,y,Math.min(newMaximum-y,extent),v,newMaximum,isAdjusting);
   }

   public void setValueIsAdjusting(boolean b){ setRangeProperties(minvalue,maxvalue,extent,min,max,b);}
   public boolean getValueIsAdjusting(){ return isAdjusting;}
   
   public void setRangeProperties(int minvalue,int maxvalue,int extent,int min,int max,boolean isAdjusting)
   {
      // Bounds move to fit the values rather than the reverse: an upper value above max raises
      // max, and a lower value below min lowers min.
      if(min>max) min=max;
      if(maxvalue>max) max=maxvalue;
      // The lower value never ends above the upper one.
      if(minvalue>maxvalue) minvalue=maxvalue;
      if(minvalue<min) min=minvalue;
      // The long cast stops a sum above Integer.MAX_VALUE from wrapping negative and escaping the
      // cap.
      if(maxvalue+(long)extent>max) extent=max-maxvalue;
      if(extent<0) extent=0;
      // A change to isAdjusting alone also counts and fires listeners.
      boolean changed=(minvalue != this.minvalue) || (maxvalue != this.maxvalue) ||
		      (extent   != this.extent)   || (min != this.min)          ||
		      (max      != this.max)      || (isAdjusting != this.isAdjusting);
      if(changed){
	 this.minvalue=minvalue;
	 this.maxvalue=maxvalue;
	 this.extent=extent;
	 this.min=min;
	 this.max=max;
	 this.isAdjusting=isAdjusting;
	 fireStateChanged();
      }
   }
   public void addChangeListener(ChangeListener listener){ 	listenerList.add(ChangeListener.class,listener); }
   public void removeChangeListener(ChangeListener listener){ listenerList.remove(ChangeListener.class,listener); }

   protected void fireStateChanged(){
      Object[] listeners=listenerList.getListenerList();
      // The array holds class/listener pairs, so stepping by two from the end visits listeners in
      // reverse order of adding.
      for(int i=listeners.length-2; i>=0; i-=2) {
         if(listeners[i] == ChangeListener.class){
            if(changeEvent==null) changeEvent=new ChangeEvent(this);
            ((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
         }
      }
   }
   
   public String toString()
   {
      String modelString=("minvalue=" + getMinValue() + ", "+
			  "maxvalue=" + getMaxValue() + ", "+
			  "extent=" + getExtent() + ", "+
			  "min=" + getMinimum() + ", "+
			  "max=" + getMaximum() + ", "+
			  "adj=" + getValueIsAdjusting());             
      return getClass().getName() + "[" + modelString + "]";
   }
}
