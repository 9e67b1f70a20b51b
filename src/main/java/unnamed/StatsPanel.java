/*
 * Panel that splits a Track's points into manoeuvre segments, each a RunStatistics built around a
 * point where the heading reverses relative to the wind axis, and shows them in a SegmentTable.
 * refresh runs computeSegments, which rebuilds the segment list shared with the table, then
 * updateStats. updateStats fills two summary RunStatistics in place: one averaged over all
 * segments, one over the settings.getNBest() best. Statistics are read reflectively, by getter
 * name, from every segment, then sorted and averaged.
 */
package unnamed;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Un onglet contenant le tableau des segments. Il correspond au contenu d'un Track.
 */
public class StatsPanel extends JPanel implements ChangeListener {
	
	/**
	 * The same list instance is given to the SegmentTable, so clearing and refilling it here
	 * changes what the table lists.
	 */
	private RunStatisticsList segments;
	private SegmentTable segmentTable;
	private Track track;
	private Settings settings;
	private PlaybackClock clock;
	private WindModel orientation;
	/**
	 * Both summary objects are handed to the SegmentTable at construction; updateStats overwrites
	 * their fields rather than replacing the objects, so the table keeps the same instances.
	 */
	private RunStatistics totalSegment;
	private RunStatistics partialSegment;
	static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Construit le panneau.
	 * 
	 * @param t la Track associée
	 * @param settings les réglages pour le calcul des segments
	 * @param clock la PlaybackClock associée
	 * @param o le modèle de vent
	 */
	public StatsPanel(Track t, Settings settings,PlaybackClock clock, WindModel o) {
		track = t;
		orientation = o;
		this.clock = clock;
		this.settings = settings;
		this.segments = new RunStatisticsList();
		new StatsFormat();
		// All-zero placeholders until refresh fills them in.
		totalSegment = new RunStatistics(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,0, 0, 0, new Date(), 0, 0, 0, 0, 0,0,0);
		new StatsFormat();
		partialSegment = new RunStatistics(0,0,0,0,0, 0, 0, 0, 0, 0, 0,0, 0, 0, new Date(),0,0, 0, 0, 0,0,0);
		JPanel globals = new JPanel();
		globals.setLayout(new GridLayout(2, 3));
		globals.add(createStatPanel("totalDuration", new JLabel()));
		globals.add(createStatPanel("totalDistance", new JLabel()));
		globals.add(createStatPanel("totalAverage", new JLabel()));
		globals.add(createStatPanel("partialDuration", new JLabel()));
		globals.add(createStatPanel("partialDistance", new JLabel()));
		globals.add(createStatPanel("partialAverage", new JLabel()));
		JPanel counters = new JPanel();
		counters.setLayout(new FlowLayout());
		counters.add(createStatPanel("nbJibes", new JLabel()));
		counters.add(createStatPanel("nbTacks", new JLabel()));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		segmentTable = new SegmentTable(segments, totalSegment,partialSegment, t, clock,totalSegment,partialSegment,this.settings);

		add(new JScrollPane(segmentTable));
		// Computes segments and summaries at once, so the table starts filled.
		refresh();

	}

	/**
	 * Réinitialise la liste des segments
	 */
	public final void clearSegments() {
		segments.clear();
	}

	/**
	 * Recalcule les segments en fonction des réglages actuels.
	 * 
	 * A appeler pour refléter un changement de réglages.
	 */
	public final void refresh() {
		// Order matters: updateStats reads the list that computeSegments has just rebuilt.
		computeSegments();
		updateStats();
	}
	
