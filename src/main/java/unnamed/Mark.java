/*
 * Base for course marks that keeps a name, a tolerance, the first and last track and up to two
 * moving point indexes. Setters for these values, except the moving points, fire state changes to
 * listeners. Subclasses give the type name and the point count used by toString.
 */
package unnamed;

public abstract class Mark extends StateNotifier implements CourseMark {
  public int pointIndexA;
  public int pointIndexB;

  public Track firstTrack;
  public Track lastTrack;

  public String name;

  public int tolerance;

  /**
   * Shared by all marks and only ever raised, so default names run "Mark 1", "Mark 2", and so on,
   * in construction order.
   */
  public static int markCount=0;
  public Mark(){
    // -1 means no moving point is set; toString hides such indexes.
    this.pointIndexA = -1;
    this.pointIndexB = -1;
    Mark.markCount++;
    this.name = "Mark " + Mark.markCount;
    this.firstTrack = null;
    this.lastTrack = null;
    this.tolerance = 0;
  }

  public void setTolerance(int count) {
    this.tolerance = count;
    fireStateChanged();
  }

  /**
   * A tolerance of 0 or below counts as none.
   */
  public final boolean hasTolerance() {
    return tolerance > 0;
  }


  public final void setFirstMovingPoint(int index) {
    this.pointIndexA = index;
  }

  public final int getFirstMovingPoint() {
    return this.pointIndexA;

  }

  public final void setSecondMovingPoint(int size) {
    this.pointIndexB = size;

  }

  public final int getSecondMovingPoint() {
    return this.pointIndexB;

  }

  public final void setFirstTrack(Track point) {
    this.firstTrack = point;
    fireStateChanged();

  }

  public final void setLastTrack(Track point) {
    this.lastTrack = point;
    fireStateChanged();
  }

  public final Track getFirstTrack() {
    return this.firstTrack;

  }

  public final Track getLastTrack() {
    return this.lastTrack;

  }

  public abstract String getTypeName();

  public final String getMarkName() {

    return this.name;
  }

  public final void setName(String name) {

    this.name = name;
    fireStateChanged();
  }

  /**
   * Builds the point between a and b at the ratio where segment ab crosses c1–c2.
   */
  public static TrackPoint createSegment(TrackPoint a, TrackPoint b, GeoPoint c1, GeoPoint c2) {
    double d = GeoPoint.crossingRatio(a, b, c1, c2);
    return new TrackPoint(a, b, d);
  }

  /**
   * Returns a fixed label; the mark's own name comes from getMarkName.
   */
  public final String getName() {

    return "steps";
  }

  public String toString() {
    String nameB = "";
    if (getCount() == 1 && this.pointIndexA != -1) {
      nameB += "[mp:" + this.pointIndexA + "]";
    }

    if (getCount() == 2) {
      if (this.pointIndexA != -1) {
        nameB += "[mpA:" + this.pointIndexA + "]";
      }

      if (this.pointIndexB != -1) {
        nameB += "[mpB:" + this.pointIndexB + "]";
      }

    }

    return this.name + " (" + getTypeName() + ") " + nameB;
  }

  /**
   * Projects the time left to reach the mark, assuming the approach rate stays linear. With
   * d1=100, d2=25 and 3000 ms between points, the ratio is 0.25 and the result is 3000*0.25/0.75 =
   * 1000 ms. The method returns -1 when d1 is 0 or the distance did not shrink.
   */
  public final long timeBetween(TrackPoint o1, TrackPoint o2) {

    double time1 = getDistance(o1);
    double time2 = getDistance(o2);

    if (time1 == 0) {
      return -1;
    }
    double ratio = time2 / time1;

    if (ratio >= 1) {
      return -1;
    } else {
      double difference = (o2.time.getTime() - o1.time.getTime());
      return (long) ((difference * (ratio)) / (1 - (ratio)));

    }

  }

}
