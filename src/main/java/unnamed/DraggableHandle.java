/*
 * Handle for placing an image on a map projection. Its start and end points are the projected
 * image corners, and the target is the point being moved. Before a move, isInside maps the
 * proposed point into image pixels using the start-to-end axis, the scale and the image diagonal.
 * dragTo then reuses those pixel coordinates to move the matching image corner. Change events from
 * the image are passed on to this handle's listeners.
 */
package unnamed;

import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class DraggableHandle extends StateNotifier implements ChangeListener
{
	private ProjectionBase model;

	public ImageOverlay sprite;

	public Position target=null;

	public double angle=0.0;
	/**
	 * Stays 1.0 until updateScale is called; computeLocal multiplies both axis components by it.
	 */
	public double scale=1.0;

	public Position startPoint;
	public Position endPoint;

	/**
	 * Results of the last computeLocal call; isInside fills them and dragTo then uses them, so
	 * that order matters.
	 */
	private double localX;
	private double localY;

	public DraggableHandle(final ProjectionBase projection,final ImageOverlay sprite)
	{
		this.model=projection;
		this.sprite=sprite;
		this.sprite.addChangeListener(this);

		this.startPoint=resolvePoint(sprite.cornerA);
		this.endPoint=resolvePoint(sprite.cornerB);
		// Needs both projected corners, so it must follow the two assignments above.
		updateAngle();
	}

	public final void stateChanged(final ChangeEvent e)
	{
		fireStateChanged();
	}

	private Position resolvePoint(final GeoPoint point)
	{
		return this.model.project(point);
	}

	public final void setTarget(final Position target)
	{
		this.target=target;

		fireStateChanged();
	}


	public final void dragTo(final double x,final double y)
	{
		// The move is tried on a copy so that a rejected move leaves the target unchanged.
		final MeasurePoint position=new MeasurePoint(this.target);
		position.translate(x,y);

		if(this.isInside(position)==false)
			return;

		// Identity checks: only a target that is the start or end object itself moves an image
		// corner.
		if(this.target==this.startPoint)
			placeSpriteAtStart(this.localX,this.localY);

		if(this.target==this.endPoint)
			placeSpriteAtEnd(this.localX,this.localY);

		this.target.translate(x,y);

		fireStateChanged();
	}


	/**
	 * Moves the target with no bounds check and no image update.
	 */
	public final void moveTarget(final double x,final double y)
	{
		this.target.translate(x,y);
		fireStateChanged();
	}

	private void placeSpriteAtStart(final double x,final double y)
	{
		this.sprite.setLeft(x);
		this.sprite.setTop(y);
	}


	private void placeSpriteAtEnd(final double x,final double y)
	{
		this.sprite.setRight(x);
		this.sprite.setBottom(y);
	}


	public final double getX()
	{
		return this.sprite.left;
	}


	public final double getY()
	{
		return this.sprite.top;
	}


	public final void updateScale()
	{
		final double targetLength=this.startPoint.distanceTo(this.endPoint);
		final double imageLength=Math.sqrt((sprite.right-sprite.left)*(this.sprite.right-this.sprite.left)+(this.sprite.bottom-this.sprite.top)*(this.sprite.bottom-this.sprite.top));
		// Image diagonal length per map unit. Example: start (0,0), end (10,0) and an image
		// diagonal of 20 give scale 2.
		this.scale=imageLength/targetLength;
	}


	public final void updateAngle()
	{
		double angl;

		double tx=this.endPoint.getX()-this.startPoint.getX();
		double ty=this.endPoint.getY()-this.startPoint.getY();
		double wx=this.sprite.right-this.sprite.left;
		double wy=-(this.sprite.bottom-this.sprite.top);
		double dot=tx*wx+ty*wy;
		double crss=wx*ty-tx*wy;
		// Angle between the start-to-end vector and the image diagonal with its y flipped. The
		// sign of the cross product then picks the direction of rotation.
		angl=Math.acos(dot/this.startPoint.distanceTo(this.endPoint)/Math.sqrt(wx*wx+wy*wy));
		this.angle=-angl;
		if(crss<0)
			this.angle=-this.angle;
	}


	public final ImageIcon getIcon()
	{
		return this.sprite.image;
	}


	public final boolean isInside(final Position imagePosition)
	{
		computeLocal(imagePosition);

		// Bounds are the image icon's width and height, inclusive at both ends.
		if(this.localX>=0&&this.localX<=this.sprite.image.getIconWidth()&&this.localY>=0&&this.localY<=this.sprite.image.getIconHeight())
			return true;

		return false;
	}


	private void computeLocal(final Position target)
	{
		final double tx=this.endPoint.getX()-this.startPoint.getX();
		final double ty=this.endPoint.getY()-this.startPoint.getY();

		final double px=target.getX()-this.startPoint.getX();
		final double py=target.getY()-this.startPoint.getY();

		final double dot=tx*px+ty*py;
		final double tl=Math.sqrt(tx*tx+ty*ty);
		final double r=this.scale*(dot/tl);

		final double crss=tx*py-px*ty;
		final double z=crss/tl;
		final double s=this.scale*z;

		final double wx=this.sprite.right-this.sprite.left;
		final double wy=this.sprite.bottom-this.sprite.top;
		final double wl=Math.sqrt(wx*wx+wy*wy);

		// Example: scale 2, axis (0,0)-(10,0), target (5,0), image from (0,0) to (20,0): r=10 and
		// s=0, so localX=10 and localY=0.
		this.localX=this.sprite.left+(r*wx/wl+s*(wy/wl));
		this.localY=this.sprite.top+(r*wy/wl+s*(-wx/wl));
	}
}
