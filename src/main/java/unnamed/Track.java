/*
 * Holds a time-ordered list of TrackPoint objects and derives per-point and whole-track statistics
 * from them. Points enter through addPoint, which rejects any point not later than the last
 * accepted one. Removal paths mark neighbours, reset lastTime and check the four-point minimum
 * before recalculateAll walks the list to fill each point's speed, distance, grade, climb, heading
 * and curvature, plus the track's min/max fields and heading histogram. Changes reach
 * EventBroadcaster listeners, Updatable objects and, on rename, TrackObserver objects. Queries
 * such as sumBetween, getHistogram and the *Above methods read fields that only recalculation
 * writes, so they lag behind edits until it runs.
 */
package unnamed;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final public class Track  extends EventBroadcaster  implements  ChangeListener, Plottable, NamedItem, Bounds2D
{
    /**
     * setName sets this when the whole name is "mp" followed by one digit, and stores that digit
     * in passNumber; any other name sets passNumber to -1.
     */
    public boolean multiPass=false;
    public int passNumber=-1;

    /**
     * Becomes true once any added point has a sensor speed above 0, and never goes back to false.
     * recalculateFrom passes it to getSpeedValue when deciding whether to zero a point's altitude
     * change.
     */
    public boolean hasData=false;

    // tagged properties
    public int nGps=1;
    public String name;
    public String comments;

    public Color color;

    public BearingHistogram headingHistogram, trueWindHistogram; // auxiliary histograms
    public boolean selected=false;

    public double threshold=-1;

    public ArrayList points; // main list of points
    private HashMap properties;
    private ArrayList listeners;

    /**
     * Index returned by the most recent indexAt call.
     */
    private int lastIndex;

    public boolean tooShort=false; // set when fewer than 4 points remain
    public double maxAltitude, minAltitude, maxClimb, minClimb;
    public double maxDescent, minDescent, minX,minY,maxX,maxY,
                minSpeed,maxSpeed,minSensorSpeed,maxSensorSpeed;
    public double minAcceleration, maxAcceleration,
           minHdop,  maxHdop,
           minHeartRate, maxHeartRate,
           minGrade, maxGrade, minSdop, maxSdop, minVsdop, maxVsdop,
           minPressure, maxPressure; // quantima min max on current track
    public double totalAscent, totalDescent;
    public double minLateralAccel, maxLateralAccel, minCurvature, maxCurvature;

    public double distance; // ground distance
    private double sensorDistance; // distance integrated from sensor speed
    public long duration; // in millis
    /**
     * Both are -1 when nothing is selected.
     */
    public int selectionStart, selectionEnd;


    public boolean autoHistograms=false; // also refresh the smoothed histogram
    /**
     * recalculateFrom compares this against millisecond differences between consecutive points. A
     * longer step counts as a gap: it adds no distance and sets its point's sensor speed to 0.
     */
    public long maxGapMillis;
    /**
     * Starts at 1, so addPoint rejects any point stamped at or before 1 ms. updateLastTime
     * restores 1 when the list empties.
     */
    private long lastTime=1; // time of last point
    private ArrayList observers=new ArrayList();

    /*** colors to be used by default */
    public static Color[] palette={
        Color.RED,Color.ORANGE,Color.BLUE, Color.GREEN, Color.BLACK
    };
    /**
     * Shared by all tracks, so colours cycle across instances: the sixth track created gets RED
     * again.
     */
    private static int colorIndex=0;

    public String description="";



    /**
     * Each new track takes the next palette colour and the name "no name N", where N counts the
     * tracks created so far, this one included.
     */
    public Track (long maxGapSeconds)
    {
            maxGapMillis=maxGapSeconds;
            points=new ArrayList();
            listeners=new ArrayList();
            properties=new HashMap();
            Math.random();
            color=palette[colorIndex%palette.length];
            colorIndex++;
            name="no name "+colorIndex;
            comments="";
            headingHistogram=new BearingHistogram(this);
            trueWindHistogram=new BearingHistogram(this, true);
            clearSelection();
    }
    /**
        creates track from another track, either deep ot shallow copy
     */
    public Track(Track t, boolean deepCopy)
    {
        this(t.maxGapMillis);
        if ( ! deepCopy )
            points=(ArrayList)t.points.clone();
        else
        {
            int i;
            for ( i=0; i<t.points.size(); i++)
                addPoint(new TrackPoint(t.getPoint(i)));
        }
    }

    public final void clearSelection() {selectionStart=selectionEnd=-1;}
    /**
     * Only the end setter fires a state change.
     */
    public final void setSelectionEnd(int i) {selectionEnd=i;fireStateChanged();}

    public final double getDistance(boolean altitudeSensor)
{return altitudeSensor ? sensorDistance : distance;}

public final double getAverageSpeed(boolean altitudeSensor)
{
return altitudeSensor ? getSensorAverageSpeed() : getGroundAverageSpeed();
}
/**
 * Gives metres per second from metres and milliseconds, e.g. 1500 m over 300000 ms gives 5 m/s. A
 * zero duration yields Infinity or NaN through double division.
 */
public final double getGroundAverageSpeed()
{ return distance/duration*1000; }
private double getSensorAverageSpeed()
{ return sensorDistance/duration*1000; }

/**
 * Sums pathDistance over points whose averageSpeed is at least threshold. Both values come from
 * recalculateFrom.
 */
public final double groundDistanceAbove (double threshold)
{
    double dst=0;
    int i;
    TrackPoint p;
    for ( i=0; i<getSize(); i++)
    {
        p=getPoint(i);
        if(p.averageSpeed >=threshold) dst+=p.pathDistance;
    }
    return dst;
}

/**
 * Same idea on sensor speed: points with speed at or above threshold contribute their
 * sensorStepDistance.
 */
public final double sensorDistanceAbove (double threshold)
{
    double dst=0;
    int i;
    TrackPoint p;
    for ( i=0; i<getSize(); i++)
    {
        p=getPoint(i);
        if(p.speed >=threshold) dst+=p.sensorStepDistance;
    }
    return dst;
}

/**
 * Each qualifying point adds its timeMillis, which is the time to the next point.
 */
public final long groundTimeAbove (double threshold)
{
    long t=0;
    int i;
    TrackPoint p;
    for ( i=0; i<getSize(); i++)
    {
        p=getPoint(i);
        if(p.averageSpeed >=threshold) t+=p.timeMillis;
    }
    return t;
}

public final long sensorTimeAbove (double threshold)
{
    long t=0;
    int i;
    TrackPoint p;
    for ( i=0; i<getSize(); i++)
    {
        p=getPoint(i);
        if(p.speed >=threshold) t+=p.timeMillis;
    }
    return t;
}

    public final void setColor (Color c) { color=c; fireStateChanged(); }
    /**
     * For example, "mp3" gives multiPass true and passNumber 3, while "mp12" fails the
     * whole-string match and gives -1. Observers are notified before change listeners.
     */
    public final void setName(String s) {name=s; multiPass=name.matches("mp[0-9]"); if(multiPass) passNumber=Integer.parseInt(name.substring(name.length()-1) ); else passNumber=-1; notifyObservers();fireStateChanged();}

    public final Object getProperty(String key) { return properties.get(key); }
    /**
     * Free-form key/value store; writeGpx does not write these entries.
     */
    public final void setProperty(String key, Object value) { properties.put(key, value); }
    public final void removeProperty(String key) { properties.remove(key); }
    
    /**
     * Blends point index with the next point by fraction a (0 gives index, 1 gives the next point)
     * and hands the coordinates to p.translate. On the last index both ends are the same point.
     * Elevation is not blended.
     */
    public final void interpolatePoint(TrackPoint p, int index, double a)
    {
        TrackPoint p1=getPoint(index);
        TrackPoint p2=index+1 == getPointCount() ? p1 : getPoint(index+1);
        p.translate((p1.x*(1-a))+(p2.x*a), (p1.y*(1-a))+(p2.y*a));
        p.time.setTime((long) (p1.time.getTime()*(1-a)+ p2.time.getTime()*a) );
    }

    public final void addPoint(TrackPoint p)
    {
        addPoint(p, true);
    }

/**
 * appends a point to the track <br>
 * points not later than the last point are rejected
 *
 *@param p new point
 */
    public final void addPoint(TrackPoint p, boolean recompute)
    {
        if ( p==null ) return;
        if (p.time.getTime() <= lastTime) 
        { System.out.println("trackpoint time rejected"); return;}

        hasData = hasData || p.speed>0;
        lastTime = p.time.getTime();
        if ( points.size()==0) minAltitude=maxAltitude=p.elevation;
        else
        if ( minAltitude > p.elevation) minAltitude= p.elevation;
        else
        if(maxAltitude < p.elevation) maxAltitude= p.elevation;
        points.add(p);
        p.addChangeListenerAndNotify(this, false);
        if (recompute) fireItemsMoved(points.size()-1, points.size()-1);
    }

    public final void fireChanged(int i1, int i2) {fireItemsMoved(i1, i2);} // to notify that some point has changed

    public final void removePoint(int i)
    {
        removePoint(i, true);
    }

    /**
     * Below four points this sets tooShort and fires an update; callers then return before
     * recalculating or firing their removal events.
     */
    private boolean hasMinimumPoints()
    {
        if (getSize()<4)
        {
            tooShort=true;
            fireUpdate();
            return false;
        }
        return true;
    }

    /**
     * markNeighbours runs before removal, while i still addresses the removed point. size is taken
     * beforehand, so i==size-1 detects removal of the former last point; removing either end
     * notifies the Updatable objects.
     */
    public final void removePoint(int i, boolean doRecalc)
    {
        int size=getSize();
        markNeighbours(i);
        points.remove(i);
        updateLastTime();
       if(! hasMinimumPoints()) return;
        if ( i==size-1 || i==0 ) notifyListeners();
        if ( doRecalc )
        {
            recalculateAll();
            fireStateChanged();
        }
        fireItemsRemoved(i, i);
    }

    /**
     * Removing index i1 repeatedly works because the list shifts left each time: removePoints(2,5)
     * on 10 points removes index 2 four times. i2 is clamped to the last index. Neighbours are not
     * marked.
     */
    public final void removePoints(int i1, int i2)
    {
        int size=getSize();
        i2=Math.min(i2, getPointCount()-1);
        for (int i=i1; i<=i2; i++) points.remove(i1);
        updateLastTime();
        if(! hasMinimumPoints()) return;
        if ( i2==size-1 || i1==0 ) notifyListeners();
        recalculateAll();
        fireStateChanged();
        fireItemsRemoved(i1, i2);
    }

    public final void removePointsUpTo(int i) {removePoints(0, i);}
    public final void removePointsFrom(int i) {removePoints(i, getSize()-1);}

    public final void recalculateStats(){recalculateAll(); fireStateChanged();}

    public final TrackPoint getPoint(int i) {return (TrackPoint)points.get(i);}
    public final int getPointCount() {return points.size();}
    /**
     * Only sources whose class is exactly TrackPoint are handled. indexOf returns -1 for a point
     * no longer in the list.
     */
    public final void stateChanged(ChangeEvent e)
    {
        if ( e.getSource().getClass() == TrackPoint.class)
        {
            int i=points.indexOf(e.getSource());
            fireItemsChanged(i, i);
            fireStateChanged();
        }
    }

    public final String toString()
    {
        String s="Track :\n";
        int i;
        for (i=0; i< points.size(); i++)
            s+=""+i+" "+points.get(i)+"\n";
        return s;

    }

    /**
     * These throw on an empty track, because ArrayList.get rejects the index.
     */
    public final Date getStartTime(){return getPoint(0).time;}
       public final long getStartMillis(){return getStartTime().getTime();}
        public final Date getEndTime(){return getPoint(getPointCount()-1).time;}
    
    /**
     * Returns the constant "track", not the name field.
     */
    public final String getName(){return "track";}

    /**
     * Bounds as of the last recalculation.
     */
    public final double getMinX(){return minX;}
    public final double getMinY(){return minY;}
    public final double getMaxX(){return maxX;}
    public final double getMaxY(){return maxY;}

    /**
        performs a dichotomic search for t-th point
        @return index
     */
    public final int indexAt (Date t)
    {
        if(getStartTime().after(t)) lastIndex=0;
        else
        if(getEndTime().before(t)) lastIndex=getSize()-1;
        else
        {
            int i1=0,i2=getSize()-1; // initially t is bounded by i1 and i2
            int i=(i1+i2)/2;
		while(i1<i2-1)
		{
                    if ( ((TrackPoint)points.get(i)).time.after(t) ) i2=i; else i1=i;
                    i=(i2+i1)/2;
		}
            lastIndex=i1;
        }
        return lastIndex;
    }
    public final int indexAt(long millis){return  indexAt(new Date(millis));}

    /**
     * Linear interpolation of x, y and elevation between indexAt's point and the next one. With
     * times 20 and 30 and millis 25, a=0.5. At or past the last point that TrackPoint itself is
     * returned.
     */
    public final GeoPoint pointAt (long millis)
    {
        int i;
        if ( (i=indexAt(millis))==getPointCount()-1) return getPoint(i);
        else
        {
            double a = (double)(millis - getPoint(i).time.getTime() )
                 /(getPoint(i+1).time.getTime() - getPoint(i).time.getTime());
            double x=(getPoint(i).x* (1-a)) + (getPoint(i+1).x * a);
            double y=(getPoint(i).y* (1-a)) + (getPoint(i+1).y * a);
            double z=(getPoint(i).elevation* (1-a)) + (getPoint(i+1).elevation * a);
            GeoPoint b;
            return b=new GeoPoint(x,y,z);
        }
    }

    public final void recalculateAll(){recalculateFrom(0);}
    /**
     * For i0>0, running totals resume from point i0-1's cumulated fields, so those must already be
     * current. The heading histogram is reset, smoothed and recomputed only when starting from 0.
     */
    public final void recalculateFrom(int i0)
    {
        if ( i0<0) i0=0;
        if ( i0==0 ) headingHistogram.reset();
        // An empty track zeroes speed, distance and duration but leaves the other extremes as they
        // were.
        if ( getSize()<=0 )
        {
            minSpeed=maxSpeed=distance=duration=0;
            return;
        }
 
        double dx,dy,dt,dd=0f, speed, dz=0f, dl, sensorDl, meanSpeed, slopeLength, sensorSum=0f, dV=0f, dVW, dVX, dVY, dVZ,
                a=0f, curvature=0, lateralAcceleration;

        long timeMillis=0, dtMillis;
        int pos;
        TrackPoint p1,p0,p2,p;
        if ( i0>0 )
        {
            p1=getPoint(i0-1);
            a=p1.heading;
            dd=p1.cumulatedDistance;
            sensorSum=p1.cumulatedSensorDistance;
            timeMillis=p1.lastTimeMillis;
        }
        for ( pos=i0; pos<getSize(); pos++) // beware to compute last segment
        {
            p1=getPoint(pos);
            // The last point pairs with itself and the first uses itself as predecessor, so every
            // index has three points to work with.
            p2=pos<getSize()-1 ? getPoint(pos+1) : p1;// should handle overruns
            p0=pos==0 ? p1 :  getPoint(pos-1);
            dtMillis=p2.time.getTime()-p1.time.getTime();
                        /*** not more than max millis between points */
            if (dtMillis>maxGapMillis)
            {
                p1.speed=0;
                dl=0;
                sensorDl=0;
            }
            else
            {
                dl= GeoDistance.distance(p1, p2);
                // Sensor distance is sensor speed times step seconds.
                sensorDl=p1.speed*dtMillis/1000;
            }
            // For example, 50 m over 10000 ms gives 5 m/s.
            speed=dtMillis==0 ? 0 : dl*1000/dtMillis;
            p1.averageSpeed=speed; // m/s
            p1.timeMillis=dtMillis;
            dd+=dl;
            sensorSum+=sensorDl;
            timeMillis+=dtMillis;
            // Running totals are stored on each point so a later recalculateFrom(i) can resume
            // from point i-1.
            p1.lastTimeMillis = timeMillis;
            p1.cumulatedDistance=dd;
            p1.cumulatedSensorDistance = sensorSum;
            dz=p2.elevation-p1.elevation;
            // A speed of 2 km/h or less (3.6 turns m/s into km/h) counts as no altitude change.
            if ( 3.6*p1.getSpeedValue(hasData)<=2) dz=0;
            p1.altitudeChange=dz;

            slopeLength=Math.sqrt(dl*dl+dz*dz);
            // For example, dl=100 and dz=5 give slopeLength≈100.125 and a grade of ≈4.99%. With
            // slopeLength 0 the point keeps its previous grade.
            if (slopeLength>0) p1.grade= dz/slopeLength*100 /*% */;

                                /** compute accumulated ascent and descent ****/
            if(pos >=4)
            {
                dz=p1.altitudeChange;// the tentative ascent
                dVW=getPoint(pos-1).altitudeChange; // the previous ascent
                dVX=getPoint(pos-2).altitudeChange; // ascent-2
                dVY=getPoint(pos-3).altitudeChange; // ascent-3
                dVZ=getPoint(pos-4).altitudeChange; // ascent-4
                if (dz>=0 && dVW>=0 && dVX>=0 && dVY>=0 && dVZ>=0)
                    p1.climb=getPoint(pos-4).climb+dVW+dVX+dVY+dVZ;
                else
                    p1.climb=getPoint(pos-1).climb;
                if (dz<=0 && dVW<=0 && dVX<=0 && dVY<=0 && dVZ<=0)
                    p1.descent=getPoint(pos-4).descent+dVW+dVX+dVY+dVZ;
                else
                    p1.descent=getPoint(pos-1).descent;
            }
            else
            {
                p1.climb=0;
                p1.descent=0;
            }
            p1.pathDistance=dl;
            p1.sensorStepDistance=sensorDl;
            // A predecessor with zero step time, as in a single-point track, zeroes accelerations
            // and curvature.
            if ( p0.timeMillis==0)
            {
                dt=dV=curvature=lateralAcceleration=0;
            }
            else
            {
                // Speed change over the mean of the two step durations in seconds: speeds 4 and 6
                // with steps of 1000 ms each give 2*2*1000/2000 = 2.
                dt=2*(p1.speed-p0.speed)*1000/(p0.timeMillis+p1.timeMillis);
                                /******* bearing ****************/
                dx=(p2.x-p1.x);dy=-(p2.y-p1.y);
                // If the point does not move, heading and lateral values are left untouched.
                if (! (dx==0 && dy==0) )
                {
                    // Heading in degrees, range (-180,180], from atan2 of the negated y step and
                    // the x step divided by 1.5.
                    a=p1.heading=Math.atan2(dy,dx/1.5)/Math.PI*180;
                    lateralAcceleration = p1.averageSpeed * Math.sin( (p1.heading-p0.heading)/180*Math.PI);
                    // Speed times the sine of the heading change, divided by the mean step time in
                    // seconds.
                    dV=lateralAcceleration/(p1.timeMillis+p0.timeMillis)*2*1000;
                    p1.lateralAcceleration=dV;
                                /**** curvature ****************/
                    meanSpeed=(p1.averageSpeed+p0.averageSpeed)/2;
                    // Curvature is lateral acceleration over speed squared, taken as an absolute
                    // value and capped at 0.2, so turnRadius is at least 5. It is zeroed below 3
                    // knots (1.9438… converts m/s to knots). Example: dV=2 and meanSpeed=5 give
                    // 0.08 and a radius of 12.5. A zero curvature maps to radius 999.
                    curvature=meanSpeed==0 ? 0 : (dV/meanSpeed/meanSpeed);
                    curvature=Math.min(Math.abs(curvature),0.2);
                    if(1.9438444924406046*(meanSpeed)<3d) curvature=0; // 3 knots
                    p1.turnRadius= curvature==0 ? 999 : 1/curvature;
                    p1.curvature=curvature;
                    if (curvature==0) p1.turnRadius=999; else p1.turnRadius=1/curvature;
                }
            }

            if ( pos==0 )
            {
                // The first point seeds every extreme. Pressure extremes are read from the
                // accuracy field.
                maxGrade=minGrade=p1.grade;
                maxAltitude=minAltitude=p1.elevation;
                maxClimb=minClimb=maxDescent=minDescent=0;
                maxY=minY=p1.y;
                maxX=minX=p1.x;
                minSpeed=maxSpeed=speed;
                maxPressure=minPressure=p1.accuracy;
                maxSensorSpeed=minSensorSpeed=p1.speed;
                minHdop = maxHdop = p1.hdop;
                minHeartRate = maxHeartRate = p1.heartRate;
                minSdop = maxSdop = p1.sdop;
                minVsdop = maxVsdop = p1.vsdop;
                minAcceleration = maxAcceleration = dt;
                minLateralAccel = maxLateralAccel = dV;
                minCurvature = maxCurvature = curvature;
            }

            minGrade =Math.min(minGrade, p1.grade);
            maxGrade =Math.max(maxGrade, p1.grade);
            maxClimb =Math.max(maxClimb, p1.climb);
            minClimb =Math.min(minClimb, p1.climb);
            maxDescent=Math.max(maxDescent,p1.descent);
            minDescent=Math.min(minDescent,p1.descent);
            minAltitude=Math.min(minAltitude, p1.elevation);
            maxAltitude=Math.max(maxAltitude, p1.elevation);
            minX=Math.min(minX, p1.x);
            maxX=Math.max(maxX, p1.x);
            minY=Math.min(minY, p1.y);
            maxY=Math.max(maxY, p1.y);
            minSpeed=Math.min(minSpeed, speed);
            maxSpeed=Math.max(maxSpeed, speed);
            minSensorSpeed=Math.min(minSensorSpeed, p1.speed);
            maxSensorSpeed=Math.max(maxSensorSpeed, p1.speed);
            minPressure=Math.min(minPressure, p1.accuracy);
            maxPressure=Math.max(maxPressure, p1.accuracy);
                    // This writes into the point itself. At position 0, p0 is p1, so a missing
                    // first heart rate stays 0.
                    if (p1.heartRate==0) p1.heartRate=p0.heartRate; // if hr is missing continue with previous
            minHeartRate = Math.min(minHeartRate, p1.heartRate);
            maxHeartRate = Math.max(maxHeartRate, p1.heartRate);
            minSdop = Math.min(minSdop, p1.sdop);
            maxSdop = Math.max(maxSdop, p1.sdop);
            minVsdop = Math.min(minVsdop, p1.vsdop);
            maxVsdop = Math.max(maxVsdop, p1.vsdop);
            minHdop = Math.min(minHdop, p1.hdop);
            maxHdop = Math.max(maxHdop, p1.hdop);

            p1.acceleration=dt;
            
            minAcceleration=Math.min(minAcceleration, dt);
            maxAcceleration=Math.max(maxAcceleration, dt);

            minLateralAccel=Math.min(minLateralAccel, dV);
            maxLateralAccel=Math.max(maxLateralAccel, dV);

            minCurvature=Math.min(minCurvature, curvature);
            maxCurvature=Math.max(maxCurvature, curvature);

            // Only steps under 100 km/h are added, weighted by speed, at the heading truncated to
            // int. A step that did not move reuses the last computed heading.
            if(speed*3.6<100d)
            {
                headingHistogram.addSample((int)a,speed);
            }
        };

        p =getPoint(getSize()-1);
        // The last point's self-paired step has zero length and time, so it copies the step values
        // of the second-to-last point; on a one-point track that is itself.
        p.averageSpeed=(p1=getPoint(Math.max(0, getSize()-2))).averageSpeed;
        p.pathDistance=p1.pathDistance;
        p.timeMillis=p1.timeMillis;
        p.cumulatedDistance=dd;
        p.lastTimeMillis = timeMillis;
        p.climb = p1.climb;
        p.descent = p1.descent;

        // Starting from 0, duration is the sum of step times, which equals end time minus start
        // time.
        distance = dd;
        sensorDistance = sensorSum;
        duration = timeMillis;
        if (i0==0)
        {
            headingHistogram.smooth();
            if ( autoHistograms )
            {
                trueWindHistogram.reset();
                trueWindHistogram.refresh();
            }
            headingHistogram.computeBearing();
        }
    }
    public final int getSize() {return points.size();}
    public final void addUpdatable(Updatable u) {listeners.add(u);}
    public final void removeUpdatable(Updatable u) {listeners.remove(u);}
    private void notifyListeners()
    {
        int i;
        for (i=0; i<listeners.size(); i++)
            ((Updatable)(listeners.get(i) ) ). update();
    }
    /**
        removes points not satisfying given condition c. 
        @return number of removed points<br> 
     */
    public final int filterPoints(PointFilter c)
    {
        int totalRemoved=0;
        int removeCount=-1;
        ArrayList toBeRemoved;
        for(; removeCount !=0; )
        {
            removeCount=0;
            toBeRemoved=new ArrayList();
            for(int i=0; i< getSize(); i++)
                if(! c.accepts(getPoint(i)) )
                {
                    if(! toBeRemoved.contains(getPoint(Math.min(i,getPointCount()-1)))) toBeRemoved.add(getPoint(Math.min(i,getPointCount()-1)));
                    if(! toBeRemoved.contains(getPoint(Math.min(i+1,getPointCount()-1)))) toBeRemoved.add(getPoint(Math.min(i+1,getPointCount()-1)));

                    removeCount++;
                }
            int i;
            for (i=0; i<toBeRemoved.size(); i++)
            {
                int idx = points.indexOf(toBeRemoved.get(i));
                markNeighbours(idx);
                points.remove(toBeRemoved.get(i));
                updateLastTime();
                fireItemsRemoved(idx, idx);
                if (! hasMinimumPoints()) return totalRemoved;
            }
            recalculateAll();
            totalRemoved+=removeCount;
            if(!c.isRepeated()) removeCount=0;
        }
        fireStateChanged();
        notifyListeners();
        return totalRemoved;
    }

    // marks the neighbours of a removed point
    private void markNeighbours(int idx)
    {
        // Must run before removal, while idx still addresses the point being removed.
        if(idx-1>=0) getPoint(idx-1).status=2;
        if(idx+1<getSize()) getPoint(idx+1).status=2;
    }

    /**
     * Keeps the first point and drops each later point that comes sooner than removeDuration
     * seconds after the last kept one. With 5 s and times 0,2,6,9,12 s, it keeps 0, 6 and 12. The
     * track must not be empty. Neighbours are not marked.
     */
    public final int removePointsWithinSeconds(int removeDuration)
    {
        int totalRemoved=0;
        ArrayList toBeRemoved=new ArrayList();
        long lastTime=getPoint(0).time.getTime();
        for(int i=1; i< getSize(); i++)
                if(getPoint(i).time.getTime() < lastTime+removeDuration*1000)
                {
                    toBeRemoved.add(getPoint(i));
                    totalRemoved++;
                }
                else lastTime=getPoint(i).time.getTime();
        int i;
        for (i=0; i<toBeRemoved.size(); i++)
        {
            int idx=points.indexOf(toBeRemoved.get(i));
            points.remove(toBeRemoved.get(i));
            updateLastTime();
            fireItemsRemoved(idx,idx);
            if (! hasMinimumPoints()) return totalRemoved;
        }
        recalculateAll();
        fireStateChanged();
        notifyListeners();
        return totalRemoved;
    }

    /**
     * Writes one trk element, emitting points through toTrkptXml, then the colour as the signed
     * ARGB int from getRGB. Comments are written only when non-empty. The gpsarPro elements need
     * that prefix bound by an enclosing element for namespace-aware XML readers. The writer is
     * neither flushed nor closed here.
     */
    public final void writeGpx(PrintWriter p)
    {
        String s="";
        s+="<trk>";
        s+="\n<name>"+escapeXml(name)+"</name>";
        int i;
        p.print(s+"\n<trkseg>");
        for (i=0; i< getSize(); i++)
            p.print(getPoint(i).toTrkptXml());
        s="";
        s+="\n</trkseg>";
        s+="\n<color>"+color.getRGB()+"</color>";
        if(comments.length()>0)
        s+="\n<gpsarPro:comments>"+escapeXml(comments)+"</gpsarPro:comments>";
        s+="\n<gpsarPro:nGPS>"+nGps+"</gpsarPro:nGPS>";
        s+="\n<gpsarPro:maxNoDataDuration>"+maxGapMillis+"</gpsarPro:maxNoDataDuration>";
        s+="\n</trk>";
        p.print(s);
    }

    static String escapeXml(String s)
    {
        // "&" is replaced first so the ampersands of later entities are not escaped again. A null
        // input becomes "null".
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Sums each point's getStepDistance(isAltitude) over [t0,t2] clamped to the track, prorating
     * the partial first and last steps linearly. Example with points at 0 s, 10 s and 20 s, each
     * step 100 m, from 5 s to 15 s: s=100*(1-0.5)=50, s2=100*0.5=50, sb=0, total 100.
     */
    public final double sumBetween (long t0, long t2, boolean isAltitude)
    {
        t0=Math.max(t0, getStartMillis());
        t2=Math.min(t2, getEndTime().getTime());
        if( t0>t2) t0=t2;
        if (t0==t2) return 0;
        int i=indexAt(t0), i2=indexAt(t2);
        Math.max(getPointCount()-1, i+1);
        Math.max(getPointCount()-1, i2+1);
        if ( i==i2 )
        {
            // Both ends fall in one step, so the result is the fraction of that step's duration.
            double a= (double) (t2-t0) / getPoint(i).timeMillis;
            return getPoint(i).getStepDistance(isAltitude)*a;
        }
        double a;
        double s=0,s2=0,sb=0;
        if ( getPoint(i).timeMillis == 0.0 ) a=0; else
            a= (double) (t0-getPoint(i).time.getTime()) / (getPoint(i).timeMillis);
        s=getPoint(i).getStepDistance(isAltitude)*(1-a);
        if (getPoint(i2).timeMillis == 0.0 ) a=0; else a= (double) (t2-getPoint(i2).time.getTime()) / getPoint(i2).timeMillis;
        s2=getPoint(i2).getStepDistance(isAltitude)*a;
        for (int c=i+1; c<i2; c++) sb+=getPoint(c).getStepDistance(isAltitude);
        return s+s2+sb;
    }

    public final void refreshViews()
    {
        fireStateChanged();
        notifyListeners();
    }

    public final double[] getHistogram(boolean splitAltitude, double sizeFactor, double categorySize)
    {
        return getHistogram(splitAltitude, sizeFactor, categorySize, 0d);
    }

    public final double[] getHistogram(boolean splitAltitude, double sizeFactor, double categorySize, double noiseThresholds)
    {
        if (getPointCount()==0) return null;
        // Buckets have width categorySize on speeds scaled by sizeFactor and capped at 200. For
        // example, maxSpeed 10, sizeFactor 3.6 and categorySize 5 give 1+(int)(36/5)=8 buckets.
        int ncategories=1+ (int) (Math.min(200.0, splitAltitude ? maxSensorSpeed : maxSpeed)*sizeFactor/categorySize);
        double[] speedCounts=new double[ncategories];
        int i;
        for ( i=0; i<ncategories; i++) speedCounts[i]=0;

        for (i=0; i<getPointCount(); i++)
        {
            double speed=Math.min( 200.0,getPoint(i).getSpeedValue(splitAltitude)*sizeFactor);
            // Buckets are weighted by each point's step time and then scaled so the largest is 1.
            // If every bucket is 0, the division yields NaN.
            if ( speed>=noiseThresholds) speedCounts[(int) (speed/categorySize)]+=getPoint(i).timeMillis;
        }
        double maxCount=0;
        for ( i=0; i<ncategories; i++)  if(speedCounts[i]>maxCount) maxCount=speedCounts[i];
        for ( i=0; i<ncategories; i++) speedCounts[i]/=maxCount;
        return speedCounts;
    }

    public final void addObserver(TrackObserver cs)
    {
        observers.add(cs);
    }
    public final void removeObserver(TrackObserver cs)
    {
        observers.remove(cs);
    }

    private void notifyObservers()
    {
        // Iterating backwards means an observer that removes itself during onTrackChanged does not
        // cause another to be skipped.
        for (int i=observers.size()-1; i>=0; i--)
            ((TrackObserver)observers.get(i)).onTrackChanged(this);
    }


    /**
     * Run after removals so addPoint's ordering check compares against the new last point.
     */
    private void updateLastTime()
    {
        if ( points.size()==0)
            lastTime=1;
        else
            lastTime= ((TrackPoint) points.get(points.size()-1)).time.getTime();
    }

}
