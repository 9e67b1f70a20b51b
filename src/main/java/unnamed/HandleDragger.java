/*
 * Lets the handles of a virtual run be grabbed and dragged on screen. The six points are projected
 * from the run's geographic points once, in the constructor. hitTest records in hitPart which part
 * a screen position touches, and dragHandle moves that part, so hitTest must run before each drag.
 * Change events from the run are forwarded to this object's own listeners.
 */
package unnamed;

import java.awt.geom.Line2D;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class HandleDragger extends StateNotifier implements ChangeListener {
    
    private ProjectionBase owner;
    public VirtualRunState virtualRun;
    
    public boolean active = false;
    
    public Position pointA;
    public Position pointB;
    public Position pointC;
    public Position pointD;
    public Position pointE;
    public Position pointF;
    
    /**
     * 0 is point A, 1 is point D, 2 is an edge line, 3 is the A–D line, and 4 means nothing was
     * hit.
     */
    public int hitPart = 4;
    
    public void stateChanged(ChangeEvent e) {
        fireStateChanged();
    };
    
    public HandleDragger(ProjectionBase owner, VirtualRunState virtualRun) {
        this.owner = owner;
        this.virtualRun = virtualRun;
        this.virtualRun.addChangeListener(this);
        pointA = toScreen(this.virtualRun.startPoint);
        pointB = toScreen(this.virtualRun.firstEdgeStart);
        pointC = toScreen(this.virtualRun.secondEdgeStart);
        pointD = toScreen(this.virtualRun.endPoint);
        pointE = toScreen(this.virtualRun.firstEdgeEnd);
        pointF = toScreen(this.virtualRun.secondEdgeEnd);
    }
    
    private Position toScreen(GeoPoint geo) {
        return this.owner.project(geo);
    }
    
    private static double distance(Position p, Position q) {
        return Distances.distance(p, q);
    }
    
    /**
     * Later checks override earlier ones: endpoints beat edges, and edges beat the A–D line. If A
     * and D are both in range, D wins.
     */
    public boolean hitTest(Position p, double treshold) {
        hitPart = 4;
        double sd = Line2D.ptSegDist(pointA.getX(), pointA.getY(), pointD.getX(), pointD.getY(), 
                p.getX(), p.getY());
        if (sd <= treshold) {
            hitPart = 3;
        }
        double se = Line2D.ptSegDist(pointB.getX(), pointB.getY(), pointE.getX(), pointE.getY(), 
                p.getX(), p.getY());
        double sf = Line2D.ptSegDist(pointC.getX(), pointC.getY(), pointF.getX(), pointF.getY(), 
                p.getX(), p.getY());
        // Edges need strictly less than a third of the tolerance. With a threshold of 6, a point 2
        // from an edge misses and a point 1.9 away hits.
        if (Math.min(se, sf) < treshold/3) {
            hitPart = 2;
        }
        double da = distance(pointA, p);
        if (da <= treshold) {
            hitPart = 0;
        }
        double dd = distance(pointD, p);
        if (dd <= treshold) {
            hitPart = 1;
        }
        
        return (hitPart != 4);
    }
    
    public void dragHandle(double dx, double dy, Position screenpos, Position geopos) {
        double sd;
        switch (hitPart) {
            // When a geographic position is given, the point jumps to it; otherwise it moves by
            // dx, dy.
            case 0: 
                //a
                if (geopos != null) {
                    pointA.copyFrom(geopos);
                } else {
                    pointA.translate(dx, dy);
                }
                break;
            case 1:
                //d
                if (geopos != null) {
                    pointD.copyFrom(geopos);
                } else {
                    pointD.translate(dx, dy);
                }
                break;
            case 2: 
                // width: twice the distance from the a..d line
                sd = Line2D.ptSegDist(pointA.getX(), pointA.getY(), pointD.getX(), pointD.getY(), 
                        screenpos.getX(), screenpos.getY());
                // A cursor 15 units from the A–D segment, for example, sets a width of 30.
                virtualRun.setWidth(2* sd);
                break;
            case 3:
                // ad line
                pointA.translate(dx, dy);
                pointD.translate(dx, dy);
                break;
            default: break;
        }
    }
}
