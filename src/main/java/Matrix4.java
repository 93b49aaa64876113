/** A 4x4 fixed-point matrix. */
public final class Matrix4 {
	/**
	 * Rotation entries are fixed-point ints in which 16384 (2^14) stands for 1.0, so the product
	 * of two entries must be shifted right by 14 to return to that scale.
	 */
	private int m00, m10, m20;
	/**
	 * The translations are plain floats in world units, not fixed-point, so they are never scaled
	 * by 16384 on read or write.
	 */
	float translationX;
	private int m01, m11, m21;
	float translationY;
	private int m02, m12, m22;
	float translationZ;
	/**
	 * Bottom row, also fixed-point; multiply, rotate, scale, translate, invertRigid and
	 * setNegatedAxes leave it unchanged.
	 */
	private int m03, m13, m23, m33;

	/** Create an identity matrix. */
	Matrix4() {
		// With no other setup, a new matrix maps every point to itself.
		setIdentity();
	}

	/** Set an identity matrix. */
	final void setIdentity() {
		m00 = 16384;
		m10 = 0;
		m20 = 0;
		this.translationX = 0;
		m01 = 0;
		m11 = 16384;
		m21 = 0;
		this.translationY = 0;
		m02 = 0;
		m12 = 0;
		m22 = 16384;
		this.translationZ = 0;
		m03 = 0;
		m13 = 0;
		m23 = 0;
		m33 = 16384;
	}

	/** Copy the other matrix over this matrix. */
	final void set(final Matrix4 other) {
		// A null source gives the identity instead of a NullPointerException.
		if (other == null) {
			setIdentity();
			return;
		}
		m00 = other.m00;
		m10 = other.m10;
		m20 = other.m20;
		this.translationX = other.translationX;
		m01 = other.m01;
		m11 = other.m11;
		m21 = other.m21;
		this.translationY = other.translationY;
		m02 = other.m02;
		m12 = other.m12;
		m22 = other.m22;
		this.translationZ = other.translationZ;
		m03 = other.m03;
		m13 = other.m13;
		m23 = other.m23;
		m33 = other.m33;
	}

	/** Set the values of this matrix to the values in the provided array. */
	final void setFromArray(final float[] array) {
		// The cast truncates toward zero and saturates outside the int range, so 0.5F becomes 8192
		// and 1.0F becomes 16384.
		m00 = (int) (array[0] * 16384.0F);
		m10 = (int) (array[1] * 16384.0F);
		m20 = (int) (array[2] * 16384.0F);
		this.translationX = array[3];
		m01 = (int) (array[4] * 16384.0F);
		m11 = (int) (array[5] * 16384.0F);
		m21 = (int) (array[6] * 16384.0F);
		this.translationY = array[7];
		m02 = (int) (array[8] * 16384.0F);
		m12 = (int) (array[9] * 16384.0F);
		m22 = (int) (array[10] * 16384.0F);
		this.translationZ = array[11];
		m03 = (int) (array[12] * 16384.0F);
		m13 = (int) (array[13] * 16384.0F);
		m23 = (int) (array[14] * 16384.0F);
		m33 = (int) (array[15] * 16384.0F);
	}

	/** Copy the values in this matrix to the provided array. */
	final void toArray(final float[] array) {
		// 6.1035156e-05F is 1/16384, undoing the fixed-point scale, so 8192 reads back as 0.5.
		array[0] = m00 * 6.1035156e-05F;
		array[1] = m10 * 6.1035156e-05F;
		array[2] = m20 * 6.1035156e-05F;
		array[3] = this.translationX;
		array[4] = m01 * 6.1035156e-05F;
		array[5] = m11 * 6.1035156e-05F;
		array[6] = m21 * 6.1035156e-05F;
		array[7] = this.translationY;
		array[8] = m02 * 6.1035156e-05F;
		array[9] = m12 * 6.1035156e-05F;
		array[10] = m22 * 6.1035156e-05F;
		array[11] = this.translationZ;
		array[12] = m03 * 6.1035156e-05F;
		array[13] = m13 * 6.1035156e-05F;
		array[14] = m23 * 6.1035156e-05F;
		array[15] = m33 * 6.1035156e-05F;
	}

