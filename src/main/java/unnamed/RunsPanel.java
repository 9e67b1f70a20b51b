/*
 * Finds timed runs in one track between a configured start line and finish line, lists them in a
 * sortable table, and on a button press adds them to the run store and the project. generateRuns
 * rebuilds the run list, the table rows and the speed statistics from scratch. It runs at
 * construction, when the config changes, when a track point changes, and when moved points cross
 * the finish line. commitRuns uses whatever the last generateRuns produced.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class RunsPanel
extends JPanel
implements ActionListener, ChangeListener, ItemRangeListener{

	public Track track;
	private Vector generatedRuns;
	private RowList rowList;
	public TableSorter tableModel;
	private VirtualRunState config;
	private VirtualRunPanel runStore;
	private TrackModel project;
	public int candidateCount;
	public double topSpeeds[];
	public double averageSpeed;

	public RunsPanel(VirtualRunPanel runStore, TrackModel project, LayerList layerList, Track track, VirtualRunState config, VirtualRunPanel panel, PlaybackClock clock){
		this.project = project;
		this.runStore = runStore;
		this.track = track;
		this.track.addListener((ItemRangeListener) this);

		this.config = config;
		this.config.addChangeListenerAndNotify(this, false);

		// Both lists must exist before generateRuns runs, since it clears them; the table model is
		// built afterwards on the filled rowList.
		generatedRuns = new Vector();
		rowList = new RowList();
		generateRuns();

		tableModel = new TableSorter(rowList);
		JTable table = new JTable(tableModel);
		tableModel.setTableHeader(table.getTableHeader());
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(800, 300));

		for(int i = 0; i < RunRow.columnWidths.length; i++){
			table.getColumnModel().getColumn(i).setPreferredWidth(RunRow.columnWidths[i]);
		}

		this.setBackground(Color.ORANGE);
		this.setForeground(Color.WHITE);
		this.setLayout(new BorderLayout());

		JLabel nameLabel = new JLabel("<html><p style='color:white;text-align:center;font-size:22;'>"+Messages.getString("runsList") + " " + this.track.name + "</p><p style='font-size:11;'></p></html>", JLabel.CENTER);
		nameLabel.setBackground(Color.RED);
		this.add(nameLabel, BorderLayout.NORTH);
		this.add(scrollPane, BorderLayout.CENTER);

		JButton addSelectedButton = new JButton(Messages.getString("addRuns")); //$NON-NLS-1$
		addSelectedButton.setName("addRuns"); //$NON-NLS-1$
		addSelectedButton.setToolTipText(Messages.getString("addRunsTTT")); //$NON-NLS-1$
		addSelectedButton.addActionListener(this);
		this.add(addSelectedButton, BorderLayout.SOUTH);
	}

	private void commitRuns(){
		for(int i = 0; i < generatedRuns.size(); i++){
			Track run = (Track)generatedRuns.get(i);

			runStore.addTrackRef(run);
			project.addItem((NamedItem) run);
		}
	}

	/**
	 * Each segment that crosses the start line begins a candidate, so nearby crossings can each
	 * yield their own overlapping run. When restrictToTime is set, the segment's start point must
	 * also lie in the time window.
	 */
	public final void generateRuns() {
				Track run;
		int runNumber = 0;
		double duration = 0.0D;
		double startCross = 0.0D;
		Vector speedList = new Vector();
		rowList.clear();
		generatedRuns.clear();

		for(int trIdx = 0, trCount = this.track.getPointCount(); trIdx < trCount - 1; trIdx++) {
			TrackPoint start = this.track.getPoint(trIdx);
			TrackPoint end = this.track.getPoint(trIdx + 1);
			boolean startTimeValid = true;

			if(this.config.restrictToTime && (start.time.getTime() < this.config.startMillis || start.time.getTime() > this.config.finishMillis)) {
				startTimeValid = false;
			}

			if(startTimeValid && Line2D.linesIntersect(this.config.firstEdgeStart.x, this.config.firstEdgeStart.y
				, this.config.secondEdgeStart.x, this.config.secondEdgeStart.y, start.x, start.y, end.x, end.y)) {
				// startCross is the fraction of the segment before the start line, so only the
				// remaining 1 - startCross of its distance and time counts; e.g. a 10 m, 2000 ms
				// segment crossed at 0.25 contributes 7.5 m and 1500 ms.
				startCross = TrackPoint.crossingRatio(start, end, this.config.firstEdgeStart, this.config.secondEdgeStart);
				double covered = start.pathDistance * (1.0D - startCross);
				run = new Track(MainWindow.getInactivityTimeout());
				duration = start.timeMillis * (1.0D - startCross);
				run.addPoint(new TrackPoint(start, end, startCross));
				double minSpeed = start.averageSpeed;
				double maxSpeed = start.averageSpeed;
				boolean finished = false;
				int i = trIdx + 1;

				// The walk stops at the second-to-last point, once covered reaches 1.2 times the
				// configured length without a finish, or when a finish is found.
				while(i < trCount - 1 && covered < 1.2D * this.config.length && !finished) {
					run.addPoint(new TrackPoint(this.track.getPoint(i)));
					covered += this.track.getPoint(i).pathDistance;
					start = this.track.getPoint(i);
					end = this.track.getPoint(i + 1);
					minSpeed = Math.min(minSpeed, start.averageSpeed);
					maxSpeed = Math.max(maxSpeed, start.averageSpeed);
					// A finish crossing counts only if runStore.accepts approves the span from the
					// starting segment to point i + 1; otherwise the whole segment time is added
					// and the walk continues.
					if(Line2D.linesIntersect(this.config.firstEdgeEnd.x, this.config.firstEdgeEnd.y
						, this.config.secondEdgeEnd.x, this.config.secondEdgeEnd.y, start.x, start.y, end.x, end.y) && this.runStore.accepts(this.track, trIdx, i + 1)) {
						minSpeed = Math.min(minSpeed, end.averageSpeed);
						maxSpeed = Math.max(maxSpeed, end.averageSpeed);
						double endCross = TrackPoint.crossingRatio(start, end, this.config.firstEdgeEnd, this.config.secondEdgeEnd);
						run.addPoint(new TrackPoint(start, end, endCross));
						duration += (double)start.timeMillis * endCross;
						run.recalculateAll();
						// 1.9438444924406046 converts m/s to knots
						speedList.add(new Double(this.config.length / duration * 1000.0D * 1.9438444924406046D));
						run.setName(this.track.name + "-" + ++runNumber);
						run.setColor(this.track.color);
						generatedRuns.add(run);
						// Duration is in milliseconds; e.g. a length of 500 covered in 25000 ms
						// gives 500 / 25000 * 1000 = 20 m/s, about 38.9 knots. The first speed
						// uses the configured length and the second the run's own measured
						// distance.
						rowList.addRow(new RunRow(run.name, this.track.color, run.color, this.config.length / duration * 1000.0D * 1.9438444924406046D, run.distance / duration * 1000.0D * 1.9438444924406046D, minSpeed * 1.9438444924406046D, maxSpeed * 1.9438444924406046D, this.config.length, run.distance, duration / 1000.0D, run.getStartTime()));
						finished = true;
					} else {
						duration += (double)this.track.getPoint(i).timeMillis;
					}

					++i;
				}
			}
		}

		// runNumber and speedList grow together, so both equal the number of runs found.
		this.candidateCount = speedList.size();
		Object[] speedArray = speedList.toArray();
		Arrays.sort(speedArray);
		this.averageSpeed = 0.0D;
		this.topSpeeds = new double[5];

		// speedArray is ascending, so index length - 1 - i holds the i-th fastest; slots beyond
		// the number of runs stay 0.
		for(int i = 0; i < 5; ++i) {
			if(runNumber > i) {
				this.topSpeeds[i] = ((Double)speedArray[speedArray.length - 1 - i]).doubleValue();
			} else {
				this.topSpeeds[i] = 0.0D;
			}
		}

		double sum = 0.0D;

		// averageSpeed is the mean of the two fastest, with a missing one counted as 0: a single
		// 30-knot run gives 15.
		for(int i = 0; i < 2; ++i) {
			sum += this.topSpeeds[i];
		}

		this.averageSpeed = sum / 2.0D;
		this.runStore.refreshSummary();
	}

	public void actionPerformed(ActionEvent e) {

		// The source must be an AbstractButton, and its component name rather than its label
		// selects the command, compared case-insensitively.
		String command = ((AbstractButton)e.getSource()).getName();

		if(command.equalsIgnoreCase("addRuns")){ //$NON-NLS-1$
			commitRuns();
		}
	}

	public void itemsAdded(RangeChangeEvent r) {}
	public void itemsRemoved(RangeChangeEvent r) {}
	public void itemsChanged(RangeChangeEvent r) {
		// a point moved: a pass may have gained or lost its crossings
		generateRuns();
	}
	public void itemsMoved(RangeChangeEvent r) {
		// check if configured finish line was crossed. if so, trigger regeneration of all runs
		for(int i = r.start; i <= r.end; i++) {
			if(i > 0) {
				TrackPoint leftPoint = track.getPoint(i-1);
				TrackPoint rightPoint = track.getPoint(i);

				if(Line2D.linesIntersect(config.firstEdgeEnd.x, config.firstEdgeEnd.y,
						config.secondEdgeEnd.x, config.secondEdgeEnd.y,
						leftPoint.x, leftPoint.y,
						rightPoint.x, rightPoint.y)) {
					generateRuns();
					return;
				}
			}
		}
	}
	public void itemsReset(RangeChangeEvent r) {}

	/**
	 * Any change to the run configuration rebuilds all runs.
	 */
	public void stateChanged(ChangeEvent e) {
		generateRuns();
	}

	public void onWindChanged(ModelEvent e) {

	}
}
