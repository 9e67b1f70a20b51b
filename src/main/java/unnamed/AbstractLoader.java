/*
 * Keeps three observer lists and lets subclasses broadcast loaded data to them: tracks go to
 * TrackListener.onTrack, waypoints to TrackModelHolder.addWaypoint and annotations to
 * AnnotationListener.onAnnotation. Each fire method visits its list in registration order and
 * calls an entry once for each time it was added; nothing here removes an entry.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractLoader implements FileOpenListener 
{
	private List trackListeners=new ArrayList();
	private List modelHolders;
	private List annotationListeners;
	
	public AbstractLoader()
	{
		new ArrayList();
		modelHolders=new ArrayList();
		annotationListeners=new ArrayList();
	}
	
	public final void addAnnotationListener(AnnotationListener l)
	{
			annotationListeners.add(l);
	}
	
	public final void addTrackListener(TrackListener l)
	{
			trackListeners.add(l);
	}
	
	public final void addModelHolder(TrackModelHolder l)
	{
			modelHolders.add(l);
	}
	
	/**
	 * Listeners run synchronously on the caller's thread, so an exception from one stops delivery
	 * to those registered after it.
	 */
	public final void fireTrackChanged(Track t)
	{
		  
		  if (trackListeners.size()>0)
		  {
		  	// parse eventListeners
		  	for (int i=0;i<trackListeners.size();i++)
		  	{
		  		TrackListener l=(TrackListener)trackListeners.get(i);
		  		l.onTrack(t);
		  	}
		  }	
	 }

	public final void fireWaypoint(Waypoint w) 
	{
            if (modelHolders.size() > 0) 
            {
                for (Iterator li = modelHolders.iterator(); li.hasNext();) 
                {
                    TrackModelHolder holder = (TrackModelHolder)li.next();
                   holder.addWaypoint(w);
                }
            }
	}	
	
	public final void fireAnnotation(Annotation a)
	{
		  
		  if (annotationListeners.size()>0)
		  {
		  	// parse eventListeners
		  	for (int i=0;i<annotationListeners.size();i++)
		  	{
		  		AnnotationListener l=(AnnotationListener)annotationListeners.get(i);
		  		l.onAnnotation(a);
		  	}
		  }	
	 }
		
}