	/** Get a translation value. The row must be 3, 7, or 11. */
	final float getTranslation(final int row) {
		switch (row) {
		case 3:
			return this.translationX;
		case 7:
			return this.translationY;
		case 11:
			return this.translationZ;
		}
		// Any row other than 3, 7 or 11 reads as 0 rather than failing.
		return 0;
	}

	/** Set a translation value. The row must be 3, 7, or 11. */
	final void setTranslation(final int row, final float value) {
		switch (row) {
		case 3:
			this.translationX = value;
			break;
		case 7:
			this.translationY = value;
			break;
		case 11:
			this.translationZ = value;
			break;
		}
	}

	/** Set a single element in the matrix. */
	final void setElement(final int index, final int value) {
		switch (index) {
		case 0:
			m00 = value;
			break;
		case 1:
			m10 = value;
			break;
		case 2:
			m20 = value;
			break;
		case 3:
			// Translation slots store the int as-is with no 16384 scaling, unlike the rotation
			// slots beside them.
			this.translationX = value;
			break;
		case 4:
			m01 = value;
			break;
		case 5:
			m11 = value;
			break;
		case 6:
			m21 = value;
			break;
		case 7:
			this.translationY = value;
			break;
		case 8:
			m02 = value;
			break;
		case 9:
			m12 = value;
			break;
		case 10:
			m22 = value;
			break;
		case 11:
			this.translationZ = value;
			break;
		case 12:
			m03 = value;
			break;
		case 13:
			m13 = value;
			break;
		case 14:
			m23 = value;
			break;
		case 15:
			m33 = value;
			break;
		}
	}

	/** Invert this matrix, assuming it is a rigid motion, i.e. orthogonal. */
	final void invertRigid() {
		// The new translation is the old one run through the transposed rotation and negated; it
		// must be computed before the swaps below, which change the entries it reads. Example:
		// identity rotation with translationX 5 gives -(16384*5)/16384 = -5.
		final float rx = -(m00 * translationX + m01 * translationY + m02 * translationZ) * 6.1035156e-05F;
		final float ry = -(m10 * translationX + m11 * translationY + m12 * translationZ) * 6.1035156e-05F;
		final float rz = -(m20 * translationX + m21 * translationY + m22 * translationZ) * 6.1035156e-05F;
		this.translationX = rx;
		this.translationY = ry;
		this.translationZ = rz;
		// Swapping the three off-diagonal pairs transposes the rotation block; the bottom row is
		// left as it was.
		final int t10 = m10;
		this.m10 = m01;
		m01 = t10;
		final int t20 = m20;
		this.m20 = m02;
		m02 = t20;
		final int t21 = m21;
		this.m21 = m12;
		m12 = t21;
	}

	/**
	 * Translate this matrix by <tt>x, y, z</tt>.
	 */
	final void translate(final float x, final float y, final float z) {
		// The offset is run through the rotation before being added. Example: identity with
		// translate(2, 0, 0) adds 16384*2/16384 = 2 to translationX.
		this.translationX += (m00 * x + m10 * y + m20 * z) * 6.1035156e-05F;
		this.translationY += (m01 * x + m11 * y + m21 * z) * 6.1035156e-05F;
		this.translationZ += (m02 * x + m12 * y + m22 * z) * 6.1035156e-05F;
	}

	/**
	 * Rotate this matrix about the given <tt>x, y, z</tt> axis, with the angle given as a double.
	 */
	final void rotate(final double angle, final float x, final float y, final float z) {
		rotate((float) angle, x, y, z);
	}

