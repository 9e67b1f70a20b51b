/*
 * Keeps one ContestEntry for each single-pass track in the model's track layer, ranks the entries
 * and follows the leader. Layer range events and track observer calls add or drop entries, and
 * course and clock change events re-sort them. Updates also recompute the earliest start and
 * latest finish shared by all entries. sortedOrder holds indices into entries sorted by
 * ContestEntry.compareTo; its first index gives the leader, whose track is marked selected.
 * stateChanged does nothing until active is set true.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class TrackContest extends MapElement
    implements TrackObserver, ChangeListener, ItemRangeListener, Comparator {
  public TrackModel model;
  private LayerList trackSelection;
  private ArrayList tracks;
  public PlaybackClock options;
  public TrackCollection segments;
  /**
   * One ContestEntry per tracked single-pass track; entryByTrack maps each Track to its entry.
   */
  public ArrayList entries;
  private HashMap entryByTrack;
  public boolean active;
  /**
   * Smallest start time among entries with at least one crossing; used as time zero for elapsed
   * times.
   */
  public long earliestStart;
  private long latestFinish;
  private boolean hasEntries = false;
  private ArrayList listeners;
  public Track leader;
  /**
   * Identity indices 0 to n-1, copied into sortedOrder before each sort.
   */
  private Integer[] baseOrder;
  /**
   * Entry count the index arrays were built for; -1 before the first build.
   */
  private int orderSize;
  public Integer[] sortedOrder;

  public TrackContest(final TrackModel model, final PlaybackClock options) {
    leader = null;
    orderSize = -1;
    this.model = model;
    this.entries = new ArrayList();
    this.trackSelection = this.model.getLayer("track");
    this.tracks = this.trackSelection.items;
    this.segments = this.model.courseState;
    this.options = options;
    this.entryByTrack = new HashMap();
    this.listeners = new ArrayList();
    this.trackSelection.addListener(this);
    this.trackSelection.addChangeListener(this);
    this.segments.addListener(this);
    this.segments.addChangeListener(this);
    this.options.addChangeListener(this);
    // Entries start empty; tracks are added by later layer events.
    this.rebuildOrder();
    this.active = false;
  }
  
  public final void addListener(final RankingTableModel rankingTableModel) {
    this.listeners.add(rankingTableModel);
  }
  
  private void notifyListeners() {
    for (int i = 0; i < this.listeners.size(); ++i) {
      ((RankingTableModel) this.listeners.get(i)).refresh();
    }
  }

  public final void seekAll() {
    // Loops over a snapshot, so entries added or removed while splitting do not affect the loop.
    final ArrayList list = (ArrayList) this.entries.clone();
    for (int i = 0; i < list.size(); ++i) {
      final ContestEntry entry = (ContestEntry) list.get(i);
      entry.splitInto(this.model);
    }
  }

  private void rebuildOrder() {
    this.baseOrder = new Integer[this.entries.size()];
    for (int i = 0; i < this.baseOrder.length; ++i) {
      // With three entries, baseOrder becomes 0, 1, 2.
      this.baseOrder[i] = new Integer(i);
    }
    this.sortedOrder = new Integer[this.entries.size()];
    this.orderSize = this.entries.size();
  }

  private void resort() {
    // The arrays are rebuilt only when the entry count has changed since the last build.
    if (this.orderSize != this.entries.size()) {
      this.rebuildOrder();
    }
    System.arraycopy(this.baseOrder, 0, this.sortedOrder, 0, this.baseOrder.length);
    Arrays.sort(this.sortedOrder, this);
  }

  @Override
  public final int compare(Object o1, Object o2) {
    // The arguments are boxed entry indices taken from sortedOrder.
    final int left = (int) o1;
    final int right = (int) o2;

    return ((ContestEntry) this.entries.get(left)).compareTo(this.entries.get(right));
  }

  public final ContestEntry getLeaderEntry() {
    if (this.leader == null) {
      return null;
    }
    return ((ContestEntry) this.entryByTrack.get(this.leader));
  }

  public final void onTrackChanged(final Object data) {
    final Track track2 = (Track) data;
    // A single-pass track not yet known gets an entry; a track that has become multi-pass loses
    // its entry.
    if (!track2.multiPass) {
      if (!this.entryByTrack.containsKey(track2)) {
        this.addTrack(track2);
        this.updateBounds();
      }
    } else if (this.entryByTrack.containsKey(track2)) {
      final ContestEntry entry = (ContestEntry) this.entryByTrack.get(track2);
      if (entry != null) {
        this.entries.remove(entry);
        entry.detach();
        this.entryByTrack.remove(track2);
      }
      this.resort();
      this.updateBounds();
      this.updateLeader();
    }
  }

  public final void stateChanged(final ChangeEvent changeEvent) {
    // Events are ignored while inactive; otherwise the order is always re-sorted, and the event
    // source decides what else updates.
    if (!this.active) {
      return;
    }
    this.resort();
    if (changeEvent.getSource() == this.segments) {
      this.updateBounds();
      this.updateLeader();
      this.fireStateChanged();
    }
    if (changeEvent.getSource() == this.trackSelection) {
      this.fireStateChanged();
    }
    if (changeEvent.getSource() == this.options) {
      this.updateLeader();
    }
  }

  public final boolean hasSegments() {
    if (this.segments.entries.size() > 0) {
      return true;
    }
    return false;
  }

  public final void itemsAdded(final RangeChangeEvent trackListEvent) {
    if (trackListEvent.getSource() == this.trackSelection) {
      this.addRange(this.tracks, trackListEvent.start, trackListEvent.end);
    }
    this.fireStateChanged();
  }

  public final void itemsRemoved(final RangeChangeEvent trackListEvent) {
    if (trackListEvent.getSource() == this.trackSelection) {
      // The leader is cleared first and recomputed after the removed tracks' entries are dropped.
      this.leader = null;
      for (int i = trackListEvent.start; i <= trackListEvent.end; ++i) {
        final Track track2 = (Track) this.tracks.get(i);
        track2.removeObserver(this);
        final ContestEntry entry = (ContestEntry) this.entryByTrack.get(track2);
        if (entry != null) {
          this.entries.remove(entry);
          entry.detach();
          this.entryByTrack.remove(track2);
        }
      }
    }
    this.resort();
    this.updateBounds();
    this.updateLeader();
  }

  public final void itemsChanged(final RangeChangeEvent trackListEvent) {
    this.updateBounds();
    this.fireStateChanged();
  }

  public final void itemsMoved(final RangeChangeEvent trackListEvent) {
  }

  public final void itemsReset(final RangeChangeEvent trackListEvent) {
    if (trackListEvent.getSource() == this.trackSelection) {
      this.addAll(this.tracks);
    }
    this.fireStateChanged();
  }

  public final void onWindChanged(final ModelEvent settingsEvent) {
  }

  private void addAll(final ArrayList list) {
    // An empty list gives the range 0 to -1, which adds nothing but still updates the bounds.
    this.addRange(list, 0, list.size() - 1);
  }

  private void addRange(final ArrayList list, final int i, final int j) {
    for (int k = i; k <= j; ++k) {
      this.addTrack((Track) list.get(k));
    }
    this.updateBounds();
  }

  private void addTrack(final Track track2) {
    // The observer is added even for multi-pass tracks, so a later change to single-pass reaches
    // onTrackChanged.
    track2.addObserver(this);
    if (track2.multiPass) {
      return;
    }
    final ContestEntry entry = new ContestEntry(track2, this);
    // The entry is also stored on the track under the TrackContest property.
    track2.setProperty("TrackContest", entry);
    this.entryByTrack.put(track2, entry);
    this.entries.add(entry);
  }

  private void updateLeader() {
    try {
      if (this.leader != null) {
        this.leader.selected = false;
      }
      if (this.hasSegments() && this.active && this.tracks.size() > 0) {
        // sortedOrder must be current; an empty order makes index 0 throw, and the catch then
        // leaves no leader.
        this.leader = ((ContestEntry) this.entries.get(this.sortedOrder[0])).track;
        if (this.leader != null) {
          this.leader.selected = true;
        }
      } else {
        this.leader = null;
      }
    } catch (Exception ex) {
      System.out.println("null pointer in treattime trying to get leader");
      this.leader = null;
    }
    // Listeners refresh even when no leader was found.
    this.notifyListeners();
  }

  public final void updateBounds() {
    this.hasEntries = false;
    for (int i = 0; i < this.entries.size(); ++i) {
      final ContestEntry entry = (ContestEntry) this.entries.get(i);
      if (entry.getEntryCount() < 1) {
        continue;
      }
      // The first entry with a crossing sets both bounds and later entries widen them: start times
      // 300 then 100 give earliestStart 100. With no such entry the previous values stay.
      if (entry.startTime < this.earliestStart || !this.hasEntries) {
        this.earliestStart = entry.startTime;
      }
      if (entry.finishTime > this.latestFinish || !this.hasEntries) {
        this.latestFinish = entry.finishTime;
      }
      this.hasEntries = true;
    }
  }
}