	private void updateStats(){
		
		// The boolean picks which end of the sorted values counts as best: true averages the
		// largest values, as for speeds and centrifuge, false the smallest, as for durations,
		// width and radius. Each pair uses 0 for all segments and getNBest() for the partial
		// summary.
		totalSegment.minSpeed = computeStat("getMinSpeed", 0, true);
		partialSegment.minSpeed = computeStat("getMinSpeed", settings.getNBest(), true);
		totalSegment.beginSpeed = computeStat("getBeginSpeed", 0, true);
		partialSegment.beginSpeed = computeStat("getBeginSpeed", settings.getNBest(), true);
		totalSegment.endSpeed = computeStat("getEndSpeed", 0, true);
		partialSegment.endSpeed = computeStat("getEndSpeed", settings.getNBest(), true);
		totalSegment.centrifuge = computeStat("getCentrifuge", 0, true);
		partialSegment.centrifuge = computeStat("getCentrifuge", settings.getNBest(), true);
		totalSegment.meanCentrifuge = computeStat("getCentrifugeMoy", 0, true);
		partialSegment.meanCentrifuge = computeStat("getCentrifugeMoy", settings.getNBest(), true);
		totalSegment.meanRadius = computeStat("getRayonMoy", 0, false);
		partialSegment.meanRadius = computeStat("getRayonMoy", settings.getNBest(), false);
		totalSegment.duration = (long) computeStat("getDuration", 0, false);
		partialSegment.duration = (long)  computeStat("getDuration", settings.getNBest(), false);
		totalSegment.inDuration = (long) computeStat("getInDuration", 0, false);
		partialSegment.inDuration = (long) computeStat("getInDuration", settings.getNBest(), false);
		totalSegment.outDuration = (long) computeStat("getOutDuration", 0, false);
		partialSegment.outDuration = (long) computeStat("getOutDuration", settings.getNBest(), false);
		totalSegment.width = computeStat("getWidth", 0, false);
		partialSegment.width = computeStat("getWidth", settings.getNBest(), false);
		totalSegment.averageSpeed = computeStat("getAverageSpeed", 0, true);
		partialSegment.averageSpeed = computeStat("getAverageSpeed", settings.getNBest(), true);
		totalSegment.underDuration = (long) computeStat("getUnderDuration", 0, false);
		partialSegment.underDuration = (long) computeStat("getUnderDuration", settings.getNBest(), false);
		totalSegment.withinOneKnotDuration = (long) computeStat("getWithinOneKnotDuration", 0, false);
		partialSegment.withinOneKnotDuration = (long) computeStat("getWithinOneKnotDuration", settings.getNBest(), false);
		totalSegment.runLength = computeStat("getRunLength",0,true);
		partialSegment.runLength = computeStat("getRunLength",settings.getNBest(),true);
		
	}

	/**
	 * Renvoie le nom de la Track associée.
	 */
	public String getName() {
		return track.name;
	}