	/**
	 * Rotate this matrix about the given <tt>x, y, z</tt> axis.  The axis must be a unit vector. The angle is in degrees.
	 */
	final void rotate(float a, final float x, final float y, float z) {
		// Angles within ±0.001 leave the matrix untouched.
		if (a > 0.001f || a < -0.001f) {
			a *= GameUtils.PI * 2.0f / 360.0f;
			// Sine and cosine are turned into fixed-point here; multiplying by the axis components
			// keeps the 2^14 scale, so a unit axis keeps each of xr, yr, zr within ±16384.
			final int r = (int) (Math.sin(a) * 16384.0);
			final int xr = (int) (r * x);
			final int yr = (int) (r * y);
			final int zr = (int) (r * z);
			final int c = (int) (Math.cos(a) * 16384.0);

			// Doubling through the shift builds the factor 2 of each term, and >>14 brings every
			// product of two scaled values back to one 2^14 scale.
			final int xr2 = xr << 1;
			final int yr2 = yr << 1;
			final int zr2 = zr << 1;
			final int xx = (xr * xr2) >> 14;
			final int xy = (xr * yr2) >> 14;
			final int xz = (xr * zr2) >> 14;
			final int yy = (yr * yr2) >> 14;
			final int yz = (yr * zr2) >> 14;
			final int zz = (zr * zr2) >> 14;
			final int xs = (c * xr2) >> 14;
			final int ys = (c * yr2) >> 14;
			final int zs = (c * zr2) >> 14;

			// 1 - (yy + zz),	xy - zs,			xz + ys
			// xy + zs,			1 - (xx + zz),		yz - xs
			// xz - ys,			yz + xs,			1 - (xx + yy)
			final int r00 = 16384 - yy - zz;
			final int r10 = xy - zs;
			final int r20 = xz + ys;
			final int r01 = xy + zs;
			final int r11 = 16384 - xx - zz;
			final int r21 = yz - xs;
			final int r02 = xz - ys;
			final int r12 = yz + xs;
			final int r22 = 16384 - xx - yy;

			// This post-multiplies the current rotation block by r; results go to temporaries
			// first because every row still needs the old m values. With entries within ±16384,
			// each sum of three products stays below 3*2^28, under the int limit.
			final int n00 = (m00 * r00 + m10 * r01 + m20 * r02) >> 14;
			final int n10 = (m00 * r10 + m10 * r11 + m20 * r12) >> 14;
			final int n20 = (m00 * r20 + m10 * r21 + m20 * r22) >> 14;
			final int n01 = (m01 * r00 + m11 * r01 + m21 * r02) >> 14;
			final int n11 = (m01 * r10 + m11 * r11 + m21 * r12) >> 14;
			final int n21 = (m01 * r20 + m11 * r21 + m21 * r22) >> 14;
			final int n02 = (m02 * r00 + m12 * r01 + m22 * r02) >> 14;
			final int n12 = (m02 * r10 + m12 * r11 + m22 * r12) >> 14;
			final int n22 = (m02 * r20 + m12 * r21 + m22 * r22) >> 14;

			m00 = n00;
			m10 = n10;
			m20 = n20;
			m01 = n01;
			m11 = n11;
			m21 = n21;
			m02 = n02;
			m12 = n12;
			m22 = n22;
		}
	}

	/** Scale this matrix by the provided <tt>x, y, z</tt> factors. */
	final void scale(final float x, final float y, final float z) {
		// Compound assignment converts the float product back to int by truncation, so m00 = 16384
		// scaled by 0.5 gives 8192; translation is not scaled.
		m00 *= x;
		m01 *= x;
		m02 *= x;
		m10 *= y;
		m11 *= y;
		m12 *= y;
		m20 *= z;
		m21 *= z;
		m22 *= z;
	}

