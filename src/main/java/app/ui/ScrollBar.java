/*
 * Maps a scroll offset that counts down from its starting value onto a thumb position, and
 * classifies taps. The constructor measures one frame of the image, the track length between the
 * arrows and the thumb height. updateThumb then derives the number of scroll steps, the current
 * step and the thumb top. setOffset clamps a new offset into range and calls updateThumb, and
 * paint and pointerRegion both do nothing useful until pageCount is positive.
 */
package app.ui;

import app.ui2.ImageUtil;
import app.ui2.UiUtils;

import de.enough.polish.android.lcdui.Graphics;
import de.enough.polish.android.lcdui.Image;

/**
 * Vertical scroll bar drawn from one image strip of frameCount frames: frame 0 is the up arrow,
 * frame 1 a repeated track segment, frame 2 the down arrow. The thumb is a filled rectangle on top.
 */
public final class ScrollBar {
	public ScrollBar() {
	}

	public ScrollBar(int x, int y, int itemCount, int height, int itemSize, int offset, BasePanel listener) {
		if(image == null) {
			image = ImageUtil.loadImage("ui4", true);
		}
		this.listener = listener;
		segmentSize = image.getHeight();
		// One frame is a third of the strip width. The thumb is inset 2 pixels on each side of it.
		width = image.getWidth() / frameCount;
		thumbWidth = width - 4;
		thumbX = x + 2;
		originX = x;
		originY = y;
		this.offset = offset;
		this.itemSize = itemSize;
		this.height = height;
		this.itemCount = itemCount;
		viewSize = height;
		// The starting offset becomes the upper bound, and scrolling moves offset down from it.
		maxOffset = offset;
		contentLength = this.height - segmentSize * 2;
		// Segments round up so the track is fully covered. A 100-pixel track with 16-pixel
		// segments needs 7 of them.
		segmentCount = contentLength % segmentSize == 0 ? contentLength / segmentSize : contentLength / segmentSize + 1;
		if(itemCount != 0) {
			// The thumb height is rounded up. With contentLength 100, height 132 and itemCount
			// 264, this gives 13200 / 264 = 50. A zero itemCount skips this step and updateThumb,
			// so pageCount stays 0 and the bar stays hidden.
			thumbHeight = contentLength * height % itemCount == 0 ? contentLength * height / itemCount : contentLength * height / itemCount + 1;
			this.updateThumb();
		}
	}

	private void updateThumb() {
		// viewSize equals height, so content that fits the view gives pageCount 0, which hides the
		// bar.
		if(viewSize == 0 || itemCount < viewSize) {
			pageCount = 0;
			return;
		}

		int remainder = (itemCount - viewSize) % itemSize;
		int quotient = (itemCount - viewSize) / itemSize;
		// Rounded-up count of itemSize steps past one view. For example, (264 - 132) / 40 is 3
		// remainder 12, giving 4.
		pageCount = remainder == 0 ? quotient : quotient + 1;
		if(pageCount > 0) {
			// Integer division can leave slack here. For example, (100 - 50) / 4 = 12, which moves
			// the thumb only 48 of the 50 free pixels.
			stepSize = (contentLength - thumbHeight) / pageCount;
			// The current step is how far offset has dropped below maxOffset, rounded up to whole
			// steps and clamped to 0..pageCount.
			scrollIndex = (maxOffset - offset) % itemSize == 0 ? (maxOffset - offset) / itemSize : (maxOffset - offset) / itemSize + 1;
			if(scrollIndex > pageCount) {
				scrollIndex = pageCount;
			}

			if(scrollIndex < 0) {
				scrollIndex = 0;
			}

			thumbTop = originY + segmentSize + scrollIndex * stepSize;
			// On the last step the thumb is pinned against the down arrow, which absorbs that
			// rounding slack. In the example it sits at originY + 66 instead of originY + 64.
			if(scrollIndex >= pageCount) {
				thumbTop = originY + height - segmentSize - thumbHeight;
			}
		}
	}

	// Returns 1 for up, 2 for down, 4 for the thumb and 3 for no scrolling.
	public final int pointerRegion(int x, int y) {
		int region = 3;
		if(pageCount > 0) {
			lastPointerY = y;
			if(UiUtils.containsPoint(x, y, originX, originY, width, segmentSize)) {  // up arrow
				region = scrollIndex != 0 ? 1 : 3;
			}
			else if(UiUtils.containsPoint(x, y, originX, originY + height - segmentSize, width, segmentSize)) {  // down arrow
				region = scrollIndex < pageCount ? 2 : 3;
			}
			else if(UiUtils.containsPoint(x, y, originX, originY, width, height)) {  // the track between the arrows
				// Inside the track, the tap's y is compared with the thumb to decide between a
				// page up, a page down or a thumb press.
				if(y >= thumbTop + thumbHeight) {  // below the thumb
					region = 2;
				}
				else if(y < thumbTop) {  // above the thumb
					region = 1;
				}
				else if(y >= thumbTop && y < thumbTop + thumbHeight) {  // thumb region
					region = 4;
				}
				else {
					region = 3;
				}
			}
			else {
				region = 3;
			}

			// The thumb is recomputed after classifying; this does not change offset.
			updateThumb();
		}

		return region;
	}

	public final void setOffset(int offset) {
		this.offset = offset;
		if(offset > this.maxOffset) {
			this.offset = this.maxOffset;
		}
		else if(offset < this.maxOffset - this.pageCount * this.itemSize) {
			this.offset = this.maxOffset - this.pageCount * this.itemSize;
		}

		this.updateThumb();
	}

	public final void paint(Graphics graphics) {
		int i;
		if(pageCount > 0) {
			ImageUtil.drawClipped(graphics, image, originX, originY, frameCount, 1, 0, 0);
			for(i = 0; i < segmentCount; ++i) {
				// A segment that would run past the track end is drawn flush against the down
				// arrow instead, overlapping its neighbour.
				if((i + 1) * segmentSize > contentLength) {
					ImageUtil.drawClipped(graphics, image, originX, originY + height - segmentSize * 2, frameCount, 1, 1, 0);
				}
				else {
					ImageUtil.drawClipped(graphics, image, originX, originY + (i + 1) * segmentSize, frameCount, 1, 1, 0);
				}
			}

			ImageUtil.drawClipped(graphics, image, originX, originY + height - segmentSize, frameCount, 1, 2, 0);
			if(pageCount > 0) {
				graphics.setColor(16183424);
				graphics.fillRect(thumbX, thumbTop, thumbWidth, thumbHeight);
				graphics.setColor(5125385);
				graphics.drawRoundRect(thumbX - 1, thumbTop, thumbWidth + 2, thumbHeight, 4, 4);
			}
		}
	}

	public int viewSize;
	public int offset;
	public int maxOffset;
	public int scrollIndex;
	public int stepSize;
	public int pageCount;
	public int height;
	public BasePanel listener;
	int contentLength;
	public int originY;
	public int originX;
	public int thumbTop;
	public int thumbHeight;
	public int thumbWidth;
	public int thumbX;
	public Image image;
	int segmentCount;
	public int segmentSize;
	public int width;
	public int lastPointerY;
	public int frameCount = 3;
	public int itemCount;
	public int itemSize;
}
