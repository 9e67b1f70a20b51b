/*
 * Plots the absolute angle between each point's heading and the wind, over a fixed 0 to 180 range
 * with grid lines every 30 degrees. When the shared wind model changes, updateTrack recomputes
 * each track in the model's "track" layer whose cached direction is stale. It stores the wind
 * angle, a lift rate and a running lift total, and then the range is recomputed.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;

import javax.swing.event.ChangeEvent;

public final class WindAngleGraph extends TrackGraphPanel {
	
	private WindModel windModel;
	
	private ArrayList tracks;

	public WindAngleGraph(RenderChain p, TrackModel trackModel, PlaybackClock clock) {
		super(p, trackModel, clock);
		tracks=trackModel.getLayer("track").items;
        windModel=trackModel.windModel;
        windModel.addChangeListener(this);
	}

	/**
	 * @see unnamed.TrackGraphPanel#computeTickStep()
	 */
	public int computeTickStep() {
		return 30;
	}

	/**
	 * @see unnamed.TrackGraphPanel#drawGrid(Graphics2D)
	 */
	public void drawGrid(Graphics2D g) {
		g.setColor(Color.LIGHT_GRAY);
		// One extra line is drawn past each end. With a 0 to 180 range and unit scale 1, i runs
		// from -1 to 7, labelled -30 to 210.
		for (int i = (int) (minValue / (30.0 * getUnitScale())) - 1; i <= (int) (maxValue / (30.0 * getUnitScale())) + 1; i++) {
			double d = valueToY(i * 30 * getUnitScale());
			// The line labelled 90 is drawn red.
			if (i == 3) {
			    g.setColor(Color.RED);
			} else {
			g.setColor(Color.GRAY);
			}
			g.draw(new Line2D.Double(0, d, width, d));
			String s = Integer.toString(i * 30);
			g.drawString(s, width / 2 + 2, (int) d);
		}
        g.setColor(Color.RED);
        Dimension size=getSize();
        int w=size.width;
        int h=size.height;
        String strUpwind="UPWIND";
        String strDownwind="DOWNWIND";
        // A fixed text width is assumed, so both labels start 100 pixels left of centre, at a
        // quarter and at three quarters of the height.
        int fontLargeur=100;
        g.drawString(strDownwind, w/2-fontLargeur, h/4+8);
        g.drawString(strUpwind, w/2-fontLargeur, 3*h/4);
	}

	/**
	 * @see unnamed.TrackGraphPanel#computeValue(Track,int)
	 */
	public double computeValue(Track track, int i) {
		return Math.abs(track.getPoint(i).windAngle);
	}

	/**
	 * @see unnamed.TrackGraphPanel#computeMax(Track)
	 */
	public double computeMax(Track track) {
		return 180;
	}

	/**
	 * @see unnamed.TrackGraphPanel#computeMin(Track)
	 */
	public double computeMin(Track track) {
		return 0;
	}

	/**
	 * @see unnamed.TrackGraphPanel#getLabel()
	 */
	public String getLabel() {
		return Messages.getString("AngleGraph");
	}
    
    /**
     * Recomputes the tracks whose wind angle is out of date when the wind changes.
     */
    public void stateChanged(ChangeEvent e) {
        super.stateChanged(e);
        if (tracks==null) return;
        if (e.getSource()==windModel) {
            for (int i = 0; i < tracks.size(); i++) {
                Track t;
                // threshold caches the wind direction each track was last computed for, so tracks
                // that are already up to date are skipped.
                if ((t = (Track) tracks.get(i)).threshold != windModel.direction) {
                    updateTrack((Track) tracks.get(i));
                }
            }
        }
        recomputeRange();
    }
    
    /**
     * MAJ de la course 
     * @param t
     */
    private void updateTrack(Track t) {
        double min=0,max=0;
        double sum=0,sumMin=0,sumMax=0;
        for (int i = 0; i < t.getPointCount(); i++) {
            double angle;
            TrackPoint point=t.getPoint(i);
            
            //-90 car, celui ci, est calcul par rapport a la verticale
            if ((angle = Math.abs(point.heading - (Math.toDegrees(windModel.direction)-90))) > 180) {
                angle = 360 - angle;
            }
            point.windAngle=angle;
            
            //portance
            double orientationPourPortance=point.heading-windModel.direction/Math.PI*180;
            // Sideways share of the distance against the wind direction, taken without the 90
            // degree shift. It is divided by timeMillis and scaled by 1000, which gives an
            // infinite or NaN rate when timeMillis is 0.
            double portance=-point.pathDistance*Math.sin(orientationPourPortance/180*Math.PI);
            point.accuracy=portance/point.timeMillis*1000;
            
            //accumulation portance
            sum +=portance;
            // elapsed is overwritten with the running lift total up to this point.
            point.elapsed=sum;
            
            //max portance
            if (i == 0) {
                min = point.accuracy;
                max = point.accuracy;
            }
            else {
                min = Math.min(min, point.accuracy);
                max = Math.max(max, point.accuracy);
            }
            //max accumulation
            sumMin=Math.min(sumMin, sum);
            sumMax=Math.max(sumMax, sum);
        }
        t.minPressure=min;
        t.maxPressure=max;
        t.totalAscent=sumMin;
        t.totalDescent=sumMax;
        // Recording the direction marks this track as up to date for stateChanged.
        t.threshold=windModel.direction;
    }


}