	/** Multiply the vector by this matrix. */
	final void transformVector(final float[] vector) {
		// The translation is added times vector[3], so a w of 0 transforms a direction with no
		// offset; temporaries hold results because the inputs are overwritten.
		final float rx = (m00 * vector[0] + m10 * vector[1] + m20 * vector[2]) * 6.1035156e-05F + this.translationX * vector[3];
		final float ry = (m01 * vector[0] + m11 * vector[1] + m21 * vector[2]) * 6.1035156e-05F + this.translationY * vector[3];
		final float rz = (m02 * vector[0] + m12 * vector[1] + m22 * vector[2]) * 6.1035156e-05F + this.translationZ * vector[3];
		// The output w comes only from the bottom row; with the identity bottom row it is
		// vector[3] unchanged.
		final float rw = (m03 * vector[0] + m13 * vector[1] + m23 * vector[2] + m33 * vector[3]) * 6.1035156e-05F;
		vector[0] = rx;
		vector[1] = ry;
		vector[2] = rz;
		vector[3] = rw;
	}

	/** Multiply this matrix by the matrix <tt>other</tt>. */
	final void multiply(final Matrix4 other) {
		// Computes this = this * other for the rotation block; each r entry reads only old values,
		// so nothing is overwritten too early.
		final int r00 = (m00 * other.m00 + m10 * other.m01 + m20 * other.m02) >> 14;
		final int r01 = (m01 * other.m00 + m11 * other.m01 + m21 * other.m02) >> 14;
		final int r02 = (m02 * other.m00 + m12 * other.m01 + m22 * other.m02) >> 14;

		final int r10 = (m00 * other.m10 + m10 * other.m11 + m20 * other.m12) >> 14;
		final int r11 = (m01 * other.m10 + m11 * other.m11 + m21 * other.m12) >> 14;
		final int r12 = (m02 * other.m10 + m12 * other.m11 + m22 * other.m12) >> 14;

		final int r20 = (m00 * other.m20 + m10 * other.m21 + m20 * other.m22) >> 14;
		final int r21 = (m01 * other.m20 + m11 * other.m21 + m21 * other.m22) >> 14;
		final int r22 = (m02 * other.m20 + m12 * other.m21 + m22 * other.m22) >> 14;

		// The combined translation is other's translation carried through this rotation plus this
		// translation.
		final float rx = (m00 * other.translationX + m10 * other.translationY + m20 * other.translationZ) * 6.1035156e-05F + this.translationX;
		final float ry = (m01 * other.translationX + m11 * other.translationY + m21 * other.translationZ) * 6.1035156e-05F + this.translationY;
		final float rz = (m02 * other.translationX + m12 * other.translationY + m22 * other.translationZ) * 6.1035156e-05F + this.translationZ;

		m00 = r00;
		m10 = r10;
		m20 = r20;
		this.translationX = rx;
		m01 = r01;
		m11 = r11;
		m21 = r21;
		this.translationY = ry;
		m02 = r02;
		m12 = r12;
		m22 = r22;
		this.translationZ = rz;
	}

	/**
	 * Multiply this matrix, including its bottom row, by the matrix
	 * <tt>other</tt>.
	 */
	final void multiplyProjection(final Matrix4 other) {
		// The bottom row is premultiplied into other's rotation and translation here; multiply
		// afterwards handles the rest and never reads or writes these four fields.
		final int r03 = (m03 * other.m00 + m13 * other.m01 + m23 * other.m02) >> 14;
		final int r13 = (m03 * other.m10 + m13 * other.m11 + m23 * other.m12) >> 14;
		final int r23 = (m03 * other.m20 + m13 * other.m21 + m23 * other.m22) >> 14;
		// No shift is needed: a fixed-point entry times a plain-float translation is already at
		// 2^14 scale. Example: m03 = 16384 and translationX 2 add 32768, that is 2.0.
		final int r33 = (int) (m03 * other.translationX + m13 * other.translationY + m23 * other.translationZ) + m33;
		m03 = r03;
		m13 = r13;
		m23 = r23;
		m33 = r33;
		multiply(other);
	}