	/**
	 * Label text comes from Messages under the given key; the value label starts as "?".
	 */
	private static JPanel createStatPanel(String key, JLabel value) {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());
		panel.add(new JLabel(Messages.getString(key)));
		value.setText("?");
		panel.add(value);
		return panel;

	}

	public void stateChanged(ChangeEvent arg0) {
	}

	/**
	 * Renvoie le texte en HTML du tableau des segments.
	 */
	public final String getTableText() {
		return segmentTable.toHtml();
	}

	//*****************fonctions stats*******************//
	private double computeStat(String function, int lastSegments,
			boolean last) {
		return readStat(function, lastSegments, last);
	}

	/**
	 * Moyenne de la valeur renvoyée par la méthode nommée sur les segments triés : les
	 * plus grandes si last, sinon les plus petites ; tous les segments si lastSegments
	 * vaut 0.
	 */
	private double readStat(String function, int lastSegments,
			boolean last) {
		// An empty list returns 0 before the division below can see a zero count.
		if (segments.size() == 0)
			return 0;
		Class[] classes = {};
		Object[] arguments = {};
		Class elementClass = RunStatistics.class;
		Method selectedMethod;
		try {
			selectedMethod = elementClass.getMethod(function, classes);
			double[] array = new double[segments.size()];
            Object resObject;
			for (int i = 0; i < array.length; i++) {
				// Only Double, Integer and Long results are copied; any other return type leaves 0
				// in that slot.
				resObject = selectedMethod.invoke(segments.get(i), arguments);
                if(resObject instanceof Double){
                    array[i] = (Double) resObject;
                }
                else if (resObject instanceof Integer){
                    array[i] = (Integer) resObject;
				
                }else if (resObject instanceof Long){
                    array[i] = (Long) resObject;
                }
			}
			Arrays.sort(array);
			double resultat = 0;
			// Example: values 3, 1, 4, 2 sort to 1, 2, 3, 4. With lastSegments 2 and last true the
			// sum is 4 + 3 and the result 3.5; with last false it is (1 + 2) / 2 = 1.5; with
			// lastSegments 0 all four are averaged, giving 2.5. The divisor is capped at the array
			// length.
			if (last) {
				for (int i = array.length - 1; i >= ((lastSegments == 0) ? 0
						: Math.max(0, array.length - lastSegments)); i--)
					resultat += array[i];
			} else {
				for (int i = 0; i < ((lastSegments == 0) ? array.length
						: Math.min(lastSegments, array.length)); i++)
					resultat += array[i];
			}
			return resultat
					/ ((lastSegments == 0) ? array.length : Math.min(lastSegments, array.length));
		} catch (NoSuchMethodException ex) {
            Logger.getLogger(StatsPanel.class.getName()).log(
					Level.SEVERE, null, ex);
		} catch (Exception e) {
			Logger.getLogger(StatsPanel.class.getName()).log(
					Level.SEVERE, null, e);
		}
		return 0;
	}

	// ************************** calcul

	private void computeSegments() {
		// Walks the points once, with running as a two-state switch. When not running, the first
		// point whose along-wind projection exceeds 50 in absolute value and whose direction is
		// opposite to startCos starts a manoeuvre segment. When running, the next time the
		// projection exceeds 50 ends the wait and decides whether that segment is kept. The sums
		// and lateral extents declared here persist across points until a manoeuvre resets them.
		clearSegments();
		RunStatistics currentSegment = null;
		boolean usingSpeed = settings.isDoppler();
		boolean running = false;
		double previousSine = 0;
		double segmentDistance = 0;
		double centrifugeSum = 0, radiusSum = 0;
		
		if (track.getPointCount() == 0)
			return;
		double startCos = 1;
		double projection = 0;
		double minLateral = 0, maxLateral = 0, lateral = 0;
		for (int pointIndex = 0; pointIndex < track.getPointCount(); pointIndex++) {
			TrackPoint point = track.getPoint(pointIndex);
			// Distance since the previous manoeuvre, or since the track start; it is stored in the
			// next segment and then reset.
			segmentDistance += point.pathDistance;
			// cap relatif à l'axe du vent, en degrés
			double heading = point.heading - orientation.direction * 180.0 / Math.PI;
			double sine = -Math.sin(heading / 180.0 * Math.PI);
			double sineSum = sine + previousSine;
			double cos = Math.cos(heading / 180.0 * Math.PI);
			if (pointIndex == 0)
				startCos = cos;
			// distance parcourue projetée sur l'axe du vent
			projection += cos * point.pathDistance;
			if (Math.abs(projection) > 50.0) {
				if (running) {
					running = false;
					// le segment n'est retenu que si le bord suivant part dans l'autre sens
					if (projection * startCos < 0.0 && currentSegment != null
							&& currentSegment.tack == settings.getMode())
						segments.add(currentSegment);
					startCos = cos;
				} else if (cos * startCos < 0.0) {
					// changement de sens : la manoeuvre est mesurée autour de ce point
					boolean negativeSide = sineSum < 0.0;
					Date beginTime = point.time;
					int lowestIndex = pointIndex;
					double minSpeed = point.getSpeedValue(usingSpeed);
					double maxSpeed = point.getSpeedValue(usingSpeed);
					double maxCentrifuge = Math.abs(point.lateralAcceleration) / 9.81;
					long underDuration = 0;
					long nearMinimumDuration = 0;
					double runDistance = 0;
					long outDuration = 0;
					int middleIndex = Math.max(0, pointIndex);
					double forwardDistance = 0;
					int forwardIndex;
					// après la manoeuvre, jusqu'au seuil de distance
					for (forwardIndex = middleIndex; forwardIndex < track.getPointCount(); forwardIndex++) {
						double weight = 1.0;
						double forwardHeading = track.getPoint(forwardIndex).heading - orientation.direction * 180.0 / Math.PI;
						forwardDistance += Math.abs(Math.cos(forwardHeading / 180.0 * Math.PI)) * track.getPoint(forwardIndex).pathDistance;
						if (forwardDistance > settings.getDistance()) {
							double excess = forwardDistance - settings.getDistance();
							weight = (track.getPoint(forwardIndex).pathDistance - excess) / track.getPoint(forwardIndex).pathDistance;
						}
						outDuration = (long) (outDuration + track.getPoint(forwardIndex).timeMillis * weight);
						runDistance += track.getPoint(forwardIndex).pathDistance * weight;
						// Centrifuge and radius are summed only over about the first 2000 ms after
						// the manoeuvre; the backward loop does the same before it.
						if (outDuration <= 2000L) {
							centrifugeSum += Math.abs(track.getPoint(forwardIndex).lateralAcceleration) / 9.81;
							radiusSum += track.getPoint(forwardIndex).turnRadius;
						}
						// The factor converts m/s to knots; it is compared with
						// settings.getSpeedUnder().
						if (track.getPoint(forwardIndex).getSpeedValue(usingSpeed) * 1.9438444924406046 < settings.getSpeedUnder()) {
							underDuration = (long) (underDuration + track.getPoint(forwardIndex).timeMillis * weight);
						}
						if (track.getPoint(forwardIndex).getSpeedValue(usingSpeed) < minSpeed) {
							minSpeed = track.getPoint(forwardIndex).getSpeedValue(usingSpeed);
							lowestIndex = forwardIndex;
						}
						if (track.getPoint(forwardIndex).getSpeedValue(usingSpeed) > maxSpeed) {
							maxSpeed = track.getPoint(forwardIndex).getSpeedValue(usingSpeed);
						}
						double acceleration = Math.abs(track.getPoint(forwardIndex).lateralAcceleration) / 9.81;
						if (acceleration > maxCentrifuge) {
							maxCentrifuge = acceleration;
						}
						lateral += -Math.sin(forwardHeading / 180.0 * Math.PI) * track.getPoint(forwardIndex).pathDistance * weight;
						if (lateral > maxLateral) {
							maxLateral = lateral;
						}
						if (lateral < minLateral) {
							minLateral = lateral;
						}
						if (forwardDistance >= settings.getDistance()) {
							break;
						}
					}
					// If the walk ran off the end, the loop index equals the point count, so it is
					// clamped to the last point.
					int endIndex = Math.min(forwardIndex, track.getPointCount() - 1);
					double endSpeed = track.getPoint(endIndex).getSpeedValue(usingSpeed);
					long inDuration = 0;
					double backwardDistance = 0;
					int backwardIndex;
					// avant la manoeuvre, jusqu'au seuil de distance
					for (backwardIndex = middleIndex - 1; backwardIndex > 0; backwardIndex--) {
						double weight = 1.0;
						double backwardHeading = track.getPoint(backwardIndex).heading - orientation.direction * 180.0 / Math.PI;
						backwardDistance += Math.abs(Math.cos(backwardHeading / 180.0 * Math.PI)) * track.getPoint(backwardIndex).pathDistance;
						if (backwardDistance > settings.getDistance()) {
							double excess = backwardDistance - settings.getDistance();
							weight = (track.getPoint(backwardIndex).pathDistance - excess) / track.getPoint(backwardIndex).pathDistance;
						}
						inDuration = (long) (inDuration + track.getPoint(backwardIndex).timeMillis * weight);
						if (inDuration <= 2000L) {
							centrifugeSum += Math.abs(track.getPoint(backwardIndex).lateralAcceleration) / 9.81;
							radiusSum += track.getPoint(backwardIndex).turnRadius;
						}
						runDistance += track.getPoint(backwardIndex).pathDistance * weight;
						if (track.getPoint(backwardIndex).getSpeedValue(usingSpeed) * 1.9438444924406046 < settings.getSpeedUnder()) {
							underDuration = (long) (underDuration + track.getPoint(backwardIndex).timeMillis * weight);
						}
						if (track.getPoint(backwardIndex).getSpeedValue(usingSpeed) < minSpeed) {
							minSpeed = track.getPoint(backwardIndex).getSpeedValue(usingSpeed);
							lowestIndex = backwardIndex;
						}
						if (track.getPoint(backwardIndex).getSpeedValue(usingSpeed) > maxSpeed) {
							maxSpeed = track.getPoint(backwardIndex).getSpeedValue(usingSpeed);
						}
						double acceleration = Math.abs(track.getPoint(backwardIndex).lateralAcceleration) / 9.81;
						if (acceleration > maxCentrifuge) {
							maxCentrifuge = acceleration;
						}
						lateral += -Math.sin(backwardHeading / 180.0 * Math.PI) * track.getPoint(backwardIndex).pathDistance * weight;
						if (lateral > maxLateral) {
							maxLateral = lateral;
						}
						if (lateral < minLateral) {
							minLateral = lateral;
						}
						if (backwardDistance >= settings.getDistance()) {
							break;
						}
					}
					// The sums are divided by the constant 4.0, whatever the number of points
					// added.
					double meanCentrifuge = centrifugeSum / 4.0;
					double meanRadius = radiusSum / 4.0;
					int beginIndex = backwardIndex;
					double beginSpeed = track.getPoint(beginIndex).getSpeedValue(usingSpeed);
					double beginHeading = track.getPoint(beginIndex).heading - orientation.direction * 180.0 / Math.PI;
					int side = Math.cos(beginHeading / 180.0 * Math.PI) > 0.0 ? 0 : 1;
					long duration = inDuration + outDuration;
					// Duration is in milliseconds, so ×1000 gives distance per second; this is
					// double division, so a zero duration gives Infinity or NaN, not an exception.
					double averageSpeed = runDistance * 1000.0 / duration;
					double width = maxLateral - minLateral;
					// durée passée à moins de 2 noeuds de la vitesse minimale
					for (int i = lowestIndex; i < track.getPointCount()
							&& track.getPoint(i).getSpeedValue(usingSpeed) * 1.9438444924406046 < minSpeed * 1.9438444924406046 + 2.0; i++) {
						nearMinimumDuration += track.getPoint(i).timeMillis;
					}
					currentSegment = new RunStatistics(negativeSide ? 0 : 1, segmentDistance, minSpeed, maxSpeed,
							beginSpeed, endSpeed, averageSpeed, width, 0.0, underDuration, nearMinimumDuration,
							duration, inDuration, outDuration, beginTime, beginIndex, middleIndex, endIndex,
							side, maxCentrifuge, meanCentrifuge, meanRadius);
					// The projection restarts from this point alone, so the next crossing of 50 is
					// measured from the manoeuvre.
					projection = cos * point.pathDistance;
					segmentDistance = 0;
					// A segment entered too slowly is discarded, but running is still set, so the
					// walk waits for the next crossing before looking for another manoeuvre.
					if (beginSpeed < settings.getMinSpeed()) {
						currentSegment = null;
					}
					running = true;
					centrifugeSum = 0;
					radiusSum = 0;
					lateral = 0;
					minLateral = 0;
					maxLateral = 0;
				}
			}
			previousSine = sine;
		}
		segments.runAll();
	}
	
}
