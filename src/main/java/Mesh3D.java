/*
 * Turns a compact vector-map resource into an RGB image with 2x2 supersampling, and holds the data
 * for one mesh: per-chunk vertex, uv, colour and normal arrays, or a Figure loaded from a resource
 * that starts with three fixed-point values. On the map path, renderMapImage reads a header and a
 * paint table, then path commands, and flattens each path into subpixel points. fillPolygon
 * (through fillTriangle) and drawStroke write paint indices into the four byte slots of each int
 * in a shared work buffer. A final pass turns those indices into colours and averages each pixel's
 * four colours. On the mesh side, the constructors fill the fields, setFade rewrites the first
 * colour chunk from the tint, and release drops every reference.
 */
import com.mascotcapsule.micro3d.v3.Figure;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class Mesh3D {

	public Mesh3D() {
	}

	/*
	 * Renders a vector map resource into an imageWidth x imageHeight image. While drawing, every
	 * pixel of the work buffer holds four paint indices, one per 2x2 subpixel; these are resolved to
	 * colours and averaged at the end.
	 */
	static final Image renderMapImage(String file, int curveSteps, int imageWidth, int imageHeight, int fitMode, int m, int n, int p) {
		// Java zero-fills the buffer, so every subpixel starts at paint index 0, which is the
		// opaque white entry placed in slot 0 of the paint table.
		int pixels[] = new int[imageWidth * imageHeight];
		InputStream stream = null;
		int paints[][] = null;
		try {
			stream = HSpeed.instance.getClass().getResourceAsStream(file);
			// Aspect is one byte divided by 25.5, so 0..255 maps to 0..10; for example 51 gives
			// 2.0. The next four bytes are the source minimum and maximum on each axis, and each
			// span is max minus min.
			float aspect = stream.read() / 25.5F;
			int srcX = stream.read();
			int srcWidth = stream.read() - srcX;
			int srcY = stream.read();
			int srcHeight = stream.read() - srcY;
			// A target wider than the map forces fitMode 1.
			if ((float) imageWidth / imageHeight > aspect)
				fitMode = 1;
			float fitWidth;
			float fitHeight;
			// Fits the map's width to the image and lets the height overflow, or the other way
			// round. For example, a 240x320 image with aspect 1.5 and fitMode 2 gets fitWidth 240
			// and fitHeight 160.
			if (fitMode == 2 && aspect > 1.0F || fitMode == 1 && aspect < 1.0F) {
				fitWidth = imageWidth;
				fitHeight = imageWidth / aspect;
			} else {
				fitWidth = imageHeight * aspect;
				fitHeight = imageHeight;
			}
			// Shifts the origin by half the overflow so the fitted map is centred on the image.
			int originX = (int) (srcX + (fitWidth - imageWidth) / 2.0F);
			int originY = (int) (srcY + (fitHeight - imageHeight) / 2.0F);
			int width = (int) fitWidth;
			int height = (int) fitHeight;
			// The factor 2 is there because all drawing happens in subpixels, at twice the image
			// resolution; width 120 over srcWidth 240 gives 1.0 subpixel per source unit.
			float scaleX = width * 2.0F / srcWidth;
			float scaleY = height * 2.0F / srcHeight;
			// paint table: solid colours followed by linear (0) and radial (1) gradients
			int colorCount = stream.read() + 1;
			int gradientCount = stream.read();
			// Each row holds seven ints. Slot 0 is the kind (-1 solid, 0 linear, 1 radial) and the
			// remaining slots depend on that kind.
			paints = new int[colorCount + gradientCount][7];
			paints[0][0] = -1;
			paints[0][1] = -1;
			int paint;
			for (paint = 1; paint < colorCount; paint++) {
				paints[paint][0] = -1;
				paints[paint][1] = GameUtils.setArgb(255, stream.read(), stream.read(), stream.read());
			}

			for (; paint < colorCount + gradientCount; paint++) {
				paints[paint] = new int[7];
				// Linear layout: slots 1-4 are the start and end points in subpixels, and slots
				// 5-6 are the paint indices of the two end colours. The +1 means a stored 0 names
				// paints[1].
				paints[paint][0] = stream.read();
				if (paints[paint][0] == 0) {
					paints[paint][1] = GameUtils.roundNonZero((stream.read() - originX) * scaleX);
					paints[paint][2] = GameUtils.roundNonZero((stream.read() - originY) * scaleY);
					paints[paint][3] = GameUtils.roundNonZero((stream.read() - originX) * scaleX);
					paints[paint][4] = GameUtils.roundNonZero((stream.read() - originY) * scaleY);
					paints[paint][5] = stream.read() + 1;
					paints[paint][6] = stream.read() + 1;
				} else {
					// Radial layout: slots 1-2 are the centre, slot 3 is the radius scaled by
					// scaleY only, and slots 4-5 are the paint indices of the inner and outer
					// colours.
					paints[paint][1] = GameUtils.roundNonZero((stream.read() - originX) * scaleX);
					paints[paint][2] = GameUtils.roundNonZero((stream.read() - originY) * scaleY);
					paints[paint][3] = GameUtils.roundNonZero(stream.read() * scaleY);
					paints[paint][4] = stream.read() + 1;
					paints[paint][5] = stream.read() + 1;
				}
			}

			// Set when a path ends with 125. The next path then reads no command byte and reuses
			// the current command and stroke settings.
			boolean continued = false;
			int fillColor = 0;
			int strokeColor = 0;
			int command = 0;
			int penX = 0;
			int penY = 0;
			float strokeWidth = 0.0F;
			int point[] = new int[2];
			do {
				if (!continued) {
					// Command 0 fills, 1 strokes and 2 does both. At end of stream read returns
					// -1, which ends the loop. Any other value reads no paint data, and its path
					// is parsed but not drawn.
					command = stream.read();
					if (command == -1)
						break;
					switch (command) {
					case 0:
						fillColor = stream.read() + 1;
						break;

					case 1:
						strokeColor = stream.read() + 1;
						// Width is stored in tenths of a source unit; a byte of 20 with scaleY 1.0
						// gives a width of 2.0 subpixels.
						strokeWidth = stream.read() * scaleY / 10.0F;
						break;

					case 2:
						fillColor = stream.read() + 1;
						strokeColor = stream.read() + 1;
						strokeWidth = stream.read() * scaleY / 10.0F;
						break;
					}
				} else {
					// A continuation path fills with paint 0, the index of an untouched subpixel,
					// so it cuts its area out of earlier fills.
					fillColor = 0;
					continued = false;
				}
				// One path can hold at most 500 points.
				int xs[] = new int[500];
				int ys[] = new int[500];
				int count = 0;
				// The first point of each path is a signed-byte offset from where the pen stopped
				// on the previous path.
				byte dx = (byte) stream.read();
				byte dy = (byte) stream.read();
				penX = wrapIndex(penX + dx);
				penY = wrapIndex(penY + dy);
				xs[0] = GameUtils.roundNonZero((penX - originX) * scaleX);
				ys[0] = GameUtils.roundNonZero((penY - originY) * scaleY);
				count++;
				byte op;
				// 127 ends the path, 126 is a line segment, 125 starts a continuation path,
				// anything else is the first delta of a cubic Bezier segment
				while ((op = (byte) stream.read()) != 127) {
					if (op == 126) {
						dx = (byte) stream.read();
						dy = (byte) stream.read();
						penX = wrapIndex(penX + dx);
						penY = wrapIndex(penY + dy);
						xs[count] = GameUtils.roundNonZero((penX - originX) * scaleX);
						ys[count] = GameUtils.roundNonZero((penY - originY) * scaleY);
						count++;
						continue;
					}
					if (op == 125) {
						continued = true;
						break;
					}
					// The op byte itself is the x delta to the first control point. Every later
					// delta is relative to the point before it.
					int control1X = wrapIndex(op + penX);
					int control1Y = wrapIndex(penY + (byte) stream.read());
					int control2X = wrapIndex(control1X + (byte) stream.read());
					int control2Y = wrapIndex(control1Y + (byte) stream.read());
					int endX = wrapIndex(control2X + (byte) stream.read());
					int endY = wrapIndex(control2Y + (byte) stream.read());
					int screenControl1X = GameUtils.roundNonZero((control1X - originX) * scaleX);
					int screenControl1Y = GameUtils.roundNonZero((control1Y - originY) * scaleY);
					int screenControl2X = GameUtils.roundNonZero((control2X - originX) * scaleX);
					int screenControl2Y = GameUtils.roundNonZero((control2Y - originY) * scaleY);
					int screenEndX = GameUtils.roundNonZero((endX - originX) * scaleX);
					int screenEndY = GameUtils.roundNonZero((endY - originY) * scaleY);
					int lastX;
					int startX = lastX = GameUtils.roundNonZero((penX - originX) * scaleX);
					int lastY;
					int startY = lastY = GameUtils.roundNonZero((penY - originY) * scaleY);
					// Samples curveSteps-1 interior points and keeps only those whose squared
					// distance from the last kept point exceeds 30, about 5.5 subpixels. The
					// curve's end point is always appended after the loop.
					for (int step = 1; step < curveSteps; step++) {
						bezierPoint(point, 1.0F * step / curveSteps, startX, startY, screenControl1X, screenControl1Y,
								screenControl2X, screenControl2Y, screenEndX, screenEndY);
						if ((lastX - point[0]) * (lastX - point[0]) + (lastY - point[1]) * (lastY - point[1]) > 30) {
							lastX = xs[count] = point[0];
							lastY = ys[count] = point[1];
							count++;
						}
					}

					penX = endX;
					penY = endY;
					xs[count] = GameUtils.roundNonZero((penX - originX) * scaleX);
					ys[count] = GameUtils.roundNonZero((penY - originY) * scaleY);
					count++;
				}
				// The copies are trimmed to exactly count entries, because fillPolygon and
				// drawStroke take the array length as the vertex count.
				int shapeXs[] = new int[count];
				System.arraycopy(xs, 0, shapeXs, 0, count);
				int shapeYs[] = new int[count];
				System.arraycopy(ys, 0, shapeYs, 0, count);
				switch (command) {
				case 0:
					fillPolygon(pixels, shapeXs, shapeYs, fillColor, imageWidth);
					break;

				case 1:
					drawStroke(pixels, shapeXs, shapeYs, strokeColor, strokeWidth, imageWidth);
					break;

				// The fill runs first so the stroke overwrites the subpixels along the edge.
				case 2:
					fillPolygon(pixels, shapeXs, shapeYs, fillColor, imageWidth);
					drawStroke(pixels, shapeXs, shapeYs, strokeColor, strokeWidth, imageWidth);
					break;
				}
			} while (true);
		} catch (Exception e) {
			pixels = null;
		} finally {
			try {
				if (stream != null)
					stream.close();
			} catch (Exception e) {
			}
		}
		// Resolve pass: each int in pixels still holds four paint indices, and each becomes one
		// final colour.
		int subpixels[] = new int[4];
		int channels[] = new int[4];
		int color = 0;
		for (int y = 0; y < imageHeight; y++) {
			for (int x = 0; x < imageWidth; x++) {
				int red = 0;
				int green = 0;
				int blue = 0;
				GameUtils.splitArgb(subpixels, pixels[y * imageWidth + x]);
				for (int s = 0; s < 4; s++) {
					// s 0..3 maps to subpixel offsets (0,0), (0,1), (1,0) and (1,1). These match
					// the alpha, red, green and blue slots that the draw routines choose by
					// coordinate parity.
					int subX = x << 1;
					if (s > 1)
						subX++;
					int subY = y << 1;
					if (s == 1 || s == 3)
						subY++;
					switch (paints[subpixels[s]][0]) {
					case -1:
						color = paints[subpixels[s]][1];
						break;

					case 0: {
						// Percent is the projection of the subpixel onto the gradient vector; with
						// start (0,0), end (100,0) and subX 25 it is 25*100*100/10000 = 25.
						int gradientX = paints[subpixels[s]][3] - paints[subpixels[s]][1];
						int gradientY = paints[subpixels[s]][4] - paints[subpixels[s]][2];
						color = blendColor(((subX - paints[subpixels[s]][1]) * gradientX
								+ (subY - paints[subpixels[s]][2]) * gradientY) * 100
								/ (gradientX * gradientX + gradientY * gradientY),
								paints[paints[subpixels[s]][5]][1], paints[paints[subpixels[s]][6]][1]);
						break;
					}

					case 1: {
						int distX = paints[subpixels[s]][1] - subX;
						int distY = paints[subpixels[s]][2] - subY;
						// Percent is the distance from the centre as a share of the radius; at 30
						// subpixels from the centre with radius 60 it is 50.
						color = blendColor(
								(int) (Math.sqrt(distX * distX + distY * distY) * 100.0 / paints[subpixels[s]][3]),
								paints[paints[subpixels[s]][4]][1], paints[paints[subpixels[s]][5]][1]);
						break;
					}
					}
					GameUtils.splitArgb(channels, color);
					red += channels[1];
					green += channels[2];
					blue += channels[3];
				}

				// Each channel is the plain mean of the four subpixel colours, and alpha is forced
				// to 255.
				pixels[y * imageWidth + x] = GameUtils.setArgb(255, red / 4, green / 4, blue / 4);
			}
		}
		return Image.createRGBImage(pixels, imageWidth, imageHeight, false);
	}

	/**
	 * Interpolates each RGB channel linearly with integer division and clamps percent outside
	 * 0..100 to an end colour. For a red channel going from 0 to 200 at 25 percent the result is
	 * 50. Alpha is always 255.
	 */
	private static final int blendColor(int percent, int from, int to) {
		if (percent <= 0) {
			return from;
		}
		if (percent >= 100) {
			return to;
		} else {
			int r = (from & 0x00FF0000) >> 16;
			int g = (from & 0x0000FF00) >> 8;
			int b = (from & 0x000000FF) >> 0;
			return GameUtils.setArgb(255, r + ((to >> 16 & 0xff) - r) * percent / 100,
					g + ((to >> 8 & 0xff) - g) * percent / 100, b + ((to >> 0 & 0xff) - b) * percent / 100);
		}
	}

	/**
	 * Returns 10 to the power digits; 3 gives 1000. Any digits value of 1 or less returns 10.
	 */
	private static long powerOfTen(byte digits) {
		long l = 10L;
		for (byte d = 1; d < digits; d++)
			l *= 10L;

		return l;
	}

	/**
	 * Reads three fixed-point values into f[0..2], each a digit-count byte followed by an int.
	 * Digits 2 with int 1234 gives 12.34. Then it reads a short length and that many bytes. Any
	 * read failure, including a negative length, returns null after an error naming the resource
	 * is reported.
	 */
	static byte[] readScaledBytes(String name, float[] f) {
		byte[] data = null;
		InputStream stream = null;
		DataInputStream dataInputStream = null;
		try {
			stream = GameUtils.openResource(name);
			dataInputStream = new DataInputStream(stream);
			byte digits0 = dataInputStream.readByte();
			f[0] = (float) dataInputStream.readInt() / powerOfTen(digits0);
			byte digits1 = dataInputStream.readByte();
			f[1] = (float) dataInputStream.readInt() / powerOfTen(digits1);
			byte digits2 = dataInputStream.readByte();
			f[2] = (float) dataInputStream.readInt() / powerOfTen(digits2);
			short length = dataInputStream.readShort();
			data = new byte[length];
			for (int i = 0; i < length; i++)
				data[i] = dataInputStream.readByte();

		} catch (Exception e) {
			data = null;
		} finally {
			try {
				if (dataInputStream != null)
					dataInputStream.close();
				if (stream != null)
					stream.close();
			} catch (Exception e) {
			}
		}
		if (data == null)
			Engine.reportError(true, (new StringBuffer()).append("h4 ").append(name).toString());
		return data;
	}

	/**
	 * Draws each consecutive pair of points as a segment in subpixel coordinates, writing the
	 * paint index into the byte slot that the subpixel's parity selects.
	 */
	private static final void drawStroke(int pixels[], int xs[], int ys[], int color, float width, int stride) {
		for (int k = 0; k < xs.length - 1; k++) {
			int normalX = ys[k + 1] - ys[k];
			int normalY = -(xs[k + 1] - xs[k]);
			// Segments of zero length are skipped.
			if (normalX != 0 || normalY != 0)
				if (width <= 1.0F) {
					int x0 = xs[k];
					int y0 = ys[k];
					int x1 = xs[k + 1];
					int y1 = ys[k + 1];
					int dx = x1 - x0;
					int dy = y1 - y0;
					// Steps one subpixel at a time along the longer axis and derives the other
					// coordinate by integer division. The loop stops before t reaches dx, so the
					// end point is left for the next segment.
					if (Math.abs(dx) > Math.abs(dy)) {
						int step = dx <= 0 ? -1 : 1;
						for (int t = 0; t != dx; t += step) {
							int shift = (dy * t) / dx;
							// Halving the subpixel coordinates gives the buffer pixel. Only the
							// flat index is range-checked.
							int index = (y0 + shift) / 2 * stride + (x0 + t) / 2;
							if (index >= 0 && index < pixels.length) {
								int alpha = pixels[index] >>> 24;
								int r = (pixels[index] & 0x00FF0000) >> 16;
								int g = (pixels[index] & 0x0000FF00) >> 8;
								int b = (pixels[index] & 0x000000FF) >> 0;
								// Even x keeps the alpha or red slot and odd x the green or blue
								// slot; the y parity, here the shift, picks between the two.
								if (t % 2 == 0) {
									if (shift % 2 == 0)
										pixels[index] = GameUtils.setArgb(color, r, g, b);
									else
										pixels[index] = GameUtils.setArgb(alpha, color, g, b);
								} else if (shift % 2 == 0)
									pixels[index] = GameUtils.setArgb(alpha, r, color, b);
								else
									pixels[index] = GameUtils.setArgb(alpha, r, g, color);
							}
						}

					} else {
						int step = dy <= 0 ? -1 : 1;
						// Same as the branch above with the axes swapped: t steps in y and shift
						// is the x offset.
						for (int t = 0; t != dy; t += step) {
							int shift = (dx * t) / dy;
							int index = (y0 + t) / 2 * stride + (x0 + shift) / 2;
							if (index >= 0 && index < pixels.length) {
								int alpha = pixels[index] >>> 24;
								int r = (pixels[index] & 0x00FF0000) >> 16;
								int g = (pixels[index] & 0x0000FF00) >> 8;
								int b = (pixels[index] & 0x000000FF) >> 0;
								if (shift % 2 == 0) {
									if (t % 2 == 0)
										pixels[index] = GameUtils.setArgb(color, r, g, b);
									else
										pixels[index] = GameUtils.setArgb(alpha, color, g, b);
								} else if (t % 2 == 0)
									pixels[index] = GameUtils.setArgb(alpha, r, color, b);
								else
									pixels[index] = GameUtils.setArgb(alpha, r, g, color);
							}
						}

					}
				} else {
					// wide strokes are drawn as a quad of two triangles around the segment
					float length = (float) Math.sqrt(normalX * normalX + normalY * normalY) * 2.0F;
					int offsetX = GameUtils.roundNonZero(normalX * width / length);
					int offsetY = GameUtils.roundNonZero(normalY * width / length);
					// The two triangles share a diagonal and together cover the quad between the
					// segment shifted by -offset and by +offset.
					fillTriangle(xs[k] - offsetX, ys[k] - offsetY, xs[k + 1] - offsetX, ys[k + 1] - offsetY,
							xs[k] + offsetX, ys[k] + offsetY, color, pixels, stride);
					fillTriangle(xs[k + 1] - offsetX, ys[k + 1] - offsetY, xs[k + 1] + offsetX, ys[k + 1] + offsetY,
							xs[k] + offsetX, ys[k] + offsetY, color, pixels, stride);
				}
		}

	}

	/**
	 * Wraps a pen coordinate into 0..252 with one add or subtract of 253; 250 plus 5 gives 2. With
	 * the pen in range and a signed-byte delta, one step is always enough.
	 */
	private static final int wrapIndex(int i) {
		if (i < 0)
			i += 253;
		else if (i > 252)
			i -= 253;
		return i;
	}

	/**
	 * Evaluates a cubic Bezier at t using Bernstein weights and truncates the result to ints.
	 */
	private static final void bezierPoint(int out[], float t, int x0, int y0, int x1, int y1, int x2, int y2, int x3,
			int y3) {
		float u = 1.0F - t;
		float b0 = u * u * u;
		float b1 = 3F * t * u * u;
		float b2 = 3F * t * t * u;
		float b3 = t * t * t;
		out[0] = (int) (x0 * b0 + x1 * b1 + x2 * b2 + x3 * b3);
		out[1] = (int) (y0 * b0 + y1 * b1 + y2 * b2 + y3 * b3);
	}

	/**
	 * Breaks the polygon into triangles around its leftmost vertex. If no other vertex lies inside
	 * that vertex's corner triangle, the ear is filled and the vertex removed. Otherwise the
	 * polygon splits along a diagonal and each half recurses. Fewer than three points draw
	 * nothing.
	 */
	private static final void fillPolygon(int pixels[], int xs[], int ys[], int color, int stride) {
		while (xs.length > 2) {
			int left = 0;
			int minX = xs[0];
			for (int i = 1; i < xs.length; i++)
				if (xs[i] < minX) {
					left = i;
					minX = xs[i];
				}

			int next = (left + 1) % xs.length;
			int prev = left <= 0 ? xs.length - 1 : left - 1;
			int split = -1;
			boolean found = false;
			if (xs.length > 3) {
				// look for the leftmost vertex inside the triangle at the leftmost corner
				for (int i = 0; i < xs.length; i++) {
					if (i == left || i == next || i == prev)
						continue;
					// A cheap bounding-box test runs before the exact orientation tests.
					boolean inside = xs[i] >= Math.min(xs[left], Math.min(xs[next], xs[prev]))
							&& xs[i] <= Math.max(xs[left], Math.max(xs[next], xs[prev]))
							&& ys[i] >= Math.min(ys[left], Math.min(ys[next], ys[prev]))
							&& ys[i] <= Math.max(ys[left], Math.max(ys[next], ys[prev]));
					if (inside) {
						int prevX = xs[prev];
						int prevY = ys[prev];
						int nextX = xs[next];
						int nextY = ys[next];
						int leftX = xs[left];
						int leftY = ys[left];
						// Orders prev and next so the three orientation tests below all use the
						// same winding.
						if (isClockwise(prevX, prevY, leftX, leftY, nextX, nextY)) {
							int temp = prevX;
							prevX = nextX;
							nextX = temp;
							temp = prevY;
							prevY = nextY;
							nextY = temp;
						}
						inside = !isClockwise(xs[i], ys[i], leftX, leftY, nextX, nextY)
								&& !isClockwise(xs[i], ys[i], nextX, nextY, prevX, prevY)
								&& !isClockwise(xs[i], ys[i], prevX, prevY, leftX, leftY);
					}
					// Of all the vertices inside, the leftmost becomes the other end of the
					// diagonal.
					if (inside && (!found || xs[i] < xs[split])) {
						split = i;
						found = true;
					}
				}

			}
			if (!found) {
				// cut off the ear at the leftmost vertex and continue with the rest
				fillTriangle(xs[left], ys[left], xs[next], ys[next], xs[prev], ys[prev], color, pixels, stride);
				int remaining[][] = { new int[xs.length - 1], new int[ys.length - 1] };
				for (int i = 0, j = 0; i < xs.length; i++)
					if (i != left) {
						remaining[0][j] = xs[i];
						remaining[1][j] = ys[i];
						j++;
					}

				xs = remaining[0];
				ys = remaining[1];
				continue;
			}
			// split the polygon along the diagonal from the leftmost vertex to the found one
			int firstSize = split < left ? xs.length - left + split + 1 : split - left + 1;
			int secondSize = xs.length - firstSize + 2;
			int first[][] = { new int[firstSize], new int[firstSize] };
			int second[][] = { new int[secondSize], new int[secondSize] };
			for (int i = 0; i < firstSize; i++) {
				int index = (left + i) % xs.length;
				first[0][i] = xs[index];
				first[1][i] = ys[index];
			}

			for (int i = 0; i < secondSize; i++) {
				int index = (split + i) % xs.length;
				second[0][i] = xs[index];
				second[1][i] = ys[index];
			}

			fillPolygon(pixels, first[0], first[1], color, stride);
			fillPolygon(pixels, second[0], second[1], color, stride);
			return;
		}
	}

	/**
	 * Returns whether the cross product of the edges from point 1 to points 0 and 2 is positive.
	 * Collinear points return false.
	 */
	private static boolean isClockwise(int x0, int y0, int x1, int y1, int x2, int y2) {
		int cross = (x2 - x1) * (y0 - y1) - (x0 - x1) * (y2 - y1);
		if (cross > 0)
			return true;
		else
			return false;
	}

	private static final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int color, int pixels[],
			int stride) {
		// Swaps vertices 2 and 3 when needed so all three edge functions are positive inside the
		// triangle.
		if (isClockwise(x3, y3, x1, y1, x2, y2)) {
			int temp = y2;
			y2 = y3;
			y3 = temp;
			temp = x2;
			x2 = x3;
			x3 = temp;
		}
		int x12 = x1 - x2;
		int x23 = x2 - x3;
		int x31 = x3 - x1;
		int y12 = y1 - y2;
		int y23 = y2 - y3;
		int y31 = y3 - y1;
		int xMin = Math.min(x1, Math.min(x2, x3));
		int xMax = Math.max(x1, Math.max(x2, x3));
		int yMin = Math.min(y1, Math.min(y2, y3));
		int yMax = Math.max(y1, Math.max(y2, y3));
		// Each o term makes its edge function zero at the edge's own vertices.
		int o1 = y12 * x1 - x12 * y1;
		int o2 = y23 * x2 - x23 * y2;
		int o3 = y31 * x3 - x31 * y3;
		// Some edges get +1 so a sample lying exactly on them passes the strict > 0 test, while
		// samples exactly on the other edges fail it.
		if (y12 < 0 || y12 == 0 && x12 > 0)
			o1++;
		if (y23 < 0 || y23 == 0 && x23 > 0)
			o2++;
		if (y31 < 0 || y31 == 0 && x31 > 0)
			o3++;
		int e1 = o1 + x12 * yMin - y12 * xMin;
		int e2 = o2 + x23 * yMin - y23 * xMin;
		int e3 = o3 + x31 * yMin - y31 * xMin;
		// Scans the bounding box with xMax and yMax excluded.
		for (int y = yMin; y < yMax; y++) {
			int c1 = e1;
			int c2 = e2;
			int c3 = e3;
			for (int x = xMin; x < xMax; x++) {
				// A sample that passes all three edge tests writes the paint index into the byte
				// slot chosen by x and y parity, overwriting whatever was drawn there before.
				if (c1 > 0 && c2 > 0 && c3 > 0) {
					int index = y / 2 * stride + x / 2;
					if (index >= 0 && index < pixels.length) {
						int alpha = pixels[index] >>> 24;
						int r = (pixels[index] & 0x00FF0000) >> 16;
						int g = (pixels[index] & 0x0000FF00) >> 8;
						int b = (pixels[index] & 0x000000FF) >> 0;
						if (x % 2 == 0) {
							if (y % 2 == 0)
								pixels[index] = GameUtils.setArgb(color, r, g, b);
							else
								pixels[index] = GameUtils.setArgb(alpha, color, g, b);
						} else if (y % 2 == 0)
							pixels[index] = GameUtils.setArgb(alpha, r, color, b);
						else
							pixels[index] = GameUtils.setArgb(alpha, r, g, color);
					}
				}
				// Each edge function is linear, so stepping one subpixel in x adds -y, and
				// stepping a row in y adds x to the row start.
				c1 -= y12;
				c2 -= y23;
				c3 -= y31;
			}

			e1 += x12;
			e2 += x23;
			e3 += x31;
		}

	}

	/**
	 * The texture is released only when flag is true; otherwise only the reference is dropped. The
	 * figure is always disposed.
	 */
	void release(boolean flag) {
		if (flag && texture != null)
			texture.release();
		texture = null;
		if (figure != null)
			figure.dispose();
		figure = null;
		offset = null;
		alphaLevels = null;
		vertices = null;
		uvs = null;
		colors = null;
		normals = null;
	}

	/**
	 * Flag bit 0 sets lit and bit 1 sets smooth. The count items are split into chunks of at most
	 * 255, and per item the arrays take 3x3 vertex ints, 3x2 uv ints, one colour and 3x3 normal
	 * ints.
	 */
	Mesh3D(int flags, int frames, int count, int vertexData[], int uvData[], int colorData[], int normalData[],
			int tint) {
		fade = 0.0F;
		lit = false;
		smooth = false;
		texture = null;
		frameCount = 0;
		tintColor = 0;
		offset = new float[3];
		tintColor = tint;
		lit = (flags & 1) != 0;
		smooth = (flags & 2) != 0;
		frameCount = frames;
		// Chunk sizes: count 600 gives 255, 255, 90. Count 510 gives 255, 255, 0, so the last
		// chunk is empty.
		alphaLevels = new int[count / 255 + 1];
		for (int i = 0; i < alphaLevels.length; i++) {
			alphaLevels[i] = count - i * 255;
			if (alphaLevels[i] > 255)
				alphaLevels[i] = 255;
		}

		if (vertexData != null && vertexData.length != 0) {
			vertices = new int[alphaLevels.length][];
			for (int i = 0; i < alphaLevels.length; i++) {
				vertices[i] = new int[alphaLevels[i] * 3 * 3];
				System.arraycopy(vertexData, i * 3 * 3 * 255, vertices[i], 0, vertices[i].length);
			}

		} else {
			// Missing or empty input becomes a single empty chunk, so the field is never null
			// after construction.
			vertices = new int[1][0];
		}
		if (uvData != null && uvData.length != 0) {
			uvs = new int[alphaLevels.length][];
			for (int i = 0; i < alphaLevels.length; i++) {
				uvs[i] = new int[(alphaLevels[i] * 3) << 1];
				System.arraycopy(uvData, i * 3 * 2 * 255, uvs[i], 0, uvs[i].length);
			}

		} else {
			uvs = new int[1][0];
		}
		if (colorData != null && colorData.length != 0) {
			colors = new int[alphaLevels.length][];
			for (int i = 0; i < alphaLevels.length; i++) {
				colors[i] = new int[alphaLevels[i]];
				System.arraycopy(colorData, i * 255, colors[i], 0, alphaLevels[i]);
			}

		} else {
			colors = new int[1][0];
		}
		if (normalData != null && normalData.length != 0) {
			normals = new int[alphaLevels.length][];
			for (int i = 0; i < alphaLevels.length; i++) {
				normals[i] = new int[alphaLevels[i] * 3 * 3];
				System.arraycopy(normalData, i * 3 * 3 * 255, normals[i], 0, normals[i].length);
			}

		} else {
			normals = new int[1][0];
		}
	}

	/**
	 * Loads the figure from the resource, fills offset with its three fixed-point values, and
	 * copies lit, smooth and the texture from mesh.
	 */
	Mesh3D(String filename, Mesh3D mesh) {
		fade = 0.0F;
		lit = false;
		smooth = false;
		texture = null;
		frameCount = 0;
		tintColor = 0;
		offset = new float[3];
		lit = mesh.lit;
		smooth = mesh.smooth;
		figure = new Figure(readScaledBytes(filename, offset));
		setTexture(mesh.getTexture());
	}

	Mesh3D(String filename, int flags) {
		fade = 0.0F;
		lit = false;
		smooth = false;
		texture = null;
		frameCount = 0;
		tintColor = 0;
		offset = new float[3];
		lit = (flags & 1) != 0;
		smooth = (flags & 2) != 0;
		figure = new Figure(readScaledBytes(filename, offset));
	}

	/**
	 * Stores the texture and, when a figure exists, hands the underlying texture to it.
	 */
	void setTexture(TextureData texture) {
		this.texture = texture;
		if (figure != null)
			figure.setTexture(this.texture.getTexture());
	}

	TextureData getTexture() {
		return texture;
	}

	/**
	 * Clamps f to 0..1.
	 */
	void setFade(float f) {
		fade = f;
		if (fade > 1.0F)
			fade = 1.0F;
		else if (fade < 0.0F)
			fade = 0.0F;
		// Only the first colour chunk is rewritten, with every entry set to the tint scaled by
		// fade. A red channel of 128 at fade 0.5 becomes 64.
		if (colors != null && tintColor != 0) {
			int i = GameUtils.setArgb(255, (int) (((tintColor >> 16) & 0xFF) * fade),
					(int) (((tintColor >> 8) & 0xFF) * fade), (int) (((tintColor >> 0) & 0xFF) * fade));
			for (int j = 0; j < colors[0].length; j++)
				colors[0][j] = i;

		}
	}

	Figure getFigure() {
		return figure;
	}

	/**
	 * The last fade value set, kept within 0..1.
	 */
	float fade;
	/**
	 * Per-chunk vertex data, nine ints per item.
	 */
	int vertices[][];
	int uvs[][];
	int colors[][];
	int normals[][];
	boolean lit;
	boolean smooth;
	Figure figure;
	TextureData texture;
	/**
	 * Three values read from the head of the figure resource.
	 */
	float offset[];
	int frameCount;
	/**
	 * Item count of each chunk, at most 255 each.
	 */
	int alphaLevels[];
	/**
	 * RGB tint that setFade scales; 0 turns that rewrite off.
	 */
	int tintColor;
}