	/** Set the rotation of this matrix to that of <tt>other</tt>, with its X and Z axes negated. */
	final void setNegatedAxes(final Matrix4 other) {
		// Only the rotation block is written; translation and bottom row keep their old values.
		// Entries m10, m11 and m12 are copied unchanged.
		m00 = -other.m00;
		m10 = other.m10;
		m20 = -other.m20;
		m01 = -other.m01;
		m11 = other.m11;
		m21 = -other.m21;
		m02 = -other.m02;
		m12 = other.m12;
		m22 = -other.m22;
	}

	/**
	 * Set this matrix to look from the eye towards the center. The up direction
	 * is always +Y; the up arguments and scaleY are not used.
	 */
	final void setLookAt(final float eyeX, final float eyeY, final float eyeZ, final float centerX, final float centerY, final float centerZ, final float upX,
			final float upY, final float upZ, final float scaleX, final float scaleY, final float scaleZ) {
		// Forward is the normalized direction from eye to center.
		float x = centerX - eyeX;
		float y = centerY - eyeY;
		float z = centerZ - eyeZ;
		final float forward = 1.0F / GameUtils.nonZeroFloat((float) Math.sqrt(x * x + y * y + z * z));
		x *= forward;
		y *= forward;
		z *= forward;
		// Side is forward crossed with +Y, which reduces to (-z, 0, x); a forward parallel to Y
		// gives a zero-length side.
		float sideX = y * 0.0F - z;
		float sideY = z * 0.0F - x * 0.0F;
		float sideZ = x - y * 0.0F;
		final float side = 1.0F / GameUtils.nonZeroFloat((float) Math.sqrt(sideX * sideX + sideY * sideY + sideZ * sideZ));
		sideX *= side;
		sideY *= side;
		sideZ *= side;
		final int lsideX = (int) (sideX * 16384.0F);
		final int lsideY = (int) (sideY * 16384.0F);
		final int lsideZ = (int) (sideZ * 16384.0F);
		final int lforwardX = (int) (x * 16384.0F);
		final int lforwardY = (int) (y * 16384.0F);
		final int lforwardZ = (int) (z * 16384.0F);
		// Up is side crossed with forward at 2^28 scale, which the shifts below bring back to
		// 2^14.
		final int lupZ = lsideX * lforwardY - lsideY * lforwardX;
		final int lupX = lsideY * lforwardZ - lsideZ * lforwardY;
		final int lupY = lsideZ * lforwardX - lsideX * lforwardZ;

		final int lupX2 = lupX >> 14;
		final int lupY2 = lupY >> 14;
		final int lupZ2 = lupZ >> 14;

		final int lscaleX = (int) (scaleX * 16384.0F);
		final int lscaleZ = (int) (scaleZ * 16384.0F);
		// Worked example: eye at the origin, center (0, 0, -1), both scales 1 give side (16384, 0,
		// 0), forward (0, 0, -16384), up Y 16384, and so m00 = m11 = m22 = 16384, the identity
		// rotation.
		m00 = (lsideX * lscaleX) >> 14;
		m10 = (lupX2 << 14) >> 14;
		m20 = -lforwardX * lscaleZ >> 14;
		// Translation is set to the eye position directly, not transformed.
		this.translationX = eyeX;
		m01 = (lsideY * lscaleX) >> 14;
		m11 = (lupY2 << 14) >> 14;
		m21 = -lforwardY * lscaleZ >> 14;
		this.translationY = eyeY;
		m02 = (lsideZ * lscaleX) >> 14;
		m12 = (lupZ2 << 14) >> 14;
		m22 = -lforwardZ * lscaleZ >> 14;
		this.translationZ = eyeZ;
		// The bottom row is reset to the identity row, dropping any earlier projection terms.
		m03 = 0;
		m13 = 0;
		m23 = 0;
		m33 = 16384;
	}
}
